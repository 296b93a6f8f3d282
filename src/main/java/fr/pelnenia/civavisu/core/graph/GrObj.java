package fr.pelnenia.civavisu.core.graph;

import fr.pelnenia.civavisu.core.graph.capture.ICapture;
import fr.pelnenia.civavisu.core.ui.CvView;
import fr.pelnenia.xtools.contrib.menu.IMenuAction;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DragGestureEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * A graphic object of a view, drawn in drawing coordinates. Its event methods return true when
 * they handled the event.
 */
public abstract class GrObj implements IGrObj {

	/**
	 * What holds graphic objects: a container, or the view at the top of the chain. It receives
	 * the "GrObj.Content" (repaint) and "GrObj.Progress" events of its objects.
	 */
	public interface Owner extends PropertyChangeListener {

		Owner getOwner();

		CvView getDestinationComponent();

		/**
		 * @return true when gr now receives every event
		 */
		boolean startGrabEvents(GrObj gr);

		boolean stopGrabEvents(GrObj gr);
	}

	public static class MenuActionsStatus {

		public final IMenuAction[] actions;

		/**
		 * Hides the menu actions of the sources under this one.
		 */
		public final boolean opaque;

		public MenuActionsStatus(IMenuAction[] actions, boolean opaque) {
			this.actions = actions;
			this.opaque = opaque;
		}
	}

	private Owner owner;

	private boolean visible = true;

	private boolean idleMode = false;

	private boolean active = true;

	private double alpha = 1.;

	private Transferable graphTransferable = null;

	public abstract void draw(Graphics2D g, CoordContext ctx);

	@Override
	public Owner getOwner() {
		return owner;
	}

	public void setOwner(Owner owner) {
		this.owner = owner;
	}

	public CvView getDestinationComponent() {
		return owner != null ? owner.getDestinationComponent() : null;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
		notifyUpdate();
	}

	public boolean isIdleMode() {
		return idleMode;
	}

	/**
	 * Stops the edition: the object is drawn without its handles.
	 */
	public void setIdleMode() {
		idleMode = true;
		notifyUpdate();
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * @return the opacity the object is drawn with, 1 for opaque
	 */
	public double getAlpha() {
		return alpha;
	}

	public void setAlpha(double alpha) {
		this.alpha = alpha;
		notifyUpdate();
	}

	/**
	 * @return what a drag of the object exports, or null
	 */
	public Transferable getGraphTransferable() {
		return graphTransferable;
	}

	public void setGraphTransferable(Transferable graphTransferable) {
		this.graphTransferable = graphTransferable;
	}

	/**
	 * Requests a redraw of the view.
	 */
	protected void notifyUpdate() {
		if (owner != null) {
			owner.propertyChange(new PropertyChangeEvent(this, "GrObj.Content", null, null));
		}
	}

	public ICapture getCapture(CoordContext ctx) {
		return g -> draw(g, ctx);
	}

	public void releaseResources() {
	}

	/**
	 * Called when the view has a new coordinate context.
	 */
	public void fireCoordContextChange(CoordContext ctx) {
	}

	/**
	 * @return null when the object does no background work
	 */
	public IProgressStatus getProgressStatus() {
		return null;
	}

	public String[] getMenuKeys() {
		return null;
	}

	public MenuActionsStatus getMenuActions(String key, MouseEvent e) {
		return null;
	}

	/**
	 * @return null for no opinion
	 */
	public Cursor getCurrentCursor(CoordContext ctx) {
		return null;
	}

	public boolean mouseClicked(MouseEvent e, CoordContext ctx) {
		return false;
	}

	public boolean mouseEntered(MouseEvent e, CoordContext ctx) {
		return false;
	}

	public boolean mouseExited(MouseEvent e, CoordContext ctx) {
		return false;
	}

	public boolean mousePressed(MouseEvent e, CoordContext ctx) {
		return false;
	}

	public boolean mouseReleased(MouseEvent e, CoordContext ctx) {
		return false;
	}

	public boolean mouseDragged(MouseEvent e, CoordContext ctx) {
		return false;
	}

	public boolean mouseMoved(MouseEvent e, CoordContext ctx) {
		return false;
	}

	public boolean mouseWheeled(MouseWheelEvent e, CoordContext ctx) {
		return false;
	}

	public boolean keyPressed(KeyEvent e, CoordContext ctx) {
		return false;
	}

	public boolean keyReleased(KeyEvent e, CoordContext ctx) {
		return false;
	}

	public boolean keyTyped(KeyEvent e, CoordContext ctx) {
		return false;
	}

	public boolean dragGestureRecognized(DragGestureEvent e, CoordContext ctx) {
		return false;
	}
}
