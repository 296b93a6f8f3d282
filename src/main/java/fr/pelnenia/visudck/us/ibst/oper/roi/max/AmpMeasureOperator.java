package fr.pelnenia.visudck.us.ibst.oper.roi.max;

import fr.pelnenia.civavisu.us.ibst.roi.session.IIbstRoiContext;
import fr.pelnenia.visudck.core.graph.roi.IRoiInstance;

/**
 * The measure of the maximum amplitude in a region, attached to its context.
 */
public final class AmpMeasureOperator {

	private AmpMeasureOperator() {
	}

	public static AmpMeasureOperator build(IIbstRoiContext<? extends IRoiInstance> roiContext) {
		AmpMeasureOperator operator = new AmpMeasureOperator();
		roiContext.attach(AmpMeasureOperator.class, operator);
		return operator;
	}
}
