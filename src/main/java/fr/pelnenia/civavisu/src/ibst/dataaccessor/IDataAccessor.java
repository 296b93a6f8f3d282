package fr.pelnenia.civavisu.src.ibst.dataaccessor;

import fr.pelnenia.civa.util.data.MutableAmpMaxTofData;
import fr.pelnenia.civa.util.data.signals.ISignal;
import fr.pelnenia.civavisu.core.util.RayPath3D;
import fr.pelnenia.tdsalgo.Signal;

/**
 * The data of the current cell of an IDataAccessorIterator. The object may be reused by the next
 * call to next(), and so may the mutable signals it returns.
 */
public interface IDataAccessor {

	int getNumIncMec();

	int getNumBalMec();

	int getNumBalElec();

	int getNumTir();

	int getNumChannel();

	double getPosIncMec();

	double getPosBalMec();

	double getMaxTirValue() throws InterruptedException;

	double getTimeOfFlightValue() throws InterruptedException;

	void getAmpMaxTofValue(MutableAmpMaxTofData data) throws InterruptedException;

	Signal getSumSignal() throws InterruptedException;

	ISignal getMutableSumSignal() throws InterruptedException;

	ISignal getMutableChannelSignal() throws InterruptedException;

	RayPath3D getRayPath3D() throws InterruptedException;
}
