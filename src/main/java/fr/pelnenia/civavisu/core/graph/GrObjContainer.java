/*
 * Keeps its objects in one list whose order sets drawing from bottom to top, and walks a reversed
 * copy of it for events, cursors and menus. A grab goes up the owner chain: an object asks its
 * child owner, and the container asks its own owner to grab for it. Only when that owner agrees
 * does the container record the object in grabGrObj, which dispatch, getCurrentCursor and
 * removeGraphic all consult. Repaint and progress events from the objects also go up, sent again
 * with the container as source. Only one object can grab at a time.
 */
package fr.pelnenia.civavisu.core.graph;

import fr.pelnenia.civavisu.core.graph.capture.CompositeCapture;
import fr.pelnenia.civavisu.core.graph.capture.ICapture;
import fr.pelnenia.civavisu.core.ui.CvView;
import fr.pelnenia.xtools.contrib.menu.IMenuAction;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.dnd.DragGestureEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

/**
 * An ordered group of graphic objects: the last added is drawn on top and is asked first for
 * events, cursor and menus. While one of them grabs the events, it gets them all. The objects'
 * owner is a child owner under the container, so that the container is above each of them in the
 * owner chain.
 */
public class GrObjContainer extends GrObj implements GrObj.Owner {

	/**
	 * Returned when no object reports progress, so a container never answers null: status 0 and
	 * 100 percent done.
	 */
	private static final IProgressStatus NO_PROGRESS = new IProgressStatus() {

		@Override
		public int getStatus() {
			return 0;
		}

		@Override
		public double getProgressPercent() {
			return 100.;
		}
	};

	/**
	 * Bottom to top; while an object is in the list, its owner is childOwner.
	 */
	private final List<GrObj> grObjs = new ArrayList<GrObj>();

	/**
	 * When true, dispatch stops at the first object that handles an event; otherwise every object
	 * is asked, even after one has handled it.
	 */
	private boolean evtStopIfHandled = false;

	/**
	 * The object that gets every event, or null; it is set only after this container's own owner
	 * has granted the grab.
	 */
	private GrObj grabGrObj = null;

	/**
	 * Given to each added object as its owner, so that a child's requests and events go through
	 * this container's methods.
	 */
	private final Owner childOwner = new ChildOwner();

	private class ChildOwner implements Owner {

		@Override
		public Owner getOwner() {
			return GrObjContainer.this;
		}

		@Override
		public CvView getDestinationComponent() {
			return GrObjContainer.this.getDestinationComponent();
		}

		@Override
		public boolean startGrabEvents(GrObj gr) {
			return GrObjContainer.this.startGrabEvents(gr);
		}

