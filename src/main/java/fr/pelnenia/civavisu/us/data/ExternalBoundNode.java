package fr.pelnenia.civavisu.us.data;

import fr.pelnenia.civavisu.core.util.UserFrame3D;
import fr.pelnenia.civavisu.src.ibst.IIBSTSrc;
import fr.pelnenia.xtools.dn.IInstanceNode;
import fr.pelnenia.xtools.dn.IROValueNode;
import fr.pelnenia.xtools.dn.ValueNode;
import fr.pelnenia.xtools.geom.g2d.RectangularArea;

/**
 * The bounds of a view: for its two axis quantities, the ranges the source gives them, recomputed
 * when the source or the amplitude dynamic changes. Null without a source or when a quantity has
 * no range from the source (the specimen axes).
 */
public class ExternalBoundNode extends ValueNode<RectangularArea> {

	private final int[] axisQtes;

	private final IInstanceNode<IIBSTSrc> srcNode;

	private final IROValueNode<Double> dynNode;

	public ExternalBoundNode(int[] axisQtes, IInstanceNode<IIBSTSrc> srcNode, IROValueNode<Double> dynNode) {
		this.axisQtes = axisQtes;
		this.srcNode = srcNode;
		this.dynNode = dynNode;
		listenTo(srcNode);
		listenTo(dynNode);
		cancelInstance();
	}

	@Override
	public boolean isSettable() {
		return false;
	}

	@Override
	protected void postProcessTransaction() throws InterruptedException {
		IIBSTSrc src = srcNode.getInstance();
		double[] x = src == null ? null : getRange(src, axisQtes[0]);
		double[] y = src == null ? null : getRange(src, axisQtes[1]);
		changeCurrentValue(x == null || y == null ? null : new RectangularArea(x[0], y[0], x[1], y[1]));
	}

	/**
	 * The quantities are those of the views: 2 sequence, 3 tir, 6 increment, 7 balayage, 10 and 21
	 * time, 11 frequency, 12 amplitude, 13 amplitude to the reference, 16 ratio, 23 depth.
	 */
	private double[] getRange(IIBSTSrc src, int qte) throws InterruptedException {
		switch (qte) {
		case 2:
			return new double[] { src.getFirstSequenceNum(), src.getFirstSequenceNum() + src.getNbSequence() - 1 };
		case 3:
			return new double[] { src.getFirstTirNum(), src.getFirstTirNum() + src.getNbTir() - 1 };
		case 6:
			return new double[] { src.getIncrementMin(), src.getIncrementMax() };
		case 7:
			return new double[] { src.getBalayageMin(), src.getBalayageMax() };
		case 10:
		case 21:
			return new double[] { src.getTpsMin(), src.getTpsMax() };
		case 11:
			return new double[] { 0, 0.5 / src.getDt() };
		case 12:
			return new double[] { Math.abs(dynNode.getValue()), -Math.abs(dynNode.getValue()) };
		case 13:
			return new double[] { Math.abs(src.getAmpReference()), 0 };
		case 16:
			return new double[] { 1.05, -0.05 };
		case 23:
			UserFrame3D bounds = src.getUserBoundsReference();
			boolean finite = Double.isFinite(bounds.getDepthMin()) && Double.isFinite(bounds.getDepthMax());
			return finite ? new double[] { bounds.getDepthMin(), bounds.getDepthMax() } : new double[] { -1, 1 };
		default:
			return null;
		}
	}
}
