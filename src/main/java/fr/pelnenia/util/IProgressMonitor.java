package fr.pelnenia.util;

/**
 * Receives the progress of a long task.
 */
public interface IProgressMonitor {

	/**
	 * @param percent the work done, 0 to 100
	 * @return true when the task is to be cancelled
	 */
	boolean setProgress(int percent);
}
