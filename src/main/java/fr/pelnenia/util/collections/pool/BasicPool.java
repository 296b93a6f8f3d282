package fr.pelnenia.util.collections.pool;

import java.util.ArrayDeque;

/**
 * An unbounded pool, not thread safe: released objects are handed out again before new ones are
 * made.
 */
public class BasicPool<T> implements IPool<T> {

	private final IPoolableFactory<T> factory;

	private final ArrayDeque<T> free = new ArrayDeque<>();

	public BasicPool(IPoolableFactory<T> factory) {
		this.factory = factory;
	}

	@Override
	public T get() {
		T object = free.poll();
		if (object == null) {
			return factory.newObject();
		}
		factory.activate(object);
		return object;
	}

	@Override
	public void release(T object) {
		free.push(object);
	}
}
