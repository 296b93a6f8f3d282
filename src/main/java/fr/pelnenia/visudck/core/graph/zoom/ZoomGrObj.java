/*
 * arm sets a one-shot flag; a press while armed stores the first corner and grabs the mouse, drags
 * move the second corner and redraw, and the release drops the grab, disarms and hands the
 * rectangle to the consumer. start is null except during a drag, which is how the handlers and
 * draw know one is in progress.
 */
package fr.pelnenia.visudck.core.graph.zoom;

import fr.pelnenia.civavisu.core.graph.CoordContext;
import fr.pelnenia.civavisu.core.graph.GrObj;
import fr.pelnenia.xtools.geom.g2d.RectangularArea;

import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.function.Consumer;

/**
 * Once armed, the rectangle dragged with the mouse on a view, handed on in user coordinates when
 * the mouse is released, unless it is flat.
 */
public class ZoomGrObj extends GrObj {

	private final Consumer<RectangularArea> zoom;

	private boolean armed = false;

	private Point2D start = null;

	private Point2D end = null;

	public ZoomGrObj(Consumer<RectangularArea> zoom) {
		this.zoom = zoom;
	}

	/**
	 * The next rectangle dragged is handed on.
	 */
	public void arm() {
		armed = true;
	}

	@Override
	public boolean mousePressed(MouseEvent e, CoordContext ctx) {
		Point2D p = ctx.getUserPoint(e.getX(), e.getY());
		if (!armed || p == null) {
			return false;
		}
		start = p;
		end = p;
		getOwner().startGrabEvents(this);
		return true;
	}

	@Override
	public boolean mouseDragged(MouseEvent e, CoordContext ctx) {
		Point2D p = ctx.getUserPoint(e.getX(), e.getY());
		if (start == null || p == null) {
			// Once a drag has started, an event that cannot be mapped is still consumed and the
			// last corner kept.
			return start != null;
		}
		end = p;
		notifyUpdate();
		return true;
	}

	@Override
	public boolean mouseReleased(MouseEvent e, CoordContext ctx) {
		if (start == null) {
			return false;
		}
		getOwner().stopGrabEvents(this);
		RectangularArea asked = new RectangularArea(start.getX(), start.getY(), end.getX(), end.getY());
		// Disarmed before the consumer runs, so each zoom needs a new arm.
		armed = false;
		start = null;
		notifyUpdate();
		// A click without a drag gives equal corners and is not handed on; so is a rectangle with
		// no width or no height.
		if (asked.getXmin() != asked.getXmax() && asked.getYmin() != asked.getYmax()) {
			zoom.accept(asked);
		}
		return true;
	}

	@Override
	public void draw(Graphics2D g, CoordContext ctx) {
		AffineTransform tr = ctx.getUser2DrawTransform();
		// Only a drag in progress is drawn, its corners turned into draw coordinates.
		if (start != null && tr != null) {
			Rectangle2D rect = new Rectangle2D.Double();
			rect.setFrameFromDiagonal(start, end);
			g.draw(tr.createTransformedShape(rect));
		}
	}
}
