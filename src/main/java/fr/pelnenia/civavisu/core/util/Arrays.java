/*
 * Linear scan for an int value; false for an empty array.
 */
package fr.pelnenia.civavisu.core.util;

public final class Arrays {

	private Arrays() {
	}

	public static boolean contains(int[] array, int value) {
		for (int v : array) {
			if (v == value) {
				return true;
			}
		}
		return false;
	}
}
