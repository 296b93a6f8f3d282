/*
 * Wraps a VTK rendering component (vtkPanelEx) in a Swing panel and rebuilds that component on the
 * event thread when it reports a rendering exception. Mouse, key and panel listeners are forwarded
 * to the inner component. The class also exposes camera control, picking, world/display coordinate
 * conversion, predefined views and export of the rendered image to a file or the clipboard. A
 * second renderer on layer 1 draws an orientation marker whose camera copies the main camera's
 * direction. A nested RendererModelNode publishes panel size, camera value and render-window
 * state, and its transactions drive light and marker updates through RendererModelNodeListener.
 */
package fr.pelnenia.v3d.basevtk.panel;

import fr.pelnenia.amtools.file.FileEx;
import fr.pelnenia.math.geom2d.Point2DImm;
import fr.pelnenia.math.geom3d.Direction3D;
import fr.pelnenia.math.geom3d.Point3D;
import fr.pelnenia.math.geom3d.Transformation3D;
import fr.pelnenia.math.geom3d.Vecteur3D;
import fr.pelnenia.myvtk.vtkPanelEx;
import fr.pelnenia.v3d.data.camera.CameraModel;
import fr.pelnenia.v3d.data.camera.ICameraModelNode;
import fr.pelnenia.v3d.data.renderer.IRendererModelNode;
import fr.pelnenia.v3d.data.renderer.RendererModel;
import fr.pelnenia.xtools.dn.ANodeListener;
import fr.pelnenia.xtools.dn.UnavailableInstanceException;
import fr.pelnenia.xtools.dn.ValueNode;
import fr.pelnenia.xtools.util.Messages;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.filechooser.FileFilter;

import vtk.vtkBMPWriter;
import vtk.vtkCamera;
import vtk.vtkCellPicker;
import vtk.vtkGPUVolumeRayCastMapper;
import vtk.vtkImageData;
import vtk.vtkImageWriter;
import vtk.vtkJPEGWriter;
import vtk.vtkPNGWriter;
import vtk.vtkPNMWriter;
import vtk.vtkPostScriptWriter;
import vtk.vtkProp;
import vtk.vtkPropAssembly;
import vtk.vtkRenderer;
import vtk.vtkTIFFWriter;
import vtk.vtkUnsignedCharArray;
import vtk.vtkVolumeProperty;
import vtk.vtkWindowToImageFilter;

/**
 * The listener overrides below register on the inner VTK component rather than on this container,
 * so callers receive events from the rendering surface itself.
 */
public class V3DPanelVTK extends JPanel implements IV3DPanelManagerSource, IV3DPickerVTK, IVTKGraphicContext {

	private static final long serialVersionUID = 4117050426674234169L;

	/**
	 * Callback handed to each vtkPanelEx; on a rendering exception it schedules reinitPanel.
	 */
	private final vtkPanelEx.IOwner panelOwner = new VtkPanelOwner();
	/**
	 * Not final because reinitPanel replaces it with a fresh component built from the previous
	 * one.
	 */
	private vtkPanelEx panel = new vtkPanelEx(panelOwner);
	
	/**
	 * camera wraps the main renderer's active camera; cameraRepere drives only the marker
	 * renderer.
	 */
	private final V3DCameraVTK camera;
	private final V3DCameraVTK cameraRepere;
	private vtkPropAssembly assemblyRepere;
	private vtkRenderer rendererCameraRepere;
	/**
	 * Starts at 0.0, so the first updateViewport call with a real, nonzero aspect ratio always
	 * resets the marker viewport.
	 */
	private double lastPanelDimensionRatio;
	/**
	 * Created lazily by getCellPicker and reused for every pick.
	 */
	private vtkCellPicker picker;
	final private IRendererModelNode rendererModelNode;
	private final RendererModelNodeListener rendererListener = new RendererModelNodeListener();
	
