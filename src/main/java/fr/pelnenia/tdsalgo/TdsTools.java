package fr.pelnenia.tdsalgo;

import fr.pelnenia.civa.util.SignalUtil;
import fr.pelnenia.civa.util.data.signals.ISignal;

/**
 * Conversions to Signal.
 */
public final class TdsTools {

	private TdsTools() {
	}

	/**
	 * @return nbEch samples from tpsMin at the step of sig; the samples sig does not cover are 0
	 */
	public static Signal convertToSignal(ISignal sig, double tpsMin, int nbEch) {
		double[] re = new double[nbEch];
		if (sig.isDefined()) {
			double[] amp = SignalUtil.toDoubles(sig);
			int shift = (int) Math.round((sig.getTStart() - tpsMin) / sig.getDt());
			for (int i = Math.max(0, shift); i < Math.min(nbEch, shift + amp.length); i++) {
				re[i] = amp[i - shift];
			}
		}
		return new Signal(tpsMin, sig.getDt(), re, null);
	}
}
