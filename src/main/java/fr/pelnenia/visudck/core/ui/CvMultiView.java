/*
 * Lays a main CvView on a grid with auxiliary views and two scroll bars from a provider, and keeps
 * the bars and the zoomed user bounds in step both ways. Zoom or coordinate changes reach
 * zoomListener, which calls updateScrollBars to map the zoomed bounds onto each bar's 0 to RANGE
 * scale; moving a bar calls scrolled, which maps the bar values back to zoomed bounds. After a
 * quarter turn the bars swap user axes. The remaining methods forward to the main view.
 */
package fr.pelnenia.visudck.core.ui;

import fr.pelnenia.civavisu.core.graph.GrObj;
import fr.pelnenia.civavisu.core.graph.ctbl.IRampColorMapNode;
import fr.pelnenia.civavisu.core.ui.CvView;
import fr.pelnenia.civavisu.core.ui.CvViewGroup;
import fr.pelnenia.civavisu.core.ui.ITransformable;
import fr.pelnenia.civavisu.core.ui.IZoomManager;
import fr.pelnenia.xtools.dn.ANodeListener;
import fr.pelnenia.xtools.geom.g2d.RectangularArea;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.JPanel;

/**
 * The main view of a control, scrolled inside its whole bounds when zoomed, with the auxiliary
 * views above it (Up), at its right (Right) and in the top right corner (Corner).
 */
public class CvMultiView extends ACvViewPanel implements ITransformable {

	private static final long serialVersionUID = 1L;

	/**
	 * The scroll bars' range.
	 */
	private static final int RANGE = 10000;

	/**
	 * Gives the parts laid around the main view.
	 */
	public interface ICvMultiViewProvider {

		IScrollBar getVerticalScrollBar();

		IScrollBar getHorizontalScrollBar();

		JPanel getUpCvView();

		JPanel getRightCvView();

		JPanel getCornerCvView();
	}

	private final IScrollBar hBar;
	private final IScrollBar vBar;

	/**
	 * True only while updateScrollBars sets the bars; scrolled returns at once then, so bar values
	 * rounded to the RANGE scale are not written back as new zoomed bounds.
	 */
	private boolean updatingBars = false;

	/**
	 * Listens to the view's coordinate context and to the current zoom manager; after each of
	 * their transactions the bars are recomputed.
	 */
	private final ANodeListener zoomListener = new ANodeListener() {

		@Override
		protected void postProcessTransaction() {
			updateScrollBars();
		}
	};

	private CvMultiView(CvView view, ICvMultiViewProvider provider) {
		super(view, new GridBagLayout());
		hBar = provider.getHorizontalScrollBar();
		vBar = provider.getVerticalScrollBar();
		// Row 0 holds the up view and the corner, row 1 the main view, the right view and the
		// vertical bar, row 2 the horizontal bar under the main view.
		place(provider.getUpCvView(), 0, 0, GridBagConstraints.HORIZONTAL);
		place(provider.getCornerCvView(), 1, 0, GridBagConstraints.NONE);
		place(view, 0, 1, GridBagConstraints.BOTH);
		place(provider.getRightCvView(), 1, 1, GridBagConstraints.VERTICAL);
		place(vBar.getComponent(), 2, 1, GridBagConstraints.VERTICAL);
		place(hBar.getComponent(), 0, 2, GridBagConstraints.HORIZONTAL);
		hBar.addAdjustmentListener(e -> scrolled());
		vBar.addAdjustmentListener(e -> scrolled());
		zoomListener.listenTo(view.getCoordContextNode());
		zoomListener.listenTo(getZoomManager());
		updateScrollBars();
	}

	public static CvMultiView build(IRampColorMapNode ctNode, ACvViewFactory factory, ICvMultiViewProvider provider) {
		return new CvMultiView(factory.build(ctNode), provider);
	}

	private void place(Component c, int x, int y, int fill) {
		GridBagConstraints gc = new GridBagConstraints();
		gc.gridx = x;
		gc.gridy = y;
		gc.fill = fill;
		// Only the stretched directions get weight, so the main view takes the extra space, the up
		// view and horizontal bar widen with it, and the right view and vertical bar grow only in
		// height.
		gc.weightx = fill == GridBagConstraints.BOTH || fill == GridBagConstraints.HORIZONTAL ? 1. : 0.;
		gc.weighty = fill == GridBagConstraints.BOTH || fill == GridBagConstraints.VERTICAL ? 1. : 0.;
		add(c, gc);
	}

	@Override
	public void setZoomManager(IZoomManager zoomMgr) {
		// Stops listening to the old manager before super replaces it, since getZoomManager
		// returns the new one afterwards.
		zoomListener.stopListening(getZoomManager());
		super.setZoomManager(zoomMgr);
		zoomListener.listenTo(zoomMgr);
		updateScrollBars();
	}

	/**
	 * After a quarter turn the horizontal bar moves the user y axis.
	 */
	private boolean isTurned() {
		return view.getNormalizationTransform().getShearX() != 0.;
	}

