package fr.pelnenia.visudck.core.ui.serv.runnable;

/**
 * A service the user runs as one action, when it is available.
 */
public abstract class ARunnableService implements Runnable {

	public abstract boolean isAvailable();
}
