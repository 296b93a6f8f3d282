package fr.pelnenia.visudck.core.graph.roi;

import fr.pelnenia.civavisu.core.graph.GrObj;
import fr.pelnenia.civavisu.core.graph.GrObjContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * The regions of interest shown on a view, the last added on top.
 */
public class RoiLayoutGrObj extends GrObjContainer {

	private final List<IRoi> rois = new ArrayList<IRoi>();

	public void add(IRoi roi) {
		rois.add(roi);
		addGraphic(roi.getGrObj());
	}

	/**
	 * Removes the region drawn by the graphic.
	 */
	public void remove(GrObj grObj) {
		rois.removeIf(roi -> roi.getGrObj() == grObj);
		removeGraphic(grObj);
	}

	protected final List<IRoi> getRois() {
		return rois;
	}

	/**
	 * The regions are drawn without their handles.
	 */
	@Override
	public void setIdleMode() {
		super.setIdleMode();
		for (GrObj grObj : getListGraphic()) {
			grObj.setIdleMode();
		}
	}
}
