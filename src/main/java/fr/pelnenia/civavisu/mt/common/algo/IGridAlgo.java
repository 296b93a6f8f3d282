package fr.pelnenia.civavisu.mt.common.algo;

import fr.pelnenia.civavisu.core.graph.IDataProgress;

/**
 * An algorithm that fills a grid with samples and rasterizes it into a result.
 */
public interface IGridAlgo<R extends IAlgoGridResult> {

	/**
	 * @return the last result, null before the first build
	 */
	R getResult();

	/**
	 * Fills the grid and rasterizes it into result.
	 * @param dp progress sink, may be null
	 */
	R build(R result, IDataProgress dp) throws InterruptedException;
}
