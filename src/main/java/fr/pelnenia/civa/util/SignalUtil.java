package fr.pelnenia.civa.util;

import fr.pelnenia.civa.util.data.MutableAmpMaxTofData;
import fr.pelnenia.civa.util.data.cache.ICacheSignal;
import fr.pelnenia.civa.util.data.signals.EnumNativeType;
import fr.pelnenia.civa.util.data.signals.IDoubleSignal;
import fr.pelnenia.civa.util.data.signals.IShortSignal;
import fr.pelnenia.civa.util.data.signals.ISignal;

/**
 * Computations on signals. The absolute maximum is the first sample of largest absolute value,
 * and its time of flight is t0 + index * dt; an empty signal gives 0 at t0.
 */
public final class SignalUtil {

	private SignalUtil() {
	}

	public static double computeAbsAmpMax(double[] re) {
		return re.length == 0 ? 0 : Math.abs(re[absMaxIndex(re)]);
	}

	public static double computeAbsTof(double[] re, double t0, double dt) {
		return t0 + absMaxIndex(re) * dt;
	}

	public static void computeAbsAmpMaxTof(double[] re, double t0, double dt, MutableAmpMaxTofData data) {
		int i = absMaxIndex(re);
		data.setAmplitudeMax(re.length == 0 ? 0 : Math.abs(re[i]));
		data.setTof(t0 + i * dt);
	}

	public static void getAbsAmpMaxTof(ISignal signal, MutableAmpMaxTofData data) {
		computeAbsAmpMaxTof(toDoubles(signal), signal.getTStart(), signal.getDt(), data);
	}

	private static int absMaxIndex(double[] re) {
		int index = 0;
		for (int i = 1; i < re.length; i++) {
			if (Math.abs(re[i]) > Math.abs(re[index])) {
				index = i;
			}
		}
		return index;
	}

	public static boolean hasStrictNegativesValues(ISignal signal) {
		for (double v : toDoubles(signal)) {
			if (v < 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A signal made only of samples equal to 1 does not count.
	 */
	public static boolean hasStrictPositivesValues(ISignal signal) {
		double[] re = toDoubles(signal);
		boolean valid = false;
		boolean positive = false;
		for (double v : re) {
			valid |= v != 1;
			positive |= v > 0;
		}
		return valid && positive;
	}

	/**
	 * @return the bytes a cache takes, 0 for none
	 */
	public static long estimateCacheMemoryUsage(ICacheSignal cache) {
		return cache == null ? 0 : cache.getMemoryUsage();
	}

	/**
	 * @return the bytes the samples of a signal take in a cache
	 */
	public static long estimateCacheMemoryUsage(ISignal signal) {
		return (long) signal.getLength() * (signal.getNativeType() == EnumNativeType.SHORT ? Short.BYTES : Double.BYTES);
	}

	/**
	 * @return a copy of the samples
	 */
	public static short[] getShortAmplitudes(IShortSignal signal) {
		short[] amp = new short[signal.getLength()];
		for (int i = 0; i < amp.length; i++) {
			amp[i] = signal.getShortAmplitude(signal.getEchNumStart() + i);
		}
		return amp;
	}

	/**
	 * @return a copy of the samples
	 */
	public static double[] getDoubleAmplitudes(IDoubleSignal signal) {
		double[] amp = new double[signal.getLength()];
		for (int i = 0; i < amp.length; i++) {
			amp[i] = signal.getDoubleAmplitude(signal.getEchNumStart() + i);
		}
		return amp;
	}

	/**
	 * @return the samples of a signal of any native type, as doubles
	 */
	public static double[] toDoubles(ISignal signal) {
		if (signal instanceof IShortSignal) {
			short[] amp = getShortAmplitudes((IShortSignal) signal);
			double[] re = new double[amp.length];
			for (int i = 0; i < re.length; i++) {
				re[i] = amp[i];
			}
			return re;
		}
		return getDoubleAmplitudes((IDoubleSignal) signal);
	}
}
