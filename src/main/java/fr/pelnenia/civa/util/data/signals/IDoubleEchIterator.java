package fr.pelnenia.civa.util.data.signals;

/**
 * Walks the samples of a double signal. next() returns null past the end; close() hands the
 * iterator back.
 */
public interface IDoubleEchIterator {

	boolean hasNext();

	IDoubleNextEch next();

	void close();
}
