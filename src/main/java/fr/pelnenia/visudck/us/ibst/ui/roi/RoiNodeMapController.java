/*
 * Keeps a view's region graphics in step with the region contexts of a manager. At the end of each
 * transaction on the manager, map walks its contexts and adds to the graphics manager, once per
 * context, those attached to this view. When the graphics manager reports a newly drawn region,
 * create wraps it in a master specimen context attached to the view and to that region, builds its
 * amplitude measure and adds it to the manager. create never adds the graphic itself: it appears
 * when map next runs and finds the IRoi attached to the context.
 */
package fr.pelnenia.visudck.us.ibst.ui.roi;

import fr.pelnenia.civa.prefs.DefaultRoiColorNode;
import fr.pelnenia.civavisu.core.roi.data.IQtyContext;
import fr.pelnenia.civavisu.us.data.roi.IbstQtiesGlobalContext;
import fr.pelnenia.civavisu.us.ibst.data.axis.EIbstAxis;
import fr.pelnenia.civavisu.us.ibst.roi.session.IIbstRoiContext;
import fr.pelnenia.civavisu.us.ibst.roi.session.RoiContextManager;
import fr.pelnenia.civavisu.us.ibst.roi.session.SpecimenRoiContextFactory;
import fr.pelnenia.civavisu.us.ibst.session.IIbstViewContext;
import fr.pelnenia.visudck.core.graph.roi.IRoi;
import fr.pelnenia.visudck.core.graph.roi.IRoiGrObjManager;
import fr.pelnenia.visudck.core.graph.roi.IRoiInstance;
import fr.pelnenia.visudck.core.graph.roi.contrib.DefaultRenderingMenuContributor;
import fr.pelnenia.visudck.core.graph.roi.contrib.RoiMenuContributor;
import fr.pelnenia.visudck.core.graph.roi.roigrobj.RoiGrObjFactory;
import fr.pelnenia.visudck.us.ibst.oper.roi.max.AmpMeasureOperator;
import fr.pelnenia.visudck.us.ibst.ui.AScan2D;
import fr.pelnenia.visudck.us.ibst.ui.support.UnitNodeAccessor;
import fr.pelnenia.xtools.dn.ANodeListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Shows on a view the regions of the region contexts of its view context that are attached to
 * it, each once, until closed. A region drawn on the view becomes a master context of the view
 * context, attached to the view with its amplitude measure.
 */
public class RoiNodeMapController {

	/**
	 * Contexts already shown; Set.add returns false for one already here, which keeps a context
	 * from being added twice. Nothing removes entries, so a context stays marked as shown.
	 */
	private final Set<IIbstRoiContext<? extends IRoiInstance>> mapped = new HashSet<IIbstRoiContext<? extends IRoiInstance>>();

	private final RoiContextManager roiGraphManager;

	private final ANodeListener lst = new ANodeListener() {
		@Override
		protected void postProcessTransaction() {
			map();
		}
	};

	private final ANodeListener creationLst = new ANodeListener() {
		@Override
		protected void postProcessTransaction() {
			// Reads the created region on each transaction of the created-region node, then turns
			// it into a region context.
			create(roiGrObjManager.getCreatedRoiNode().getValue());
		}
	};

	private final IRoiGrObjManager roiGrObjManager;

	private final AScan2D view;

	public RoiNodeMapController(IRoiGrObjManager roiGrObjManager, RoiContextManager roiGraphManager, AScan2D view) {
		this.roiGrObjManager = roiGrObjManager;
		this.roiGraphManager = roiGraphManager;
		this.view = view;
		lst.listenTo(roiGraphManager);
		creationLst.listenTo(roiGrObjManager.getCreatedRoiNode());
		// First pass, so contexts already in the manager at construction are shown without waiting
		// for a transaction.
		map();
	}

	private void map() {
		for (IIbstRoiContext<? extends IRoiInstance> roi : roiGraphManager.getRoiContexts()) {
			// Compares by identity, so only contexts attached to this very view pass; mapped.add
			// both tests and records in one step.
			if (roi.getAttached(AScan2D.class) == view && mapped.add(roi)) {
				IRoi shown = (IRoi) roi.getAttached(IRoi.class);
				// A context made by create carries its IRoi, so the drawn graphic is reused; any
				// other context gets one built from the current value of its instance node.
				roiGrObjManager.add(shown != null ? shown : buildRoi(roi.getRoiInstanceNode().getValue()));
			}
		}
	}

	private void create(IRoiInstance instance) {
		IRoi roi = buildRoi(instance);
		Map<EIbstAxis, IQtyContext<EIbstAxis>> qtyContextMap = new HashMap<EIbstAxis, IQtyContext<EIbstAxis>>();
		// The view fills the map from the region's instance node; it becomes the quantity context
		// of the new region context.
		view.populateQtyContextsForRoi(qtyContextMap, roi.getRoiInstanceNode());
		IIbstRoiContext<? extends IRoiInstance> roiContext = SpecimenRoiContextFactory.buildMasterSpecimenRoiContext(
				view.getTypeView(), view.getIbstViewContextForExt(), roi, new IbstQtiesGlobalContext(qtyContextMap),
				view.getNodesSupport().getSourceNode(), view.getCurrentDomainDefNode(), IIbstRoiContext.ERoiType.FromSpecimen);
		// These two attachments are what map looks up later to recognise the context as this
		// view's and to reuse its graphic.
		roiContext.attach(AScan2D.class, view);
		roiContext.attach(IRoi.class, roi);
		AmpMeasureOperator.build(roiContext);
		roiGraphManager.addRoiContexts(Collections.singletonList(roiContext));
	}

	/**
	 * @return the region of an instance in the units of the view's axes, filled with the default
	 *         colour, with its menu
	 */
	private IRoi buildRoi(IRoiInstance instance) {
		IIbstViewContext ctx = view.getIbstViewContextForExt();
		int[] axes = view.getAxisQuantities();
		// Each axis uses the view context's unit for the view's horizontal, then vertical, axis
		// quantity.
		IRoi roi = RoiGrObjFactory.buildRoi(instance, UnitNodeAccessor.getUnitNode(ctx, axes[0]), UnitNodeAccessor.getUnitNode(
				ctx, axes[1]));
		roi.setBackgroundColorNode(DefaultRoiColorNode.getSingleton());
		roi.getMenuContributorNode().addMenuContributor(new RoiMenuContributor(roi));
		roi.getMenuContributorNode().addMenuContributor(new DefaultRenderingMenuContributor(roiGrObjManager, ctx));
		return roi;
	}

	public void close() {
		// After this, neither manager transactions nor newly drawn regions reach this controller.
		lst.stopListening(roiGraphManager);
		creationLst.stopListening(roiGrObjManager.getCreatedRoiNode());
	}
}
