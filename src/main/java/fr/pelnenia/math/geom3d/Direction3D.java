package fr.pelnenia.math.geom3d;

/**
 * An immutable unit vector of the 3D space.
 */
public class Direction3D {

	public static final Direction3D DY = new Direction3D(new Vecteur3D(0.0, 1.0, 0.0));
	public static final Direction3D DZ = new Direction3D(new Vecteur3D(0.0, 0.0, 1.0));

	private static final double EPSILON = 1e-12;

	private final Vecteur3D v;

	/**
	 * The direction of a vector, which is normalized.
	 */
	public Direction3D(Vecteur3D v) {
		this.v = v.normalize();
	}

	public double getX() {
		return v.x;
	}

	public double getY() {
		return v.y;
	}

	public double getZ() {
		return v.z;
	}

	public Direction3D inv() {
		return new Direction3D(v.inv());
	}

	/**
	 * @return the direction of this x d, or null when the two directions are parallel
	 */
	public Direction3D cross(Direction3D d) {
		Vecteur3D c = v.cross(d.v);
		return c.norm() < EPSILON ? null : new Direction3D(c);
	}

	/**
	 * A direction orthogonal to this one, taken against the axis it is the least aligned with.
	 */
	public Direction3D orthogonal() {
		double ax = Math.abs(v.x), ay = Math.abs(v.y), az = Math.abs(v.z);
		Vecteur3D axis = ax <= ay && ax <= az ? new Vecteur3D(1.0, 0.0, 0.0)
				: ay <= az ? new Vecteur3D(0.0, 1.0, 0.0) : new Vecteur3D(0.0, 0.0, 1.0);
		return new Direction3D(v.cross(axis));
	}

	/**
	 * The signed angle, in radians, of the rotation about normal that turns this direction
	 * towards to: rotation(normal, angle) maps this onto to when both are orthogonal to normal.
	 */
	public double angle(Direction3D to, Direction3D normal) {
		return Math.atan2(v.cross(to.v).dot(normal.v), v.dot(to.v));
	}
}
