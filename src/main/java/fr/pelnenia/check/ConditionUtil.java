package fr.pelnenia.check;

import java.util.Collection;

public final class ConditionUtil {

	private ConditionUtil() {
	}

	/**
	 * @return true, so that it can sit in an assert
	 * @throws IllegalArgumentException when the collection holds a null
	 */
	public static boolean checkDoNotContainNullValue(Collection<?> values, String name) {
		for (Object v : values) {
			if (v == null) {
				throw new IllegalArgumentException(name + " contains a null value");
			}
		}
		return true;
	}
}
