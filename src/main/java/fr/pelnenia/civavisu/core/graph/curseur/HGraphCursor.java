package fr.pelnenia.civavisu.core.graph.curseur;

import fr.pelnenia.civavisu.core.graph.CoordContext;
import fr.pelnenia.xtools.dn.IValueNode;

import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

/**
 * A cursor on a user y value: a line across the view, in the colour it is given.
 */
public class HGraphCursor extends AStandardCursor {

	public HGraphCursor(IValueNode<Double> valueNode) {
		super(valueNode);
	}

	@Override
	protected Line2D getUserLine(double value, CoordContext ctx) {
		return new Line2D.Double(ctx.getXmin(), value, ctx.getXmax(), value);
	}

	@Override
	protected double getValue(Point2D user) {
		return user.getY();
	}

	@Override
	public void draw(Graphics2D g, CoordContext ctx) {
		Line2D line = getLine(ctx);
		if (line == null) {
			return;
		}
		g.draw(line);
		if (isLabelVisible()) {
			// The label is above the line, or below it when it would leave the top of the view.
			int ascent = g.getFontMetrics().getAscent();
			float y = (float) line.getY1() < ascent + 2 ? (float) line.getY1() + ascent + 2f : (float) line.getY1() - 2f;
			g.drawString(FORMAT.format(getValueNode().getValue()), (float) Math.min(line.getX1(), line.getX2()) + 2f, y);
		}
	}
}
