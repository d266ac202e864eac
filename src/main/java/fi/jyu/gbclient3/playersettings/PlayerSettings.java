package fi.jyu.gbclient3.playersettings;

import java.util.HashMap;
import java.util.Map;

/** A player's settings, and the settings removed since they were last sent */
public class PlayerSettings {
	private final Map<String, String> settings = new HashMap<String, String>();
	private final Map<String, String> removedSettings = new HashMap<String, String>();

	public void addSetting(String name, String value) {
		settings.put(name, value);
		removedSettings.remove(name);
	}

	/** Removes the setting and keeps it apart with an empty value, so that the removal can be sent */
	public void removeSetting(String name) {
		settings.remove(name);
		removedSettings.put(name, "");
	}

	public Map<String, String> getSettings() {
		return settings;
	}

	public Map<String, String> getRemovedSettings() {
		return removedSettings;
	}
}
