package fr.pelnenia.v3d.basevtk.panel;

import fr.pelnenia.math.geom3d.Point3D;

/**
 * A picked source, with the world point picked and its distance to the camera.
 */
public class ResultatPickingVTK<S extends ISourcePickingVTK> {

	private final S source;
	private final double distance;
	private final Point3D position;

	public ResultatPickingVTK(S source, double distance, Point3D position) {
		this.source = source;
		this.distance = distance;
		this.position = position;
	}

	public S getSource() {
		return source;
	}

	public double getDistance() {
		return distance;
	}

	public Point3D getPosition() {
		return position;
	}
}
