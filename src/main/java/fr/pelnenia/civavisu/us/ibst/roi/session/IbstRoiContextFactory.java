/*
 * Builds the master region-of-interest context of a view, which holds its horizontal axis, its
 * region node, the shared quantity contexts and its own extension context for each axis. Calls on
 * the region node go to the accessor that was passed in, and quantity lookups go to the global
 * context. Each extension context reuses the global cursor and status nodes but owns its activity
 * and interval nodes.
 */
package fr.pelnenia.civavisu.us.ibst.roi.session;

import fr.pelnenia.ceaaccess.us.IDomainDefinition;
import fr.pelnenia.civavisu.core.roi.data.IQtyContext;
import fr.pelnenia.civavisu.src.ibst.IIBSTSrc;
import fr.pelnenia.civavisu.us.data.roi.IbstQtiesGlobalContext;
import fr.pelnenia.civavisu.us.ibst.data.axis.EIbstAxis;
import fr.pelnenia.civavisu.us.ibst.data.axis.IbstAxisHelper;
import fr.pelnenia.civavisu.us.ibst.session.IIbstViewContext;
import fr.pelnenia.visudck.core.graph.roi.IRoiInstance;
import fr.pelnenia.visudck.core.graph.roi.IRoiNodeAccessor;
import fr.pelnenia.visudck.core.graph.roi.RoiMenuContributorNode;
import fr.pelnenia.visudck.us.ibst.ui.EIbstTypeView;
import fr.pelnenia.xtools.dn.IInstanceNode;
import fr.pelnenia.xtools.dn.IROValueNode;
import fr.pelnenia.xtools.dn.IValueNode;
import fr.pelnenia.xtools.dn.ValueNode;
import fr.pelnenia.xtools.geom.g1d.Interval;

import java.awt.Color;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class IbstRoiContextFactory {

	private IbstRoiContextFactory() {
	}

	/**
	 * A master context: the region of a view, over the source and domain of its data, extensible
	 * along each of its quantities (inactive at first).
	 */
	public static IIbstRoiContext<? extends IRoiInstance> buildMasterIbstRoiContext(EIbstTypeView typeView,
			IIbstViewContext ctx, IRoiNodeAccessor<IRoiInstance> roiNode, IbstQtiesGlobalContext qties,
			IInstanceNode<IIBSTSrc> srcNode, IInstanceNode<IDomainDefinition> domainDefNode, IIbstRoiContext.ERoiType type) {
		// Every axis quantity of the view is converted, so any code that is not an axis throws
		// IllegalArgumentException. Only the first axis is kept, as the horizontal one.
		return new MasterRoiContext(IbstAxisHelper.convertToAxis(typeView.getAxisQuantities())[0], roiNode, qties, type);
	}

	private static final class MasterRoiContext implements IIbstRoiContext<IRoiInstance> {

		private final EIbstAxis axe1;
		private final IRoiNodeAccessor<IRoiInstance> roiNode;
		private final IbstQtiesGlobalContext qties;
		private final ERoiType type;
		/**
		 * Filled once in the constructor, with one entry per axis that the global context lists at
		 * that time. Axes added to its map later get no extension, so getExtensibleQtyCtxt returns
		 * null for them.
		 */
		private final Map<EIbstAxis, IQtyContext<EIbstAxis>> extensibles = new HashMap<EIbstAxis, IQtyContext<EIbstAxis>>();
		/**
		 * Holds objects keyed by class; attaching again under the same key replaces the earlier
		 * object.
		 */
		private final Map<Class<?>, Object> attached = new HashMap<Class<?>, Object>();

		MasterRoiContext(EIbstAxis axe1, IRoiNodeAccessor<IRoiInstance> roiNode, IbstQtiesGlobalContext qties, ERoiType type) {
			this.axe1 = axe1;
			this.roiNode = roiNode;
			this.qties = qties;
			this.type = type;
			for (final EIbstAxis qty : qties.getListOfQties()) {
				extensibles.put(qty, new IQtyContext<EIbstAxis>() {

					// Each extension starts inactive, and its interval node is created without a
					// given interval, apart from the global context's own nodes.
					private final IValueNode<Boolean> activityNode = new ValueNode<Boolean>(false);
					private final IValueNode<Interval> intervalNode = new ValueNode<Interval>();

					public IValueNode<Double> getDoubleCursorNode() {
						// The cursor and the status are looked up in the global context on every
						// call, so they follow whatever context its map holds for the axis at that
						// moment.
						return qties.getQtyContext(qty).getDoubleCursorNode();
					}

					public IROValueNode<?> getQteStatusNode() {
						return qties.getQtyContext(qty).getQteStatusNode();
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

		/**
		 * The region node, the background colour and the menu contributor are passed straight to
		 * the wrapped accessor.
		 */
		public IValueNode<IRoiInstance> getRoiInstanceNode() {
			return roiNode.getRoiInstanceNode();
		}

		public void setBackgroundColorNode(IValueNode<Color> colorNode) {
			roiNode.setBackgroundColorNode(colorNode);
		}

		public RoiMenuContributorNode getMenuContributorNode() {
			return roiNode.getMenuContributorNode();
		}

		public ERoiType getType() {
			return type;
		}

		public EIbstAxis getAxe1() {
			return axe1;
		}

		public List<EIbstAxis> getListOfQties() {
			return qties.getListOfQties();
		}

		public IQtyContext<EIbstAxis> getQtyContext(EIbstAxis qty) {
			return qties.getQtyContext(qty);
		}

		public IQtyContext<EIbstAxis> getExtensibleQtyCtxt(EIbstAxis qty) {
			return extensibles.get(qty);
		}

		public void attach(Class<?> key, Object obj) {
			attached.put(key, obj);
		}

		public Object getAttached(Class<?> key) {
			return attached.get(key);
		}
	}
}
