package fr.pelnenia.visudck.us.ibst.ui.roi;

import fr.pelnenia.civavisu.us.ibst.roi.session.IIbstRoiContext;
import fr.pelnenia.civavisu.us.ibst.roi.session.RoiContextManager;
import fr.pelnenia.visudck.core.graph.roi.IRoiGrObjManager;
import fr.pelnenia.visudck.core.graph.roi.IRoiInstance;
import fr.pelnenia.visudck.core.graph.roi.roigrobj.RoiGrObjFactory;
import fr.pelnenia.visudck.us.ibst.ui.AScan2D;
import fr.pelnenia.xtools.dn.ANodeListener;

import java.util.HashSet;
import java.util.Set;

/**
 * Shows on a view the regions of the region contexts of its view context that are attached to
 * it, each once, until closed.
 */
public class RoiNodeMapController {

	private final Set<IIbstRoiContext<? extends IRoiInstance>> mapped = new HashSet<IIbstRoiContext<? extends IRoiInstance>>();

	private final RoiContextManager roiGraphManager;

	private final ANodeListener lst = new ANodeListener() {
		@Override
		protected void postProcessTransaction() {
			map();
		}
	};

	private final IRoiGrObjManager roiGrObjManager;

	private final AScan2D view;

	public RoiNodeMapController(IRoiGrObjManager roiGrObjManager, RoiContextManager roiGraphManager, AScan2D view) {
		this.roiGrObjManager = roiGrObjManager;
		this.roiGraphManager = roiGraphManager;
		this.view = view;
		lst.listenTo(roiGraphManager);
		map();
	}

	private void map() {
		for (IIbstRoiContext<? extends IRoiInstance> roi : roiGraphManager.getRoiContexts()) {
			if (roi.getAttached(AScan2D.class) == view && mapped.add(roi)) {
				roiGrObjManager.add(RoiGrObjFactory.buildShapeRoiNode(roi.getRoiInstanceNode().getValue(), view
						.getIbstViewContextForExt()));
			}
		}
	}

	public void close() {
		lst.stopListening(roiGraphManager);
	}
}
