/*
 * A signal read as double samples by absolute sample number.
 */
package fr.pelnenia.civa.util.data.signals;

public interface IDoubleSignal extends ISignal {

	double getDoubleAmplitude(int echNum);
}
