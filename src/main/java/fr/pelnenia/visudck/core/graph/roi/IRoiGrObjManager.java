package fr.pelnenia.visudck.core.graph.roi;

import fr.pelnenia.visudck.core.graph.roi.roigrobj.IRoiCreationServiceSupport;

/**
 * The regions of interest a view creates and selects with the mouse.
 */
public interface IRoiGrObjManager extends IRoiCreationServiceSupport {
}
