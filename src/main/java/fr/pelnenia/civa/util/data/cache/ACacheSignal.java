/*
 * Stores one signal per cell of a line, scan, sequence and shot grid in flat arrays, with one slot
 * each for the samples, the start time and the first sample number. The lines may have different
 * scan counts, so lineStart holds where each line begins. Subclasses choose the sample array type
 * and wrap a cell into a signal. set and getSignal lock the cache, and each set adds its samples'
 * bytes to memoryUsage.
 */
package fr.pelnenia.civa.util.data.cache;

import fr.pelnenia.civa.util.data.signals.ISignal;

/**
 * The cell layout shared by the signal caches: the lines hold their own scan counts, and every
 * cell keeps its samples, start time and first sample number.
 */
abstract class ACacheSignal<A> implements ICacheSignal {

	private final String name;

	private final int[] lineStart;

	private final int seqCount;

	private final int tirCount;

	protected final double dt;

	private final Object[] amplitudes;

	private final double[] tStarts;

	private final int[] echNumStarts;

	private long memoryUsage = 0;

	ACacheSignal(String name, int incCount, IBalCountAccessor balCounts, int seqCount, int tirCount, double dt) {
		this.name = name;
		this.seqCount = seqCount;
		this.tirCount = tirCount;
		this.dt = dt;
		lineStart = new int[incCount + 1];
		for (int i = 0; i < incCount; i++) {
			// Prefix sums: two lines with 3 and 4 scans, 2 sequences and 5 shots give lineStart
			// {0, 30, 70}.
			lineStart[i + 1] = lineStart[i] + balCounts.getBalCount(i) * seqCount * tirCount;
		}
		amplitudes = new Object[lineStart[incCount]];
		tStarts = new double[amplitudes.length];
		echNumStarts = new int[amplitudes.length];
	}

	public final int getSignalCount() {
		return amplitudes.length;
	}

	@Override
	public final long getMemoryUsage() {
		return memoryUsage;
	}

	private int index(int iLig, int iRaf, int iSeq, int iTir) {
		return lineStart[iLig] + (iRaf * seqCount + iSeq) * tirCount + iTir;
	}

	protected final synchronized void set(int iLig, int iRaf, int iSeq, int iTir, A amp, int length, int bytesPerSample,
			double tStart, int echNumStart) {
		int i = index(iLig, iRaf, iSeq, iTir);
		amplitudes[i] = amp;
		tStarts[i] = tStart;
		echNumStarts[i] = echNumStart;
		// Grows by every call; nothing is taken off when a cell is set again.
		memoryUsage += (long) length * bytesPerSample;
	}

	@Override
	@SuppressWarnings("unchecked")
	public final synchronized ISignal getSignal(int iLig, int iRaf, int iSeq, int iTir) {
		int i = index(iLig, iRaf, iSeq, iTir);
		// An unfilled cell holds null, which newSignal must turn into a signal.
		return newSignal((A) amplitudes[i], tStarts[i], echNumStarts[i]);
	}

	/**
	 * @param amp the samples, null for a cell not filled
	 */
	protected abstract ISignal newSignal(A amp, double tStart, int echNumStart);

	@Override
	public String toString() {
		return name;
	}
}
