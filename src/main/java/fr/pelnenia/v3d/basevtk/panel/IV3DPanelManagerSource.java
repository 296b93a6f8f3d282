package fr.pelnenia.v3d.basevtk.panel;

import java.io.File;

/**
 * What the tools that manage a panel act on: the camera and the image of the scene.
 */
public interface IV3DPanelManagerSource {

	void resetCamera();

	void setCamToPredefinedView(V3DEnumOrientationVue orientation);

	V3DCameraOrientation getCameraOrientation();

	File saveImageToFile(File currentDirectory);

	void copyImageToClipboard();
}
