package fr.pelnenia.civavisu.us.common.scan.cscan;

import fr.pelnenia.civavisu.mt.common.algo.ISample;

/**
 * One sample of a signal placed in the specimen: its 3D point (mm), the size of the spot around
 * it along x, y and z, its amplitude, time of flight (µs) and depth (NaN until its accessor or a
 * projector sets it), the index of its shot and its sample number.
 */
public class DataAcquisition implements ISample {

	private double x;

	private double y;

	private double z;

	private double tacheX;

	private double tacheY;

	private double tacheZ;

	private double amplitude;

	private double tof;

	private float depth;

	private int index;

	private int numEch;

	/**
	 * Sets a new sample; its depth is back to NaN.
	 */
	public void set(double x, double y, double z, double amplitude, double tof, int index, int numEch) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.amplitude = amplitude;
		this.tof = tof;
		this.index = index;
		this.numEch = numEch;
		depth = Float.NaN;
	}

	public void setTache(double tacheX, double tacheY, double tacheZ) {
		this.tacheX = tacheX;
		this.tacheY = tacheY;
		this.tacheZ = tacheZ;
	}

	public void setDepth(float depth) {
		this.depth = depth;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getZ() {
		return z;
	}

	public double getTacheX() {
		return tacheX;
	}

	public double getTacheY() {
		return tacheY;
	}

	public double getTacheZ() {
		return tacheZ;
	}

	public double getAmplitude() {
		return amplitude;
	}

	public double getTof() {
		return tof;
	}

	public float getDepth() {
		return depth;
	}

	/**
	 * @return the shot index: the shots of the lines before, then (rafale * nbSequence + sequence)
	 * * nbTir + tir
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * @return the sample number in the signal, its first sample being numbered as the source's first one
	 */
	public int getNumEch() {
		return numEch;
	}
}
