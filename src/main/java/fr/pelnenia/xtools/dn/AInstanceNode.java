package fr.pelnenia.xtools.dn;

/**
 * A node whose instance is built lazily by newInstance() and rebuilt after a change of the
 * nodes it listens to.
 */
public abstract class AInstanceNode<T> extends ADataNode implements IInstanceNode<T> {

	private T instance;

	private boolean built = false;

	protected abstract T newInstance() throws UnavailableInstanceException;

	@Override
	public T getInstance() {
		if (!built) {
			try {
				instance = newInstance();
				built = true;
			} catch (UnavailableInstanceException e) {
				instance = null;
			}
		}
		return instance;
	}

	@Override
	protected void postProcessTransaction() throws UnavailableValueException, InterruptedException {
		built = false;
		instance = null;
		super.postProcessTransaction();
	}
}
