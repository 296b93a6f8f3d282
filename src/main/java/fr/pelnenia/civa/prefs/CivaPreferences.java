package fr.pelnenia.civa.prefs;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

/**
 * The program's preferences: the defaults shipped beside this class in settings.properties,
 * overridden by the plain settings file named by the system property "sdtgui.settings", or else
 * by sdtgui.properties in the user's home when it exists.
 */
public final class CivaPreferences {

	private static final Properties SETTINGS = load();

	private CivaPreferences() {
	}

	private static Properties load() {
		Properties p = new Properties();
		try (InputStream in = CivaPreferences.class.getResourceAsStream("settings.properties")) {
			p.load(in);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		Path file = Paths.get(System.getProperty("sdtgui.settings",
				Paths.get(System.getProperty("user.home"), "sdtgui.properties").toString()));
		if (Files.isReadable(file)) {
			try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
				p.load(in);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return p;
	}

	public static boolean useCacheForReading() {
		return Boolean.parseBoolean(SETTINGS.getProperty("useCacheForReading"));
	}

	public static boolean getScanWithSegmentation() {
		return Boolean.parseBoolean(SETTINGS.getProperty("scanWithSegmentation"));
	}

	/**
	 * @return "mm" or "inch"
	 */
	public static String getDistanceUnit() {
		return SETTINGS.getProperty("distanceUnit");
	}
}
