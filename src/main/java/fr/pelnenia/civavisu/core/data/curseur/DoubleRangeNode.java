package fr.pelnenia.civavisu.core.data.curseur;

import fr.pelnenia.xtools.dn.ValueNode;
import fr.pelnenia.xtools.geom.g1d.Interval;

/**
 * A range of doubles; subclasses recompute it when the nodes they listen to change.
 */
public class DoubleRangeNode extends ValueNode<Interval> {

	public DoubleRangeNode(double min, double max) {
		super(new Interval(min, max));
	}
}
