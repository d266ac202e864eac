/*
 * Detects the operating system and Java version once, in a static initializer, from system
 * properties, and keeps them in static fields read by the getters; the OS name and version getters
 * instead read the properties on every call.
 */
package fi.jyu.graphotools.file;

import java.util.Locale;

public class Platform {

    public enum PlatformOS {
        WINDOWS, LINUX, MAC;
    }
    private static PlatformOS platform;
    private static String javaVersion;

    //Check which OS is currently used.
    static {
        try {
            // Lowercasing with Locale.ENGLISH keeps the matching independent of the default
            // locale.
            String currentPlatformString = System.getProperty("os.name").toLowerCase(Locale.ENGLISH);
            if( currentPlatformString.contains("mac")) {
                platform = PlatformOS.MAC;
            } else if ( currentPlatformString.contains("windows")) {
                platform = PlatformOS.WINDOWS;
            } else {
                // Any OS name containing neither "mac" nor "windows" is treated as Linux.
                platform = PlatformOS.LINUX;
            }
            javaVersion = System.getProperty("java.version");
        } catch ( Exception ex) {
            // On failure, platform stays null.
            ex.printStackTrace();
        }
    }

    public static PlatformOS getPlatformOS() {
        return platform;
    }

    public static String getJavaVersion() {
        return javaVersion;
    }

    public static String getOsName() {
        return System.getProperty("os.name");
    }
    public static String getOsVersion() {
        return System.getProperty("os.version");
    }

    /**
     * Return platform OS in a format suitable for update handler
     * @return "linux", "mac" or "windows"
     */
    public static String getPlatformOSForUpdate() {
        if (platform==PlatformOS.LINUX) {
            return "linux";
        } else if (platform==PlatformOS.MAC) {
            return "mac";
        } else { // WINDOWS
            // A null platform also lands here and yields "windows".
            return "windows";
        }
    }
}
