package fr.pelnenia.civa.util.data.signals;

/**
 * A double signal whose samples are stored in one array.
 */
public interface IContiguousDoubleSignal extends IDoubleSignal {
}
