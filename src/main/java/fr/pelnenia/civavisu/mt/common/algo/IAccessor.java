package fr.pelnenia.civavisu.mt.common.algo;

import fr.pelnenia.civa.util.IInterruptedIterator;

/**
 * Gives the measurement points a grid algorithm walks.
 */
public interface IAccessor<DA> {

	/**
	 * @return a new walk over the points; the point it returns may be reused by the next call
	 */
	IInterruptedIterator<DA> getDataIterator() throws InterruptedException;
}
