package fi.jyu.graphotools.dev;

import fi.jyu.graphotools.string.StringParser;

import java.io.File;

import org.ini4j.Config;
import org.ini4j.Ini;

/**
 * This class provides developer-defined settings read from an optional 'devsettings.ini' file.
 *
 */
public class DevSettings {
	private static final Ini devsettings;

	static {
		devsettings = loadIni();
	}

	public static String getSetting(String key, String defaultValue) {
		return getSetting("default", key, defaultValue);
	}

	public static boolean getSetting(String key, boolean defaultValue) {
		return StringParser.getBoolean(getSetting("default", key, Boolean.toString(defaultValue)));
	}

	public static String getSetting(String section, String key, String defaultValue) {
		if (devsettings == null) return defaultValue;
		final Object value = devsettings.get(section, key);
		if (value == null) return defaultValue;
		return (String) value;
	}

	/**
	 * Tries to load the 'devsettings.ini' file from the current working directory.
	 * If the file is not found, no settings are changed.
	 * @return The Ini in the 'devsettings.ini', or null if it does not exist or cannot be read
	 */
	private static synchronized Ini loadIni() {
		final File file = new File("devsettings.ini");
		if (file.exists()) {
			System.out.println("devsettings.ini found");
			try {
				Config.getGlobal().setEscape(false);
				return new Ini(file);
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public static boolean exists() {
		if (devsettings != null) return true;
		return false;
	}
}
