/*
 * Mouse events drive a creation: startRoiCreation sets the type, presses, drags and moves fill the
 * point list, buildShape turns it into a shape both for the rubber band and for the final region,
 * and endCreation hands the result to the created region node. creationType and points are the
 * shared state, and stopCreation resets both and releases the mouse grab taken at the first point.
 * With no creation in progress a press selects the top region instead. The menu merges the
 * regions' entries, found through the layout, with the contributors added here.
 */
package fr.pelnenia.visudck.core.graph.roi.roigrobj;

import fr.pelnenia.civavisu.core.graph.CoordContext;
import fr.pelnenia.civavisu.core.graph.GrObj;
import fr.pelnenia.civavisu.core.roi.data.ERoi;
import fr.pelnenia.visudck.core.graph.roi.IRoi;
import fr.pelnenia.visudck.core.graph.roi.IRoiGrObjManager;
import fr.pelnenia.visudck.core.graph.roi.IRoiInstance;
import fr.pelnenia.visudck.core.graph.roi.RoiLayoutGrObj;
import fr.pelnenia.visudck.core.graph.roi.RoiMenuContributorNode;
import fr.pelnenia.xtools.contrib.menu.IMenuAction;
import fr.pelnenia.xtools.contrib.menu.IMenuContributor;
import fr.pelnenia.xtools.dn.ADataNodeListener;
import fr.pelnenia.xtools.dn.IROValueNode;
import fr.pelnenia.xtools.dn.IValueNode;
import fr.pelnenia.xtools.dn.ValueNode;
import fr.pelnenia.xtools.geom.g2d.RectangularArea;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Creates the regions of interest of a view with the mouse, once a type the authorizor accepts
 * (any type without one) is started: a rectangle or an ellipse is dragged from corner to corner, a
 * circle from its centre, and a polygon is clicked vertex by vertex then closed by a double click.
 * The points stay inside the external bounds. A region drawn is handed on by the created region
 * node, to be shown once it is given back. A click selects the region under it.
 */
public class RoiGrObjManager extends RoiLayoutGrObj implements IRoiGrObjManager {

	/**
	 * Used only to map a pixel to user coordinates when locating a region; the mouse handlers use
	 * the context each event brings.
	 */
	private final IValueNode<CoordContext> coordCtxNode;
	private final IRoiCreationAuthorizor authorizor;
	private final IROValueNode<RectangularArea> externalBoundsNode;

	/**
	 * Holds no region or exactly one, and is replaced by a new list, never modified.
	 */
	private final ValueNode<List<IRoi>> selectedRoiListNode = new ValueNode<List<IRoi>>(Collections.emptyList());

	/**
	 * Receives each region created; the manager does not add it to its own regions.
	 */
	private final ValueNode<IRoiInstance> createdRoiNode = new ValueNode<IRoiInstance>();

	/**
	 * Null when no creation is in progress; a press then selects instead of drawing.
	 */
	private ERoi creationType = null;

	private final RoiMenuContributorNode menuNode = new RoiMenuContributorNode();

	/**
	 * The user points of the region being created; the last one follows the mouse.
	 */
	private final List<Point2D> points = new ArrayList<Point2D>();

	public RoiGrObjManager(IValueNode<CoordContext> coordCtxNode, IRoiCreationAuthorizor authorizor,
			IROValueNode<RectangularArea> externalBoundsNode, IROValueNode<Boolean> isIsometricNode) {
		this.coordCtxNode = coordCtxNode;
		this.authorizor = authorizor;
		this.externalBoundsNode = externalBoundsNode;
	}

	@Override
	public boolean startRoiCreation(ERoi typeRoi) {
		// With no authorizor every type is accepted; a refused type leaves any creation in
		// progress untouched.
		if (authorizor != null && !authorizor.isRoiTypeAvailable(typeRoi)) {
			return false;
		}
		// A creation already begun is dropped, and its grab released, before the new type is set.
		stopCreation();
		creationType = typeRoi;
		return true;
	}

	public IRoiLocalisationAccessor getRoiLocalisationAccessor() {
		// Regions are scanned from the last added to the first, so the one drawn on top wins; an
		// unset context or a pixel that cannot be mapped gives null.
		return (x, y) -> {
			Point2D p = coordCtxNode.getValue() == null ? null : coordCtxNode.getValue().getUserPoint(x, y);
			for (int i = getRois().size() - 1; p != null && i >= 0; i--) {
				if (getRois().get(i).getRoiInstanceNode().getValue().getShape().contains(p)) {
					return getRois().get(i);
				}
			}
			return null;
		};
	}

	public IROValueNode<List<IRoi>> getGraphicalSelectedRoiListNode() {
		return selectedRoiListNode;
	}

	@Override
	public IROValueNode<IRoiInstance> getCreatedRoiNode() {
		return createdRoiNode;
	}

	/**
	 * Any creation in progress is dropped and the selection cleared.
	 */
	@Override
	public void setIdleMode() {
		stopCreation();
		selectedRoiListNode.setValue(Collections.emptyList());
		super.setIdleMode();
	}

