package fr.pelnenia.visudck.core.graph.roi.roigrobj;

import fr.pelnenia.civavisu.us.ibst.session.IIbstViewContext;
import fr.pelnenia.visudck.core.graph.roi.IRoi;
import fr.pelnenia.visudck.core.graph.roi.IRoiInstance;

public final class RoiGrObjFactory {

	private RoiGrObjFactory() {
	}

	/**
	 * @return a new region, drawn by its outline, of the type and shape of roi
	 */
	public static IRoi buildShapeRoiNode(IRoiInstance roi, IIbstViewContext ctx) {
		return new RoiGrObjManager.ShapeRoi(roi.getTypeRoi(), roi.getShape());
	}
}
