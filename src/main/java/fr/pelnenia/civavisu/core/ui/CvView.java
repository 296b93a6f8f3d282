/*
 * Swing panel that shows two layered containers of graphic objects and routes user input to them:
 * grs holds the content, and serviceGrs is drawn over it and consulted first. A CoordContextNode
 * rebuilds the user-to-pixel coordinate context from the panel size, the margins, the
 * normalization transform and, when set, a layout manager. Its listener pushes each new context to
 * both containers and repaints. Every mouse, wheel, key and drag event follows one chain: a
 * grabbing object first, then either the current filter's objects or the two containers, then the
 * view's own overridable hooks, and finally a cursor refresh. A current group and a current object
 * list act as mutually exclusive filters on that chain.
 */
package fr.pelnenia.civavisu.core.ui;

import fr.pelnenia.check.ConditionUtil;
import fr.pelnenia.civavisu.core.graph.CoordContext;
import fr.pelnenia.civavisu.core.graph.GrObj;
import fr.pelnenia.civavisu.core.graph.GrObjContainer;
import fr.pelnenia.civavisu.core.graph.IGrObj;
import fr.pelnenia.civavisu.core.graph.IProgressStatus;
import fr.pelnenia.civavisu.core.graph.capture.CompositeCapture;
import fr.pelnenia.civavisu.core.graph.capture.ICapture;
import fr.pelnenia.civavisu.core.graph.ctbl.IRampColorMapNode;
import fr.pelnenia.xtools.contrib.menu.IMenuAction;
import fr.pelnenia.xtools.contrib.menu.IMenuContributor;
import fr.pelnenia.xtools.contrib.menu.MenuManager;
import fr.pelnenia.xtools.dn.ADataNodeListener;
import fr.pelnenia.xtools.dn.IROValueNode;
import fr.pelnenia.xtools.dn.IValueNode;
import fr.pelnenia.xtools.dn.UnavailableInstanceException;
import fr.pelnenia.xtools.dn.ValueNode;
import fr.pelnenia.xtools.geom.g2d.RectangularArea;
import fr.pelnenia.xtools.math.IntDimension;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.MouseDragGestureRecognizer;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;

/**
 * Also builds the right-click popup from the two containers and the menu manager. It republishes
 * the progress of grs as the "GrObj.Progress" bound property.
 */
@SuppressWarnings("javadoc")
public class CvView extends JPanel implements ICvView {

	/**
	 * Quality hints added to each Graphics2D copy that paintComponent makes, for both containers.
	 */
	private static final HashMap<RenderingHints.Key, Object> renderAttrs = new HashMap<RenderingHints.Key, Object>();

	/**
	 * Holds the UI defaults lookup made in the static initializer.
	 */
	private static Boolean tmp;

	// When set in the UI defaults, the right click popup menu is not handled by the view.
	private static final boolean contextMenuUnmanaged;

	static {
		renderAttrs.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		renderAttrs.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		renderAttrs.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		tmp = UIManager.getBoolean("CvView.contextMenuUnmanaged");
		// UIManager.getBoolean gives false for a missing key, so the view handles the popup unless
		// the key is set to true.
		contextMenuUnmanaged = null != tmp ? tmp.booleanValue() : false;
	}

	

	/**
	 * Membership lists for one group, one for content objects and one for service objects; the
	 * objects themselves live in grs or serviceGrs. addGraphic and addServiceGraphic keep each
	 * list in its container's relative order when an index is given.
	 */
	private class GrObjSet {
		List<GrObj> lsGraphics = new ArrayList<GrObj>();
		List<GrObj> lsServices = new ArrayList<GrObj>();
	}

	
	/**
	 * Shared owner of both containers: it accepts grab requests and receives their property
	 * changes.
	 */
	private final CvViewOwner owner = new CvViewOwner();

	/**
	 * Stored by the constructor and returned by getTableCouleurNode; nothing else here reads it.
	 */
	private IRampColorMapNode ctNode = null;

	/**
	 * Content container, drawn first; releaseResources sets it to null.
	 */
	private GrObjContainer grs = new GrObjContainer();

	/**
	 * Overlay container, drawn after grs and asked before it for events, menu entries and cursors;
	 * releaseResources sets it to null.
	 */
	private GrObjContainer serviceGrs = new GrObjContainer();

	//GroupFlag and his corresponding services.
	private final Map<CvViewGroup, GrObjSet> map;
	
	/**
	 * Group filter; setCurrentGroup and setCurrentGrObjs keep at most one of these two filters
	 * non-null.
	 */
	private CvViewGroup currentGroup;
	/**
	 * Explicit object filter, kept by reference. Null means no object filter.
	 */
	private List<GrObj> currentGrObjs;
	
	/**
	 * Node holding the current CoordContext; every event handler reads its value.
	 */
	private final CoordContextNode coordNode;

	/**
	 * Subscribed to coordNode in the constructor, so each committed context reaches
	 * fireCoordContextChange.
	 */
	private final CoordContextNodeListener ctxLst;

	/**
	 * Cursor captured at construction, used when no object supplies one.
	 */
	private final Cursor defCurs;

	/**
	 * True only while paintComponent runs, so the context change caused by buildValue there does
	 * not queue another repaint.
	 */
	private boolean painting;

	/**
	 * Last progress value published; it becomes the old value of the next "GrObj.Progress" event.
	 */
	private ProgressState progressState;

	/**
	 * Supplies the lowest-priority menu entries, asked only when no container contribution was
	 * opaque.
	 */
	private final MenuManager<MouseEvent> mnuMgr;

	/**
	 * When non-null, this object receives every event exclusively, and the event counts as handled
	 * whatever it returns. startGrabEvents lets only grs or serviceGrs hold it.
	 */
	private GrObj grabGrObj;

	private DnDDefaultGestureListener dnDGestureListener;

	private MouseDragGestureRecognizer dgr;
	
	private final MouseHandler mouseHandler;
	private final MouseMotionHandler mouseMotionHandler;
	private final MouseWheelHandler mouseWheelHandler;
	private final KeyHandler keyHandler;

	/**
	 * Margins passed to the coordinate context on the next buildValue; null until setMarginDims is
	 * called.
	 */
	private CoordContext.MarginDimension mDims;


