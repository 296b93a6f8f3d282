/*
 * A readable and settable value node whose value is typed Integer.
 */
package fr.pelnenia.xtools.dn.intg;

import fr.pelnenia.xtools.dn.IValueNode;

public interface IIntegerNode extends IValueNode<Integer> {
}
