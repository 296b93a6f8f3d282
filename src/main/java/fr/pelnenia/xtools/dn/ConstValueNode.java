/*
 * A read-only node whose value is the one given at construction, even null.
 */
package fr.pelnenia.xtools.dn;

public class ConstValueNode<T> extends ADataNode implements IROValueNode<T> {

	private final T value;

	public ConstValueNode(T value) {
		this.value = value;
	}

	@Override
	public T getValue() {
		return value;
	}
}
