package fr.pelnenia.v3d.data.renderer;

import fr.pelnenia.math.geom3d.Point3D;
import fr.pelnenia.v3d.data.camera.ICameraModelNode;
import fr.pelnenia.xtools.dn.IValueNode;

/**
 * The node of a renderer; it changes with the renderer's camera.
 */
public interface IRendererModelNode extends IValueNode<RendererModel> {

	ICameraModelNode getCameraModelNode();

	/**
	 * @return the display point of a world point, origin at the bottom left
	 */
	Point3D computeWorldToDisplay(Point3D worldPoint);
}
