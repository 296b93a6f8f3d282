package fr.pelnenia.xtools.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Strings of the properties bundle named beside a class, in its package.
 */
public class Messages {

	private final ResourceBundle bundle;

	public Messages(Class<?> cls, String name) {
		bundle = ResourceBundle.getBundle(cls.getPackageName() + "." + name);
	}

	/**
	 * @return the string of the key, or the key itself when the bundle lacks it
	 */
	public String getString(String key) {
		try {
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}
}
