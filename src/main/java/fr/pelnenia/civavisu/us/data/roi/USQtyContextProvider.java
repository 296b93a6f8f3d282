package fr.pelnenia.civavisu.us.data.roi;

import fr.pelnenia.civavisu.core.roi.data.IQtyContext;
import fr.pelnenia.civavisu.us.ibst.data.FilterNode;
import fr.pelnenia.civavisu.us.ibst.data.axis.EIbstAxis;
import fr.pelnenia.civavisu.us.ibst.data.axis.IbstAxisHelper;
import fr.pelnenia.civavisu.us.ibst.session.IIbstViewContext;
import fr.pelnenia.visudck.core.graph.roi.IRoiInstance;
import fr.pelnenia.visudck.us.ibst.ui.support.INodesSupport;
import fr.pelnenia.xtools.dn.ConstValueNode;
import fr.pelnenia.xtools.dn.IROValueNode;
import fr.pelnenia.xtools.dn.IValueNode;
import fr.pelnenia.xtools.dn.ValueNode;
import fr.pelnenia.xtools.geom.g1d.Interval;

import java.awt.geom.Rectangle2D;
import java.util.Map;

/**
 * The quantity contexts of the regions drawn on the specimen views: one by axis of the view, on
 * the cursor of its quantity, active over the extent of the region's shape along it. Their status
 * tells what limits the region across the view: nothing for a projection, the slab of its filter
 * for a section.
 */
public final class USQtyContextProvider {

	private static final Object XYZ = "XYZ";

	private USQtyContextProvider() {
	}

	public static void populateQtyContextMapForXYZRoi(EIbstAxis[] axes, IIbstViewContext ctx, INodesSupport nodes,
			IValueNode<? extends IRoiInstance> roiInstanceNode, Map<EIbstAxis, IQtyContext<EIbstAxis>> qtyContextMap) {
		populate(axes, ctx, XYZ, roiInstanceNode, qtyContextMap);
	}

	public static void populateQtyContextMapForSectionRoi(EIbstAxis[] axes, IIbstViewContext ctx, INodesSupport nodes,
			FilterNode filterNode, IValueNode<? extends IRoiInstance> roiInstanceNode,
			Map<EIbstAxis, IQtyContext<EIbstAxis>> qtyContextMap) {
		populate(axes, ctx, filterNode, roiInstanceNode, qtyContextMap);
	}

	private static void populate(EIbstAxis[] axes, IIbstViewContext ctx, Object status,
			IValueNode<? extends IRoiInstance> roiInstanceNode, Map<EIbstAxis, IQtyContext<EIbstAxis>> qtyContextMap) {
		Rectangle2D b = roiInstanceNode.getValue() == null ? null : roiInstanceNode.getValue().getShape().getBounds2D();
		for (int a = 0; a < axes.length; a++) {
			final IValueNode<Double> cursorNode = ctx.getQteCurseur(IbstAxisHelper.convertToInt(axes[a]));
			final IROValueNode<Object> statusNode = new ConstValueNode<Object>(status);
			final IValueNode<Boolean> activityNode = new ValueNode<Boolean>(true);
			final IValueNode<Interval> intervalNode = new ValueNode<Interval>(b == null ? null : a == 0 ? new Interval(b.getMinX(), b
					.getMaxX()) : new Interval(b.getMinY(), b.getMaxY()));
			qtyContextMap.put(axes[a], new IQtyContext<EIbstAxis>() {

				public IValueNode<Double> getDoubleCursorNode() {
					return cursorNode;
				}

				public IROValueNode<?> getQteStatusNode() {
					return statusNode;
				}

				public IValueNode<Boolean> getActivityNode() {
					return activityNode;
				}

				public IValueNode<Interval> getIntervalNode() {
					return intervalNode;
				}
			});
		}
	}
}
