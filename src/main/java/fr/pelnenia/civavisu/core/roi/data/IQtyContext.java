package fr.pelnenia.civavisu.core.roi.data;

import fr.pelnenia.xtools.dn.IROValueNode;
import fr.pelnenia.xtools.dn.IValueNode;
import fr.pelnenia.xtools.geom.g1d.Interval;

/**
 * What a region of interest knows of one of its quantities (axes of type A): the cursor on it, the
 * status of the quantity, and whether the region extends along it, over which interval.
 */
public interface IQtyContext<A> {

	IValueNode<Double> getDoubleCursorNode();

	IROValueNode<?> getQteStatusNode();

	IValueNode<Boolean> getActivityNode();

	IValueNode<Interval> getIntervalNode();
}
