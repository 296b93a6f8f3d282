/*
 * Holds a 3×3 matrix and multiplies vectors by it. Instances come only from the scale and rotation
 * factories, and Point3D and Vecteur3D apply them through the package-private apply.
 */
package fr.pelnenia.math.geom3d;

/**
 * An immutable linear transformation of the 3D space.
 */
public class Transformation3D {

	private final double[][] m;

	private Transformation3D(double[][] m) {
		this.m = m;
	}

	public static Transformation3D scale(double sx, double sy, double sz) {
		return new Transformation3D(new double[][] {{sx, 0.0, 0.0}, {0.0, sy, 0.0}, {0.0, 0.0, sz}});
	}

	/**
	 * The right-handed rotation of angle radians about an axis.
	 */
	public static Transformation3D rotation(Direction3D axis, double angle) {
		// Rodrigues' rotation formula; the axis is a Direction3D, so it already has unit length,
		// as the formula needs.
		double c = Math.cos(angle), s = Math.sin(angle), t = 1.0 - c;
		double x = axis.getX(), y = axis.getY(), z = axis.getZ();
		return new Transformation3D(new double[][] {
			{t * x * x + c, t * x * y - s * z, t * x * z + s * y},
			{t * x * y + s * z, t * y * y + c, t * y * z - s * x},
			{t * x * z - s * y, t * y * z + s * x, t * z * z + c}});
	}

	Vecteur3D apply(Vecteur3D v) {
		// Matrix times column vector: rotation(Z, π/2) sends (1,0,0) to (0,1,0), since m[1][0] =
		// s·z = 1 and the other entries of that column are 0.
		return new Vecteur3D(m[0][0] * v.x + m[0][1] * v.y + m[0][2] * v.z,
				m[1][0] * v.x + m[1][1] * v.y + m[1][2] * v.z,
				m[2][0] * v.x + m[2][1] * v.y + m[2][2] * v.z);
	}
}
