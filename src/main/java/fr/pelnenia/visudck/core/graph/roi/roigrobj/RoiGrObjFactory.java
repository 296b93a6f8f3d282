package fr.pelnenia.visudck.core.graph.roi.roigrobj;

import fr.pelnenia.civavisu.core.roi.data.ERoi;
import fr.pelnenia.civavisu.us.ibst.session.IIbstViewContext;
import fr.pelnenia.common.util.units.IUnitNode;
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

	/**
	 * @return a new region of the type and shape of roi: a rectangle labelled with its coordinates in the units
	 *         of the view's axes, any other drawn by its outline
	 */
	public static IRoi buildRoi(IRoiInstance roi, IUnitNode hUnitNode, IUnitNode vUnitNode) {
		return roi.getTypeRoi() == ERoi.RECTANGLE ? new RectRoi(roi, hUnitNode, vUnitNode) : buildShapeRoiNode(roi, null);
	}
}