	public CvView(IRampColorMapNode ctNode) {
		grs.setOwner(owner);
		serviceGrs.setOwner(owner);
		map = new HashMap<CvViewGroup, GrObjSet>();
		currentGroup = null;
		currentGrObjs = null;
		coordNode = new CoordContextNode();
		ctxLst = new CoordContextNodeListener();
		// Read before any object can change the cursor, so it is the panel's initial cursor.
		defCurs = getCursor();
		painting = false;
		progressState = null;
		mnuMgr = new MenuManager<MouseEvent>();
		grabGrObj = null;
		mDims = null;

		this.ctNode = ctNode;

		// Non-opaque, so the ancestors' background shows through wherever the objects do not draw.
		setOpaque(false);
		// Focus is needed for KeyHandler to receive key events; mousePressed requests it.
		setFocusable(true);
		addMouseListener(mouseHandler = new MouseHandler());
		addMouseMotionListener(mouseMotionHandler = new MouseMotionHandler());
		addMouseWheelListener(mouseWheelHandler = new MouseWheelHandler());
		addKeyListener(keyHandler = new KeyHandler());

		dnDGestureListener = new DnDDefaultGestureListener();
		// Recognizes copy drags started on this panel and reports them to dnDGestureListener,
		// which runs the same dispatch chain as the other events.
		dgr = DragSource.getDefaultDragSource().createDragGestureRecognizer(MouseDragGestureRecognizer.class, this,
				DnDConstants.ACTION_COPY, dnDGestureListener);

		grs.setEvtStopIfHandled(true);
		serviceGrs.setEvtStopIfHandled(true);
		// From here on, each context built by coordNode is forwarded to the containers.
		ctxLst.listenTo(coordNode);
	}

	/**
	 * Any NullPointerException from the superclass lookup is turned into null, the same result as
	 * a pointer outside the panel.
	 */
	@Override
	public Point getMousePosition() throws HeadlessException {
		try {
			return super.getMousePosition();
		} catch (NullPointerException e) {
			return null;
		}
	}

	@Override
	public Component getComponent() {
		return this;
	}

	@Override
	public void addGraphic(int index, GrObj obj) {
		addGraphic(index, obj, null);
	}

	/**
	 * The object goes into grs first, so groupIndex sees container indices that already include
	 * it. Example: the group holds A at index 0 and B at index 2, and C is inserted at index 2. B
	 * moves to 3, only A lies before index 2, so C goes to group position 1, giving [A, C, B].
	 */
	@Override
	public void addGraphic(int index, GrObj obj, CvViewGroup flag) {
		grs.addGraphic(index, obj);
		if (null != flag) {
			GrObjSet grObjSet = map.get(flag);
			if (null == grObjSet) {
				grObjSet = new GrObjSet();
				this.map.put(flag, grObjSet);
			}
			grObjSet.lsGraphics.add(groupIndex(grObjSet.lsGraphics, grs, index), obj);
		}
	}

	@Override
	public void addGraphic(GrObj obj) {
		addGraphic(obj, null);
	}

	/**
	 * Appends to both grs and the group's list, so a group list built only by appending keeps the
	 * order of its additions.
	 */
	@Override
	public void addGraphic(GrObj obj, CvViewGroup flag) {
		grs.addGraphic(obj);
		if (null != flag) {
			GrObjSet grObjSet = map.get(flag);
			if (null == grObjSet) {
				grObjSet = new GrObjSet();
				this.map.put(flag, grObjSet);
			}
			grObjSet.lsGraphics.add(obj);
		}
	}

	/**
	 * The place in a group's list of an object added at a container index: after the objects of
	 * the group that lie before it in the container, so the list keeps the container's order.
	 */
	private static int groupIndex(List<GrObj> group, GrObjContainer container, int index) {
		// An object no longer in the container has indexOf -1, so it counts as lying before the
		// new one.
		int groupIndex = 0;
		for (GrObj grObj : group) {
			if (container.getListGraphic().indexOf(grObj) < index) {
				groupIndex++;
			}
		}
		return groupIndex;
	}

	@Override
	public void removeGraphic(GrObj obj) {
		if (grs != null) {
			grs.removeGraphic(obj);
		}
		for (GrObjSet grObjSet : map.values())
			grObjSet.lsGraphics.remove(obj);
	}

	@Override
	public List<GrObj> getListGraphic() {
		return grs.getListGraphic();
	}

	@Override
	public void addServiceGraphic(int index, GrObj obj) {
		addServiceGraphic(index, obj, null);
	}

	@Override
	public void addServiceGraphic(int index, GrObj obj, CvViewGroup flag) {
		serviceGrs.addGraphic(index, obj);
		if (null != flag) {
			GrObjSet grObjSet = map.get(flag);
			if (null == grObjSet) {
				grObjSet = new GrObjSet();
				this.map.put(flag, grObjSet);
			}
			grObjSet.lsServices.add(groupIndex(grObjSet.lsServices, serviceGrs, index), obj);
		}
	}

	@Override
	public void addServiceGraphic(GrObj obj) {
		addServiceGraphic(obj, null);
	}

	@Override
	public void addServiceGraphic(GrObj obj, CvViewGroup flag) {
		// After releaseResources serviceGrs is null; only the group bookkeeping then takes place.
		if (serviceGrs != null) {
			serviceGrs.addGraphic(obj);
		}

		if (null != flag) {
			GrObjSet grObjSet = map.get(flag);
			if (null == grObjSet) {
				grObjSet = new GrObjSet();
				this.map.put(flag, grObjSet);
			}
			grObjSet.lsServices.add(obj);
		}
	}

	@Override
	public void removeServiceGraphic(GrObj obj) {
		if (serviceGrs != null) {
			serviceGrs.removeGraphic(obj);
		}
		for (GrObjSet grObjSet : map.values())
			grObjSet.lsServices.remove(obj);
	}

	@Override
	public void addMenuHandler(IMenuContributor<MouseEvent> child) {
		mnuMgr.addChild(child);
	}

	@Override
	public void removeMenuHandler(IMenuContributor<MouseEvent> child) {
		mnuMgr.removeChild(child);
	}

	/**
	 * The coordNode setters throw UnsupportedOperationException while a zoom manager is set, and
	 * change nothing when the bounds are equal.
	 */
	public void setUserCoord(double xmin, double xmax, double ymin, double ymax) {
		coordNode.setUserCoord(xmin, xmax, ymin, ymax);
	}

	public void setXUserCoord(double xmin, double xmax) {
		coordNode.setXUserCoord(xmin, xmax);
	}

	public void setYUserCoord(double ymin, double ymax) {
		coordNode.setYUserCoord(ymin, ymax);
	}

	@Override
	public void releaseResources() {
		if (serviceGrs != null) {
			serviceGrs.releaseResources();
			// A null owner stops the container from calling back into this view.
			serviceGrs.setOwner(null);
			serviceGrs = null;
		}
		if (grs != null) {
			grs.releaseResources();
			grs.setOwner(null);
			grs = null;
		}
		map.clear();
		// Ends coordNode's subscriptions, including the one to the zoom manager node.
		coordNode.stopAllListening();
		if (dgr != null) {
			dgr.removeDragGestureListener(dnDGestureListener);
			// Unbinds the recognizer from this panel so drags here are no longer recognized.
			dgr.setComponent(null);
			dgr = null;
		}
		dnDGestureListener = null;
		removeKeyListener(keyHandler);
		removeMouseListener(mouseHandler);
		removeMouseMotionListener(mouseMotionHandler);
		removeMouseWheelListener(mouseWheelHandler);
	}
	
	@Override
	public void setActive(boolean active) {
		serviceGrs.setActive(active);
		grs.setActive(active);
	}


