package fr.pelnenia.civavisu.core.util;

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
