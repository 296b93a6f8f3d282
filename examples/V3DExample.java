/*
 * Shows a VTK cone in a Swing window and then runs a fixed series of view operations on it. main
 * loads the VTK native libraries, then builds the frame on the event thread around a ConeView.
 * ConeView adds the cone's actor to its panel, fits the camera to the cone, adds axes and listens
 * to the panel. When the render window exists, drive is queued and runs the series: iso view, pick
 * at the centre, origin projection, clipboard copy, then save. Cone wires a cone source through a
 * mapper to one actor, and each update method copies one property onto that actor.
 */
import fr.pelnenia.math.geom3d.Point3D;
import fr.pelnenia.myvtk.vtkPanelEx;
import fr.pelnenia.v3d.base.objects.AV3DObject;
import fr.pelnenia.v3d.base.properties.V3DProperties;
import fr.pelnenia.v3d.base.states.IV3DState;
import fr.pelnenia.v3d.basevtk.panel.ISourcePickingVTK;
import fr.pelnenia.v3d.basevtk.panel.ResultatPickingVTK;
import fr.pelnenia.v3d.basevtk.panel.V3DEnumOrientationVue;
import fr.pelnenia.v3d.basevtk.panel.V3DPanelVTK;
import fr.pelnenia.v3d.basevtk.view.AV3DViewVTK;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import vtk.vtkActor;
import vtk.vtkAxesActor;
import vtk.vtkConeSource;
import vtk.vtkNativeLibrary;
import vtk.vtkPolyDataMapper;
import vtk.vtkProp;

/**
 * Shows a cone in a 3D view. Once the view is drawn: the iso view, a pick at the centre, the
 * origin on the display, a copy to the clipboard, then a save through the file chooser.
 */
public class V3DExample {

	/**
	 * The height is the whole state; it reaches the source in the constructor and again in
	 * stateChanged.
	 */
	record ConeState(double height) implements IV3DState {
	}

	static class Cone extends AV3DObject<ConeState, V3DProperties> implements ISourcePickingVTK {
		private final vtkConeSource source = new vtkConeSource();
		private final vtkActor actor = new vtkActor();

		Cone() {
			super(new ConeState(2.0), new V3DProperties());
			// The initial height, 2.0, is read back from the state passed to super rather than
			// repeated.
			source.SetHeight(getState().height());
			vtkPolyDataMapper mapper = new vtkPolyDataMapper();
			// Source, mapper and actor form the pipeline; the mapper is kept only through the
			// actor.
			mapper.SetInputConnection(source.GetOutputPort());
			actor.SetMapper(mapper);
		}

		@Override
		public vtkProp getProp() {
			return actor;
		}

		@Override
		protected void stateChanged(ConeState oldState, ConeState newState) {
			source.SetHeight(newState.height());
		}

		@Override
		protected void updateVisibility() {
			actor.SetVisibility(isVisible() ? 1 : 0);
		}

		@Override
		protected void updateOpacity() {
			actor.GetProperty().SetOpacity(getOpacity());
		}

		@Override
		protected void updateHighlight() {
			// Highlighted gives the colour (1, 0.5, 0), otherwise (1, 1, 1), so only green and
			// blue change.
			actor.GetProperty().SetColor(1.0, isHighlighted() ? 0.5 : 1.0, isHighlighted() ? 0.0 : 1.0);
		}

		@Override
		protected void updateInteractive() {
		}

		@Override
		protected void updateRepresentation() {
			// VTK numbers points, wireframe and surface 0, 1 and 2, in the enum's order
			actor.GetProperty().SetRepresentation(getRepresentation().ordinal());
		}
	}

	static class ConeView extends AV3DViewVTK implements vtkPanelEx.vtkPanelListener {
		private static final long serialVersionUID = 1L;

		private final Cone cone = new Cone();

		ConeView() {
			getPanel().addProp(cone.getProp());
			// The camera is fitted to the cone's bounds so the first image frames it.
			getPanel().resetCamera(cone.getProp().GetBounds());
			getPanel().addPropEncadre(new vtkAxesActor());
			// Registering here lets renderWindowCreated start drive once the window exists.
			getPanel().addPanelListener(this);
		}

		@Override
		public void beginRendering() {
		}

		@Override
		public void endRendering() {
		}

		@Override
		public void renderWindowCreated() {
			// invokeLater runs drive on the event thread after the current callback has returned.
			SwingUtilities.invokeLater(this::drive);
		}

		private void drive() {
			V3DPanelVTK panel = getPanel();
			panel.setCamToPredefinedView(V3DEnumOrientationVue.VUE_ISO);
			panel.repaint();
			// Integer halves give the centre pixel, for example 240, 230 for a 480 by 460 panel; a
			// null result means the pick hit nothing.
			ResultatPickingVTK<Cone> hit = panel.pick(cone, panel.getWidth() / 2, panel.getHeight() / 2);
			System.out.println(hit == null ? "Picked nothing" : "Picked the cone at distance " + hit.getDistance());
			Point3D origin = panel.computeWorldToDisplay(Point3D.ORIGINE);
			System.out.println("The origin is at display point " + origin.getX() + ", " + origin.getY());
			panel.copyImageToClipboard();
			System.out.println("Image copied to the clipboard");
			System.out.println("Image saved to " + panel.saveImageToFile(null));
		}
	}

	public static void main(String[] args) throws Exception {
		// Native libraries must be loaded before the first vtk object, which is created inside
		// ConeView.
		vtkNativeLibrary.LoadAllNativeLibraries();
		SwingUtilities.invokeLater(() -> {
			JFrame frame = new JFrame("V3DExample");
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.add(new ConeView());
			frame.setSize(500, 500);
			frame.setVisible(true);
		});
	}
}
