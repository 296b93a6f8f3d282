/*
 * An immutable segment between two points. getTransformed maps both ends through an
 * AffineTransform. longueurPow2 returns the squared length; for example, ends (0,0) and (3,4) give
 * 9 + 16 = 25.
 */
package fr.pelnenia.xtools.geom.g2d;

import java.awt.geom.AffineTransform;

public class Segment2d {

	private final Point2d p1;

	private final Point2d p2;

	public Segment2d(Point2d p1, Point2d p2) {
		this.p1 = p1;
		this.p2 = p2;
	}

	public Segment2d getTransformed(AffineTransform tr) {
		return new Segment2d(p1.getTransformed(tr), p2.getTransformed(tr));
	}

	/**
	 * @return the squared length
	 */
	public double longueurPow2() {
		double dx = p2.getX() - p1.getX();
		double dy = p2.getY() - p1.getY();
		return dx * dx + dy * dy;
	}
}
