package fr.pelnenia.visudck.us.ibst.graph;

import fr.pelnenia.civavisu.core.graph.CoordContext;
import fr.pelnenia.civavisu.mt.common.algo.AlgoResult;
import fr.pelnenia.civavisu.mt.common.algo.IGrid;
import fr.pelnenia.civavisu.us.common.algo.ICellData;
import fr.pelnenia.civavisu.us.common.scan.cscan.DataAcquisition;

/**
 * A built scan: its image, its grid of cells and the coordinate context of both.
 */
public interface IAlgoResult {

	AlgoResult<DataAcquisition> getResult();

	IGrid<DataAcquisition, ? extends ICellData> getGrid();

	CoordContext getCoordContext();
}
