/*
 * One shared budget, set to half of the JVM's maximum memory when the class loads. Bytes are taken
 * by acquire and returned by free, each under the object's lock.
 */
package fr.pelnenia.civa.util.data.cache;

/**
 * The shared manager: signal caches may take half of the memory the JVM may use.
 */
public final class CacheMemoryManager implements ICacheMemoryManager {

	private static final CacheMemoryManager INSTANCE = new CacheMemoryManager(Runtime.getRuntime().maxMemory() / 2);

	private final long budget;

	private long used = 0;

	private CacheMemoryManager(long budget) {
		this.budget = budget;
	}

	public static ICacheMemoryManager getInstance() {
		return INSTANCE;
	}

	@Override
	public synchronized boolean acquire(long bytes) {
		// Comparing with budget - used avoids overflow of used + bytes; budget 1000, used 900
		// refuses 200.
		if (bytes > budget - used) {
			return false;
		}
		used += bytes;
		return true;
	}

	@Override
	public synchronized void free(long bytes) {
		// Clamped at 0, so freeing more than was acquired cannot make used negative.
		used = Math.max(0, used - bytes);
	}

	@Override
	public synchronized long available() {
		return budget - used;
	}
}
