/*
 * Wraps one vtkCamera with a data node that reads its value from the camera and writes each change
 * back to it, notifying the node's listeners. setValue applies position, focal point, view up and
 * parallel scale inside one transaction, so listeners get one change instead of several partial
 * ones. Each single-property setter notifies on its own, unless the caller brackets the calls with
 * pushCameraTransaction and popCameraTransaction.
 */
package fr.pelnenia.v3d.basevtk.panel;

import fr.pelnenia.math.geom3d.Direction3D;
import fr.pelnenia.math.geom3d.Point3D;
import fr.pelnenia.math.geom3d.Vecteur3D;
import fr.pelnenia.v3d.data.camera.CameraModel;
import fr.pelnenia.v3d.data.camera.ICameraModelNode;
import fr.pelnenia.xtools.dn.ADataNode;

import vtk.vtkCamera;

/**
 * A vtkCamera and its node, which writes through to it.
 */
public class V3DCameraVTK {

	private final vtkCamera camera;

	private final CameraModelNode cameraModelNode = new CameraModelNode();

	public V3DCameraVTK(vtkCamera camera) {
		this.camera = camera;
	}

	public vtkCamera getVtkCamera() {
		return camera;
	}

	public ICameraModelNode getCameraModelNode() {
		return cameraModelNode;
	}

	private class CameraModelNode extends ADataNode implements ICameraModelNode {

		/**
		 * Read from the camera, so that its changes made by VTK itself (reset, mouse) are seen.
		 */
		@Override
		public CameraModel getValue() {
			// Each call builds a new CameraModel; the view up array is copied component by
			// component into a Vecteur3D.
			double[] viewUp = camera.GetViewUp();
			return new CameraModel(new Point3D(camera.GetPosition()), new Point3D(camera.GetFocalPoint()),
					new Direction3D(new Vecteur3D(viewUp[0], viewUp[1], viewUp[2])), camera.GetParallelScale());
		}

		@Override
		public boolean isSettable() {
			// Always settable, since every write goes straight to the camera.
			return true;
		}

		@Override
		public void setValue(CameraModel value) {
			// The transaction opens before the first setter, and the finally block closes it even
			// if a setter throws, so pushes and pops stay balanced.
			pushTransaction();
			try {
				setPosition(value.getPosition());
				setFocalPoint(value.getFocalPoint());
				setViewUp(value.getViewUp());
				camera.SetParallelScale(value.getParallelScale());
				// SetParallelScale goes straight to the camera without notifying, so this call
				// covers the scale change.
				notifyDataNodeChange();
			} finally {
				popTransaction();
			}
		}

		@Override
		public void setPosition(Point3D position) {
			camera.SetPosition(position.getX(), position.getY(), position.getZ());
			notifyDataNodeChange();
		}

		@Override
		public void setFocalPoint(Point3D focalPoint) {
			camera.SetFocalPoint(focalPoint.getX(), focalPoint.getY(), focalPoint.getZ());
			notifyDataNodeChange();
		}

		@Override
		public void setViewUp(Direction3D viewUp) {
			camera.SetViewUp(viewUp.getX(), viewUp.getY(), viewUp.getZ());
			notifyDataNodeChange();
		}

		@Override
		public void orthogonalizeViewUp() {
			// VTK recomputes the view up to be perpendicular to the direction of view; listeners
			// are then notified.
			camera.OrthogonalizeViewUp();
			notifyDataNodeChange();
		}

		@Override
		public void pushCameraTransaction() {
			pushTransaction();
		}

		@Override
		public void popCameraTransaction() {
			popTransaction();
		}
	}
}
