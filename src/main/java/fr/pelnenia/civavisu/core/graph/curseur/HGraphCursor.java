package fr.pelnenia.civavisu.core.graph.curseur;

import fr.pelnenia.civavisu.core.graph.CoordContext;
import fr.pelnenia.xtools.dn.IValueNode;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.text.DecimalFormat;

/**
 * A cursor on a user y value: a line across the view, in the colour it is given.
 */
public class HGraphCursor extends AStandardCursor {

	private static final DecimalFormat FORMAT = new DecimalFormat("0.##");

	public HGraphCursor(IValueNode<Double> valueNode) {
		super(valueNode);
	}

	/**
	 * @return the line in drawing coordinates, or null when it cannot be placed
	 */
	private Line2D getLine(CoordContext ctx) {
		AffineTransform tr = ctx.getUser2DrawTransform();
		Double v = getValueNode().getValue();
		if (tr == null || v == null) {
			return null;
		}
		return new Line2D.Double(tr.transform(new Point2D.Double(ctx.getXmin(), v), null),
				tr.transform(new Point2D.Double(ctx.getXmax(), v), null));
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

	@Override
	protected double getDistance(Point2D pt, CoordContext ctx) {
		Line2D line = getLine(ctx);
		return line == null ? Double.POSITIVE_INFINITY : line.ptSegDist(pt);
	}

	@Override
	protected double getValueAt(Point2D pt, CoordContext ctx) {
		try {
			return ctx.getUser2DrawTransform().inverseTransform(pt, null).getY();
		} catch (NoninvertibleTransformException e) {
			throw new IllegalStateException(e);
		}
	}
}
