package fr.pelnenia.civavisu.core.graph;

/**
 * The progress of the work a graphic object does in the background.
 */
public interface IProgressStatus {

	int getStatus();

	double getProgressPercent();
}
