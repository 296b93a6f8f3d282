package fr.pelnenia.visudck.us.ibst.ui.factories;

import fr.pelnenia.visudck.core.graph.scale.ABasicScaleGrObj;

/**
 * Builds the scales of a view's axes; null for an axis without a scale.
 */
public interface IScalesFactory {

	ABasicScaleGrObj buildScaleAxisH(int axisQte);

	ABasicScaleGrObj buildScaleAxisV(int axisQte);
}
