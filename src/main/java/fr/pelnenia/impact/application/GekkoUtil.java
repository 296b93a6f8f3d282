/*
 * Creates one application when the class loads and returns that same instance on every call.
 */
package fr.pelnenia.impact.application;

/**
 * Access to the running application.
 */
public final class GekkoUtil {

	private static final ImpactApplication APPLICATION = new ImpactApplication();

	private GekkoUtil() {
	}

	public static ImpactApplication getApplication() {
		return APPLICATION;
	}
}
