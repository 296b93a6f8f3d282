/*
 * Exercises the VTK panel's camera presets and its picking against a real render window. The
 * preset test places the camera 10 units from its focal point and checks that each preset keeps
 * that focal point and distance while changing the direction and view up. The pick test shows a
 * cube in a frame, waits for the render window, then picks and projects at pixel positions. All
 * panel work runs on the event thread.
 */
package fr.pelnenia.v3d.basevtk.panel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import fr.pelnenia.math.geom3d.Direction3D;
import fr.pelnenia.math.geom3d.Point3D;
import fr.pelnenia.math.geom3d.Vecteur3D;
import fr.pelnenia.v3d.data.camera.ICameraModelNode;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import vtk.vtkActor;
import vtk.vtkCubeSource;
import vtk.vtkNativeLibrary;
import vtk.vtkPolyDataMapper;
import vtk.vtkProp;

class V3DPanelVTKTest {

	@BeforeAll
	static void loadNatives() {
		// VTK's native libraries must be loaded before any vtk object is created.
		vtkNativeLibrary.LoadAllNativeLibraries();
	}

	/**
	 * Compares the first three components of actual with x, y and z, within 1e-6 each.
	 */
	private static void assertXYZ(double x, double y, double z, double[] actual) {
		assertEquals(x, actual[0], 1e-6);
		assertEquals(y, actual[1], 1e-6);
		assertEquals(z, actual[2], 1e-6);
	}

	private static void assertDirection(double x, double y, double z, Direction3D d) {
		assertXYZ(x, y, z, new double[] {d.getX(), d.getY(), d.getZ()});
	}

	@Test
	void presetsKeepTheFocalPointAndTheDistance() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			V3DPanelVTK panel = new V3DPanelVTK();
			ICameraModelNode camera = panel.getRendererModelNode().getCameraModelNode();
			// A focal point of (1, 2, 3) and a position of (1, 2, 13) give a distance of 10.
			camera.setFocalPoint(new Point3D(1, 2, 3));
			camera.setPosition(new Point3D(1, 2, 13));

			// This preset puts the camera 10 below the focal point, at z = -7. It looks along +Z,
			// with -Y as view up.
			panel.setCamToPredefinedView(V3DEnumOrientationVue.VUE_DESSUS);
			assertXYZ(1, 2, -7, camera.getValue().getPosition().toArray());
			assertDirection(0, 0, 1, panel.getCameraOrientation().getDirection());
			assertDirection(0, -1, 0, panel.getCameraOrientation().getViewUp());

			// An offset of (delta, delta, -delta) has length distance
			panel.setCamToPredefinedView(V3DEnumOrientationVue.VUE_ISO);
			double delta = 10 / Math.sqrt(3);
			assertXYZ(1 + delta, 2 + delta, 3 - delta, camera.getValue().getPosition().toArray());

			// -Z becomes the view up: a camera looking along (0, 1, 1) ends up looking along Y
			double a = 10 / Math.sqrt(2);
			// With a = 10/√2 the offset from the focal point is (0, -a, -a), still of length 10.
			// After the preset the camera sits at (1, -8, 3), an offset of (0, -10, 0).
			camera.setPosition(new Point3D(1, 2 - a, 3 - a));
			camera.setViewUp(new Direction3D(new Vecteur3D(0, 1, -1)));
			panel.setCamToPredefinedView(V3DEnumOrientationVue.Z_VERTICAL);
			assertXYZ(1, -8, 3, camera.getValue().getPosition().toArray());
			assertDirection(0, 0, -1, panel.getCameraOrientation().getViewUp());
		});
	}

	/**
	 * Pick source wrapping an actor that draws a vtkCubeSource; by default that cube is 1 unit
	 * wide and centred on the origin.
	 */
	static class Source implements ISourcePickingVTK {
		final vtkActor actor = new vtkActor();

		Source() {
			vtkPolyDataMapper mapper = new vtkPolyDataMapper();
			mapper.SetInputConnection(new vtkCubeSource().GetOutputPort());
			actor.SetMapper(mapper);
		}

		@Override
		public vtkProp getProp() {
			return actor;
		}
	}

	@Test
	void pickReturnsTheObjectUnderThePointOnly() throws Exception {
		// One-element arrays carry the panel and the source out of the event-thread lambdas, which
		// may only capture effectively final locals.
		V3DPanelVTK[] panel = new V3DPanelVTK[1];
		Source[] source = new Source[1];
		JFrame frame = new JFrame();
		SwingUtilities.invokeAndWait(() -> {
			panel[0] = new V3DPanelVTK();
			source[0] = new Source();
			panel[0].addProp(source[0].getProp());
			ICameraModelNode camera = panel[0].getRendererModelNode().getCameraModelNode();
			camera.setPosition(new Point3D(0, 0, -10));
			camera.setFocalPoint(Point3D.ORIGINE);
			frame.add(panel[0]);
			frame.setSize(300, 300);
			frame.setVisible(true);
		});
		boolean[] created = new boolean[1];
		// Polls on the event thread up to 100 times, 100 ms apart, until the render window reports
		// that it is initialized; the picks below need it.
		for (int i = 0; i < 100 && !created[0]; i++) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> created[0] = panel[0].getRendererModelNode().getValue().isRenderWindowInitialized());
		}
		SwingUtilities.invokeAndWait(() -> {
			int w = panel[0].getWidth(), h = panel[0].getHeight();
			// The centre pixel looks from (0, 0, -10) at the cube face at z = -0.5, hence a
			// distance of 9.5.
			ResultatPickingVTK<Source> hit = panel[0].pick(source[0], w / 2, h / 2);
			assertSame(source[0], hit.getSource());
			assertEquals(9.5, hit.getDistance(), 0.01);
			// A pixel 5 from the corner misses the cube, so pick returns null.
			assertNull(panel[0].pick(source[0], 5, 5));
			// The origin is the focal point, so it projects to the panel centre within one pixel.
			Point3D display = panel[0].computeWorldToDisplay(Point3D.ORIGINE);
			assertEquals(w / 2.0, display.getX(), 1.0);
			assertEquals(h / 2.0, display.getY(), 1.0);
			frame.dispose();
		});
	}
}
