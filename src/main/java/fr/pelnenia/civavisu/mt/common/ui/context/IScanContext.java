package fr.pelnenia.civavisu.mt.common.ui.context;

import fr.pelnenia.xtools.dn.IValueNode;

/**
 * The cursors of the axes of a scan.
 */
public interface IScanContext {

	int[] getAxisQuantities();

	/**
	 * @param axis 0 for the horizontal axis, 1 for the vertical one
	 */
	IValueNode<Double> getCursorNode(int axis);
}
