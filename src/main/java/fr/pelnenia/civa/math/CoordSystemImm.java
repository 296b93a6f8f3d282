package fr.pelnenia.civa.math;

/**
 * An immutable coordinate system of the 3D space: an origin and three axes.
 */
public class CoordSystemImm {

	private final double[] values;

	public CoordSystemImm(double ox, double oy, double oz, double xx, double xy, double xz, double yx, double yy,
			double yz, double zx, double zy, double zz) {
		this(new double[] {ox, oy, oz, xx, xy, xz, yx, yy, yz, zx, zy, zz});
	}

	/**
	 * @param values the origin, then the X, Y and Z axes (12 values)
	 */
	public CoordSystemImm(double[] values) {
		this.values = values.clone();
	}

	/**
	 * @return the coordinates of a point along the three axes, from the origin
	 */
	public double[] getLocal(double x, double y, double z) {
		double[] local = new double[3];
		for (int i = 0; i < 3; i++) {
			local[i] = (x - values[0]) * values[3 + 3 * i] + (y - values[1]) * values[4 + 3 * i]
					+ (z - values[2]) * values[5 + 3 * i];
		}
		return local;
	}
}
