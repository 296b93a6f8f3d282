package fr.pelnenia.v3d.data.camera;

import fr.pelnenia.math.geom3d.Direction3D;
import fr.pelnenia.math.geom3d.Point3D;

/**
 * An immutable state of a camera. Under parallel projection the parallel scale is half the
 * visible world height.
 */
public class CameraModel {

	private final Point3D position;
	private final Point3D focalPoint;
	private final Direction3D viewUp;
	private final double parallelScale;

	public CameraModel(Point3D position, Point3D focalPoint, Direction3D viewUp, double parallelScale) {
		this.position = position;
		this.focalPoint = focalPoint;
		this.viewUp = viewUp;
		this.parallelScale = parallelScale;
	}

	public Point3D getPosition() {
		return position;
	}

	public Point3D getFocalPoint() {
		return focalPoint;
	}

	public Direction3D getViewUp() {
		return viewUp;
	}

	public double getParallelScale() {
		return parallelScale;
	}
}
