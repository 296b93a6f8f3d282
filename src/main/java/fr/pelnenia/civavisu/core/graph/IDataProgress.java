package fr.pelnenia.civavisu.core.graph;

/**
 * Receives the progress of a long computation.
 */
public interface IDataProgress {

	/**
	 * @param fraction done part in [0, 1], NaN when unknown
	 */
	void setProgressFraction(double fraction);
}
