/*
 * Wraps a CvView in a panel and forwards graphics, service graphics, menu handlers, margins and
 * bounds to it. The zoom manager is held both here and in the view: the constructor hands the same
 * new StdZoomManager to both, and setZoomManager replaces both together, so getZoomManager and the
 * view never hold different managers.
 */
package fr.pelnenia.visudck.core.ui;

import fr.pelnenia.civavisu.core.graph.CoordContext;
import fr.pelnenia.civavisu.core.graph.GrObj;
import fr.pelnenia.civavisu.core.ui.CvView;
import fr.pelnenia.civavisu.core.ui.IZoomManager;
import fr.pelnenia.civavisu.core.ui.StdZoomManager;
import fr.pelnenia.xtools.contrib.menu.IMenuContributor;
import fr.pelnenia.xtools.dn.IValueNode;
import fr.pelnenia.xtools.geom.g2d.RectangularArea;

import java.awt.LayoutManager;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

/**
 * A panel showing a CvView, laid out by a zoom manager: one of its own until another is set. The
 * services are the view's service graphics.
 */
public abstract class ACvViewPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	protected final CvView view;

	private IZoomManager zoomMgr;

	protected ACvViewPanel(CvView view, LayoutManager layout) {
		super(layout);
		this.view = view;
		StdZoomManager stdZoomMgr = new StdZoomManager();
		stdZoomMgr.undo();
		zoomMgr = stdZoomMgr;
		view.setZoomManager(stdZoomMgr);
	}

	/**
	 * Final, so subclasses reach the manager only through this getter and change it only through
	 * setZoomManager, which also hands the new one to the view.
	 */
	protected final IZoomManager getZoomManager() {
		return zoomMgr;
	}

	public void addGraphic(GrObj obj) {
		view.addGraphic(obj);
	}

	public void addService(GrObj obj) {
		view.addServiceGraphic(obj);
	}

	public void addService(int idx, GrObj obj) {
		view.addServiceGraphic(idx, obj);
	}

	public void removeGraphic(GrObj obj) {
		view.removeGraphic(obj);
	}

	public void removeService(GrObj obj) {
		view.removeServiceGraphic(obj);
	}

	public void addMenuHandler(IMenuContributor<MouseEvent> contrib) {
		view.addMenuHandler(contrib);
	}

	public void removeMenuHandler(IMenuContributor<MouseEvent> contrib) {
		view.removeMenuHandler(contrib);
	}

	/**
	 * Goes to whatever manager is current, so after setZoomManager the bounds are set on the new
	 * one.
	 */
	public void setExternalUserBounds(RectangularArea frame) {
		zoomMgr.setExternalUserBounds(frame);
	}

	public void setZoomedUserBounds(RectangularArea frame) {
		zoomMgr.setZoomedUserBounds(frame);
	}

	public void setZoomManager(IZoomManager zoomMgr) {
		this.zoomMgr = zoomMgr;
		view.setZoomManager(zoomMgr);
	}

	/**
	 * The view is repainted with its new margins.
	 */
	public void setMarginDims(CoordContext.MarginDimension mDims) {
		view.setMarginDims(mDims);
		view.repaint();
	}

	public IValueNode<CoordContext> getCoordContextNode() {
		return view.getCoordContextNode();
	}

	public void releaseResources() {
		view.releaseResources();
	}
}
