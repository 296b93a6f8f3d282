package fr.pelnenia.civavisu.mt.common.algo;

/**
 * The (i, j) position of a cell, reused from one sample to the next.
 */
public class CellCoord {

	public int i;

	public int j;
}
