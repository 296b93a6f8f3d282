package fr.pelnenia.civavisu.mt.common.algo;

/**
 * The rasterized result of a grid algorithm.
 */
public interface IAlgoGridResult {

	/**
	 * Clears the result: no cell has a value.
	 */
	void reset();
}
