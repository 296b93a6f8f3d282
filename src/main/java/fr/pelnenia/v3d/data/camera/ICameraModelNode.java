package fr.pelnenia.v3d.data.camera;

import fr.pelnenia.math.geom3d.Direction3D;
import fr.pelnenia.math.geom3d.Point3D;
import fr.pelnenia.xtools.dn.IValueNode;

/**
 * The node of a camera. Each change notifies its listeners; the changes made between
 * pushCameraTransaction and popCameraTransaction reach them as one.
 */
public interface ICameraModelNode extends IValueNode<CameraModel> {

	void setPosition(Point3D position);

	void setFocalPoint(Point3D focalPoint);

	void setViewUp(Direction3D viewUp);

	/**
	 * Makes the view up orthogonal to the direction of view.
	 */
	void orthogonalizeViewUp();

	void pushCameraTransaction();

	void popCameraTransaction();
}