	/**
	 * A bar shows where the zoomed bounds lie in the whole ones, and only while zoomed.
	 */
	private void updateScrollBars() {
		RectangularArea ext = getZoomManager().getExternalUserBounds();
		RectangularArea zoom = getZoomManager().getZoomedUserBounds();
		updatingBars = true;
		try {
			// The user x range feeds the horizontal bar, or the vertical one when turned; the y
			// range goes to the other bar.
			setBar(isTurned() ? vBar : hBar, ext.getXmin(), ext.getXmax(), zoom.getXmin(), zoom.getXmax());
			setBar(isTurned() ? hBar : vBar, ext.getYmin(), ext.getYmax(), zoom.getYmin(), zoom.getYmax());
		} finally {
			updatingBars = false;
		}
	}

	private static void setBar(IScrollBar bar, double min, double max, double zmin, double zmax) {
		// Maps the zoomed range onto 0..RANGE: whole 0..100 and zoomed 25..50 give extent
		// round(10000*25/100) = 2500 and value 2500.
		int extent = (int) Math.round(RANGE * (zmax - zmin) / (max - min));
		bar.setValues((int) Math.round(RANGE * (zmin - min) / (max - min)), extent, 0, RANGE);
		// The bar hides once the zoomed range covers the whole one, that is once extent reaches
		// RANGE.
		bar.getComponent().setVisible(extent < RANGE);
	}

	/**
	 * The zoomed bounds follow the bars, keeping their size.
	 */
	private void scrolled() {
		if (updatingBars) {
			return;
		}
		RectangularArea ext = getZoomManager().getExternalUserBounds();
		RectangularArea zoom = getZoomManager().getZoomedUserBounds();
		// Inverse of setBar: bar value 2500 on a whole range 0..100 gives x = 0 + 100*2500/10000 =
		// 25.
		double x = ext.getXmin() + (ext.getXmax() - ext.getXmin()) * (isTurned() ? vBar : hBar).getValue() / RANGE;
		double y = ext.getYmin() + (ext.getYmax() - ext.getYmin()) * (isTurned() ? hBar : vBar).getValue() / RANGE;
		// The zoomed rectangle keeps its width and height and only its origin moves, so scrolling
		// never changes its size.
		setZoomedUserBounds(new RectangularArea(x, y, x + zoom.getXmax() - zoom.getXmin(), y + zoom.getYmax()
				- zoom.getYmin()));
	}

	public void resetZoom() {
		getZoomManager().undo();
	}

	public void addGraphic(GrObj obj, CvViewGroup viewLayer) {
		view.addGraphic(obj, viewLayer);
	}

	public void addService(GrObj obj, CvViewGroup viewLayer) {
		view.addServiceGraphic(obj, viewLayer);
	}

	public void addService(int idx, GrObj obj, CvViewGroup viewLayer) {
		view.addServiceGraphic(idx, obj, viewLayer);
	}

	public CvViewGroup getCurrentLayer() {
		return view.getCurrentGroup();
	}

	public void setCurrentLayer(CvViewGroup viewLayer) {
		view.setCurrentGroup(viewLayer);
	}

	public void setNoCurrentLayer() {
		view.setNoCurrentGroup();
	}

	public List<GrObj> getCurrentGrObjs() {
		return view.getCurrentGrObjs();
	}

	public void setCurrentGrObj(List<GrObj> grObjs) {
		view.setCurrentGrObjs(grObjs);
	}

	public void setNoCurrentGrObjs() {
		view.setNoCurrentGrObjs();
	}

	/**
	 * The listeners get the "GrObj.Progress" events of the main view.
	 */
	public void addProgressChangeListener(PropertyChangeListener listener) {
		view.addPropertyChangeListener("GrObj.Progress", listener);
	}

	public void removeProgressChangeListener(PropertyChangeListener listener) {
		view.removePropertyChangeListener("GrObj.Progress", listener);
	}

	public AffineTransform getNormalizationTransform() {
		return view.getNormalizationTransform();
	}

	public void setNormalizationTransform(AffineTransform tr) {
		view.setNormalizationTransform(tr);
	}

	@Override
	public void directRotate() {
		view.directRotate();
	}

	@Override
	public void reverseRotate() {
		view.reverseRotate();
	}

	@Override
	public void xMirror() {
		view.xMirror();
	}

	@Override
	public void yMirror() {
		view.yMirror();
	}

	/**
	 * @return the main view as it is shown, on this panel's background
	 */
	public BufferedImage getBufferedImage() {
		// At least one pixel each way, since BufferedImage rejects a zero size, as for a view not
		// yet laid out.
		BufferedImage image = new BufferedImage(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
				BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		// Filled first because a TYPE_INT_RGB image starts black; parts the view leaves unpainted
		// show the panel background.
		g.setColor(getBackground());
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		view.print(g);
		g.dispose();
		return image;
	}

	@Override
	public void releaseResources() {
		// Detaches the bar updates from the context and the zoom manager before the view's
		// resources are released.
		zoomListener.stopAllListening();
		super.releaseResources();
	}
}
