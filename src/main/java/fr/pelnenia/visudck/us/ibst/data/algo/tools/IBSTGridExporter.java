package fr.pelnenia.visudck.us.ibst.data.algo.tools;

import fr.pelnenia.civavisu.mt.common.algo.Cell;
import fr.pelnenia.civavisu.mt.common.algo.IGrid;
import fr.pelnenia.civavisu.src.ibst.IIBSTSrc;
import fr.pelnenia.civavisu.src.ibst.util.IBSTIndices;
import fr.pelnenia.civavisu.us.common.algo.ICellData;
import fr.pelnenia.civavisu.us.common.scan.cscan.DataAcquisition;

import java.io.PrintWriter;

/**
 * Writes the cells of a scan grid, one line each, then the index of the shot each pixel shows,
 * one line a pixel row; values are separated by semicolons.
 */
public final class IBSTGridExporter {

	private IBSTGridExporter() {
	}

	/**
	 * @param maxIds the shot index of each pixel, row after row, -1 where there is none
	 */
	public static void export(IGrid<DataAcquisition, ? extends ICellData> grid, PrintWriter writer, int[] maxIds,
			IIBSTSrc src) {
		// the index of the first shot of each line, as the accessor numbers them
		int[] firstShots = new int[src.getNbLigne() + 1];
		for (int lig = 0; lig < src.getNbLigne(); lig++) {
			firstShots[lig + 1] = firstShots[lig] + src.getNbRafale(lig) * src.getNbSequence() * src.getNbTir();
		}
		writer.println("Cells;i;j;amplitude;depth;timeOfFlight;index;numEch;ligne;rafale;sequence;tir");
		for (Cell<? extends ICellData> cell : grid.getCells()) {
			ICellData d = cell.getData();
			IBSTIndices ind = getIndices(src, firstShots, d.getIndex());
			writer.println(cell.getI() + ";" + cell.getJ() + ";" + d.getAmplitude() + ";" + d.getDepth() + ";"
					+ d.getTimeOfFlight() + ";" + d.getIndex() + ";" + d.getNumEch_relative() + ";" + ind.getI() + ";"
					+ ind.getB() + ";" + ind.getS() + ";" + ind.getT());
		}
		writer.println("MaxIds;" + grid.getWidth() + ";" + grid.getHeight());
		for (int y = 0; y < grid.getHeight(); y++) {
			StringBuilder row = new StringBuilder();
			for (int x = 0; x < grid.getWidth(); x++) {
				row.append(x == 0 ? "" : ";").append(maxIds[y * grid.getWidth() + x]);
			}
			writer.println(row);
		}
	}

	/**
	 * @return the positions, from 0, of a shot in the source's grid; the voie is that of the sum signal, 0
	 */
	private static IBSTIndices getIndices(IIBSTSrc src, int[] firstShots, int index) {
		int lig = 0;
		while (lig + 1 < src.getNbLigne() && firstShots[lig + 1] <= index) {
			lig++;
		}
		int shot = index - firstShots[lig];
		int tirs = src.getNbSequence() * src.getNbTir();
		return new IBSTIndices(lig, shot / tirs, shot / src.getNbTir() % src.getNbSequence(), shot % src.getNbTir(), 0);
	}
}
