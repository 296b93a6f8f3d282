/*
 * Snapshot of one acquisition's amplitude, depth, time of flight, index and sample number, taken
 * by value so the grid can keep it after the acquisition changes; set lets a cell's snapshot be
 * overwritten in place.
 */
package fr.pelnenia.civavisu.us.common.algo;

import fr.pelnenia.civavisu.us.common.scan.cscan.DataAcquisition;

/**
 * The data of a sample, copied from the acquisition that may be reused.
 */
public class CellData implements ICellData {

	private double amplitude;

	private double depth;

	private double tof;

	private int index;

	private int numEch;

	public CellData(DataAcquisition acq) {
		set(acq);
	}

	public void set(DataAcquisition acq) {
		amplitude = acq.getAmplitude();
		depth = acq.getDepth();
		tof = acq.getTof();
		// The index is what AGridAlgo writes into maxIds for the winning sample.
		index = acq.getIndex();
		numEch = acq.getNumEch();
	}

	@Override
	public double getAmplitude() {
		return amplitude;
	}

	@Override
	public double getDepth() {
		return depth;
	}

	@Override
	public double getTimeOfFlight() {
		return tof;
	}

	@Override
	public int getIndex() {
		return index;
	}

	@Override
	public int getNumEch_relative() {
		return numEch;
	}
}
