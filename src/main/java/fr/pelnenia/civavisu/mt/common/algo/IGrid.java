package fr.pelnenia.civavisu.mt.common.algo;

/**
 * The cells of a grid algorithm: width x height cells, plus the external cells that hold the
 * samples near but outside the grid.
 */
public interface IGrid<DA, CELLDATA> {

	/**
	 * Deactivates every cell and drops the external ones.
	 */
	void reset();

	int getWidth();

	int getHeight();

	/**
	 * @return the cell at (i, j) of the grid, null when none was put there
	 */
	Cell<CELLDATA> internalGetCellAt(int i, int j);

	/**
	 * @return the data of a sample, old updated when it can be reused
	 */
	CELLDATA createData(DA sample, ABaseGridAlgo.Output out, CELLDATA old);

	CELLDATA createData(DA sample, ABaseGridAlgo.Output out);

	void putCell(Cell<CELLDATA> cell);

	/**
	 * @return the data of the external cell at coord, null when there is none
	 */
	CELLDATA getExternalData(CellCoord coord);

	void putExternalCell(Cell<CELLDATA> cell);

	/**
	 * @return the active cells, external ones included
	 */
	Iterable<Cell<CELLDATA>> getCells();
}
