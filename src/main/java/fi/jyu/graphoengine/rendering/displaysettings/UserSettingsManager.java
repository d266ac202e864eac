/*
 * Keeps the user's settings in static fields, backed by an INI file in the common player data
 * directory that is read lazily the first time a setting is needed. Most public accessors call
 * loadSettings first; it parses the file through load, which runs the four per-section load
 * methods. If any of them reports a missing or bad key, saveSettings rewrites the file.
 * saveSettings re-reads or rebuilds the INI, copies the current static values into it through the
 * four update methods and stores it. A null settingsIni means "not loaded", so unload forces the
 * next access to read the file again.
 */
package fi.jyu.graphoengine.rendering.displaysettings;

import fi.jyu.graphoengine.rendering.AccelerationType;
import fi.jyu.graphoengine.rendering.RendererType;
import fi.jyu.graphotools.file.PlayerDataDirectory;
import fi.jyu.graphotools.string.StringParser;

import java.io.File;
import java.nio.charset.Charset;

import org.ini4j.Config;
import org.ini4j.Ini;
import org.ini4j.Profile;

/**
 * Public interface to get and set the different user settings.
 */
public class UserSettingsManager {
    /**
     * Resolved to a concrete file by PlayerDataDirectory.getCommonFile each time, so the location
     * is not cached here.
     */
    private final static String SETTINGS_FILE = "settings.ini";

    /**
     * Parsed file, or null when nothing has been loaded. loadSettings treats null as "load
     * needed"; load resets it to null on a parse error, and saveSettings replaces it with the
     * freshly re-read or default INI.
     */
    private static Ini settingsIni;
    /**
     * Starts from the values of the old settings file, then is overridden key by key from the INI;
     * never handed out directly, getDisplaySettings returns a copy.
     */
    private static DisplaySettings displaySettings;
    /**
     * Created only when both proxyHost and proxyPort are non-empty; updateNetworkSettings writes
     * empty strings while it is null.
     */
    private static ProxySettings proxySettings;

    /**
     * Stored in the INI by enum name; DEFAULT is also what an empty or unknown name falls back to.
     */
    public enum ConnectionType {
        DEFAULT,
        HTTP,
        HTTPS
    }

    /**
     * DEFAULT stands for "not decided"; isAllowedFileHosting answers true only for TRUE.
     */
    public enum FileHostingDecision {
        DEFAULT,
        TRUE,
        FALSE
    }

    /**
     * These initial values hold until a present, parsable key in the file overrides them, and are
     * what saveSettings writes for keys the file lacks.
     */
    private static ConnectionType connectionType = ConnectionType.DEFAULT;
    private static FileHostingDecision hostFilePermission = FileHostingDecision.DEFAULT;
    private static double masterVolume = 1;
    /**
     * Null until read from the file or set; values read from the file use forward slashes.
     */
    private static String netCacheDir;


    /**
     * Load the settings from the file, if not already loaded. Loading the settings sets the default values when
     * needed and saves the file again if it is missing or incomplete.
     */
    private static synchronized void loadSettings() {
        // Turns off ini4j escape handling before any parse or store, so backslashes in values such
        // as Windows paths are kept as plain characters; it runs on every call, not only on the
        // first load.
        Config.getGlobal().setEscape(false);
        if (settingsIni == null) {
            File settingsFile = getSettingsFile();
            if (settingsFile != null && settingsFile.exists()) {
                // A true result means a key was missing or invalid; saving then writes the
                // in-memory values, which fill in defaults for exactly those keys.
                if (load(settingsFile)) {
                    System.out.println("Updating settings.ini");
                    saveSettings();
                }
            } else {
                // No file yet, so saveSettings builds one from createDefaultSettingsIni and stores
                // it.
                saveSettings();
            }

        }
    }


    /**
     * Gets the settings file. Does not check that the file exists.
     *
     * @return Settings file
     */
    private static File getSettingsFile() {
        return PlayerDataDirectory.getCommonFile(SETTINGS_FILE);
    }


