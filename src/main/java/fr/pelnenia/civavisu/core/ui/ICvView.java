package fr.pelnenia.civavisu.core.ui;

import fr.pelnenia.civavisu.core.graph.CoordContext;
import fr.pelnenia.civavisu.core.graph.GrObj;
import fr.pelnenia.civavisu.core.graph.capture.ICapture;
import fr.pelnenia.xtools.contrib.menu.IMenuContributor;
import fr.pelnenia.xtools.dn.IROValueNode;
import fr.pelnenia.xtools.dn.IValueNode;
import fr.pelnenia.xtools.geom.g2d.RectangularArea;
import fr.pelnenia.xtools.math.IntDimension;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.util.List;

/**
 * A view of graphic objects: the graphics, drawn first, and the services drawn over them and
 * asked first for events.
 */
public interface ICvView extends ITransformable {

	Component getComponent();

	void addGraphic(int index, GrObj obj);

	void addGraphic(int index, GrObj obj, CvViewGroup flag);

	void addGraphic(GrObj obj);

	void addGraphic(GrObj obj, CvViewGroup flag);

	void removeGraphic(GrObj obj);

	List<GrObj> getListGraphic();

	void addServiceGraphic(int index, GrObj obj);

	void addServiceGraphic(int index, GrObj obj, CvViewGroup flag);

	void addServiceGraphic(GrObj obj);

	void addServiceGraphic(GrObj obj, CvViewGroup flag);

	void removeServiceGraphic(GrObj obj);

	void addMenuHandler(IMenuContributor<MouseEvent> child);

	void removeMenuHandler(IMenuContributor<MouseEvent> child);

	void releaseResources();

	void setActive(boolean active);

	RectangularArea getUserBounds();

	CoordContext getCoordContext();

	IValueNode<CoordContext> getCoordContextNode();

	void setNormalizationTransform(AffineTransform tr);

	AffineTransform getNormalizationTransform();

	void setZoomManager(IROValueNode<? extends ILayoutManager> zoomMgr);

	void setMarginDims(CoordContext.MarginDimension mDims);

	/**
	 * @return a context for another pixel size, the view's own being unchanged
	 */
	CoordContext getCoordContext(IntDimension dims);

	ICapture getCapture(CoordContext ctx);

	CvViewGroup getCurrentGroup();

	/**
	 * Events then go only to the objects registered under the group.
	 */
	void setCurrentGroup(CvViewGroup group);

	void setNoCurrentGroup();

	List<GrObj> getCurrentGrObjs();

	/**
	 * Events then go only to the given objects.
	 */
	void setCurrentGrObjs(List<GrObj> grObjs);

	void setNoCurrentGrObjs();
}
