/*
 * A rectangular region whose drawn rectangle is derived from the bounds of the instance held in
 * its region node, so setting a new instance on that node moves it. An optional colour node,
 * followed by a listener, gives the fill. The menu comes from the region's own menu node and is
 * offered only on a click inside the shape, through the helper it shares with the outline regions
 * of the manager.
 */
package fr.pelnenia.visudck.core.graph.roi.roigrobj;

import fr.pelnenia.civa.dn.rect.IRORectValueNode;
import fr.pelnenia.civa.dn.rect.Rect;
import fr.pelnenia.civavisu.core.graph.GrObj;
import fr.pelnenia.civavisu.mt.common.graph.roi.RORoiGrObj;
import fr.pelnenia.common.util.units.IUnitNode;
import fr.pelnenia.visudck.core.graph.roi.IRoi;
import fr.pelnenia.visudck.core.graph.roi.IRoiInstance;
import fr.pelnenia.visudck.core.graph.roi.RoiMenuContributorNode;
import fr.pelnenia.xtools.dn.ADataNode;
import fr.pelnenia.xtools.dn.ADataNodeListener;
import fr.pelnenia.xtools.dn.ConstValueNode;
import fr.pelnenia.xtools.dn.IROValueNode;
import fr.pelnenia.xtools.dn.IValueNode;
import fr.pelnenia.xtools.dn.ValueNode;
import fr.pelnenia.xtools.geom.g2d.Point2d;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;

/**
 * A rectangular region drawn by RORoiGrObj: its outline, its extension lines to the edges of the
 * view and the labels of its coordinates in the units of the view's axes, filled when it has a
 * colour. Its menu is offered on a click inside it.
 */
final class RectRoi extends RORoiGrObj implements IRoi {

	private final IValueNode<IRoiInstance> roiInstanceNode;

	private final RoiMenuContributorNode menuNode = new RoiMenuContributorNode();

	private IValueNode<Color> colorNode = null;

	private final ADataNodeListener lst = new ADataNodeListener() {

		@Override
		protected void postProcessTransaction() {
			// Any transaction on the colour node refreshes the fill, so a change of colour,
			// including to null, reaches the drawing; no colour node means no fill.
			setFillColor(colorNode == null ? null : colorNode.getValue());
		}
	};

	private RectRoi(IValueNode<IRoiInstance> roiInstanceNode, IUnitNode hUnitNode, IUnitNode vUnitNode) {
		// The rectangle node listens to the region node, so the graphic follows each new instance
		// set on it.
		super(new RectNode(roiInstanceNode), new ValueNode<Boolean>(true), new ValueNode<Boolean>(true), hUnitNode, vUnitNode,
				new ValueNode<Boolean>(false), new ValueNode<Boolean>(true), Color.BLACK);
		this.roiInstanceNode = roiInstanceNode;
		// A new region starts unfilled, as if it had no colour node.
		setFillColor(null);
	}

	RectRoi(IRoiInstance roi, IUnitNode hUnitNode, IUnitNode vUnitNode) {
		this(new ValueNode<IRoiInstance>(roi), hUnitNode, vUnitNode);
	}

	@Override
	public IValueNode<IRoiInstance> getRoiInstanceNode() {
		return roiInstanceNode;
	}

	@Override
	public GrObj getGrObj() {
		return this;
	}

	@Override
	public void setBackgroundColorNode(IValueNode<Color> colorNode) {
		// Listening moves from the old colour node to the new one; the fill is set at once because
		// the listener only reacts to later changes.
		lst.stopListening(this.colorNode);
		this.colorNode = colorNode;
		lst.listenTo(colorNode);
		setFillColor(colorNode == null ? null : colorNode.getValue());
	}

	@Override
	public RoiMenuContributorNode getMenuContributorNode() {
		return menuNode;
	}

	@Override
	public String[] getMenuKeys() {
		return menuNode.getMenuKeys();
	}

	@Override
	public MenuActionsStatus getMenuActions(String key, MouseEvent e) {
		// A click outside the region's shape yields null, so its entries appear only for clicks
		// inside it.
		return RoiGrObjManager.ShapeRoi.getMenuActionsInside(this, key, e);
	}

	@Override
	public void releaseResources() {
		super.releaseResources();
		// Listening to the colour node stops once the parent has freed its own resources, so a
		// released graphic is no longer refilled.
		lst.stopAllListening();
	}

	/**
	 * The bounds of the region of a node.
	 */
	private static final class RectNode extends ADataNode implements IRORectValueNode {

		private final IROValueNode<IRoiInstance> roiInstanceNode;

		RectNode(IROValueNode<IRoiInstance> roiInstanceNode) {
			this.roiInstanceNode = roiInstanceNode;
			listenTo(roiInstanceNode);
		}

		@Override
		public Rect getValue() {
			// Only the bounds of the shape are kept, the minimum corner as point 1 and the maximum
			// as point 2: an ellipse over x 0 to 4 and y 1 to 3 gives (0,1) and (4,3). The node
			// must hold an instance.
			Rectangle2D b = roiInstanceNode.getValue().getShape().getBounds2D();
			return new Rect(new Point2d(b.getMinX(), b.getMinY()), new Point2d(b.getMaxX(), b.getMaxY()));
		}

		@Override
		public IROValueNode<Point2d> getPoint1Node() {
			// A constant node built from the current bounds, so unlike the rectangle node itself
			// it does not follow later changes of the region.
			return new ConstValueNode<Point2d>(getValue().getPoint1());
		}

		@Override
		public IROValueNode<Point2d> getPoint2Node() {
			return new ConstValueNode<Point2d>(getValue().getPoint2());
		}
	}
}
