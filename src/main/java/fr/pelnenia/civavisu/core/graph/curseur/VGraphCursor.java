/*
 * Draws a vertical cursor at a user x value across the view's y range, and turns a dragged point
 * back into its x. The base class does the picking, the dragging and the user-to-drawing
 * transform, and it calls getUserLine and getValue to do so.
 */
package fr.pelnenia.civavisu.core.graph.curseur;

import fr.pelnenia.civavisu.core.graph.CoordContext;
import fr.pelnenia.xtools.dn.IValueNode;

import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

/**
 * A cursor on a user x value: a line along the view, in the colour it is given.
 */
public class VGraphCursor extends AStandardCursor {

	public VGraphCursor(IValueNode<Double> valueNode) {
		super(valueNode);
	}

	@Override
	protected Line2D getUserLine(double value, CoordContext ctx) {
		return new Line2D.Double(value, ctx.getYmin(), value, ctx.getYmax());
	}

	@Override
	protected double getValue(Point2D user) {
		return user.getX();
	}

	@Override
	public void draw(Graphics2D g, CoordContext ctx) {
		Line2D line = getLine(ctx);
		if (line == null) {
			return;
		}
		g.draw(line);
		if (isLabelVisible()) {
			// The label starts 2 px right of the line. Its baseline sits one ascent plus 2 px
			// below the line's upper end on screen, so the text lies just inside the top of the
			// view.
			g.drawString(FORMAT.format(getValueNode().getValue()), (float) line.getX1() + 2f,
					(float) Math.min(line.getY1(), line.getY2()) + g.getFontMetrics().getAscent() + 2f);
		}
	}
}
