package fr.pelnenia.myvtk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import vtk.vtkPanel;
import vtk.vtkRenderWindow;
import vtk.vtkRenderer;

/**
 * A vtkPanel that tells its listeners about its renderings and the creation of its native window,
 * and its owner about a rendering that failed. After a failure the panel renders no more: the
 * owner replaces it by a copy.
 */
public class vtkPanelEx extends vtkPanel {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(vtkPanelEx.class.getName());

	public interface IOwner extends Serializable {
		void renderingException();
	}

	public interface vtkPanelListener {
		void beginRendering();

		void endRendering();

		void renderWindowCreated();
	}

	private final IOwner owner;

	private final List<vtkPanelListener> listeners;

	public vtkPanelEx(IOwner owner) {
		this.owner = owner;
		listeners = new ArrayList<>();
	}

	/**
	 * A fresh panel with a new render window that takes the renderers, layers, camera and light of
	 * the failed panel, its owner and its panel listeners. The AWT listeners are not carried over.
	 */
	public vtkPanelEx(vtkPanelEx failed) {
		owner = failed.owner;
		listeners = failed.listeners;
		rw.RemoveRenderer(ren);
		ren = failed.ren;
		cam = failed.cam;
		lgt = failed.lgt;
		lightingset = failed.lightingset;
		vtkRenderWindow old = failed.rw;
		rw.SetNumberOfLayers(old.GetNumberOfLayers());
		List<vtkRenderer> renderers = new ArrayList<>();
		for (int i = 0; i < old.GetRenderers().GetNumberOfItems(); i++) {
			renderers.add((vtkRenderer) old.GetRenderers().GetItemAsObject(i));
		}
		for (vtkRenderer r : renderers) {
			old.RemoveRenderer(r);
			rw.AddRenderer(r);
		}
	}

	public void addListener(vtkPanelListener l) {
		listeners.add(l);
	}

	public void removeListener(vtkPanelListener l) {
		listeners.remove(l);
	}

	/**
	 * Listeners may remove themselves while they are told.
	 */
	@Override
	public synchronized void Render() {
		boolean windowWasSet = isWindowSet();
		for (vtkPanelListener l : new ArrayList<>(listeners)) {
			l.beginRendering();
		}
		try {
			super.Render();
		} catch (RuntimeException e) {
			logger.log(Level.WARNING, "VTK rendering failed", e);
			owner.renderingException();
		} finally {
			for (vtkPanelListener l : new ArrayList<>(listeners)) {
				l.endRendering();
			}
		}
		if (!windowWasSet && isWindowSet()) {
			for (vtkPanelListener l : new ArrayList<>(listeners)) {
				l.renderWindowCreated();
			}
		}
	}

	/**
	 * Before the first rendering the light is not in the renderer yet: that rendering places it.
	 */
	@Override
	public void UpdateLight() {
		if (cam != null) {
			super.UpdateLight();
		}
	}

	public void resetCamera(double[] bounds) {
		Lock();
		ren.ResetCamera(bounds);
		UnLock();
	}

	public void resetCameraClippingRange(double[] bounds) {
		Lock();
		ren.ResetCameraClippingRange(bounds);
		UnLock();
	}
}