	@Override
	public RectangularArea getUserBounds() {
		// Reads the last built context, which reflects a size change only after the next
		// buildValue, normally at paint time.
		return coordNode.getValue().getUserBounds();
	}

	@Override
	public CoordContext getCoordContext() {
		return coordNode.getValue();
	}

	@Override
	public IValueNode<CoordContext> getCoordContextNode() {
		return coordNode;
	}
	
	@Override
	public void directRotate() {
		coordNode.directRotate();
	}

	@Override
	public void reverseRotate() {
		coordNode.reverseRotate();
	}

	@Override
	public void xMirror() {
		coordNode.xMirror();
	}

	@Override
	public void yMirror() {
		coordNode.yMirror();
	}

	@Override
	public void setNormalizationTransform(AffineTransform tr) {
		coordNode.setNormalizationTransform(tr);
	}

	@Override
	public AffineTransform getNormalizationTransform() {
		return coordNode.getNormalizationTransform();
	}


	public IRampColorMapNode getTableCouleurNode() {
		return ctNode;
	}

	/**
	 * Default hooks reached only when no grabbing object, filter object or container handled the
	 * event; subclasses override them.
	 */
	public void mouseClicked(MouseEvent e, CoordContext ctx_ro) {
		// Do nothing by default.
	}

	public void mouseEntered(MouseEvent e, CoordContext ctx_ro) {
		// Do nothing by default.
	}

	public void mouseExited(MouseEvent e, CoordContext ctx_ro) {
		// Do nothing by default.
	}

	public void mousePressed(MouseEvent e, CoordContext ctx_ro) {
		// Do nothing by default.
	}

	public void mouseReleased(MouseEvent e, CoordContext ctx_ro) {
		// Do nothing by default.
	}

	public void mouseDragged(MouseEvent e, CoordContext ctx_ro) {
		// Do nothing by default.
	}

	public void mouseMoved(MouseEvent e, CoordContext ctx_ro) {
		// Do nothing by default.
	}

	public void mouseWheeled(MouseWheelEvent e, CoordContext ctx_ro) {
		// With the wheel listener removed, AWT's own dispatch finds no wheel listener on this
		// panel and passes the event to the nearest ancestor that has one. Removing it also keeps
		// MouseWheelHandler from receiving the event a second time.
		removeMouseWheelListener(mouseWheelHandler); // Prevent loop
		dispatchEvent(e); // Transmit to parent
		addMouseWheelListener(mouseWheelHandler); // Reinstate listener
	}

	public void keyPressed(KeyEvent e, CoordContext ctx_ro) {
		// Do nothing by default.
	}

	public void keyReleased(KeyEvent e, CoordContext ctx_ro) {
		// Do nothing by default.
	}

	public void keyTyped(KeyEvent e, CoordContext ctx_ro) {
		// Do nothing by default.
	}

	public void dragGestureRecognized(DragGestureEvent e, CoordContext ctx) {
		// Do nothing by default.
	}

	@Override
	public void setZoomManager(IROValueNode<? extends ILayoutManager> zoomMgr) {
		coordNode.setZoomManager(zoomMgr);
	}

	public boolean isMapped() {
		// True once the panel and all its ancestors are visible and on screen.
		return isShowing();
	}

	@Override
	public void setMarginDims(CoordContext.MarginDimension mDims) {
		this.mDims = mDims;
	}

	@Override
	public CoordContext getCoordContext(IntDimension dims) {

		ILayoutManager layoutManager = null;

		if (coordNode.zoomMgrNode != null && (layoutManager = coordNode.zoomMgrNode.getValue()) != null)
			return layoutManager.computeCoordContext(dims, null, coordNode.normTr, null);
		else {
			CoordContext curctx = coordNode.getValue();
			return new CoordContext(curctx.getUserBounds(), dims, curctx.getMargins(), curctx.getLocalTransform());
		}

	}

	@Override
	public ICapture getCapture(CoordContext ctx) {
		// Capture of grs first, then serviceGrs, matching the drawing order.
		return new CompositeCapture(new ICapture[] { grs.getCapture(ctx), serviceGrs.getCapture(ctx) });
	}

	@Override
	protected void paintComponent(Graphics g) {
		painting = true;
		try {
			coordNode.buildValue();
			CoordContext coordCtx = coordNode.getValue();
			// The context is null when the zoom manager node holds no layout manager; then nothing
			// is painted, not even the superclass background.
			if (coordCtx == null)
				return;

			super.paintComponent(g);

			Graphics2D g2d = (Graphics2D) g.create();
			try {
				g2d.addRenderingHints(renderAttrs);
				g2d.clip(coordCtx.getDevClipRect(null));
				g2d.transform(coordCtx.getDraw2DevTransform(null));
				// Content is drawn before the service objects so the service objects appear on
				// top.
				grs.draw(g2d, coordCtx);
			} finally {
				g2d.dispose();
			}

			g2d = (Graphics2D) g.create();
			try {
				// Fixed default color for the service objects; grs draws with whatever color the
				// incoming Graphics carries.
				g2d.setColor(new Color(0, 187, 226));

				g2d.addRenderingHints(renderAttrs);
				g2d.clip(coordCtx.getDevClipRect(null));
				g2d.transform(coordCtx.getDraw2DevTransform(null));

				serviceGrs.draw(g2d, coordCtx);
			} finally {
				g2d.dispose();
			}
		} finally {
			painting = false;
		}
	}

	/**
	 * Pushes a new context to both containers. No repaint is queued during paintComponent, because
	 * that paint already uses the new context.
	 */
	private void fireCoordContextChange(CoordContext coordCtx) {
		// grs is null after releaseResources, and then the change is ignored.
		if (grs != null) {
			grs.fireCoordContextChange(coordCtx);
			serviceGrs.fireCoordContextChange(coordCtx);
			if (!painting)
				repaint();
		}
	}

