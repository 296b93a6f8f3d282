package fr.pelnenia.v3d.basevtk.panel;

import fr.pelnenia.math.geom3d.Direction3D;

/**
 * The direction of view, from the camera to its focal point, and the view up of a camera.
 */
public class V3DCameraOrientation {

	private final Direction3D direction;
	private final Direction3D viewUp;

	public V3DCameraOrientation(Direction3D direction, Direction3D viewUp) {
		this.direction = direction;
		this.viewUp = viewUp;
	}

	public Direction3D getDirection() {
		return direction;
	}

	public Direction3D getViewUp() {
		return viewUp;
	}
}
