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
 * A cursor on a user x value: a line along the view, in the colour it is given.
 */
public class VGraphCursor extends AStandardCursor {

	private static final DecimalFormat FORMAT = new DecimalFormat("0.##");

	public VGraphCursor(IValueNode<Double> valueNode) {
		super(valueNode);
	}

	private Line2D getLine(CoordContext ctx) {
		AffineTransform tr = ctx.getUser2DrawTransform();
		Double v = getValueNode().getValue();
		if (tr == null || v == null) {
			return null;
		}
		return new Line2D.Double(tr.transform(new Point2D.Double(v, ctx.getYmin()), null),
				tr.transform(new Point2D.Double(v, ctx.getYmax()), null));
	}

	@Override
	public void draw(Graphics2D g, CoordContext ctx) {
		Line2D line = getLine(ctx);
		if (line == null) {
			return;
		}
		g.draw(line);
		if (isLabelVisible()) {
			g.drawString(FORMAT.format(getValueNode().getValue()), (float) line.getX1() + 2f,
					(float) Math.min(line.getY1(), line.getY2()) + g.getFontMetrics().getAscent() + 2f);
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
			return ctx.getUser2DrawTransform().inverseTransform(pt, null).getX();
		} catch (NoninvertibleTransformException e) {
			throw new IllegalStateException(e);
		}
	}
}