	private void handleContextMenu(MouseEvent e) {
		// Menu entries are grouped by key, and the same key from several sources shares one group.
		// Service objects are asked first, then grs, then the menu manager. An opaque answer that
		// brings actions stops every later source.
		Map<String, ArrayList<IMenuAction>> menuMap = new HashMap<String, ArrayList<IMenuAction>>();

		boolean shouldContinue = true;

		// The service Gr Objects are overlaid on top of the graphics
		// => They should also be first in the menu (higher priority)

		String[] keys;

		if ((keys = serviceGrs.getMenuKeys()) != null)
			for (String key : keys) {
				GrObj.MenuActionsStatus menuActions = serviceGrs.getMenuActions(key, e);
				if ((menuActions != null) && (menuActions.actions != null) && (menuActions.actions.length != 0)) {
					ArrayList<IMenuAction> keyActions = menuMap.get(key);
					if (keyActions == null) {
						keyActions = new ArrayList<IMenuAction>();
						menuMap.put(key, keyActions);
					}
					for (IMenuAction a : menuActions.actions)
						keyActions.add(a);
					// An opaque answer with no actions is skipped by the enclosing test and so
					// stops nothing.
					shouldContinue = shouldContinue && !menuActions.opaque;
				}
			}

		if (shouldContinue && (keys = grs.getMenuKeys()) != null)
			for (String key : keys) {
				GrObj.MenuActionsStatus menuActions = grs.getMenuActions(key, e);
				if ((menuActions != null) && (menuActions.actions != null) && (menuActions.actions.length != 0)) {
					ArrayList<IMenuAction> keyActions = menuMap.get(key);
					if (keyActions == null) {
						keyActions = new ArrayList<IMenuAction>();
						menuMap.put(key, keyActions);
					}
					for (IMenuAction a : menuActions.actions)
						keyActions.add(a);
					shouldContinue = shouldContinue && !menuActions.opaque;
				}
			}

		// Menu manager answers carry no opaque flag, so they can never stop anything.
		if (shouldContinue && (keys = mnuMgr.getMenuKeys()) != null)
			for (String key : keys) {
				IMenuAction[] menuActions = mnuMgr.getMenuActions(key, e);
				if ((menuActions != null) && (menuActions.length != 0)) {
					ArrayList<IMenuAction> keyActions = menuMap.get(key);
					if (keyActions == null) {
						keyActions = new ArrayList<IMenuAction>();
						menuMap.put(key, keyActions);
					}
					for (IMenuAction a : menuActions)
						keyActions.add(a);
				}
			}

		Set<Map.Entry<String, ArrayList<IMenuAction>>> entrySet = menuMap.entrySet();
		// When no source offered an action, no popup is shown.
		if (entrySet.size() > 0) {

			JPopupMenu popup = new JPopupMenu();

			boolean first = true;

			// Groups follow HashMap iteration order, with a separator before each group but the
			// first.
			for (Map.Entry<String, ArrayList<IMenuAction>> entry : entrySet) {
				if (!first)
					popup.addSeparator();
				else
					first = false;

				for (IMenuAction action : entry.getValue())
					popup.add(action.getMenuItem());

			}

			// Coordinates are relative to the event's source component, so the popup opens at the
			// click point.
			popup.show(e.getComponent(), e.getX(), e.getY());
		}
	}

	private void handleCursor(CoordContext ctx) {
		// Cursor precedence follows the event chain: the grabbing object, then the filter's
		// service and content lists walked from their ends, or else serviceGrs before grs. The
		// first non-null cursor found wins, and the panel's initial cursor is the fallback.
		Cursor cursor = null;

		if (grabGrObj != null) // Refresh the cursor with the one of the grabbed GrObj, if any
			cursor = grabGrObj.getCurrentCursor(ctx);
		else if (hasCurrentGrObjFilter()) {
			List<GrObj> lsGrObj;
			lsGrObj = internalGetCurrentGrObjService();
			if (!lsGrObj.isEmpty()) {
				// The loop runs to the end but only the first non-null cursor is kept.
				for (GrObj iter : reversed(lsGrObj))
					if (cursor == null)
						cursor = iter.getCurrentCursor(ctx);
			}

			if (cursor == null) {
				lsGrObj = internalGetCurrentGrObjGraphics();
				if (!lsGrObj.isEmpty()) {
					for (GrObj iter : reversed(lsGrObj)) {
						if (cursor == null)
							cursor = iter.getCurrentCursor(ctx);
					}
				}
			}
		} else {
			cursor = serviceGrs.getCurrentCursor(ctx);
			if (cursor == null)
				cursor = grs.getCurrentCursor(ctx);
		}

		if (cursor == null)
			cursor = defCurs;
		setCursor(cursor);
	}

	private void updateProgress() {
		// Publishes the progress of grs as a rounded percent. Example: 42.4 becomes (int) 42.9,
		// which is 42. If the previous state was also the same status with 42, equals makes
		// firePropertyChange send nothing.
		IProgressStatus p = grs.getProgressStatus();
		ProgressState oldp = progressState;
		ProgressState newp = new ProgressState(p.getStatus(), (int) (p.getProgressPercent() + 0.5));
		// The stored copy is separate from the object sent to listeners, so a listener changing
		// newp does not alter progressState.
		progressState = (ProgressState) newp.clone();

		firePropertyChange("GrObj.Progress", oldp, newp);
	}

	private class MouseHandler implements MouseListener {

		@Override
		public void mouseClicked(MouseEvent e) {
			CoordContext coordCtx = coordNode.getValue();

			// A managed right click only builds the popup; no dispatch and no cursor refresh
			// follow.
			if ((e.getButton() == MouseEvent.BUTTON3) && !contextMenuUnmanaged) {
				handleContextMenu(e);
				return;
			}

			boolean handled = false;

			if (grabGrObj != null) {
				grabGrObj.mouseClicked(e, coordCtx);
				handled = true;
			}

			// The lists are walked from their last element backwards, and the first object that
			// returns true stops the rest.
			if (!handled && hasCurrentGrObjFilter()) {
				List<GrObj> lsGrObj;
				lsGrObj = internalGetCurrentGrObjService();
				if (!lsGrObj.isEmpty()) {
					for (GrObj iter : reversed(lsGrObj)) {
						if (!handled)
							handled = iter.mouseClicked(e, coordCtx);
					}
				}

				if (!handled) {
					lsGrObj = internalGetCurrentGrObjGraphics();
					if (!lsGrObj.isEmpty()) {
						for (GrObj iter : reversed(lsGrObj)) {
							if (!handled)
								handled = iter.mouseClicked(e, coordCtx);
						}
					}
				}
			} else {
				if (!handled)
					handled = serviceGrs.mouseClicked(e, coordCtx);
				if (!handled)
					handled = grs.mouseClicked(e, coordCtx);
			}
			// Calls the view's overridable no-op hook, not the handler's own method.
			if (!handled)
				CvView.this.mouseClicked(e, coordCtx);

			// Refreshed after every event, since a handler may have started or ended a grab or
			// changed its cursor.
			handleCursor(coordCtx);
		}

		@Override
		public void mouseEntered(MouseEvent e) {
			CoordContext coordCtx = coordNode.getValue();
			boolean handled = false;

			if (grabGrObj != null) {
				grabGrObj.mouseEntered(e, coordCtx);
				handled = true;
			}

			if (!handled && hasCurrentGrObjFilter()) {
				List<GrObj> lsGrObj;
				lsGrObj = internalGetCurrentGrObjService();
				if (!lsGrObj.isEmpty()) {
					for (GrObj iter : reversed(lsGrObj)) {
						if (!handled)
							handled = iter.mouseEntered(e, coordCtx);
					}
				}

				if (!handled) {
					lsGrObj = internalGetCurrentGrObjGraphics();
					if (!lsGrObj.isEmpty()) {
						for (GrObj iter : reversed(lsGrObj)) {
							if (!handled)
								handled = iter.mouseEntered(e, coordCtx);
						}
					}
				}
			} else {
				if (!handled)
					handled = serviceGrs.mouseEntered(e, coordCtx);
				if (!handled)
					handled = grs.mouseEntered(e, coordCtx);
			}
			if (!handled)
				CvView.this.mouseEntered(e, coordCtx);

			handleCursor(coordCtx);
		}

