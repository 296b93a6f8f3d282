package fr.pelnenia.xtools.dn;

/**
 * Relays the value of a reference node, which can be changed.
 */
public class RefROValueNode<T> extends ADataNode implements IROValueNode<T> {

	private IROValueNode<T> ref;

	public void setReferenceNode(IROValueNode<T> ref) {
		if (this.ref != ref) {
			stopListening(this.ref);
			this.ref = ref;
			listenTo(ref);
			cancelInstance();
		}
	}

	@Override
	public T getValue() {
		return ref == null ? null : ref.getValue();
	}
}
