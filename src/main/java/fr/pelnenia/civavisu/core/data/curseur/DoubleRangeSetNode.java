/*
 * Starts from an empty, unmodifiable map, so no axis quantity is limited until a new map is set.
 */
package fr.pelnenia.civavisu.core.data.curseur;

import fr.pelnenia.xtools.dn.ValueNode;
import fr.pelnenia.xtools.geom.g1d.Interval;

import java.util.Collections;
import java.util.Map;

/**
 * Ranges by axis quantity, none at first.
 */
public class DoubleRangeSetNode extends ValueNode<Map<Integer, Interval>> implements IDoubleRangeSetNode {

	public DoubleRangeSetNode() {
		super(Collections.emptyMap());
	}
}
