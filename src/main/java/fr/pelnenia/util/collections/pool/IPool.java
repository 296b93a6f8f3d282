package fr.pelnenia.util.collections.pool;

/**
 * A pool of reusable objects: get() takes one, release() hands it back.
 */
public interface IPool<T> {

	T get();

	void release(T object);
}
