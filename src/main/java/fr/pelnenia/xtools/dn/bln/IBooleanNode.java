/*
 * A readable and settable value node whose value is typed Boolean.
 */
package fr.pelnenia.xtools.dn.bln;

import fr.pelnenia.xtools.dn.IValueNode;

public interface IBooleanNode extends IValueNode<Boolean> {
}