	@Override
	public void removeAll() {
		// Iterates over a copy because remove takes each region out of the list being walked.
		for (IRoi roi : new ArrayList<IRoi>(getRois())) {
			remove(roi.getGrObj());
		}
		selectedRoiListNode.setValue(Collections.emptyList());
	}

	@Override
	public void setDefaultRendering() {
		for (IRoi roi : getRois()) {
			roi.setBackgroundColorNode(null);
		}
	}

	@Override
	public void addMenuContributor(IMenuContributor<MouseEvent> contrib) {
		menuNode.addMenuContributor(contrib);
	}

	/**
	 * The entries of the regions come before those added to the manager.
	 */
	@Override
	public String[] getMenuKeys() {
		// A LinkedHashSet keeps the first order met and drops keys both sources give: regions
		// giving "Roi" and the manager "Roi" and "View" yield "Roi", "View". Null when neither
		// gives a key.
		LinkedHashSet<String> keys = new LinkedHashSet<String>();
		for (String[] k : new String[][] { super.getMenuKeys(), menuNode.getMenuKeys() }) {
			if (k != null) {
				keys.addAll(Arrays.asList(k));
			}
		}
		return keys.isEmpty() ? null : keys.toArray(new String[keys.size()]);
	}

	@Override
	public MenuActionsStatus getMenuActions(String key, MouseEvent e) {
		MenuActionsStatus s = super.getMenuActions(key, e);
		IMenuAction[] own = menuNode.getMenuActions(key, e);
		// An opaque status from the regions hides the manager's entries, and with none of its own
		// the regions' status is returned as is; otherwise the regions' actions come first and the
		// merged status is not opaque.
		if (own == null || (s != null && s.opaque)) {
			return s;
		}
		List<IMenuAction> actions = new ArrayList<IMenuAction>();
		if (s != null) {
			actions.addAll(Arrays.asList(s.actions));
		}
		actions.addAll(Arrays.asList(own));
		return new MenuActionsStatus(actions.toArray(new IMenuAction[actions.size()]), false);
	}

	private void stopCreation() {
		// The grab is taken at the first point, so it is released only when points exist.
		if (creationType != null && !points.isEmpty()) {
			getOwner().stopGrabEvents(this);
		}
		creationType = null;
		points.clear();
		// The redraw erases the rubber band of a dropped creation.
		notifyUpdate();
	}

	private Point2D getPoint(MouseEvent e, CoordContext ctx) {
		Point2D p = ctx.getUserPoint(e.getX(), e.getY());
		// Each coordinate is clamped between the smaller and larger bound, so reversed bounds work
		// too: with x bounds 10 and 0, an x of 12 becomes 10. The point from the context is
		// changed in place.
		RectangularArea bounds = externalBoundsNode == null ? null : externalBoundsNode.getValue();
		if (p != null && bounds != null) {
			p.setLocation(
					Math.max(Math.min(bounds.getXmin(), bounds.getXmax()),
							Math.min(Math.max(bounds.getXmin(), bounds.getXmax()), p.getX())),
					Math.max(Math.min(bounds.getYmin(), bounds.getYmax()),
							Math.min(Math.max(bounds.getYmin(), bounds.getYmax()), p.getY())));
		}
		return p;
	}

	private Shape buildShape() {
		// Needs at least one point. Rectangle and ellipse span the first and last point as
		// opposite corners; a circle is centred on the first with the distance to the last as
		// radius: from (0,0) to (3,4) the radius is 5 and the frame (-5,-5,10,10). A polygon moves
		// to the first point and draws a line to every point, the first included.
		Point2D p1 = points.get(0);
		Point2D p2 = points.get(points.size() - 1);
		switch (creationType) {
		case RECTANGLE:
			Rectangle2D rect = new Rectangle2D.Double();
			rect.setFrameFromDiagonal(p1, p2);
			return rect;
		case ELLIPSE:
			Ellipse2D ellipse = new Ellipse2D.Double();
			ellipse.setFrameFromDiagonal(p1, p2);
			return ellipse;
		case CIRCLE:
			double r = p1.distance(p2);
			return new Ellipse2D.Double(p1.getX() - r, p1.getY() - r, 2 * r, 2 * r);
		default:
			Path2D path = new Path2D.Double();
			path.moveTo(p1.getX(), p1.getY());
			for (Point2D p : points) {
				path.lineTo(p.getX(), p.getY());
			}
			path.closePath();
			return path;
		}
	}

	/**
	 * The region is handed on unless it is empty.
	 */
	private void endCreation() {
		// The type and shape are taken before stopCreation, which clears both the type and the
		// points.
		ERoi type = creationType;
		Shape shape = buildShape();
		stopCreation();
		// A shape whose bounds have no width or no height, such as a click without a drag, is
		// dropped.
		if (!shape.getBounds2D().isEmpty()) {
			createdRoiNode.setValue(new RoiInstance(type, shape));
		}
	}

