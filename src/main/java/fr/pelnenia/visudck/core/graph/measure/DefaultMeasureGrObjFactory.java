/*
 * Builds a graphic object that draws a segment between the two point nodes of a MeasureContext,
 * with square handles at its ends and the formatted distance beside its middle. A data node
 * listener asks for a redraw when either end or the unit changes. Pressing within reach of an end
 * grabs the mouse events. Dragging converts the mouse position back to user coordinates and writes
 * it into that end's node. Releasing gives back the grab, and releaseResources stops the
 * listening.
 */
package fr.pelnenia.visudck.core.graph.measure;

import fr.pelnenia.civavisu.core.graph.CoordContext;
import fr.pelnenia.civavisu.core.graph.GrObj;
import fr.pelnenia.common.util.units.IUnitNode;
import fr.pelnenia.impact.imagerie.ibst.unitFormatter.IUnitFormatter;
import fr.pelnenia.impact.imagerie.ibst.unitFormatter.UnitFormatterBuilder;
import fr.pelnenia.xtools.dn.ADataNodeListener;
import fr.pelnenia.xtools.dn.IValueNode;
import fr.pelnenia.xtools.geom.g2d.Point2d;

import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

/**
 * A segment between the two ends, each end dragged with the mouse, with the distance written at
 * its middle.
 */
public class DefaultMeasureGrObjFactory implements IMeasureGrObjFactory {

	@Override
	public GrObj build(MeasureGrObjUtil.MeasureContext context, IUnitNode unitNode) {
		return new MeasureGrObj(context, unitNode);
	}

	private static final class MeasureGrObj extends GrObj {

		/**
		 * Distance in drawing pixels within which a press grabs an end; e.g. an end drawn at (100,
		 * 50) is grabbed by a press at (103, 52), about 3.6 away.
		 */
		private static final double PICK_DISTANCE = 4.;

		private final MeasureGrObjUtil.MeasureContext context;

		private final IUnitFormatter formatter;

		private final ADataNodeListener lst = new ADataNodeListener() {

			@Override
			protected void postProcessTransaction() {
				notifyUpdate();
			}
		};

		/**
		 * The end being dragged, set by mousePressed and cleared by mouseReleased; while it is
		 * null, drag and release events are not handled.
		 */
		private IValueNode<Point2d> draggedNode = null;

		MeasureGrObj(MeasureGrObjUtil.MeasureContext context, IUnitNode unitNode) {
			this.context = context;
			formatter = UnitFormatterBuilder.build(unitNode);
			lst.listenTo(context.getPoint1Node());
			lst.listenTo(context.getPoint2Node());
			lst.listenTo(unitNode);
		}

		private static Point2D toDraw(Point2d p, CoordContext ctx) {
			return ctx.getUser2DrawTransform().transform(new Point2D.Double(p.getX(), p.getY()), null);
		}

		private static Point2D toDraw(MouseEvent e, CoordContext ctx) {
			// Subtracts the left and top margins so that mouse coordinates match the drawing space
			// produced by the user-to-draw transform.
			return new Point2D.Double(e.getX() - ctx.getLmargin(), e.getY() - ctx.getTmargin());
		}

		@Override
		public void draw(Graphics2D g, CoordContext ctx) {
			// Without a transform there is no mapping from user points, so nothing is drawn.
			if (ctx.getUser2DrawTransform() == null) {
				return;
			}
			Point2D p1 = toDraw(context.getPoint1Node().getValue(), ctx);
			Point2D p2 = toDraw(context.getPoint2Node().getValue(), ctx);
			g.draw(new Line2D.Double(p1, p2));
			for (Point2D p : new Point2D[] { p1, p2 }) {
				// Each handle is a 6-pixel square centred on its end.
				g.draw(new Rectangle2D.Double(p.getX() - 3., p.getY() - 3., 6., 6.));
			}
			// The label sits 4 pixels right of the midpoint and 4 above it; e.g. ends drawn at (0,
			// 0) and (40, 20) put it at (24, 6).
			g.drawString(formatter.formatWithUnit(context.getDistance()), (float) (p1.getX() + p2.getX()) / 2f + 4f,
					(float) (p1.getY() + p2.getY()) / 2f - 4f);
		}

		@Override
		public boolean mousePressed(MouseEvent e, CoordContext ctx) {
			// Point 1 is tried first, so when both ends are within reach the first one is taken;
			// the owner must also accept the grab before the drag starts.
			for (IValueNode<Point2d> node : List.of(context.getPoint1Node(), context.getPoint2Node())) {
				if (ctx.getUser2DrawTransform() != null
						&& toDraw(node.getValue(), ctx).distance(toDraw(e, ctx)) <= PICK_DISTANCE
						&& getOwner().startGrabEvents(this)) {
					draggedNode = node;
					return true;
				}
			}
			return false;
		}

		@Override
		public boolean mouseDragged(MouseEvent e, CoordContext ctx) {
			if (draggedNode == null) {
				return false;
			}
			try {
				AffineTransform tr = ctx.getUser2DrawTransform();
				// Inverting the transform maps the mouse back to user coordinates; a transform
				// that can't be inverted becomes an IllegalStateException.
				Point2D p = tr.inverseTransform(toDraw(e, ctx), null);
				draggedNode.setValue(new Point2d(p.getX(), p.getY()));
			} catch (NoninvertibleTransformException ex) {
				throw new IllegalStateException(ex);
			}
			return true;
		}

		@Override
		public boolean mouseReleased(MouseEvent e, CoordContext ctx) {
			if (draggedNode == null) {
				return false;
			}
			// The drag is cleared before the grab is given back, so later drag and release events
			// are not handled.
			draggedNode = null;
			getOwner().stopGrabEvents(this);
			return true;
		}

		@Override
		public void releaseResources() {
			lst.stopAllListening();
		}
	}
}
