package fr.pelnenia.civavisu.src.ibst.dataaccessor;

import java.util.NoSuchElementException;

/**
 * Walks the cells of a domain.
 */
public interface IDataAccessorIterator {

	boolean hasNext() throws InterruptedException;

	IDataAccessor next() throws InterruptedException, NoSuchElementException;
}
