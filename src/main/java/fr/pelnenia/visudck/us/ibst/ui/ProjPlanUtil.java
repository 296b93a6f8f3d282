package fr.pelnenia.visudck.us.ibst.ui;

import fr.pelnenia.civavisu.src.ibst.IIBSTSrc;
import fr.pelnenia.civavisu.src.ibst.IIBSTSrcNode;
import fr.pelnenia.visudck.us.ibst.data.iterators.signals.DataAccessorBuilder;
import fr.pelnenia.xtools.dn.IValueNode;
import fr.pelnenia.xtools.dn.UnavailableInstanceException;

public final class ProjPlanUtil {

	private ProjPlanUtil() {
	}

	/**
	 * Sets the size of an acquisition's spot: d1 the increment step, d2 the balayage step, d3 the
	 * sound path of a sample step; nothing without a source.
	 */
	public static void configureTache(IIBSTSrcNode srcNode, IValueNode<Double> d1, IValueNode<Double> d2, IValueNode<Double> d3) {
		IIBSTSrc src = srcNode.getInstance();
		if (src != null) {
			d1.setValue(src.getPasIncrementMecanique());
			d2.setValue(src.getPasBalayageMecanique());
			try {
				d3.setValue(DataAccessorBuilder.CELERITE * src.getDt() / 2);
			} catch (InterruptedException e) {
				throw new UnavailableInstanceException(e);
			}
		}
	}
}
