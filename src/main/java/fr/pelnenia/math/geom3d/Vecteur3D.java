/*
 * An immutable 3D vector whose operations return new vectors. The package-private fields, together
 * with norm, dot and cross, let the other geom3d classes compute without getters.
 */
package fr.pelnenia.math.geom3d;

/**
 * An immutable vector of the 3D space.
 */
public class Vecteur3D {

	public static final Vecteur3D VX = new Vecteur3D(1.0, 0.0, 0.0);
	public static final Vecteur3D VY = new Vecteur3D(0.0, 1.0, 0.0);
	public static final Vecteur3D VZ = new Vecteur3D(0.0, 0.0, 1.0);

	final double x;
	final double y;
	final double z;

	public Vecteur3D(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/**
	 * The vector from one point to another.
	 */
	public Vecteur3D(Point3D from, Point3D to) {
		this(to.getX() - from.getX(), to.getY() - from.getY(), to.getZ() - from.getZ());
	}

	public Vecteur3D inv() {
		return mult(-1.0);
	}

	public Vecteur3D mult(double k) {
		return new Vecteur3D(k * x, k * y, k * z);
	}

	public Vecteur3D normalize() {
		// On a zero vector every component becomes NaN, since 1/0 is infinity and 0 × infinity is
		// NaN.
		return mult(1.0 / norm());
	}

	public Vecteur3D transform(Transformation3D t) {
		return t.apply(this);
	}

	double norm() {
		return Math.sqrt(dot(this));
	}

	double dot(Vecteur3D v) {
		return x * v.x + y * v.y + z * v.z;
	}

	Vecteur3D cross(Vecteur3D v) {
		// Right-handed cross product: VX × VY = VZ, which Orientation3D.permute uses to rebuild
		// its Z axis.
		return new Vecteur3D(y * v.z - z * v.y, z * v.x - x * v.z, x * v.y - y * v.x);
	}
}
