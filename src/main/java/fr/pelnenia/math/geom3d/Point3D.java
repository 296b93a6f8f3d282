package fr.pelnenia.math.geom3d;

/**
 * An immutable point of the 3D space.
 */
public class Point3D {

	public static final Point3D ORIGINE = new Point3D(0.0, 0.0, 0.0);

	private final double x;
	private final double y;
	private final double z;

	public Point3D(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/**
	 * From the first three values of an array, as VTK gives its display and world points; a
	 * homogeneous fourth value is ignored.
	 */
	public Point3D(double[] coords) {
		this(coords[0], coords[1], coords[2]);
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getZ() {
		return z;
	}

	/**
	 * The homogeneous coordinates (x, y, z, 1): VTK reads four values for a world point.
	 */
	public double[] toArray() {
		return new double[] {x, y, z, 1.0};
	}

	public Point3D add(Vecteur3D v) {
		return new Point3D(x + v.x, y + v.y, z + v.z);
	}

	public Point3D transform(Transformation3D t) {
		Vecteur3D v = t.apply(new Vecteur3D(x, y, z));
		return new Point3D(v.x, v.y, v.z);
	}

	public static double distance(Point3D p1, Point3D p2) {
		return new Vecteur3D(p1, p2).norm();
	}
}
