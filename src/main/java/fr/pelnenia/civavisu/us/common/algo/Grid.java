/*
 * Stores in-area cells in a row-major list of width × height slots, each null until first put, and
 * cells outside the area in a map keyed by both coordinates. reset deactivates stored cells
 * instead of dropping them, while the outside map is cleared. getCells returns the outside cells
 * followed by the active inside ones.
 */
package fr.pelnenia.civavisu.us.common.algo;

import fr.pelnenia.civavisu.mt.common.algo.ABaseGridAlgo;
import fr.pelnenia.civavisu.mt.common.algo.Cell;
import fr.pelnenia.civavisu.mt.common.algo.CellCoord;
import fr.pelnenia.civavisu.mt.common.algo.IGrid;
import fr.pelnenia.civavisu.us.common.scan.cscan.DataAcquisition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A grid of CellData. Reset cells stay, inactive, and their data is reused when a sample reaches
 * them again.
 */
public class Grid implements IGrid<DataAcquisition, CellData> {

	private final int width;

	private final int height;

	private final List<Cell<CellData>> cells;

	private final Map<Long, Cell<CellData>> externalCells = new HashMap<>();

	public Grid(int width, int height) {
		this.width = width;
		this.height = height;
		// The slot of cell (i, j) is j * width + i; in a 4-wide grid, (1, 2) lands in slot 9.
		cells = new ArrayList<>(Collections.nCopies(width * height, null));
	}

	private static long key(int i, int j) {
		// Packs i into the high 32 bits and j, masked to avoid sign extension, into the low ones,
		// so negative coordinates such as (-1, 2) map to distinct keys.
		return ((long) i << 32) | (j & 0xffffffffL);
	}

	@Override
	public void reset() {
		for (Cell<CellData> cell : cells) {
			if (cell != null) {
				cell.setActive(false);
			}
		}
		externalCells.clear();
	}

	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public int getHeight() {
		return height;
	}

	@Override
	public Cell<CellData> internalGetCellAt(int i, int j) {
		return cells.get(j * width + i);
	}

	@Override
	public CellData createData(DataAcquisition sample, ABaseGridAlgo.Output out, CellData old) {
		// The reused cell's data object is overwritten rather than a new one allocated.
		old.set(sample);
		return old;
	}

	@Override
	public CellData createData(DataAcquisition sample, ABaseGridAlgo.Output out) {
		return new CellData(sample);
	}

	@Override
	public void putCell(Cell<CellData> cell) {
		cells.set(cell.getJ() * width + cell.getI(), cell);
	}

	@Override
	public CellData getExternalData(CellCoord coord) {
		Cell<CellData> cell = externalCells.get(key(coord.i, coord.j));
		return cell != null ? cell.getData() : null;
	}

	@Override
	public void putExternalCell(Cell<CellData> cell) {
		externalCells.put(key(cell.getI(), cell.getJ()), cell);
	}

	@Override
	public Iterable<Cell<CellData>> getCells() {
		List<Cell<CellData>> res = new ArrayList<>(externalCells.values());
		for (Cell<CellData> cell : cells) {
			// Inactive cells, left by reset, are skipped.
			if (cell != null && cell.isActive()) {
				res.add(cell);
			}
		}
		return res;
	}
}
