package fr.pelnenia.xtools.util;

public final class ArraysUtil {

	private ArraysUtil() {
	}

	/**
	 * @return true if an element of arr equals o (or both are null)
	 */
	public static boolean contains(Object[] arr, Object o) {
		for (Object e : arr) {
			if (e == null ? o == null : e.equals(o)) {
				return true;
			}
		}
		return false;
	}
}