	@SuppressWarnings("serial")
	private class VtkPanelOwner implements vtkPanelEx.IOwner {
		/**
		 * Deferred with invokeLater because reinitPanel changes the Swing hierarchy, which must
		 * happen on the event dispatch thread.
		 */
		public void renderingException() {
			SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                	reinitPanel();
                }
            });
		}
	}
	
	/**
	 * The replacement is built from the old component before it is added back; validate() makes
	 * BorderLayout lay out the new child.
	 */
	private void reinitPanel() {
		remove(panel);
		panel = new vtkPanelEx(panel);
		add(panel);
		validate();
	}
	
	/**
	 * After each renderer-model transaction (resize, camera change, window creation) the lights
	 * are refreshed and the marker viewport and camera are realigned.
	 */
	private class RendererModelNodeListener extends ANodeListener {
		@Override
		protected void postProcessTransaction() throws UnavailableInstanceException, InterruptedException {
			panel.UpdateLight();
			updateRendererRepere();
		}		
	}

    /**
     * Order matters: the camera wrapper needs the renderer's active camera, and RendererModelNode
     * needs the camera's model node. The marker camera looks at the origin because
     * updateCameraRepereFromCamera places it around the origin.
     */
    public V3DPanelVTK() {
    	super(new BorderLayout());
		add(panel);
		validate();
	    setMinimumSize(new Dimension(20,20));
	    // Parallel projection is what lets computeWorldToUV derive the visible world height from
	    // the parallel scale.
	    panel.GetRenderer().GetActiveCamera().ParallelProjectionOn();
	    camera = new V3DCameraVTK(panel.GetRenderer().GetActiveCamera());
	    cameraRepere = new V3DCameraVTK(new vtkCamera());
	    cameraRepere.getCameraModelNode().setFocalPoint(Point3D.ORIGINE);
	    rendererModelNode = new RendererModelNode(camera.getCameraModelNode(), V3DPanelVTK.this);
	    rendererListener.listenTo(rendererModelNode);
	    createRepere3D();
    }
    
    @Override
	public void setVisible(boolean aFlag) {
    	super.setVisible(aFlag);
    	// Visibility is also pushed to the inner component so the rendering surface hides and
    	// shows with this panel.
    	panel.setVisible(aFlag);
    }
    
    @Override
    public void setBackground(Color bg) {
    	super.setBackground(bg);
    	// The JPanel constructor can call setBackground before the panel field initializer has
    	// run, so panel may still be null here.
    	if (panel != null)
    		panel.setBackground(bg);
    }
    
    @Override
    public void setSize(Dimension d) {
    	assert SwingUtilities.isEventDispatchThread();
    	// Only the inner component is resized; this container's own size is left to its layout.
    	panel.setSize(d.width, d.height);
    }
    
    public Color getVTKBackground() {
    	assert SwingUtilities.isEventDispatchThread();
    	double [] bg = panel.GetRenderer().GetBackground();
    	// The renderer stores channels as doubles in 0..1, which is what the float Color
    	// constructor expects; for example (1.0, 0.5, 0.0) gives about (255, 128, 0).
    	return new Color((float) bg[0], (float) bg[1], (float) bg[2]);
    }
    
    public void setVTKBackground(Color bg) {
    	assert SwingUtilities.isEventDispatchThread();
    	// Converts 0..255 channels to VTK's 0..1 range; for example red 128 becomes about 0.502.
    	panel.GetRenderer().SetBackground(bg.getRed()/255.0, bg.getGreen()/255.0, bg.getBlue()/255.0);
    }
	
	@Override
	public synchronized void addMouseListener(MouseListener l) {
		panel.addMouseListener(l);				
	}
	
	@Override
	public synchronized void removeMouseListener(MouseListener l) {
		panel.removeMouseListener(l);
	}
			
	@Override
	public synchronized void addMouseMotionListener(MouseMotionListener l) {
		panel.addMouseMotionListener(l);
	}
	
	@Override
	public synchronized void removeMouseMotionListener(MouseMotionListener l) {
		panel.removeMouseMotionListener(l);
	}
	
	@Override
	public synchronized void addMouseWheelListener(MouseWheelListener l) {
		panel.addMouseWheelListener(l);
	}
	
	@Override
	public synchronized void removeMouseWheelListener(MouseWheelListener l) {
		panel.removeMouseWheelListener(l);
	}
	
	@Override
	public synchronized void addKeyListener(KeyListener l) {
		panel.addKeyListener(l);
	}
	
	@Override
	public synchronized void removeKeyListener(KeyListener l) {
		panel.removeKeyListener(l);
	}
		
	/**
	 * RendererModelNode uses this hook to learn when the render window has been created.
	 */
	public void addPanelListener(vtkPanelEx.vtkPanelListener l) {
		panel.addListener(l);
	}
	
	public void removePanelListener(vtkPanelEx.vtkPanelListener l) {
		panel.removeListener(l);
	}
	
	// Id of the thread that painted first; later paints from another thread are reported as errors
	private long paintThreadId = - 1;
	
	@Override
	public void paint(Graphics g) {
		// The first paint only records the calling thread and draws nothing. Later paints draw
		// only when they come from that same thread.
		if (paintThreadId == -1) {
			paintThreadId = Thread.currentThread().getId();
		} else {
			if (paintThreadId == Thread.currentThread().getId()) {
				// In special-paint mode the window contents are captured through
				// getCurrentImageData and copied pixel by pixel into a Swing image.
				if (IS_SPECIAL_PAINT) {
					// Draws a captured copy of the render window instead of rendering directly
				    vtkImageData imageData = getCurrentImageData();
				    int width = imageData.GetDimensions()[0];
				    int height = imageData.GetDimensions()[1];
				    BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
				    vtkUnsignedCharArray scalars = (vtkUnsignedCharArray) imageData.GetPointData().GetScalars();
				    int cpt = 0;
					// VTK image rows start at the bottom, so scalar row y-1 goes to image row
					// height-y. With height 3, the first row of tuples lands on row 2 and the last
					// on row 0.
					for (int y = 1 ; y <= height ; y++)
						for (int x = 0; x < width; x++) {
							double[] color = scalars.GetTuple3(cpt++);
							// Opaque alpha, with each 0..255 channel shifted into its ARGB byte.
							int rgb = 0xFF000000;
							rgb += (int) (color[0]) << 16;
							rgb += (int) (color[1]) << 8;
							rgb += (int) (color[2]);
							image.setRGB(x, height - y, rgb);
						}
					Graphics2D g2d = (Graphics2D) g.create();
					try {
						g2d.drawImage(image, 0, 0, null);
					} finally {
						g2d.dispose();
					}
				} else {
					super.paint(g);
					// Normal Swing painting first, then a VTK render of the scene.
					panel.Render();
				}
			} else {
				// Reached when the painting thread differs from the one recorded on the first
				// paint.
				System.err.println("Erreur de thread VTK provoquée par une exception non catchée");
			}
		}
	}
	
	@Override
	public boolean hasFocus() {
		return panel.hasFocus();
	}
	
	public void addProp(vtkProp prop) {
		assert SwingUtilities.isEventDispatchThread();
		panel.GetRenderer().AddActor(prop);
	}
	
	public void addPropEncadre(vtkProp prop) {
		// The prop joins the marker assembly shown by the small layer-1 renderer, not the main
		// scene; the marker viewport and camera are then refreshed.
		assemblyRepere.AddPart(prop);
		updateRendererRepere();
	}
	
	public void removeProp(vtkProp prop) {
		assert SwingUtilities.isEventDispatchThread();
		panel.GetRenderer().RemoveActor(prop);
	}
	
	public void resetCamera() {
		assert SwingUtilities.isEventDispatchThread();
		// Skipped until the render window exists.
		if (panel.isWindowSet())
			panel.resetCamera();
	}

	public void resetCamera(double[] bounds) {
		assert SwingUtilities.isEventDispatchThread();
		// A null bounds array is ignored; unlike the no-argument form, the window state is not
		// checked.
		if (bounds != null) {
			panel.resetCamera(bounds);
		}
	}

	public void resetCameraClippingRange() {
		assert SwingUtilities.isEventDispatchThread();
		if (panel.isWindowSet())
			panel.resetCameraClippingRange();
	}
	
	public void resetCameraClippingRange(double[] bounds) {
		assert SwingUtilities.isEventDispatchThread();
		if (panel.isWindowSet())
			panel.resetCameraClippingRange(bounds);
	}
	
	public int getVisibleActorCount() {
		return panel.GetRenderer().VisibleActorCount();
	}

	public void setDesiredUpdateRate(double rate) {
		panel.GetRenderWindow().SetDesiredUpdateRate(rate);
	}

	/**
	 * Uses the renderer's shared conversion state (set the world point, convert, read the display
	 * point), so concurrent conversions on the same renderer would overwrite each other.
	 */
	public Point3D computeWorldToDisplay(Point3D worldPoint) {
		vtkRenderer ren = panel.GetRenderer();
		ren.SetWorldPoint(worldPoint.toArray());
		ren.WorldToDisplay();
		return new Point3D(ren.GetDisplayPoint());
	}
	
	/**
	 * Inverse of computeWorldToDisplay; the third coordinate of the display point is the depth
	 * value passed to VTK.
	 */
	public Point3D computeDisplayToWorld(Point3D displayPoint) {
		vtkRenderer ren = panel.GetRenderer();		
		ren.SetDisplayPoint(displayPoint.toArray());
		ren.DisplayToWorld();
		return new Point3D(ren.GetWorldPoint());
	}
	
	/**
	 * Returns the world-unit offset of the point's on-screen projection from the projection of the
	 * world origin. The visible world height is twice the parallel scale, and the width scales by
	 * the aspect ratio. For example, a 400x200 panel with parallel scale 5 gives a 10 by 20 world
	 * window; a point at display x 300 with the origin at x 200 gives u = 20 * 0.25 = 5. A null
	 * point yields null; zero panel size or scale also yields null after a message.
	 */
	public Point2DImm computeWorldToUV(Point3D worldPoint) {
		if (worldPoint != null) {
			double displayWidth = getWidth();
			double displayHeight = getHeight();
			if (displayWidth > 0 && displayHeight > 0) {
				double worldHeight = 2.0 * camera.getCameraModelNode().getValue().getParallelScale();
				if (worldHeight > 0) {
				    double worldWidth = worldHeight * displayWidth/displayHeight;
				    Point3D displayPoint = computeWorldToDisplay(worldPoint);
				    double ratioWidth = displayPoint.getX()/displayWidth;
				    double ratioHeight = displayPoint.getY()/displayHeight;
					Point3D displayOrigine = computeWorldToDisplay(Point3D.ORIGINE);
				    double ratioWidthOrigine = displayOrigine.getX()/displayWidth;
				    double ratioHeightOrigine = displayOrigine.getY()/displayHeight;
				    return new Point2DImm(worldWidth * (ratioWidth - ratioWidthOrigine), worldHeight * (ratioHeight - ratioHeightOrigine));
				} else {
					System.err.println("Dimensions world égales à 0");
				}
			} else {
				System.err.println("Dimensions display égales à 0");
			}
		}
		return null;
	}
	
	public IRendererModelNode getRendererModelNode() {
		return rendererModelNode;
	}
	
	/**
	 * Swing's y origin is at the top while VTK's is at the bottom, hence panel.getHeight() - y. A
	 * source without a prop always produces a result at the unprojected cursor point with depth 0.
	 * A source with a prop produces a result only when its prop is hit. Distances are measured
	 * from the camera position.
	 */
	public <S extends ISourcePickingVTK> List<ResultatPickingVTK<S>> pick(List<S>sources, int x, int y) {
		vtkCellPicker picker = getCellPicker();
		List<ResultatPickingVTK<S>> resultats = new ArrayList<ResultatPickingVTK<S>>();
		for (S source: sources) {
			Point3D cameraPosition = camera.getCameraModelNode().getValue().getPosition();
			if (source.getProp() == null) {
				Point3D displayPoint = new Point3D(x, panel.getHeight() - y, 0.0);
				Point3D worldPoint = computeDisplayToWorld(displayPoint);
				double distance = Point3D.distance(worldPoint, cameraPosition);
				resultats.add(new ResultatPickingVTK<S>(source, distance, worldPoint));
			} else {
				// The pick list is cleared for each source, so every Pick call tests only that
				// source's prop.
				picker.InitializePickList();
				picker.GetPickList().AddItem(source.getProp());
				if (picker.Pick(x, panel.getHeight() - y, 0.0, panel.GetRenderer()) == 1) {
					Point3D pickedPosition = new Point3D(picker.GetPickPosition());
					double distance = Point3D.distance(pickedPosition, cameraPosition);
					resultats.add(new ResultatPickingVTK<S>(source, distance, pickedPosition));
				}
			}
		}
		return resultats;
	}
	
	private vtkCellPicker getCellPicker() {
		if (picker == null) {
			picker = new vtkCellPicker();
			// PickFromListOn limits picking to props in the pick list; the tolerance is a fraction
			// of the render window size.
			picker.PickFromListOn();
			picker.SetTolerance(0.005);
		}
		return picker;
	}
	
	/**
	 * Returns null when a prop-backed source is missed; a source without a prop still yields a
	 * result.
	 */
	public <S extends ISourcePickingVTK> ResultatPickingVTK<S> pick(S source, int x, int y) {
		List<S> sources = new ArrayList<S>();
		sources.add(source);
		List<ResultatPickingVTK<S>> resultats = pick(sources, x, y);
		if (resultats.isEmpty())
			return null;
		return resultats.get(0);
	}
	
	/**
	 * Keeps the focal point and the camera distance, and moves the position onto an axis through
	 * the focal point with a matching view-up. Every branch, including a null orientation and the
	 * default case, runs between pushCameraTransaction and popCameraTransaction, so the pair stays
	 * balanced.
	 */
	public void setCamToPredefinedView(V3DEnumOrientationVue orientation) {
		ICameraModelNode cameraModelNode = camera.getCameraModelNode();
		CameraModel cameraModel = cameraModelNode.getValue();
		Point3D focal = cameraModel.getFocalPoint();
		double distance = Point3D.distance(focal, cameraModel.getPosition());
		cameraModelNode.pushCameraTransaction();
		if (orientation != null)
			switch (orientation) {
				case VUE_DESSUS: {
					cameraModelNode.setPosition(new Point3D(focal.getX(), focal.getY(), focal.getZ()- distance));
					cameraModelNode.setViewUp(Direction3D.DY.inv());
					break; 
				}
				case VUE_DESSOUS: {
					cameraModelNode.setPosition(new Point3D(focal.getX(), focal.getY(), focal.getZ()+ distance));
					cameraModelNode.setViewUp(Direction3D.DY);
					break; 
				}
				case VUE_GAUCHE: {
					cameraModelNode.setPosition(new Point3D(focal.getX()- distance, focal.getY(), focal.getZ() ));
					cameraModelNode.setViewUp(Direction3D.DZ.inv());
					break; 
				}
				case VUE_DROITE: {
					cameraModelNode.setPosition(new Point3D(focal.getX() + distance, focal.getY(), focal.getZ()));
					cameraModelNode.setViewUp(Direction3D.DZ.inv());
					break; 
				}
				case VUE_AVANT: {
					cameraModelNode.setPosition(new Point3D(focal.getX(), focal.getY() + distance, focal.getZ()));
					cameraModelNode.setViewUp(Direction3D.DZ.inv());
					break; 
				}
				case VUE_ARRIERE: {
					cameraModelNode.setPosition(new Point3D(focal.getX(), focal.getY() - distance, focal.getZ()));
					cameraModelNode.setViewUp(Direction3D.DZ.inv());
					break; 
				}
				case VUE_ISO: {
					// Offsetting each axis by distance/√3 keeps the distance unchanged, since
					// √(3·(d/√3)²) = d; for d = 10 each offset is about 5.77.
					double delta = distance/Math.sqrt(3.0);
					cameraModelNode.setPosition(new Point3D(focal.getX() + delta, focal.getY() + delta, focal.getZ() - delta));
					cameraModelNode.setViewUp(Direction3D.DZ.inv());
					cameraModelNode.orthogonalizeViewUp();
					break;
				}
				case Z_VERTICAL: {
					// Rotates the camera around the focal point by the angle between the current
					// view-up and -Z, then sets view-up to -Z. When cross yields null, an axis
					// orthogonal to view-up is used as the rotation axis instead. The new position
					// is the focal point minus the rotated position-to-focal vector.
					cameraModelNode.orthogonalizeViewUp();
					Direction3D viewUp = cameraModel.getViewUp();
					Direction3D normal = viewUp.cross(Direction3D.DZ.inv());
					if (normal == null)
						normal = viewUp.orthogonal();
					double angle = viewUp.angle(Direction3D.DZ.inv(), normal);
					Transformation3D rotation = Transformation3D.rotation(normal, angle);
					Vecteur3D dirCam = new Vecteur3D(cameraModel.getPosition(), cameraModel.getFocalPoint());
					dirCam =  dirCam.transform(rotation);
					Point3D position = cameraModel.getFocalPoint().add(dirCam.inv());
					cameraModelNode.setPosition(position);
					cameraModelNode.setViewUp(Direction3D.DZ.inv());
					break;
				}
				default: break;
			}
		cameraModelNode.popCameraTransaction();
	}
	
	public V3DCameraOrientation getCameraOrientation() {
		CameraModel cameraModel = camera.getCameraModelNode().getValue();
		Point3D focal = cameraModel.getFocalPoint();
		Point3D position = cameraModel.getPosition();
		// Viewing direction runs from the camera position toward the focal point.
		Direction3D direction = new Direction3D(new Vecteur3D(position, focal));
		Direction3D viewUp = cameraModel.getViewUp();
		return new V3DCameraOrientation(direction, viewUp);
	}
	
	/**
	 * The main renderer draws on layer 0 and the marker renderer on layer 1 of a two-layer window,
	 * so the marker is drawn over the scene. A viewport height of 0.2 times the aspect ratio keeps
	 * the marker square in pixels; for an 800x400 panel both sides are 160 pixels.
	 */
	private void createRepere3D() {
		vtkRenderer mainRenderer = panel.GetRenderer();
		mainRenderer.SetLayer(0);
		rendererCameraRepere = new vtkRenderer();
		assemblyRepere = new vtkPropAssembly();
		rendererCameraRepere.AddActor(assemblyRepere);
		double ratio = (double) panel.getWidth() / (double) panel.getHeight();
		rendererCameraRepere.SetViewport(0.0, 0.0, 0.2, 0.2 * ratio);
		rendererCameraRepere.SetActiveCamera(cameraRepere.getVtkCamera());
		rendererCameraRepere.SetLayer(1);
		panel.GetRenderWindow().SetNumberOfLayers(2);
		panel.GetRenderWindow().AddRenderer(rendererCameraRepere);
	}

	private void updateRendererRepere() {
		updateViewport();
		updateCameraRepereFromCamera();
	}
	
	private void updateViewport() {
		// The viewport is changed only when the aspect ratio differs from the last one applied.
		double ratio = (double) panel.getWidth() / (double) panel.getHeight();
		if (ratio != lastPanelDimensionRatio) {
			rendererCameraRepere.SetViewport(0.0, 0.0, 0.2, 0.2 * ratio);
			lastPanelDimensionRatio = ratio;
		}
	}
	
	/**
	 * Places the marker camera 6 units from the origin along the main camera's focal-to-position
	 * direction, with the same view-up. The marker therefore follows the view's orientation but
	 * ignores its pan and zoom.
	 */
	private void updateCameraRepereFromCamera() {
		assert SwingUtilities.isEventDispatchThread();
		CameraModel cameraModel = camera.getCameraModelNode().getValue();
		Point3D positionCamera = cameraModel.getPosition();
		Point3D focalPointCamera = cameraModel.getFocalPoint();
		Vecteur3D orientationCameraInv = new Vecteur3D(focalPointCamera, positionCamera);
		Point3D positionCameraRepere = Point3D.ORIGINE.add(orientationCameraInv.normalize().mult(6.0));
		cameraRepere.getCameraModelNode().setPosition(positionCameraRepere);
		cameraRepere.getCameraModelNode().setViewUp(cameraModel.getViewUp());
	}
	
	/**
	 * Dialog title read once per class from the V3DLabels message bundle.
	 */
	private static final String sceneShotTitleLabel;
	static {
		Messages v3dLabels = new Messages(V3DPanelVTK.class, "V3DLabels");
		sceneShotTitleLabel  = v3dLabels.getString("sceneShotTitle");
	}
	
	/**
	 * Each call builds a new window-to-image filter and captures the current render window
	 * contents.
	 */
	private vtkImageData getCurrentImageData() {
	    vtkWindowToImageFilter imageFilter = new vtkWindowToImageFilter();
	    imageFilter.SetInput(panel.GetRenderWindow());
	    imageFilter.Update();
		return imageFilter.GetOutput();
	}
	
	private JFileChooser createFileChooser() {
		JFileChooser fileChooser = new JFileChooser();
	    fileChooser.setDialogTitle(sceneShotTitleLabel);
	    fileChooser.setFileFilter(new FileFilter() {
	    	@Override
	    	public String getDescription() {
	    		return "*.JPG *.JPEG *.BMP *.PNG *.PNM *.TIFF *.PS";
	    	}
	    	
	    	@Override
	    	public boolean accept(File f) {
	    		// Directories are accepted so the user can navigate; extensions are compared in
	    		// upper case, so "x.png" matches.
	    		if (f.isDirectory()) {
	    			return true;
	    		}
	    		String extension = FileEx.getExt(f);
	    		return (extension.toUpperCase().equals("JPG") 
	    				|| extension.toUpperCase().equals("JPEG") 
	    				|| extension.toUpperCase().equals("BMP") 
	    				|| extension.toUpperCase().equals("PNM")
	    				|| extension.toUpperCase().equals("PNG")
	    				|| extension.toUpperCase().equals("TIFF")
	    				|| extension.toUpperCase().equals("PS"));
		    }
	    });
	    return fileChooser;
	}
	
	/**
	 * Copies the file at filePath into a new temporary file with the same extension and returns
	 * the copy's absolute path.
	 */
	private static String convertToNormalizedPath (String filePath) {
		File file = new File (filePath);
		File destinationDirectory = FileEx.getTmpDir();
		File copiedFile = FileEx.createTempFile ("image", FileEx.getExtWithSeparator(file), destinationDirectory);
		FileEx.copyFile (file, copiedFile);
	    return copiedFile.getAbsolutePath();
	}
	
	/**
	 * Returns the destination file, or null if the dialog is not approved. The writer is chosen
	 * from the suffix, case-insensitively. Any other suffix gets ".jpg" appended and a JPEG
	 * writer, so "scene.gif" becomes "scene.gif.jpg".
	 */
	public File saveImageToFile(File currentDirectory) {
		JFileChooser fileChooser = createFileChooser();
		
		if (currentDirectory != null) {
			fileChooser.setCurrentDirectory(currentDirectory);
		}
		if (fileChooser.showOpenDialog(JOptionPane.getRootFrame()) != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		String fileName = fileChooser.getSelectedFile().getAbsolutePath();
		
		if (null != fileName) {
			vtkImageWriter imageWriter = null;

			if (fileName.toUpperCase().endsWith(".JPEG") || fileName.toUpperCase().endsWith(".JPG")) {
				imageWriter = new vtkJPEGWriter();
			} else if (fileName.toUpperCase().endsWith(".TIFF")) {
				imageWriter = new vtkTIFFWriter();
			} else if (fileName.toUpperCase().endsWith(".BMP")) {
				imageWriter = new vtkBMPWriter();
			} else if (fileName.toUpperCase().endsWith(".PNG")) {
				imageWriter = new vtkPNGWriter();
			} else if (fileName.toUpperCase().endsWith(".PNM")) {
				imageWriter = new vtkPNMWriter();
			} else if (fileName.toUpperCase().endsWith(".PS")) {
				imageWriter = new vtkPostScriptWriter();	
			} else {
				fileName = fileName + ".jpg";
				imageWriter = new vtkJPEGWriter();
			}
			// The image is written to a temporary file, then copied to the chosen path
		    String tempFileName = convertToNormalizedPath(fileName);
		    imageWriter.SetInputData(getCurrentImageData());
			imageWriter.SetFileName(tempFileName);
			imageWriter.Write();
			File tempFile = new File(tempFileName);
			File destFile = new File(fileName);
			FileEx.copyFile(tempFile, destFile);
			tempFile.delete();
			return destFile;
		}
		return null;
	}
	
    public void copyImageToClipboard() {
    	// Builds an opaque ARGB image with the same bottom-to-top row flip as paint, then places
    	// it on the system clipboard.
    	vtkImageData imageData = getCurrentImageData();
	    int width = imageData.GetDimensions()[0];
	    int height = imageData.GetDimensions()[1];
	    BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
	    vtkUnsignedCharArray scalars = (vtkUnsignedCharArray) imageData.GetPointData().GetScalars();
	    int cpt = 0;
		for (int y = 1 ; y <= height ; y++)
			for (int x = 0; x < width; x++) {
				double[] color = scalars.GetTuple3(cpt++);
				int rgb = 0xFF000000;
				rgb += (int) (color[0]) << 16;
				rgb += (int) (color[1]) << 8;
				rgb += (int) (color[2]);
				image.setRGB(x, height - y, rgb);
			}
    	
        if (image != null) {
            ImageSelection imageSelection = new ImageSelection(image);
            Toolkit toolkit = Toolkit.getDefaultToolkit();
            Clipboard clipboard = toolkit.getSystemClipboard();
            try {
                // The owner callback is empty, so losing ownership has no effect here.
                clipboard.setContents(imageSelection, new ClipboardOwner() {

                    @Override
                    public void lostOwnership(Clipboard clipboard, Transferable contents) {
                    }
                });
            } catch (IllegalStateException e) {
                System.err.println("error: " + e.getMessage());
            }
        }
    }
    
    /**
     * Transferable that offers its image only as DataFlavor.imageFlavor and rejects other flavors.
     */
    private static class ImageSelection implements Transferable {

        private final Image image;

        public ImageSelection(Image image) {
            this.image = image;
        }

        @Override
        public DataFlavor[] getTransferDataFlavors() {
            return new DataFlavor[]{DataFlavor.imageFlavor};
        }

        @Override
        public boolean isDataFlavorSupported(DataFlavor flavor) {
            return flavor.equals(DataFlavor.imageFlavor);
        }

        @Override
        public synchronized Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
            if (flavor.equals(DataFlavor.imageFlavor)) {
                return image;
            } else {
                throw new UnsupportedFlavorException(flavor);
            }
        }
    }
    
	public boolean isRenderSupported(vtkGPUVolumeRayCastMapper mapper, vtkVolumeProperty property) {
		// VTK reports support as 1, checked against this panel's render window.
		return mapper.IsRenderSupported(panel.GetRenderWindow(), property) == 1;
	}
    
    /**
     * Holds a RendererModel made from the outer panel's size, the camera model value and whether
     * the render window exists. It is recomputed on resize, on ancestor events, after its own
     * transactions and once when the window is created.
     */
    private static class RendererModelNode extends ValueNode<RendererModel> implements IRendererModelNode {
    	private final ICameraModelNode cameraModelNode;
    	private final V3DPanelVTK panel;
    	private boolean renderWindowInitialized = false; 
    	private final CompListener componentListener = new CompListener();
    	private final PanelListener panelListener = new PanelListener();
    	
    	public RendererModelNode(ICameraModelNode cameraModelNode, V3DPanelVTK panel) {
    		this.cameraModelNode = cameraModelNode;
    		this.panel = panel;
    		listenTo(cameraModelNode);
    		panel.addComponentListener(componentListener);
    		panel.addAncestorListener(componentListener);
    		panel.addPanelListener(panelListener);
    		updateValue();
    	}

    	@Override
    	public boolean isSettable() {
    		return true;
    	}

    	@Override
    	public void setValue(RendererModel value) {
    		cameraModelNode.setValue(value.getCamera());
    	}

    	public ICameraModelNode getCameraModelNode() {
    		return cameraModelNode;
    	}
    	
    	public Point3D computeWorldToDisplay(Point3D worldPoint) {
    		return panel.computeWorldToDisplay(worldPoint);
    	}
    	
    	private class CompListener extends ComponentAdapter implements AncestorListener {
    		@Override
    		public void componentResized(ComponentEvent e) {
    			updateValue();
    		}
    		
	        @Override 
	        public void ancestorAdded(AncestorEvent event) {
	        	updateValue();
	        }
	        
	        @Override
	        public void ancestorRemoved(AncestorEvent event) {
	        	updateValue();
	        }
	        
	        @Override
	        public void ancestorMoved(AncestorEvent event) {
	        	updateValue();
	        }

    	}

    	private class PanelListener implements vtkPanelEx.vtkPanelListener {
			public void beginRendering() { }

			public void endRendering() { }

			/**
			 * One-shot: sets the flag, publishes it and then unregisters, so later window events
			 * are not seen.
			 */
			public void renderWindowCreated() {
				renderWindowInitialized = true;
				updateValue();
				panel.removePanelListener(panelListener);
			}
    		
    	}
    	
    	/**
    	 * Republishes after each transaction so the model carries the latest camera value.
    	 */
    	protected void postProcessTransaction() throws UnavailableInstanceException, InterruptedException {
    		updateValue();
    	}


    	private void updateValue() {
    		// Width and height come from the outer V3DPanelVTK, not from the inner VTK component.
    		changeCurrentValue(new RendererModel(panel.getWidth(), panel.getHeight(), cameraModelNode.getValue(), renderWindowInitialized));
    	}

    }
    
    /**
     * Static, so switching special paint mode affects every instance's paint.
     */
    private static boolean IS_SPECIAL_PAINT = false;
    public static void specialPaint(boolean b) {
    	IS_SPECIAL_PAINT = b;
    }
}
