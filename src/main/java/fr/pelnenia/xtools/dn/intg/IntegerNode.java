/*
 * A settable ValueNode of Integer, always given its first value at construction.
 */
package fr.pelnenia.xtools.dn.intg;

import fr.pelnenia.xtools.dn.ValueNode;

public class IntegerNode extends ValueNode<Integer> implements IIntegerNode {

	public IntegerNode(int value) {
		super(value);
	}
}
