/*
 * Keeps double sample arrays in the shared cell layout, counting 8 bytes a sample. Cells come back
 * as immutable contiguous signals around the stored array, which is not copied.
 */
package fr.pelnenia.civa.util.data.cache;

import fr.pelnenia.civa.util.data.signals.ISignal;
import fr.pelnenia.civa.util.data.signals.ImmutableContiguousDoubleSignal;

/**
 * A signal cache of double samples.
 */
public class CacheDoubleSignal extends ACacheSignal<double[]> {

	public CacheDoubleSignal(String name, int incCount, IBalCountAccessor balCounts, int seqCount, int tirCount, double dt) {
		super(name, incCount, balCounts, seqCount, tirCount, dt);
	}

	public void setSignal(int iLig, int iRaf, int iSeq, int iTir, double[] amp, double tStart, int echNumStart) {
		set(iLig, iRaf, iSeq, iTir, amp, amp.length, Double.BYTES, tStart, echNumStart);
	}

	@Override
	protected ISignal newSignal(double[] amp, double tStart, int echNumStart) {
		// A null cell becomes an empty array, so the signal has length 0 and is undefined.
		return new ImmutableContiguousDoubleSignal(tStart, echNumStart, dt, amp == null ? new double[0] : amp);
	}
}
