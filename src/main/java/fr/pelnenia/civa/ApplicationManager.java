package fr.pelnenia.civa;

import javax.swing.JFrame;

/**
 * Gives the program's main window, the parent of its dialogs.
 */
public final class ApplicationManager {

	private static JFrame mainFrame;

	private ApplicationManager() {
	}

	public static JFrame getMainFrame() {
		return mainFrame;
	}

	public static void setMainFrame(JFrame frame) {
		mainFrame = frame;
	}
}
