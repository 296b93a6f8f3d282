package fr.pelnenia.visudck.core.graph.roi;

import fr.pelnenia.xtools.dn.IValueNode;

/**
 * Gives the node of a region of interest.
 */
public interface IRoiNodeAccessor<R extends IRoiInstance> {

	IValueNode<R> getRoiInstanceNode();
}
