package fr.pelnenia.v3d.data.renderer;

import fr.pelnenia.v3d.data.camera.CameraModel;

/**
 * An immutable state of a renderer: its size, its camera and whether its native window exists.
 */
public class RendererModel {

	private final int width;
	private final int height;
	private final CameraModel camera;
	private final boolean renderWindowInitialized;

	public RendererModel(int width, int height, CameraModel camera, boolean renderWindowInitialized) {
		this.width = width;
		this.height = height;
		this.camera = camera;
		this.renderWindowInitialized = renderWindowInitialized;
	}

	public CameraModel getCamera() {
		return camera;
	}

	public boolean isRenderWindowInitialized() {
		return renderWindowInitialized;
	}
}
