package fr.pelnenia.civa.util;

/**
 * An iterator whose walk reads data and may be interrupted.
 */
public interface IInterruptedIterator<T> {

	boolean hasNext() throws InterruptedException;

	T next() throws InterruptedException;
}
