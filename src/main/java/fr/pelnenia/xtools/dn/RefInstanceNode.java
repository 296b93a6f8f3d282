package fr.pelnenia.xtools.dn;

/**
 * Relays the instance of a reference node, which can be changed. It also changes with an extra
 * source node.
 */
public class RefInstanceNode<T> extends ADataNode implements IInstanceNode<T> {

	private IInstanceNode<T> ref;

	public RefInstanceNode(IInstanceNode<T> ref, IDataNode source) {
		listenTo(source);
		setReferenceNode(ref);
	}

	public void setReferenceNode(IInstanceNode<T> ref) {
		if (this.ref != ref) {
			stopListening(this.ref);
			this.ref = ref;
			listenTo(ref);
			cancelInstance();
		}
	}

	@Override
	public T getInstance() {
		return ref == null ? null : ref.getInstance();
	}
}