		@Override
		public void mouseExited(MouseEvent e) {
			CoordContext coordCtx = coordNode.getValue();
			boolean handled = false;

			if (grabGrObj != null) {
				grabGrObj.mouseExited(e, coordCtx);
				handled = true;
			}

			if (!handled && hasCurrentGrObjFilter()) {
				List<GrObj> lsGrObj;
				lsGrObj = internalGetCurrentGrObjService();
				if (!lsGrObj.isEmpty()) {
					for (GrObj iter : reversed(lsGrObj)) {
						if (!handled)
							handled = iter.mouseExited(e, coordCtx);
					}
				}

				if (!handled) {
					lsGrObj = internalGetCurrentGrObjGraphics();
					if (!lsGrObj.isEmpty()) {
						for (GrObj iter : reversed(lsGrObj)) {
							if (!handled)
								handled = iter.mouseExited(e, coordCtx);
						}
					}
				}
			} else {
				if (!handled)
					if (serviceGrs.mouseExited(e, coordCtx))
						handled = true;
				if (!handled)
					if (grs.mouseExited(e, coordCtx))
						handled = true;
			}
			if (!handled)
				CvView.this.mouseExited(e, coordCtx);

			handleCursor(coordCtx);
		}

		@Override
		public void mousePressed(MouseEvent e) {
			// Pressing in the panel takes focus so that later key events reach KeyHandler.
			if (!hasFocus() && isRequestFocusEnabled())
				requestFocus();

			CoordContext coordCtx = coordNode.getValue();
			boolean handled = false;

			if (grabGrObj != null) {
				grabGrObj.mousePressed(e, coordCtx);
				handled = true;
			}

			if (!handled && hasCurrentGrObjFilter()) {
				List<GrObj> lsGrObj;
				lsGrObj = internalGetCurrentGrObjService();
				if (!lsGrObj.isEmpty()) {
					for (GrObj iter : reversed(lsGrObj)) {
						if (!handled)
							handled = iter.mousePressed(e, coordCtx);
					}
				}

				if (!handled) {
					lsGrObj = internalGetCurrentGrObjGraphics();
					if (!lsGrObj.isEmpty()) {
						for (GrObj iter : reversed(lsGrObj)) {
							if (!handled)
								handled = iter.mousePressed(e, coordCtx);
						}
					}
				}
			} else {
				if (!handled)
					if (serviceGrs.mousePressed(e, coordCtx))
						handled = true;
				if (!handled)
					if (grs.mousePressed(e, coordCtx))
						handled = true;
			}
			if (!handled)
				CvView.this.mousePressed(e, coordCtx);

			handleCursor(coordCtx);
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			CoordContext coordCtx = coordNode.getValue();
			boolean handled = false;

			if (grabGrObj != null) {
				grabGrObj.mouseReleased(e, coordCtx);
				handled = true;
			}

			if (!handled && hasCurrentGrObjFilter()) {
				List<GrObj> lsGrObj;
				lsGrObj = internalGetCurrentGrObjService();
				if (!lsGrObj.isEmpty()) {
					for (GrObj iter : reversed(lsGrObj)) {
						if (!handled)
							handled = iter.mouseReleased(e, coordCtx);
					}
				}

				if (!handled) {
					lsGrObj = internalGetCurrentGrObjGraphics();
					if (!lsGrObj.isEmpty()) {
						for (GrObj iter : reversed(lsGrObj)) {
							if (!handled)
								handled = iter.mouseReleased(e, coordCtx);
						}
					}
				}
			} else {
				if (!handled)
					if (serviceGrs.mouseReleased(e, coordCtx))
						handled = true;
				if (!handled)
					if (grs.mouseReleased(e, coordCtx))
						handled = true;
			}
			if (!handled)
				CvView.this.mouseReleased(e, coordCtx);

			handleCursor(coordCtx);
		}

	}

	private class MouseMotionHandler implements MouseMotionListener {

		@Override
		public void mouseDragged(MouseEvent e) {
			CoordContext coordCtx = coordNode.getValue();
			boolean handled = false;

			if (grabGrObj != null) {
				grabGrObj.mouseDragged(e, coordCtx);
				handled = true;
			}

			if (!handled && hasCurrentGrObjFilter()) {
				List<GrObj> lsGrObj;
				lsGrObj = internalGetCurrentGrObjService();
				if (!lsGrObj.isEmpty()) {
					for (GrObj iter : reversed(lsGrObj)) {
						if (!handled)
							handled = iter.mouseDragged(e, coordCtx);
					}
				}

				if (!handled) {
					lsGrObj = internalGetCurrentGrObjGraphics();
					if (!lsGrObj.isEmpty()) {
						for (GrObj iter : reversed(lsGrObj)) {
							if (!handled)
								handled = iter.mouseDragged(e, coordCtx);
						}
					}
				}
			} else {
				if (!handled)
					handled = serviceGrs.mouseDragged(e, coordCtx);
				if (!handled)
					handled = grs.mouseDragged(e, coordCtx);
			}
			if (!handled)
				CvView.this.mouseDragged(e, coordCtx);

			handleCursor(coordCtx);
		}

		@Override
		public void mouseMoved(MouseEvent e) {
			CoordContext coordCtx = coordNode.getValue();
			boolean handled = false;

			if (grabGrObj != null) {
				grabGrObj.mouseMoved(e, coordCtx);
				handled = true;
			}

			if (!handled && hasCurrentGrObjFilter()) {
				List<GrObj> lsGrObj;
				lsGrObj = internalGetCurrentGrObjService();
				if (!lsGrObj.isEmpty()) {
					for (GrObj iter : reversed(lsGrObj)) {
						if (!handled)
							handled = iter.mouseMoved(e, coordCtx);
					}
				}

				if (!handled) {
					lsGrObj = internalGetCurrentGrObjGraphics();
					if (!lsGrObj.isEmpty()) {
						for (GrObj iter : reversed(lsGrObj)) {
							if (!handled)
								handled = iter.mouseMoved(e, coordCtx);
						}
					}
				}
			} else {
				if (!handled)
					handled = serviceGrs.mouseMoved(e, coordCtx);
				if (!handled)
					handled = grs.mouseMoved(e, coordCtx);
			}
			if (!handled)
				CvView.this.mouseMoved(e, coordCtx);
			handleCursor(coordCtx);
		}

	}

	private class KeyHandler implements KeyListener {

