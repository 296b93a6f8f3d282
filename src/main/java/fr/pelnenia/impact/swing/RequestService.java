package fr.pelnenia.impact.swing;

/**
 * The shared service of the program.
 */
public final class RequestService {

	private static RequestService instance;

	private RequestService() {
	}

	public static void initInstance() {
		if (instance == null) {
			instance = new RequestService();
		}
	}
}
