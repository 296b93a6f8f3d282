package fr.pelnenia.civavisu.core.ui;

import fr.pelnenia.xtools.dn.IROValueNode;

/**
 * An observable holder of the layout of the views it is given to.
 */
public interface IZoomManager extends IROValueNode<ILayoutManager> {
}
