/*
 * Holds a ramp as two settable double nodes and gives them as one read-only Interval value. The
 * node listens to both bound nodes, so a change to either one reaches it. setRamp changes both
 * bounds between a transaction push and pop, and the pop runs in finally even when a set throws.
 */
package fr.pelnenia.civavisu.core.graph.ctbl;

import fr.pelnenia.xtools.dn.ADataNode;
import fr.pelnenia.xtools.dn.IROValueNode;
import fr.pelnenia.xtools.dn.dbl.DoubleNode;
import fr.pelnenia.xtools.dn.dbl.IDoubleNode;
import fr.pelnenia.xtools.geom.g1d.Interval;

/**
 * The ramp bounds, each in its own settable node.
 */
public class RampNode extends ADataNode implements IROValueNode<Interval> {

	private final IDoubleNode minNode;

	private final IDoubleNode maxNode;

	public RampNode() {
		this(new DoubleNode(0.), new DoubleNode(1.));
	}

	RampNode(IDoubleNode minNode, IDoubleNode maxNode) {
		this.minNode = minNode;
		this.maxNode = maxNode;
		listenTo(minNode);
		listenTo(maxNode);
	}

	public IDoubleNode getMinNode() {
		return minNode;
	}

	public IDoubleNode getMaxNode() {
		return maxNode;
	}

	@Override
	public Interval getValue() {
		return new Interval(minNode.getValue(), maxNode.getValue());
	}

	/**
	 * Sets both bounds in one transaction.
	 */
	public void setRamp(double min, double max) {
		// Brackets both sets in one transaction, so they form a single change rather than two
		// separate ones.
		pushTransaction();
		try {
			minNode.setValue(min);
			maxNode.setValue(max);
		} finally {
			popTransaction();
		}
	}
}
