package fr.pelnenia.math.geom3d;

/**
 * An immutable frame of the 3D space: an origin and an orientation.
 */
public class Repere3D {

	private final Point3D origine;

	private final Orientation3D orientation;

	public Repere3D(Point3D origine, Orientation3D orientation) {
		this.origine = origine;
		this.orientation = orientation;
	}

	/**
	 * @param values the origin, then the X, Y and Z axes (12 values)
	 */
	public static Repere3D fromArray(double[] values) {
		Vecteur3D[] axes = new Vecteur3D[3];
		for (int i = 0; i < 3; i++) {
			axes[i] = new Vecteur3D(values[3 + 3 * i], values[4 + 3 * i], values[5 + 3 * i]);
		}
		return new Repere3D(new Point3D(values), new Orientation3D(axes[0], axes[1], axes[2]));
	}

	/**
	 * @return the values fromArray reads
	 */
	public static double[] toArray(Repere3D r) {
		double[] values = new double[12];
		values[0] = r.origine.getX();
		values[1] = r.origine.getY();
		values[2] = r.origine.getZ();
		for (int i = 0; i < 3; i++) {
			Vecteur3D v = r.orientation.axes[i];
			values[3 + 3 * i] = v.x;
			values[4 + 3 * i] = v.y;
			values[5 + 3 * i] = v.z;
		}
		return values;
	}

	public Point3D getOrigine() {
		return origine;
	}
}
