package fr.pelnenia.civa.util.data.cache;

/**
 * Shares out the memory that signal caches may take.
 */
public interface ICacheMemoryManager {

	/**
	 * @return false, and takes nothing, when fewer bytes are available
	 */
	boolean acquire(long bytes);

	void free(long bytes);

	long available();
}
