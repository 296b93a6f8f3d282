/*
 * Keeps short sample arrays in the shared cell layout, counting 2 bytes a sample. Each cell comes
 * back as an anonymous short signal that reads the stored array directly, using the cache's time
 * step.
 */
package fr.pelnenia.civa.util.data.cache;

import fr.pelnenia.civa.util.data.signals.EnumNativeType;
import fr.pelnenia.civa.util.data.signals.IShortSignal;
import fr.pelnenia.civa.util.data.signals.ISignal;

/**
 * A signal cache of short samples, as digitised.
 */
public class CacheShortSignal extends ACacheSignal<short[]> {

	public CacheShortSignal(String name, int incCount, IBalCountAccessor balCounts, int seqCount, int tirCount, double dt) {
		super(name, incCount, balCounts, seqCount, tirCount, dt);
	}

	public void setSignal(int iLig, int iRaf, int iSeq, int iTir, short[] amp, double tStart, int echNumStart) {
		set(iLig, iRaf, iSeq, iTir, amp, amp.length, Short.BYTES, tStart, echNumStart);
	}

	@Override
	protected ISignal newSignal(short[] amp, double tStart, int echNumStart) {
		// A null cell becomes an empty array: length 0, so isDefined is false.
		final short[] samples = amp == null ? new short[0] : amp;
		return new IShortSignal() {

			@Override
			public boolean isDefined() {
				return samples.length > 0;
			}

			@Override
			public int getLength() {
				return samples.length;
			}

			@Override
			public double getTStart() {
				return tStart;
			}

			@Override
			public int getEchNumStart() {
				return echNumStart;
			}

			@Override
			public double getDt() {
				// Every cell shares the one time step given to the cache.
				return dt;
			}

			@Override
			public EnumNativeType getNativeType() {
				return EnumNativeType.SHORT;
			}

			@Override
			public short getShortAmplitude(int echNum) {
				// Sample numbers are absolute: echNumStart 10 and echNum 12 read samples[2].
				return samples[echNum - echNumStart];
			}
		};
	}
}