		@Override
		public void keyPressed(KeyEvent e) {
			CoordContext coordCtx = coordNode.getValue();
			boolean handled = false;

			if (grabGrObj != null) {
				grabGrObj.keyPressed(e, coordCtx);
				handled = true;
			}

			if (!handled && hasCurrentGrObjFilter()) {
				List<GrObj> lsGrObj;
				lsGrObj = internalGetCurrentGrObjService();
				if (!lsGrObj.isEmpty()) {
					for (GrObj iter : reversed(lsGrObj)) {
						if (!handled)
							handled = iter.keyPressed(e, coordCtx);
					}
				}

				if (!handled) {
					lsGrObj = internalGetCurrentGrObjGraphics();
					if (!lsGrObj.isEmpty()) {
						for (GrObj iter : reversed(lsGrObj)) {
							if (!handled)
								handled = iter.keyPressed(e, coordCtx);
						}
					}
				}
			} else {
				if (!handled)
					handled = serviceGrs.keyPressed(e, coordCtx);
				if (!handled)
					handled = grs.keyPressed(e, coordCtx);
			}
			if (!handled)
				CvView.this.keyPressed(e, coordCtx);

			handleCursor(coordCtx);
		}

		@Override
		public void keyReleased(KeyEvent e) {
			CoordContext coordCtx = coordNode.getValue();
			boolean handled = false;

			if (grabGrObj != null) {
				grabGrObj.keyReleased(e, coordCtx);
				handled = true;
			}

			if (!handled && hasCurrentGrObjFilter()) {
				List<GrObj> lsGrObj;
				lsGrObj = internalGetCurrentGrObjService();
				if (!lsGrObj.isEmpty()) {
					for (GrObj iter : reversed(lsGrObj)) {
						if (!handled)
							handled = iter.keyReleased(e, coordCtx);
					}
				}

				if (!handled) {
					lsGrObj = internalGetCurrentGrObjGraphics();
					if (!lsGrObj.isEmpty()) {
						for (GrObj iter : reversed(lsGrObj)) {
							if (!handled)
								handled = iter.keyReleased(e, coordCtx);
						}
					}
				}
			} else {
				if (!handled)
					handled = serviceGrs.keyReleased(e, coordCtx);
				if (!handled)
					handled = grs.keyReleased(e, coordCtx);
			}
			if (!handled)
				CvView.this.keyReleased(e, coordCtx);

			handleCursor(coordCtx);
		}

		@Override
		public void keyTyped(KeyEvent e) {
			CoordContext coordCtx = coordNode.getValue();
			boolean handled = false;

			if (grabGrObj != null) {
				grabGrObj.keyTyped(e, coordCtx);
				handled = true;
			}

			if (!handled && hasCurrentGrObjFilter()) {
				List<GrObj> lsGrObj;
				lsGrObj = internalGetCurrentGrObjService();
				if (!lsGrObj.isEmpty()) {
					for (GrObj iter : reversed(lsGrObj)) {
						if (!handled)
							handled = iter.keyTyped(e, coordCtx);
					}
				}

				if (!handled) {
					lsGrObj = internalGetCurrentGrObjGraphics();
					if (!lsGrObj.isEmpty()) {
						for (GrObj iter : reversed(lsGrObj)) {
							if (!handled)
								handled = iter.keyTyped(e, coordCtx);
						}
					}
				}
			} else {
				if (!handled)
					handled = serviceGrs.keyTyped(e, coordCtx);
				if (!handled)
					handled = grs.keyTyped(e, coordCtx);
			}
			if (!handled)
				CvView.this.keyTyped(e, coordCtx);

			handleCursor(coordCtx);
		}

	}

	private class MouseWheelHandler implements MouseWheelListener {

		@Override
		public void mouseWheelMoved(MouseWheelEvent e) {
			CoordContext coordCtx = coordNode.getValue();
			boolean handled = false;

			if (grabGrObj != null) {
				grabGrObj.mouseWheeled(e, coordCtx);
				handled = true;
			}

			if (!handled && hasCurrentGrObjFilter()) {
				List<GrObj> lsGrObj;
				lsGrObj = internalGetCurrentGrObjService();
				if (!lsGrObj.isEmpty()) {
					for (GrObj iter : reversed(lsGrObj)) {
						if (!handled)
							handled = iter.mouseWheeled(e, coordCtx);
					}
				}

				if (!handled) {
					lsGrObj = internalGetCurrentGrObjGraphics();
					if (!lsGrObj.isEmpty()) {
						for (GrObj iter : reversed(lsGrObj)) {
							if (!handled)
								handled = iter.mouseWheeled(e, coordCtx);
						}
					}
				}
			} else {
				if (!handled)
					if (serviceGrs.mouseWheeled(e, coordCtx))
						handled = true;
				if (!handled)
					if (grs.mouseWheeled(e, coordCtx))
						handled = true;
			}
			if (!handled)
				mouseWheeled(e, coordCtx);

			handleCursor(coordCtx);
		}

	}

	private class DnDDefaultGestureListener implements DragGestureListener {

		@Override
		public void dragGestureRecognized(DragGestureEvent e) {
			CoordContext coordCtx = coordNode.getValue();
			boolean handled = false;

			if (grabGrObj != null) {
				grabGrObj.dragGestureRecognized(e, coordCtx);
				handled = true;
			}

			if (!handled && hasCurrentGrObjFilter()) {
				List<GrObj> lsGrObj;
				lsGrObj = internalGetCurrentGrObjService();
				if (!lsGrObj.isEmpty()) {
					for (GrObj iter : reversed(lsGrObj)) {
						if (!handled)
							handled = iter.dragGestureRecognized(e, coordCtx);
					}
				}

				if (!handled) {
					lsGrObj = internalGetCurrentGrObjGraphics();
					if (!lsGrObj.isEmpty()) {
						for (GrObj iter : reversed(lsGrObj)) {
							if (!handled)
								handled = iter.dragGestureRecognized(e, coordCtx);
						}
					}
				}
			} else {
				if (!handled)
					if (serviceGrs.dragGestureRecognized(e, coordCtx))
						handled = true;
				if (!handled)
					if (grs.dragGestureRecognized(e, coordCtx))
						handled = true;
			}
			if (!handled)
				CvView.this.dragGestureRecognized(e, coordCtx);

			handleCursor(coordCtx);
		}

	}

	
	/**
	 * Top of every owner chain in this view: getOwner returns null, which is where isChildOf stops
	 * climbing.
	 */
	private class CvViewOwner implements GrObj.Owner {
		public CvViewOwner() {
		}

		public CvView getDestinationComponent() {
			return CvView.this;
		}

		@Override
		public GrObj.Owner getOwner() {
			return null;
		}

		public FontMetrics getFontMetrics(Font font) {
			return CvView.this.getFontMetrics(font);
		}

		public Graphics getGraphicsContext() {
			// Component.getGraphics returns null while the panel is not displayable.
			return CvView.this.getGraphics();
		}

		public boolean isActive() {
			return true;
		}

		/**
		 * Only the two containers may grab; any other object raises IllegalArgumentException. The
		 * first grab wins, and later requests return false until it is released.
		 */
		public boolean startGrabEvents(GrObj gr) {
			if ((gr != grs) && (gr != serviceGrs))
				throw new IllegalArgumentException();
			if (grabGrObj == null) {
				grabGrObj = gr;
				return true;
			}
			return false;
		}

