package fr.pelnenia.civavisu.us.common.algo;

/**
 * The data a cell of a scan grid keeps: that of the sample that won the cell.
 */
public interface ICellData {

	double getAmplitude();

	/**
	 * @return the depth, NaN when the projection gives none
	 */
	double getDepth();

	double getTimeOfFlight();

	/**
	 * @return the index of the sample's shot
	 */
	int getIndex();

	/**
	 * @return the sample number in the signal, its first sample being numbered as the source's first one
	 */
	int getNumEch_relative();
}
