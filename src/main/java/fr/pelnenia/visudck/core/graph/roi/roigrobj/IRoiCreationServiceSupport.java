package fr.pelnenia.visudck.core.graph.roi.roigrobj;

import fr.pelnenia.civavisu.core.roi.data.ERoi;

public interface IRoiCreationServiceSupport {

	/**
	 * The next region drawn with the mouse on the view is of the type.
	 * @return false, and nothing to draw, when the type is not authorized
	 */
	boolean startRoiCreation(ERoi typeRoi);
}