		/**
		 * Only the current holder can release the grab; a call from the other container returns
		 * false and changes nothing.
		 */
		public boolean stopGrabEvents(GrObj gr) {
			if ((gr != grs) && (gr != serviceGrs))
				throw new IllegalArgumentException();
			if (grabGrObj == gr) {
				grabGrObj = null;
				return true;
			}
			return false;
		}

		public void propertyChange(PropertyChangeEvent evt) {
			// Content changes from either container repaint the old and new areas, or the whole
			// panel when both areas are null. Progress changes are accepted only from grs.
			String propnam = evt.getPropertyName();
			Object propsrc = evt.getSource();

			if (((propsrc == grs) || (propsrc == serviceGrs))
					&& (propnam != null)
					&& propnam.equals("GrObj.Content")) {
				Rectangle oldarea = (Rectangle) evt.getOldValue();
				Rectangle newarea = (Rectangle) evt.getNewValue();
				if ((oldarea == null) && (newarea == null))
					repaint();
				else {
					if (oldarea != null)
						repaint(oldarea);
					if (newarea != null)
						repaint(newarea);
				}
			} else if ((propsrc == grs) && (propnam != null)
					&& propnam.equals("GrObj.Progress"))
				updateProgress();
		}

	}

	/**
	 * Public mutable value sent as the "GrObj.Progress" property. equals compares status and
	 * percent, which lets firePropertyChange drop unchanged values.
	 */
	public static class ProgressState implements Cloneable {
		public int status;
		public int percent;

		public ProgressState(int status, int percent) {
			this.status = status;
			this.percent = percent;
		}

		@Override
		public boolean equals(Object obj) {
			if (obj instanceof ProgressState) {
				ProgressState state = (ProgressState) obj;
				return state.status == status && state.percent == percent;
			} else
				return false;
		}

		@Override
		public Object clone() {
			try {
				return super.clone();
			} catch (CloneNotSupportedException e) {
				// Object.clone cannot throw for a Cloneable class, so this branch is never
				// reached.
				assert false; // Cannot happen
				return null;
			}
		}

	}

	
	private class CoordContextNode extends ValueNode<CoordContext> {
		/**
		 * Node whose value is the view's current CoordContext, rebuilt by buildValue. It cannot be
		 * set from outside: isSettable is false and only changeCurrentValue inside this class
		 * changes it.
		 */
		private IROValueNode<? extends ILayoutManager> zoomMgrNode = null;
		/**
		 * Accumulates the rotations and mirrors; its getter and setter copy it so callers never
		 * share this instance.
		 */
		private AffineTransform normTr = new AffineTransform();

		public CoordContextNode() {
			// A default context, so getValue is non-null before the first paint.
			changeCurrentValue(new CoordContext());
		}

		@Override
		public boolean isSettable() {
			return false;
		}

		/**
		 * Apply a direct rotation.
		 */
		public void directRotate() {
			CoordContext.directRotate(normTr);
			// Rebuilding is what makes the changed normTr reach the context and its listeners.
			buildValue();
		}

		/**
		 * Apply a reverse rotation.
		 */
		public void reverseRotate() {
			CoordContext.reverseRotate(normTr);
			buildValue();
		}

		/**
		 * Apply an X mirror.
		 */
		public void xMirror() {
			CoordContext.xMirror(normTr);
			buildValue();
		}

		/**
		 * Apply a Y mirror.
		 */
		public void yMirror() {
			CoordContext.yMirror(normTr);
			buildValue();
		}

		public AffineTransform getNormalizationTransform() {
			return (AffineTransform) normTr.clone();
		}

		public void setNormalizationTransform(AffineTransform tr) {
			normTr = (AffineTransform) tr.clone();
			buildValue();
		}

		/**
		 * Rebuilds the context at the end of each transaction processed by this node.
		 */
		protected void postProcessTransaction()
				throws UnavailableInstanceException, InterruptedException {
			buildValue();
		}

		/**
		 * Note the argument order: this method takes xmin, xmax, ymin, ymax, but newWithUserCoord
		 * is given xmin, ymin, xmax, ymax.
		 */
		private void setUserCoord(double xmin, double xmax, double ymin,
				double ymax) {
			if (zoomMgrNode != null)
				throw new UnsupportedOperationException();

			CoordContext coordCtx = getValue();
			// Exact double comparison. Unchanged bounds produce no new value and so no listener
			// call.
			if ((xmin != coordCtx.getXmin()) || (xmax != coordCtx.getXmax())
					|| (ymin != coordCtx.getYmin())
					|| (ymax != coordCtx.getYmax()))
				changeCurrentValue(coordCtx.newWithUserCoord(xmin, ymin, xmax,
						ymax));
		}

		private void setXUserCoord(double xmin, double xmax) {
			if (zoomMgrNode != null)
				throw new UnsupportedOperationException();

			CoordContext coordCtx = getValue();
			if ((xmin != coordCtx.getXmin()) || (xmax != coordCtx.getXmax()))
				changeCurrentValue(coordCtx.newWithUserCoord(xmin, coordCtx
						.getYmin(), xmax, coordCtx.getYmax()));
		}

		private void setYUserCoord(double ymin, double ymax) {
			if (zoomMgrNode != null)
				throw new UnsupportedOperationException();

			CoordContext coordCtx = getValue();
			if ((ymin != coordCtx.getYmin()) || (ymax != coordCtx.getYmax()))
				changeCurrentValue(coordCtx.newWithUserCoord(coordCtx
						.getXmin(), ymin, coordCtx.getXmax(), ymax));
		}

		private void setZoomManager(
				IROValueNode<? extends ILayoutManager> zoomMgrNode) {
			// Stops listening to the previous manager node before listening to the new one, then
			// rebuilds with it.
			stopListening(this.zoomMgrNode);
			this.zoomMgrNode = zoomMgrNode;
			listenTo(zoomMgrNode);
			buildValue();
		}

		private void buildValue() {
			CoordContext ctx = null;
			// Uses the panel's current pixel size, which is 0 by 0 before the first layout.
			IntDimension pixsize = new IntDimension(CvView.this.getWidth(), CvView.this.getHeight());
			if (zoomMgrNode != null) {
				ILayoutManager layoutManager = zoomMgrNode.getValue();
				// With no layout manager in the node, ctx stays null and the node's value becomes
				// null; paintComponent then draws nothing.
				if (layoutManager != null)
					ctx = layoutManager.computeCoordContext(pixsize, CvView.this.mDims,
							(AffineTransform) normTr.clone(), getValue());
			} else {
				CoordContext coordCtx = getValue();
				// Keeps the current user bounds but always takes the margins from mDims and a copy
				// of normTr, so margin and transform changes apply here.
				ctx = new CoordContext(coordCtx.getUserBounds(), pixsize, CvView.this.mDims,
						(AffineTransform) normTr.clone());
			}
			changeCurrentValue(ctx);
		}

	}

	
	private class CoordContextNodeListener extends ADataNodeListener {
		/**
		 * Forwards each context committed by coordNode to the containers and repaints.
		 */
		protected void postProcessTransaction()
				throws UnavailableInstanceException, InterruptedException {
			fireCoordContextChange(coordNode.getValue());
		}
	}

	
	@Override
	public CvViewGroup getCurrentGroup(){
		return currentGroup;
	}
	
