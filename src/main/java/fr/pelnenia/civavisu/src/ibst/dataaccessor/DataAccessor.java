/*
 * Stores the current cell's indices and mechanical positions as plain protected fields read back
 * by the getters; nothing here validates or resets them, so a reused accessor reports whatever was
 * last written.
 */
package fr.pelnenia.civavisu.src.ibst.dataaccessor;

/**
 * Holds the numbers and positions of the current cell; the iterator sets them.
 */
public abstract class DataAccessor implements IDataAccessor {

	protected int numIncMec;

	protected int numBalMec;

	protected int numBalElec;

	protected int numTir;

	protected int numChannel;

	protected double posIncMec;

	protected double posBalMec;

	@Override
	public int getNumIncMec() {
		return numIncMec;
	}

	@Override
	public int getNumBalMec() {
		return numBalMec;
	}

	@Override
	public int getNumBalElec() {
		return numBalElec;
	}

	@Override
	public int getNumTir() {
		return numTir;
	}

	@Override
	public int getNumChannel() {
		return numChannel;
	}

	@Override
	public double getPosIncMec() {
		return posIncMec;
	}

	@Override
	public double getPosBalMec() {
		return posBalMec;
	}
}
