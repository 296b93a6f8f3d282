package fr.pelnenia.xtools.util;

/**
 * Support of long tasks that can be cancelled by interrupting their thread.
 */
public final class TaskSerializer {

	private TaskSerializer() {
	}

	/**
	 * @throws InterruptedException when the current task was cancelled
	 */
	public static void checkInterrupt() throws InterruptedException {
		if (Thread.interrupted()) {
			throw new InterruptedException();
		}
	}
}
