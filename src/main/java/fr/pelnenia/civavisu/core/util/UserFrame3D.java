package fr.pelnenia.civavisu.core.util;

import fr.pelnenia.civa.math.CoordSystemImm;
import fr.pelnenia.xtools.geom.g1d.Interval;
import fr.pelnenia.xtools.geom.g2d.RectangularArea;

/**
 * The user bounds of the specimen: the x, y, z box (and the radius range of a cylinder) seen at
 * position 0 of the motion axis, and the depth range with its reference.
 */
public class UserFrame3D {

	private final double[] box;

	private final double[] dr;

	private final double depthMin;

	private final double depthMax;

	private final double depthRef;

	/**
	 * @param box xmin, xmax, ymin, ymax, zmin, zmax
	 * @param dr rmin, rmax, or null without a cylinder
	 */
	public UserFrame3D(double[] box, double[] dr, double depthMin, double depthMax, double depthRef) {
		this.box = box;
		this.dr = dr;
		this.depthMin = depthMin;
		this.depthMax = depthMax;
		this.depthRef = depthRef;
	}

	/**
	 * @return the extent of the box in the XY plane of cs
	 */
	public RectangularArea getProjectionXY(CoordSystemImm cs) {
		return getProjection(cs, 0, 1);
	}

	public RectangularArea getProjectionXZ(CoordSystemImm cs) {
		return getProjection(cs, 0, 2);
	}

	public RectangularArea getProjectionYZ(CoordSystemImm cs) {
		return getProjection(cs, 1, 2);
	}

	private RectangularArea getProjection(CoordSystemImm cs, int h, int v) {
		double[] min = {Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY};
		double[] max = {Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY};
		for (int k = 0; k < 8; k++) {
			double[] p = cs.getLocal(box[k & 1], box[2 + (k >> 1 & 1)], box[4 + (k >> 2)]);
			for (int a = 0; a < 2; a++) {
				double c = p[a == 0 ? h : v];
				min[a] = Math.min(min[a], c);
				max[a] = Math.max(max[a], c);
			}
		}
		return new RectangularArea(min[0], min[1], max[0], max[1]);
	}

	/**
	 * @return the box: xmin, xmax, ymin, ymax, zmin, zmax
	 */
	public double[] getBox() {
		return box.clone();
	}

	/**
	 * @return the radius range of the cylinder, null without one
	 */
	public Interval getDr() {
		return dr == null ? null : new Interval(dr[0], dr[1]);
	}

	public double getDepthMin() {
		return depthMin;
	}

	public double getDepthMax() {
		return depthMax;
	}

	public double getDepthRef() {
		return depthRef;
	}
}
