package fr.pelnenia.civa.util;

/**
 * Checks that fail with an IllegalStateException, whatever the assertion setting.
 */
public final class SmartAssert {

	private SmartAssert() {
	}

	public static void isTrue(boolean condition, String message) {
		if (!condition) {
			throw new IllegalStateException(message);
		}
	}

	public static void isNull(Object obj) {
		if (obj != null) {
			throw new IllegalStateException(String.valueOf(obj));
		}
	}
}
