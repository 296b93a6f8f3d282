/*
 * A readable value node that can also be set when isSettable allows it.
 */
package fr.pelnenia.xtools.dn;

public interface IValueNode<T> extends IROValueNode<T> {

	void setValue(T value);

	boolean isSettable();
}
