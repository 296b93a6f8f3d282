package fr.pelnenia.civavisu.src.ibst.util;

/**
 * The indices of a signal in an IBST source: line, rafale, sequence, tir and voie.
 */
public class IBSTIndices {

	private final int i;

	private final int b;

	private final int s;

	private final int t;

	private final int v;

	public IBSTIndices(int i, int b, int s, int t, int v) {
		this.i = i;
		this.b = b;
		this.s = s;
		this.t = t;
		this.v = v;
	}

	public int getI() {
		return i;
	}

	public int getB() {
		return b;
	}

	public int getS() {
		return s;
	}

	public int getT() {
		return t;
	}

	public int getV() {
		return v;
	}
}
