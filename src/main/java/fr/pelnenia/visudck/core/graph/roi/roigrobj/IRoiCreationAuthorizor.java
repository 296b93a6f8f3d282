package fr.pelnenia.visudck.core.graph.roi.roigrobj;

import fr.pelnenia.civavisu.core.roi.data.ERoi;

/**
 * Says which types of region a view lets the user create.
 */
public interface IRoiCreationAuthorizor {

	boolean isRoiTypeAvailable(ERoi typeRoi);
}
