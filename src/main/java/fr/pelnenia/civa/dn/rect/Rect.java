package fr.pelnenia.civa.dn.rect;

import fr.pelnenia.xtools.geom.g2d.Point2d;

/**
 * A rectangle given by two opposite corners, which may be infinite for a half-open region.
 */
public class Rect {

	private final Point2d point1;

	private final Point2d point2;

	public Rect(Point2d point1, Point2d point2) {
		this.point1 = point1;
		this.point2 = point2;
	}

	public Point2d getPoint1() {
		return point1;
	}

	public Point2d getPoint2() {
		return point2;
	}
}
