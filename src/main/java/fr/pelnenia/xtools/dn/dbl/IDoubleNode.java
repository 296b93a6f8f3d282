/*
 * A readable and settable value node whose value is typed Double.
 */
package fr.pelnenia.xtools.dn.dbl;

import fr.pelnenia.xtools.dn.IValueNode;

public interface IDoubleNode extends IValueNode<Double> {
}
