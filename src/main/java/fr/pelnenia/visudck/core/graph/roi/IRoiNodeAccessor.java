package fr.pelnenia.visudck.core.graph.roi;

import fr.pelnenia.xtools.dn.IValueNode;

import java.awt.Color;

/**
 * Gives the node of a region of interest, the colour it is filled with and its menu.
 */
public interface IRoiNodeAccessor<R extends IRoiInstance> {

	IValueNode<R> getRoiInstanceNode();

	/**
	 * @param colorNode the fill colour, null for no fill
	 */
	void setBackgroundColorNode(IValueNode<Color> colorNode);

	RoiMenuContributorNode getMenuContributorNode();
}
