package fr.pelnenia.visudck.us.ibst.data.algo.tools;

/**
 * Computes the envelopes of the signals the kernel-shape filling lays its samples with.
 */
public interface IEnvelopeComputerFactory {
}
