package fr.pelnenia.civavisu.mt.common.algo;

/**
 * Projects a sample into a grid.
 */
public interface IProjector<DA> {

	/**
	 * Writes the cell reached into outCoord, and into outRet whether it is inside, near or far
	 * from the grid and the kernel around it. Sets outRet.position on every call.
	 */
	void fonctionProjection(IGrid<DA, ?> grid, DA data, CellCoord outCoord, ABaseGridAlgo.Output outRet);
}