		@Override
		public boolean stopGrabEvents(GrObj gr) {
			return GrObjContainer.this.stopGrabEvents(gr);
		}

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			GrObjContainer.this.propertyChange(evt);
		}
	}

	public void setEvtStopIfHandled(boolean evtStopIfHandled) {
		this.evtStopIfHandled = evtStopIfHandled;
	}

	public void addGraphic(GrObj obj) {
		// Appending puts the object on top, so it is drawn last and asked first.
		addGraphic(grObjs.size(), obj);
	}

	public void addGraphic(int index, GrObj obj) {
		// Index 0 puts the object at the bottom; an index outside 0..size makes the list throw
		// before the owner is set.
		grObjs.add(index, obj);
		obj.setOwner(childOwner);
		notifyUpdate();
	}

	public void removeGraphic(GrObj obj) {
		if (grObjs.remove(obj)) {
			// The grab is dropped before the owner is cleared, so the container also lets go up
			// the chain; nothing happens when obj was not grabbing.
			stopGrabEvents(obj);
			obj.setOwner(null);
			notifyUpdate();
		}
	}

	public List<GrObj> getListGraphic() {
		// A read-only view of the live list, so it shows later adds and removes.
		return Collections.unmodifiableList(grObjs);
	}

	/**
	 * @return the objects, top first
	 */
	private List<GrObj> topFirst() {
		// A copy, so handlers can add or remove objects during the walk.
		List<GrObj> ls = new ArrayList<GrObj>(grObjs);
		Collections.reverse(ls);
		return ls;
	}

	@Override
	public void draw(Graphics2D g, CoordContext ctx) {
		// A copy of the list is walked so that a draw which changes the list does not break the
		// loop; each object draws on its own Graphics copy, so its transform, clip or colour
		// changes do not reach the next object.
		for (GrObj obj : new ArrayList<GrObj>(grObjs)) {
			if (obj.isVisible()) {
				Graphics2D gc = (Graphics2D) g.create();
				try {
					obj.draw(gc, ctx);
				} finally {
					gc.dispose();
				}
			}
		}
	}

	@Override
	public ICapture getCapture(CoordContext ctx) {
		// Captures are taken in list order, bottom first, so CompositeCapture replays them in
		// drawing order.
		ICapture[] captures = new ICapture[grObjs.size()];
		for (int i = 0; i < captures.length; i++) {
			captures[i] = grObjs.get(i).getCapture(ctx);
		}
		return new CompositeCapture(captures);
	}

	@Override
	public void releaseResources() {
		for (GrObj obj : grObjs) {
			obj.releaseResources();
		}
		// After this the container is empty and no object grabs.
		grObjs.clear();
		grabGrObj = null;
	}

	@Override
	public void setActive(boolean active) {
		super.setActive(active);
		// This reaches only the current objects; an object added later keeps its own state.
		for (GrObj obj : grObjs) {
			obj.setActive(active);
		}
	}

	@Override
	public void fireCoordContextChange(CoordContext ctx) {
		for (GrObj obj : new ArrayList<GrObj>(grObjs)) {
			obj.fireCoordContextChange(ctx);
		}
	}

	@Override
	public IProgressStatus getProgressStatus() {
		// The first object in list order (bottom first) that reports progress gives the status,
		// and the objects after it are not asked.
		for (GrObj obj : grObjs) {
			IProgressStatus p = obj.getProgressStatus();
			if (p != null) {
				return p;
			}
		}
		return NO_PROGRESS;
	}

	@Override
	public String[] getMenuKeys() {
		// The set drops keys that several objects repeat and keeps the top-first order in which
		// each key first appears.
		Set<String> keys = new LinkedHashSet<String>();
		for (GrObj obj : topFirst()) {
			String[] k = obj.getMenuKeys();
			if (k != null) {
				keys.addAll(Arrays.asList(k));
			}
		}
		// Returns null rather than an empty array, as GrObj does by default.
		return keys.isEmpty() ? null : keys.toArray(new String[keys.size()]);
	}

	/**
	 * The actions of the objects, top first, down to the first opaque answer.
	 */
	@Override
	public MenuActionsStatus getMenuActions(String key, MouseEvent e) {
		List<IMenuAction> actions = new ArrayList<IMenuAction>();
		boolean opaque = false;
		for (GrObj obj : topFirst()) {
			MenuActionsStatus s = obj.getMenuActions(key, e);
			// An answer without actions is skipped even when it is opaque, so it hides nothing.
			if (s != null && s.actions != null) {
				actions.addAll(Arrays.asList(s.actions));
				if (s.opaque) {
					opaque = true;
					break;
				}
			}
		}
		// Example: the top object gives [a], not opaque, and the next gives [b, c], opaque. The
		// result is [a, b, c], opaque, and the lower objects are not asked.
		return actions.isEmpty() ? null : new MenuActionsStatus(actions.toArray(new IMenuAction[actions.size()]), opaque);
	}

	@Override
	public Cursor getCurrentCursor(CoordContext ctx) {
		// While an object grabs, only its cursor counts, even when that cursor is null.
		if (grabGrObj != null) {
			return grabGrObj.getCurrentCursor(ctx);
		}
		for (GrObj obj : topFirst()) {
			Cursor c = obj.getCurrentCursor(ctx);
			if (c != null) {
				return c;
			}
		}
		return null;
	}

	@Override
	public boolean startGrabEvents(GrObj gr) {
		// A container without an owner cannot grab. While one object grabs, any new request is
		// refused, even from the same object.
		if (grabGrObj == null && getOwner() != null && getOwner().startGrabEvents(this)) {
			grabGrObj = gr;
			return true;
		}
		return false;
	}

	@Override
	public boolean stopGrabEvents(GrObj gr) {
		// Only the grabbing object can end its grab; the release then goes up, so the owner chain
		// lets go of this container too.
		if (grabGrObj == null || grabGrObj != gr) {
			return false;
		}
		grabGrObj = null;
		getOwner().stopGrabEvents(this);
		return true;
	}

	/**
	 * Hands the events of the objects on, with this container as source.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		String propnam = evt.getPropertyName();
		// Other property names are dropped, and without an owner the event goes nowhere.
		if (getOwner() != null && ("GrObj.Content".equals(propnam) || "GrObj.Progress".equals(propnam))) {
			getOwner().propertyChange(new PropertyChangeEvent(this, propnam, evt.getOldValue(), evt.getNewValue()));
		}
	}

	/**
	 * The grabbing object gets the event, which then counts as handled; otherwise the objects
	 * are asked top first.
	 */
	private boolean dispatch(Predicate<GrObj> evt) {
		// An inactive container handles nothing, and its objects are not asked.
		if (!isActive()) {
			return false;
		}
		if (grabGrObj != null) {
			// The grabbing object's answer is ignored: the event counts as handled, so no level
			// above acts on it.
			evt.test(grabGrObj);
			return true;
		}
		boolean handled = false;
		// Example: the top and bottom of three objects handle a click. With evtStopIfHandled false
		// both run; with true only the top one runs.
		for (GrObj obj : topFirst()) {
			if (evt.test(obj)) {
				handled = true;
				if (evtStopIfHandled) {
					break;
				}
			}
		}
		return handled;
	}

	@Override
	public boolean mouseClicked(MouseEvent e, CoordContext ctx) {
		return dispatch(o -> o.mouseClicked(e, ctx));
	}

	@Override
	public boolean mouseEntered(MouseEvent e, CoordContext ctx) {
		return dispatch(o -> o.mouseEntered(e, ctx));
	}

	@Override
	public boolean mouseExited(MouseEvent e, CoordContext ctx) {
		return dispatch(o -> o.mouseExited(e, ctx));
	}

	@Override
	public boolean mousePressed(MouseEvent e, CoordContext ctx) {
		return dispatch(o -> o.mousePressed(e, ctx));
	}

	@Override
	public boolean mouseReleased(MouseEvent e, CoordContext ctx) {
		return dispatch(o -> o.mouseReleased(e, ctx));
	}

	@Override
	public boolean mouseDragged(MouseEvent e, CoordContext ctx) {
		return dispatch(o -> o.mouseDragged(e, ctx));
	}

	@Override
	public boolean mouseMoved(MouseEvent e, CoordContext ctx) {
		return dispatch(o -> o.mouseMoved(e, ctx));
	}

	@Override
	public boolean mouseWheeled(MouseWheelEvent e, CoordContext ctx) {
		return dispatch(o -> o.mouseWheeled(e, ctx));
	}

	@Override
	public boolean keyPressed(KeyEvent e, CoordContext ctx) {
		return dispatch(o -> o.keyPressed(e, ctx));
	}

	@Override
	public boolean keyReleased(KeyEvent e, CoordContext ctx) {
		return dispatch(o -> o.keyReleased(e, ctx));
	}

	@Override
	public boolean keyTyped(KeyEvent e, CoordContext ctx) {
		return dispatch(o -> o.keyTyped(e, ctx));
	}

	@Override
	public boolean dragGestureRecognized(DragGestureEvent e, CoordContext ctx) {
		return dispatch(o -> o.dragGestureRecognized(e, ctx));
	}
}
