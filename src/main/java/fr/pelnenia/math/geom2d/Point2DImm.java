package fr.pelnenia.math.geom2d;

/**
 * An immutable point of the plane.
 */
public class Point2DImm {

	private final double x;
	private final double y;

	public Point2DImm(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}
}
