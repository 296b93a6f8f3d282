package fr.pelnenia.visudck.core.data;

/**
 * Converts the flat index of a shot, as the scans number them, into the indices of its source.
 */
public interface IIndexationTool<I> {

	I getIndicesFromIndex(int index) throws InterruptedException;
}