	@Override
	public void setCurrentGroup(CvViewGroup currentLayer){
		checkGrObjFilterCoherency(currentLayer, this.currentGrObjs); // Assert
		this.currentGroup = currentLayer;
	}

	@Override
	public void setNoCurrentGroup(){
		this.currentGroup=null;
	}
	
	
	@Override
	public List<GrObj> getCurrentGrObjs() {
		return currentGrObjs;
	}
	
	@Override
	public void setCurrentGrObjs(List<GrObj> currentGrObjs) {
		// A null list clears the filter. A non-null list is checked for null elements and is kept
		// by reference, so later changes to it change the filter.
		if(currentGrObjs != null){
			ConditionUtil.checkDoNotContainNullValue(currentGrObjs, "currentGrObjs");
		}
		// Throws IllegalStateException while a group filter is set.
		checkGrObjFilterCoherency(this.currentGroup, currentGrObjs); // Assert
		this.currentGrObjs = currentGrObjs;
	}

	/**
	 * Clear the current GrObj filter.
	 */
	@Override
	public void setNoCurrentGrObjs(){
		this.currentGrObjs=null;
	}
	
	
	public static <T> Reversed<T> reversed(List<T> original) {
	    // Backward view over the list without a copy; changes to the list show up in a later
	    // iteration.
	    return new Reversed<T>(original);
	}

	private static class Reversed<T> implements Iterable<T> {
	    private final List<T> original;

	    public Reversed(List<T> original) {
	        this.original = original;
	    }

	    @Override
	    public Iterator<T> iterator() {
	        // Starting at size() places the cursor after the last element, so the first next()
	        // returns the last one.
	        final ListIterator<T> i = original.listIterator(original.size());

	        return new Iterator<T>() {
	            @Override
	            public boolean hasNext() {
	                return i.hasPrevious();
	            }

	            @Override
	            public T next() {
	                return i.previous();
	            }

	            @Override
	            public void remove() {
	                // Removes the element just returned from the underlying list.
	                i.remove();
	            }
	        };
	    }
	}
	
	private boolean hasCurrentGrObjFilter(){
		// True when either filter is set; the handlers then use the internal list getters instead
		// of the containers.
		return currentGroup != null || currentGrObjs != null;
	}
	
	private List<GrObj> internalGetCurrentGrObjService(){
		
		// With assertions enabled, a group and an object filter set together raise
		// IllegalStateException; otherwise the check always returns true.
		assert checkGrObjFilterCoherency();
		
		List<GrObj> res=Collections.emptyList();
		
		if(currentGroup!=null)
			res = internalGetGrObjServiceFor(this.currentGroup);
		else if(currentGrObjs!=null)
			res = filterGrObjs(currentGrObjs, serviceGrs);
		else
			res = Collections.singletonList((GrObj)serviceGrs);
		
		return res;
	}
	
	
	private List<GrObj> internalGetCurrentGrObjGraphics(){
		
		assert checkGrObjFilterCoherency();
		
		List<GrObj> res=Collections.emptyList();
		
		if(currentGroup!=null)
			res = internalGetGrObjGraphicsFor(this.currentGroup);

		else if(currentGrObjs!=null)
			res = filterGrObjs(currentGrObjs, grs);
		
		else
			res = Collections.singletonList((GrObj)grs);

		return res;
	}
	
	/**
	 * Adds the service list of each map key for which flags.isSet(key) is true, in HashMap order.
	 * An object in several matching groups appears once per group.
	 */
	private List<GrObj> internalGetGrObjServiceFor(CvViewGroup flags) {
		List<GrObj> ls = new ArrayList<GrObj>();
		for (Map.Entry<CvViewGroup, GrObjSet> entry : map.entrySet()) {
			if (flags.isSet(entry.getKey()))
				ls.addAll(entry.getValue().lsServices);
		}
		return ls;
	}
	
	/**
	 * Same union as above over the content lists.
	 */
	private List<GrObj> internalGetGrObjGraphicsFor(CvViewGroup flags) {
		List<GrObj> ls = new ArrayList<GrObj>();
		for (Map.Entry<CvViewGroup, GrObjSet> entry : map.entrySet()) {
			if (flags.isSet(entry.getKey()))
				ls.addAll(entry.getValue().lsGraphics);
		}
		return ls;
	}

	private boolean checkGrObjFilterCoherency() {
		return checkGrObjFilterCoherency(currentGroup, currentGrObjs);
	}

	/**
	 * Static and returning true so it can serve both as a direct check and inside an assert.
	 */
	private static boolean checkGrObjFilterCoherency(CvViewGroup currentGroup,
			List<GrObj> currentGrObjs) {
		if(currentGroup != null && currentGrObjs != null){
			throw new IllegalStateException("There can't be both a group and a grObjs filter.");
		}
		return true;
	}
	
	/**
	 * Keeps, in list order, the objects that are the given container itself or whose owner chain
	 * reaches it; the container is passed as a GrObj.Owner.
	 */
	private static List<GrObj> filterGrObjs(List<GrObj> grObjs, final GrObj.Owner owner) {
		assert ConditionUtil.checkDoNotContainNullValue(grObjs, "grObjs");
		assert owner != null;
		
		final List<GrObj> filteredGrObjs = new ArrayList<GrObj>();
		for (final GrObj grObj : grObjs) {
			if (grObj == owner || isChildOf(grObj, owner)) {
				filteredGrObjs.add(grObj);
			}
		}
		return filteredGrObjs;
	}
	
	/**
	 * Starts the climb from the object's own owner.
	 */
	private static boolean isChildOf(IGrObj grObj, GrObj.Owner owner) {
		assert grObj != null;
		assert owner != null;
		return isChildOf(grObj.getOwner(), owner);
	}
	
	/**
	 * Compares the target with the owner of childOwner, then that owner's owner, and so on;
	 * childOwner itself is never compared. Example: chain a→b→c→null and target c. b differs from
	 * c, then c is reached, so the result is true. Target a gives false. The result is false at
	 * any owner whose getOwner is null, such as CvViewOwner.
	 */
	private static boolean isChildOf(GrObj.Owner childOwner, GrObj.Owner otherParentOwner) {
		assert childOwner != null;
		assert otherParentOwner != null;
		
		final boolean res;
		final GrObj.Owner parentOwner = childOwner.getOwner();
		if (parentOwner != null) {
			if (parentOwner == otherParentOwner) {
				res = true;
			} else {
				res = isChildOf(parentOwner, otherParentOwner);
			}
		} else {
			res = false;
		}
		return res;
	}



}