    /**
     * Load from the given settings file.
     *
     * @param settingsFile Location to load the settings.
     * @return True if the file needs to be saved again.
     */
    private static boolean load(File settingsFile) {
        try {
            settingsIni = new Ini(settingsFile);
            boolean needSave = false;
            // The non-short-circuit |= makes all four sections load even after one already asked
            // for a save; with || the later sections would keep their defaults.
            needSave |= loadDisplaySettings();
            needSave |= loadSoundSettings();
            needSave |= loadNetworkSettings();
            needSave |= loadFileSystemSettings();
            return needSave;

        } catch (Exception e) {
            e.printStackTrace();
            // A parse failure leaves nothing loaded and asks for a save; saveSettings then tries
            // to parse the file again and falls back to a default INI if that fails too.
            settingsIni = null;
            return true;
        }
    }

    private static void saveSettings() {
        try {
            // Without write access the file is not written. When reached from loadSettings on a
            // missing file, settingsIni stays null and every later call tries again; the display
            // settings meanwhile are the defaults.
            if (!PlayerDataDirectory.hasCommonWriteAccess()) {
                System.out.println("UserSettingsManager.saveSettings - no write access to user data directory.");
                if (displaySettings == null) {
                    displaySettings = DisplaySettingsManager.loadOldSettingsFile(RendererType.LWJGL);
                }
                return;
            }
            // The file is re-read before writing so that keys and comments the update methods
            // don't touch are kept in the stored file.
            File settingsFile = getSettingsFile();
            if (settingsFile.exists()) {
                try {
                    settingsIni = new Ini(settingsFile);
                } catch (Exception e) {
                    e.printStackTrace();
                    settingsIni = createDefaultSettingsIni();
                }
            } else {
                settingsIni = createDefaultSettingsIni();
            }
            // Each update method overwrites its keys with the current static values, so the stored
            // file always reflects memory, not the defaults built above.
            updateDisplaySettings();
            updateSoundSettings();
            updateNetworkSettings();
            updateFileSystemSettings();


            // UTF-8, "\n" line ends and '/' as path separator are set on the INI's own config just
            // before storing, whichever way the INI was obtained.
            settingsIni.getConfig().setFileEncoding(Charset.forName("UTF-8"));
            settingsIni.getConfig().setLineSeparator("\n");
            settingsIni.getConfig().setPathSeparator('/');
            settingsIni.store(settingsFile);
            System.out.println("settings.ini saved");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private static boolean loadNetworkSettings() {
        String value;
        boolean needSave = false;
        Profile.Section section = settingsIni.get("NetworkSettings");
        if (section == null || section.isEmpty()) {
            // A missing or empty section leaves the static network values as they are and asks for
            // a save, which writes the whole section.
            return true;
        }
        // valueOf is case-sensitive: "https" throws, falls back to DEFAULT and requests a save
        // that rewrites the key as "DEFAULT".
        connectionType = ConnectionType.DEFAULT;
        value = section.fetch("connectionType");
        if (value != null && value.length() > 0) {
            try {
                connectionType = ConnectionType.valueOf(value);
            } catch (Exception e) {
                connectionType = ConnectionType.DEFAULT;
                e.printStackTrace(System.out);
                needSave = true;
            }
        } else {
            needSave = true;
        }
        String proxyHost = section.fetch("proxyHost");
        String proxyPort = section.fetch("proxyPort");
        // Both keys must exist, or a save adds them; if both exist but either is empty, no proxy
        // is configured and proxySettings is not created.
        if (proxyHost == null || proxyPort == null) {
            needSave = true;
        } else {
            if (proxyHost.length() > 0 && proxyPort.length() > 0) {
                proxySettings = new ProxySettings();
                proxySettings.host = proxyHost;
                proxySettings.port = proxyPort;
            }
        }
        value = section.fetch("allowFileHosting");
        if (value != null && value.length() > 0) {
            try {
                // Upper-casing lets "true" or "False" in the file match TRUE or FALSE; any other
                // text falls back to DEFAULT and triggers a save.
                hostFilePermission = FileHostingDecision.valueOf(value.toUpperCase());
            } catch (Exception e) {
                hostFilePermission = FileHostingDecision.DEFAULT;
                needSave = true;
            }
        } else {
            needSave = true;
        }

        return needSave;
    }

    private static void updateNetworkSettings() {
        // setConnectionType accepts null; it is written as an empty string, which
        // loadNetworkSettings later reads as DEFAULT with a save request.
        settingsIni.put("NetworkSettings", "connectionType", connectionType != null ? connectionType.toString() : "");
        settingsIni.put("NetworkSettings", "proxyHost", proxySettings != null ? proxySettings.host : "");
        settingsIni.put("NetworkSettings", "proxyPort", proxySettings != null ? proxySettings.port : "");
        settingsIni.put("NetworkSettings", "allowFileHosting", hostFilePermission.toString());
    }

    private static void updateFileSystemSettings() {
        settingsIni.put("FileSystemSettings", "netCacheDir", netCacheDir != null ? netCacheDir : "");
    }

    private static boolean loadFileSystemSettings() {
        String value;
        boolean needSave = false;
        Profile.Section section = settingsIni.get("FileSystemSettings");
        if (section == null || section.isEmpty()) {
            // Empty or missing section keeps netCacheDir unchanged and asks for a save to write
            // the key.
            return true;
        }
        value = section.fetch("netCacheDir");
        if (value != null && value.length() > 0) {
            while (value.contains("\\\\"))
                value = value.replace("\\\\", "\\");
            netCacheDir = value.replace("\\", "/");
        } else {
            needSave = true;
        }
        return needSave;

    }


    /**
     * Load sound settings from the file.
     *
     * @return True if needs save.
     */
    private static boolean loadSoundSettings() {
        String value;
        Profile.Section section = settingsIni.get("SoundSettings");
        if (section == null || section.isEmpty()) {
            return true;
        }
        boolean needSave = false;
        value = section.fetch("masterVolume");
        if (value != null && value.length() > 0) {
            // 1 is passed as the fallback value, so an unparsable number yields full volume
            // without asking for a save.
            masterVolume = StringParser.getDouble(value, 1);
        } else {
            needSave = true;
        }

        return needSave;
    }


    private static void updateSoundSettings() {
        settingsIni.put("SoundSettings", "masterVolume", Double.toString(masterVolume));
    }


    /**
     * Load from the file.
     *
     * @return True if the file needs to be saved again.
     */
    private static boolean loadDisplaySettings() {
        String value;
        // Values from the old settings file are the base, and each key below overrides one field.
        // For numbers and booleans the base value is passed as the fallback, and an unparsable
        // value does not ask for a save. A missing or empty section keeps the base as it is.
        displaySettings = DisplaySettingsManager.loadOldSettingsFile(RendererType.LWJGL);
        Profile.Section section = settingsIni.get("DisplaySettings");
        if (section == null || section.isEmpty()) {
            return true;
        }
        boolean needSave = false;
        value = section.fetch("width");
        if (value != null && value.length() > 0) {
            displaySettings.width = StringParser.getInt(value, displaySettings.width);
        } else {
            needSave = true;
        }
        value = section.fetch("height");
        if (value != null && value.length() > 0) {
            displaySettings.height = StringParser.getInt(value, displaySettings.height);
        } else {
            needSave = true;
        }
        // valueOf needs the exact enum name; an unknown name keeps the old-file value and requests
        // a save, which then writes that value's name back. The acceleration key below works the
        // same way.
        value = section.fetch("rendererType");
        if (value != null && value.length() > 0) {
            try {
                displaySettings.rendererType = RendererType.valueOf(value);
            } catch (Exception e) {
                e.printStackTrace(System.out);
                needSave = true;
            }
        } else {
            needSave = true;
        }
        value = section.fetch("acceleration");
        if (value != null && value.length() > 0) {
            try {
                displaySettings.acceleration = AccelerationType.valueOf(value);
            } catch (Exception e) {
                e.printStackTrace(System.out);
                needSave = true;
            }
        } else {
            needSave = true;
        }
        value = section.fetch("fullScreenMode");
        if (value != null && value.length() > 0) {
            displaySettings.fullScreenMode = StringParser.getBoolean(value, displaySettings.fullScreenMode);
        } else {
            needSave = true;
        }
        value = section.fetch("lowPerformanceMode");
        if (value != null && value.length() > 0) {
            displaySettings.lowPerformanceMode = StringParser.getBoolean(value, displaySettings.lowPerformanceMode);
        } else {
            needSave = true;
        }
        value = section.fetch("vSync");
        if (value != null && value.length() > 0) {
            displaySettings.vSync = StringParser.getBoolean(value, displaySettings.vSync);
        } else {
            needSave = true;
        }

        return needSave;
    }

    private static void updateDisplaySettings() {
        // All seven fields are written with toString forms that loadDisplaySettings parses back:
        // decimal ints, enum names and "true" or "false".
        settingsIni.put("DisplaySettings", "width", Integer.toString(displaySettings.width));
        settingsIni.put("DisplaySettings", "height", Integer.toString(displaySettings.height));
        settingsIni.put("DisplaySettings", "rendererType", displaySettings.rendererType.toString());
        settingsIni.put("DisplaySettings", "acceleration", displaySettings.acceleration.toString());
        settingsIni.put("DisplaySettings", "fullScreenMode", Boolean.toString(displaySettings.fullScreenMode));
        settingsIni.put("DisplaySettings", "lowPerformanceMode", Boolean.toString(displaySettings.lowPerformanceMode));
        settingsIni.put("DisplaySettings", "vSync", Boolean.toString(displaySettings.vSync));
    }

    private static Ini createDefaultSettingsIni() {
        // Builds every section and key with explanatory comments; the values put here are
        // overwritten by the update methods before the INI is stored.
        Ini ini = new Ini();
        Profile.Section section;

        // Also sets displaySettings to the old-file values so that the display keys below, and
        // updateDisplaySettings afterwards, have values to write.
        displaySettings = DisplaySettingsManager.loadOldSettingsFile(RendererType.LWJGL);
        section = ini.add("DisplaySettings");
        ini.putComment("DisplaySettings", "Common settings file for Ekapeli and Graphogame. Modify at your own discretion.");
        section.put("width", Integer.toString(displaySettings.width));
        section.putComment("width", "Size of game window.");
        section.put("height", Integer.toString(displaySettings.height));
        section.putComment("rendererType", "Using a different renderer may help if the game is crashing." +
                " Possible settings: AWT, LWJGL.");
        section.put("rendererType", displaySettings.rendererType.toString());
        section.putComment("acceleration", "This defines the acceleration method if AWT renderer is selected." +
                " Possible settings: OPENGL, D3D, NONE.");
        section.put("acceleration", displaySettings.acceleration.toString());
        section.putComment("fullScreenMode", "True to play in full screen, false to play windowed.");
        section.put("fullScreenMode", Boolean.toString(displaySettings.fullScreenMode));
        section.putComment("lowPerformanceMode", "Low performance mode makes the game use less graphical effects.");
        section.put("lowPerformanceMode", Boolean.toString(displaySettings.lowPerformanceMode));
        section.putComment("vSync", "Vertical synchronization. Limits frames per second to monitor refresh rate.");
        section.put("vSync", Boolean.toString(displaySettings.vSync));

        section = ini.add("SoundSettings");
        // Volume is added as the literal "1.0", matching the initial masterVolume of 1.
        section.put("masterVolume", "1.0");
        section.putComment("masterVolume", "Master volume level for the game. Value between 0.0 and 1.0.");

        section = ini.add("NetworkSettings");
        section.putComment("connectionType", "DEFAULT for the games default settings, HTTP or HTTPS to force either.");
        section.put("connectionType", "DEFAULT");
        section.putComment("proxyHost", "Set values to connect through a proxy server.");
        section.put("proxyHost", "");
        section.put("proxyPort", "");
        section.putComment("allowFileHosting", "True to allow hosting files to other players.");
        // Left empty, so a fresh file reports allowFileHosting as missing on its next load, and a
        // save rewrites it with the current decision.
        section.put("allowFileHosting", "");

        section = ini.add("FileSystemSettings");
        section.put("netCacheDir", "");
        section.putComment("netCacheDir", "The directory where the game downloads the resource files from the server.");
        return ini;
    }


    /**
     * Gets the display settings. Returns the graphogames defaults if the file could not be loaded or the settings are
     * not defined.
     *
     * @return The display settings.
     */
    public synchronized static DisplaySettings getDisplaySettings() {
        loadSettings();
        // Hands out displaySettings.copy() rather than the field; changes reach memory and the
        // file only through setDisplaySettings.
        return displaySettings.copy();
    }


    /**
     * Changes the display settings to the given settings. If needed will save the given settings to the settings file.
     *
     * @param newDisplaySettings Settings to save.
     */
    public synchronized static void setDisplaySettings(DisplaySettings newDisplaySettings) {
        loadSettings();
        if (newDisplaySettings == null) {
            // Null resets to getDefaultDisplaySettings, not to the old-file values, and always
            // saves.
            displaySettings = DisplaySettingsManager.getDefaultDisplaySettings(RendererType.LWJGL);
            saveSettings();
            return;
        }
        // Relies on DisplaySettings.equals to skip the file write when nothing changed.
        if (newDisplaySettings.equals(displaySettings)) {
            return;
        }
        // Keeps the caller's object itself as the current settings.
        displaySettings = newDisplaySettings;
        saveSettings();
    }


    public synchronized static ConnectionType getConnectionType() {
        loadSettings();
        return connectionType;
    }

    public synchronized static void setConnectionType(ConnectionType value) {
        loadSettings();
        // Enum identity comparison; an unchanged value causes no file write.
        if (value == connectionType) {
            return;
        }
        connectionType = value;
        saveSettings();
    }


    public synchronized static FileHostingDecision getFileHostingDecision() {
        loadSettings();
        return hostFilePermission;
    }

    public synchronized static boolean isAllowedFileHosting() {
        loadSettings();
        return hostFilePermission.equals(FileHostingDecision.TRUE);
    }

    public synchronized static void setAllowedFileHosting(FileHostingDecision value) {
        loadSettings();
        if (value == hostFilePermission) {
            return;
        }
        hostFilePermission = value;
        saveSettings();
    }


    public synchronized static double getMasterVolume() {
        loadSettings();
        return masterVolume;
    }


    public synchronized static void setMasterVolume(double volume) {
        loadSettings();
        if (volume == masterVolume) {
            return;
        }
        // The comparison happens before clamping, so with a stored 1, setting 1.5 clamps to 1 and
        // still saves the same value.
        masterVolume = Math.max(0, Math.min(1, volume));
        saveSettings();
    }

    /**
     * Gets the NET Cache directory. Does not create the directory if it does not exist.
     *
     * @return NET cache directory.
     */
    public synchronized static String getNetCacheDir() {
        // Loads only while the value is null; once set, this getter neither loads nor reloads the
        // file, even after unload.
        if (netCacheDir == null)
            loadSettings();
        return netCacheDir;
    }

    /**
     * Sets the NET cache directory.
     *
     * @param newPath New cache directory; its absolute path is stored.
     * @param save    True to load the settings first and save them afterwards.
     */
    public synchronized static void setNetCacheDir(File newPath, boolean save) {
        // With save false only memory changes; the path reaches the file on the next saveSettings,
        // triggered by any setter.
        if (save)
            loadSettings();
        // Stored as the platform's absolute path; unlike loadFileSystemSettings, no backslash
        // conversion happens here.
        netCacheDir = newPath.getAbsolutePath();
        if (save)
            saveSettings();
    }

    public synchronized static ProxySettings getProxySettings() {
        loadSettings();
        // Null when the file gives no non-empty host and port.
        return proxySettings;
    }

    public synchronized static void unload() {
        // Only the parsed INI is dropped; static values stay, and the next loadSettings re-reads
        // the file and overrides those whose keys are present.
        settingsIni = null;
    }


}
