package fr.pelnenia.visudck.core.graph.roi;

import fr.pelnenia.civavisu.core.graph.GrObj;

/**
 * A region of interest shown on a view by its graphic.
 */
public interface IRoi extends IRoiNodeAccessor<IRoiInstance> {

	GrObj getGrObj();
}
