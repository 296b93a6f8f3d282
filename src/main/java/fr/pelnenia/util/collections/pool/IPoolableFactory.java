package fr.pelnenia.util.collections.pool;

/**
 * Makes the objects of a pool, and prepares a released object to be handed out again.
 */
public interface IPoolableFactory<T> {

	T newObject();

	void activate(T object);
}
