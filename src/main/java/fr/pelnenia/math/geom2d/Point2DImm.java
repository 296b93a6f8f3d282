package fr.pelnenia.math.geom2d;

import fr.pelnenia.xtools.geom.g2d.Point2d;

/**
 * An immutable point of the plane.
 */
public class Point2DImm extends Point2d {

	public Point2DImm(double x, double y) {
		super(x, y);
	}
}
