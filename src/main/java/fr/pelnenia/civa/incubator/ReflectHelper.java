package fr.pelnenia.civa.incubator;

public final class ReflectHelper {

	private ReflectHelper() {
	}

	/**
	 * @return whether obj is an instance of clazz, false for a null obj
	 */
	public static boolean isInstanceOf(Object obj, Class<?> clazz) {
		return clazz.isInstance(obj);
	}
}
