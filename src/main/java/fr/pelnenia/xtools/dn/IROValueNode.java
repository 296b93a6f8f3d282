/*
 * A data node whose value can be read but not set through it.
 */
package fr.pelnenia.xtools.dn;

public interface IROValueNode<T> extends IDataNode {

	T getValue();
}
