package fr.pelnenia.civa.util.data.cache;

import fr.pelnenia.civa.util.data.signals.ISignal;

/**
 * Sum signals kept in memory, one per cell, indexed from 0 on each level. A cell not filled gives
 * an undefined signal.
 */
public interface ICacheSignal {

	ISignal getSignal(int iLig, int iRaf, int iSeq, int iTir) throws InterruptedException;

	/**
	 * @return the bytes taken by the stored samples
	 */
	long getMemoryUsage();
}
