/*
 * A settable ValueNode of Double; the no-argument constructor leaves its value null.
 */
package fr.pelnenia.xtools.dn.dbl;

import fr.pelnenia.xtools.dn.ValueNode;

public class DoubleNode extends ValueNode<Double> implements IDoubleNode {

	public DoubleNode() {
	}

	public DoubleNode(double value) {
		super(value);
	}
}
