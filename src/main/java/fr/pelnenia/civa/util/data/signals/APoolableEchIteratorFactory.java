package fr.pelnenia.civa.util.data.signals;

import fr.pelnenia.util.collections.pool.IPoolableFactory;

/**
 * Makes the iterators of a pool and activates them again when the pool hands them out anew.
 */
public abstract class APoolableEchIteratorFactory<T extends IEchIteratorActivable> implements IPoolableFactory<T> {

	@Override
	public void activate(T object) {
		object.setActive(true);
	}
}
