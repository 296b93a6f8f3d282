package fr.pelnenia.xtools.dn;

/**
 * A node holding a value. Every change of the value notifies the listeners.
 */
public class ValueNode<T> extends ADataNode implements IValueNode<T> {

	private T value;

	public ValueNode() {
	}

	public ValueNode(T value) {
		this.value = value;
	}

	@Override
	public T getValue() {
		return value;
	}

	/**
	 * An external set is refused when the node is not settable.
	 */
	@Override
	public void setValue(T value) {
		if (!isSettable()) {
			throw new UnsupportedOperationException();
		}
		changeCurrentValue(value);
	}

	@Override
	public boolean isSettable() {
		return true;
	}

	protected void changeCurrentValue(T value) {
		this.value = value;
		notifyDataNodeChange();
	}
}
