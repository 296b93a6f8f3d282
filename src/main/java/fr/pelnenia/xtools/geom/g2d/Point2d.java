/*
 * An immutable point in the plane, with O at the origin. getTransformed maps it through an
 * AffineTransform into a new point and leaves this one unchanged.
 */
package fr.pelnenia.xtools.geom.g2d;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

public class Point2d {

	public static final Point2d O = new Point2d(0., 0.);

	private final double x;

	private final double y;

	public Point2d(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public Point2d getTransformed(AffineTransform tr) {
		Point2D p = tr.transform(new Point2D.Double(x, y), null);
		return new Point2d(p.getX(), p.getY());
	}
}
