package fr.pelnenia.civa.util.data.signals;

/**
 * The current sample of an IDoubleEchIterator.
 */
public interface IDoubleNextEch {

	double getDoubleAmplitude();

	double getTof();

	int getEchNum();
}
