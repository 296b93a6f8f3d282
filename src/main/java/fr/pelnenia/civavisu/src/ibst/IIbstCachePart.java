package fr.pelnenia.civavisu.src.ibst;

/**
 * Lifecycle of a part of an IBST source: once closed, its data are no longer read.
 */
public interface IIbstCachePart {

	void close();

	boolean isClosed();
}
