package fr.pelnenia.civavisu.mt.common.algo;

/**
 * A measurement point that a grid algorithm projects into its grid.
 */
public interface ISample {
}
