package fr.pelnenia.visudck.us.ibst.data.algo;

import fr.pelnenia.civavisu.core.graph.CoordContext;
import fr.pelnenia.civavisu.core.graph.IDataProgress;
import fr.pelnenia.civavisu.mt.common.algo.AlgoResult;
import fr.pelnenia.civavisu.mt.common.algo.IGrid;
import fr.pelnenia.civavisu.mt.common.algo.IGridAlgo;
import fr.pelnenia.civavisu.us.common.algo.ICellData;
import fr.pelnenia.civavisu.us.common.scan.cscan.DataAcquisition;
import fr.pelnenia.visudck.us.ibst.graph.IAlgoResult;

/**
 * A scan algorithm: it projects the acquisitions of a source on a plane into the grid of a
 * coordinate context, then makes the image of the grid.
 */
public interface IAlgoScan<C extends ICellData> extends IGridAlgo<AlgoResult<DataAcquisition>>, IAlgoResult {

	/**
	 * The projection planes, in specimen coordinates; r and theta are around the y axis.
	 */
	enum PLANPROJ {
		XY, YZ, XZ, YR, YTheta
	}

	/**
	 * Fills the grid, then the result.
	 * @param dp progress sink, may be null
	 */
	void build(IDataProgress dp) throws InterruptedException;

	IGrid<DataAcquisition, C> getGrid();

	CoordContext getCoordContext();
}
