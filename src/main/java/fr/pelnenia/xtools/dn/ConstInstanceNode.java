/*
 * A node whose getInstance always returns the instance given to its constructor, null included.
 */
package fr.pelnenia.xtools.dn;

public class ConstInstanceNode<T> extends ADataNode implements IInstanceNode<T> {

	private final T instance;

	public ConstInstanceNode(T instance) {
		this.instance = instance;
	}

	@Override
	public T getInstance() {
		return instance;
	}
}
