/*
 * A signal read as short samples by absolute sample number.
 */
package fr.pelnenia.civa.util.data.signals;

public interface IShortSignal extends ISignal {

	short getShortAmplitude(int echNum);
}
