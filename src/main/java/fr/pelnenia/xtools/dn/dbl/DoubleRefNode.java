/*
 * A RefValueNode of Double: reads and sets go to its current reference node.
 */
package fr.pelnenia.xtools.dn.dbl;

import fr.pelnenia.xtools.dn.RefValueNode;

public class DoubleRefNode extends RefValueNode<Double> implements IDoubleNode {
}