	@Override
	public boolean mousePressed(MouseEvent e, CoordContext ctx) {
		Point2D p = getPoint(e, ctx);
		// Without a creation, or on a pixel that cannot be mapped, the press selects the top
		// region under it or clears the selection, and is consumed only when a region is hit.
		if (creationType == null || p == null) {
			IRoi roi = getRoiLocalisationAccessor().getRoiAt(e.getX(), e.getY());
			selectedRoiListNode.setValue(roi == null ? Collections.emptyList() : Collections.singletonList(roi));
			return roi != null;
		}
		// The first press grabs the mouse and adds the point twice: the fixed first vertex and, at
		// the common add below, the trailing point that follows the mouse.
		if (points.isEmpty()) {
			getOwner().startGrabEvents(this);
			points.add(p);
		} else if (creationType == ERoi.POLYGON && e.getClickCount() >= 2 && points.size() > 3) {
			points.remove(points.size() - 1);
			endCreation();
			return true;
		}
		// Every other press adds a new trailing point, which fixes the previous one as a vertex.
		points.add(p);
		notifyUpdate();
		return true;
	}

	@Override
	public boolean mouseMoved(MouseEvent e, CoordContext ctx) {
		// Moves without a button only matter for a polygon between clicks; other shapes follow
		// drags.
		return creationType == ERoi.POLYGON && !points.isEmpty() && mouseDragged(e, ctx);
	}

	@Override
	public boolean mouseDragged(MouseEvent e, CoordContext ctx) {
		Point2D p = getPoint(e, ctx);
		// No creation started, or an unmappable pixel, leaves the drag to other graphics.
		if (points.isEmpty() || p == null) {
			return false;
		}
		points.set(points.size() - 1, p);
		notifyUpdate();
		return true;
	}

	@Override
	public boolean mouseReleased(MouseEvent e, CoordContext ctx) {
		if (points.isEmpty()) {
			return false;
		}
		// Other shapes end on release; a polygon goes on until its double click, and the release
		// is still consumed.
		if (creationType != ERoi.POLYGON) {
			endCreation();
		}
		return true;
	}

	@Override
	public void draw(Graphics2D g, CoordContext ctx) {
		super.draw(g, ctx);
		// The rubber band is drawn over the regions, turned into draw coordinates.
		AffineTransform tr = ctx.getUser2DrawTransform();
		if (!points.isEmpty() && tr != null) {
			g.draw(tr.createTransformedShape(buildShape()));
		}
	}

	private static final class RoiInstance implements IRoiInstance {

		private final ERoi typeRoi;
		private final Shape shape;

		RoiInstance(ERoi typeRoi, Shape shape) {
			this.typeRoi = typeRoi;
			this.shape = shape;
		}

		@Override
		public ERoi getTypeRoi() {
			return typeRoi;
		}

		@Override
		public Shape getShape() {
			return shape;
		}
	}

	/**
	 * A region drawn by its outline, filled when it has a colour, redrawn when its node or colour
	 * changes. Its menu is offered on a click inside it.
	 */
	static final class ShapeRoi extends GrObj implements IRoi {

		private final IValueNode<IRoiInstance> roiInstanceNode;

		private final RoiMenuContributorNode menuNode = new RoiMenuContributorNode();

		private IValueNode<Color> colorNode = null;

		private final ADataNodeListener lst = new ADataNodeListener() {

			@Override
			protected void postProcessTransaction() {
				notifyUpdate();
			}
		};

		ShapeRoi(ERoi typeRoi, Shape shape) {
			// The region listens to its own instance node, so setting a new instance redraws it.
			roiInstanceNode = new ValueNode<IRoiInstance>(new RoiInstance(typeRoi, shape));
			lst.listenTo(roiInstanceNode);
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
			lst.stopListening(this.colorNode);
			this.colorNode = colorNode;
			lst.listenTo(colorNode);
			// The colour is read at draw time, so a redraw is all a new colour node needs.
			notifyUpdate();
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
			return getMenuActionsInside(this, key, e);
		}

		/**
		 * @return the entries of the menu of a region, on a click inside it
		 */
		static <R extends GrObj & IRoi> MenuActionsStatus getMenuActionsInside(R roi, String key, MouseEvent e) {
			// Without a destination component the click cannot be mapped, and no menu is offered.
			Point2D p = roi.getDestinationComponent() == null ? null
					: roi.getDestinationComponent().getCoordContext().getUserPoint(e.getX(), e.getY());
			IMenuAction[] actions = p != null && roi.getRoiInstanceNode().getValue().getShape().contains(p)
					? roi.getMenuContributorNode().getMenuActions(key, e) : null;
			return actions == null ? null : new MenuActionsStatus(actions, false);
		}

		@Override
		public void draw(Graphics2D g, CoordContext ctx) {
			AffineTransform tr = ctx.getUser2DrawTransform();
			if (tr != null) {
				Shape shape = tr.createTransformedShape(roiInstanceNode.getValue().getShape());
				// The fill is drawn before the outline, and the previous colour restored so the
				// outline keeps the colour the graphics had.
				if (colorNode != null && colorNode.getValue() != null) {
					Color c = g.getColor();
					g.setColor(colorNode.getValue());
					g.fill(shape);
					g.setColor(c);
				}
				g.draw(shape);
			}
		}

		@Override
		public void releaseResources() {
			lst.stopAllListening();
		}
	}
}
