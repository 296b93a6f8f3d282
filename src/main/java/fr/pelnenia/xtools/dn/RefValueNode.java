package fr.pelnenia.xtools.dn;

/**
 * Relays the value of a reference node, which can be changed; a value set goes to the reference.
 */
public class RefValueNode<T> extends RefROValueNode<T> implements IValueNode<T> {

	private IValueNode<T> ref = null;

	public void setReferenceNode(IValueNode<T> ref) {
		this.ref = ref;
		super.setReferenceNode(ref);
	}

	@Override
	public void setValue(T value) {
		if (!isSettable()) {
			throw new UnsupportedOperationException();
		}
		ref.setValue(value);
	}

	@Override
	public boolean isSettable() {
		return ref != null && ref.isSettable();
	}
}
