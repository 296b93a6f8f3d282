package fr.pelnenia.civavisu.core.ui;

import fr.pelnenia.xtools.dn.IROValueNode;
import fr.pelnenia.xtools.geom.g2d.RectangularArea;

/**
 * An observable holder of the layout of the views it is given to: the whole (external) user
 * bounds, and the zoomed part of them shown.
 */
public interface IZoomManager extends IROValueNode<ILayoutManager> {

	void setExternalUserBounds(RectangularArea frame);

	RectangularArea getExternalUserBounds();

	void setZoomedUserBounds(RectangularArea frame);

	RectangularArea getZoomedUserBounds();

	/**
	 * Shows the whole external bounds again.
	 */
	void undo();
}
