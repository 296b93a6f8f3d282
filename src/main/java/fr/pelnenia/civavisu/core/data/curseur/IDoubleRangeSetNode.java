package fr.pelnenia.civavisu.core.data.curseur;

import fr.pelnenia.xtools.dn.IValueNode;
import fr.pelnenia.xtools.geom.g1d.Interval;

import java.util.Map;

/**
 * The ranges the data is limited to, by axis quantity; a quantity without a range is not limited.
 */
public interface IDoubleRangeSetNode extends IValueNode<Map<Integer, Interval>> {
}
