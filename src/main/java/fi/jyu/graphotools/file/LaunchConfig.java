package fi.jyu.graphotools.file;

import fi.jyu.graphotools.string.StringParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

/**
 * Game settings read from a key=value stream, overridable by name/value pairs, and written back by
 * serialize in the same format.
 */
public class LaunchConfig {

    /**
     * The path given at construction. It is not written by serialize.
     */
    public String launchConfigName;

    /** The game's name. */
    public String name;
    /** The game's shortened name, used in file names for example */
    public String shortcutName;
    /** The game's ID in the database */
    public int gameID;
    /** The resource set's ID in the database. Usually equal to gameID, but can be shared */
    public int resourceSetID;

    /**
     * The name of the game resources folder.
     * More "games" can use the same set of resources.
     */
    public String resourceset;
    /**
     * Neither read from the config nor written by serialize.
     */
    public String commonres = "common";

    /**
     * String representing the locale e.g. "en"
     */
    public String locale;
    /** The name and path of the default level list file */
    public String levels;
    /** The game's version number. */
    public String version;
    /** The address of the game server */
    public String serverAddress;

    /** The port of the game server */
    public int serverPort;
    /** The path of the game server (e.g. "/ekapeliproto.fcgi") */
    public String serverPath;
    /** Name of the exe file that should be run */
    public String launcherexe;
    /** Name of the icon file that the launcher should use for its launcher window */
    public String icon;
    /** Name of the image file that the launcher should display between the title bar and the buttons */
    public String launcherlogo;
    /** Settings name */
    public String settingsName;
    /**
     * Written by serialize only when it is non-empty.
     */
    public String ingameIconPrefix;
    /** Text to display over the game launch button in the launcher */
    public String description;
    /** Flag of whether the game is the launcher's own update game or an actual game */
    public boolean isLauncherUpdateGame;
    public boolean allowEditor;

    /**
     * Leaves fields at Java defaults, so resourceSetID is 0 and the first submitted id is copied
     * into it.
     */
    public LaunchConfig() {

    }

    /**
     * Creates a new launch config from the specified file
     *
     * @param filename   A file path of the launch config
     * @param configFile LaunchConfig file contents
     */
    public LaunchConfig(String filename, InputStream configFile) throws IOException {
        this.launchConfigName = filename;
        Properties p = new Properties(null, configFile);
        name = p.getString("name", "unnamed");
        // The -1 default means a missing id, like any id of zero or less, aborts construction.
        gameID = p.getInt("id", -1);
        if (gameID <= 0) {
            System.err.println("Could not load game ID from config file " + filename);
            throw new RuntimeException("Error in launchconfig: Game ID not readable.");
        }
        // Defaults to gameID, so a config without this key shares the game's ID.
        resourceSetID = p.getInt("resourceSetID", gameID);
        version = p.getString("version", "1.0");
        launcherexe = p.getString("launcherexe", "graphogame.exe");
        icon = p.getString("icon", "graphoicon.ico");
        launcherlogo = p.getString("launcherlogo", null);
        resourceset = p.getString("resourceset", "common");
        locale = p.getString("locale", "en");
        levels = p.getString("levels", "levels/levels.xml");
        serverAddress = p.getString("serverAddress", "gameserver.example");
        serverPort = p.getInt("serverPort", 443);
        serverPath = p.getString("serverPath", "/ekapeliproto.fcgi");
        // The default is the name read above, so name must be read first.
        settingsName = p.getString("settingsName", name);
        allowEditor = p.getBoolean("allowEditor", false);
        ingameIconPrefix = p.getString("ingameIconPrefix", "");
        isLauncherUpdateGame = p.getBoolean("isLauncherUpdateGame", false);
        description = p.getString("description", null);
        shortcutName = p.getString("shortcutName", null);

        // The editor is always allowed for this range of game IDs
        if (gameID >= 1035 && gameID <= 1041)
            allowEditor = true;

    }

    @Override
    public String toString() {
        return serialize();
    }

    public String serialize() {
        StringBuilder out = new StringBuilder();
        out.append("#game settings" + "\n");
        out.append("name="); out.append(name); out.append("\n");
        if (shortcutName != null) {
            out.append("shortcutName="); out.append(shortcutName); out.append("\n");
        }
        out.append("id="); out.append(gameID); out.append("\n");
        // Omitted when equal to gameID, because reading the file back defaults it to gameID
        // anyway.
        if (resourceSetID != gameID) {
            out.append("resourceSetID="); out.append(resourceSetID); out.append("\n");
        }
        out.append("version="); out.append(version); out.append("\n");
        out.append("resourceset="); out.append(resourceset); out.append("\n");
        out.append("locale="); out.append(locale); out.append("\n");
        out.append("levels="); out.append(levels); out.append("\n");
        if (launcherlogo != null) {
            out.append("launcherlogo="); out.append(launcherlogo); out.append("\n");
        }
        if (launcherexe != null) {
            out.append("launcherexe="); out.append(launcherexe); out.append("\n");
        }
        if (description != null) {
            out.append("description="); out.append(description); out.append("\n");
        }
        if (icon != null) {
            out.append("icon="); out.append(icon); out.append("\n");
        }
        if (settingsName != null) {
            out.append("settingsName="); out.append(settingsName); out.append("\n");
        }
        if (ingameIconPrefix != null && ingameIconPrefix.length() > 0) {
            out.append("ingameIconPrefix="); out.append(ingameIconPrefix); out.append("\n");
        }
        // Written only when true, since reading defaults it to false.
        if (isLauncherUpdateGame)
            out.append("isLauncherUpdateGame=true\n");
        out.append("allowEditor="); out.append(allowEditor); out.append("\n");

        out.append("\n#server settings" + "\n");
        out.append("serverAddress="); out.append(serverAddress); out.append("\n");
        out.append("serverPort="); out.append(serverPort); out.append("\n");
        out.append("serverPath="); out.append(serverPath); out.append("\n");

        return out.toString();
    }

    /**
     * Names match case-insensitively, with aliases such as "server" and "port". Null arguments and
     * unknown names are ignored.
     */
    public void submitParameter(String name, String value) {
        if (name == null || value == null)
            return;
        if ("id".equalsIgnoreCase(name) || "gameid".equalsIgnoreCase(name)) {
            gameID = StringParser.getInt(value);
            // Follows id only while still 0. A later resourceSetID overrides it, but an id
            // arriving after a non-zero resourceSetID leaves that value alone.
            if (resourceSetID == 0) {
                resourceSetID = gameID;
            }
        } else if ("server".equalsIgnoreCase(name) || "serverAddress".equalsIgnoreCase(name)) {
            serverAddress = value;
        } else if ("port".equalsIgnoreCase(name) || "serverPort".equalsIgnoreCase(name)) {
            // A non-numeric value throws NumberFormatException.
            serverPort = Integer.valueOf(value);
        } else if ("serverpath".equalsIgnoreCase(name)) {
            serverPath = value;
        } else if ("locale".equalsIgnoreCase(name)) {
            locale = value;
        } else if ("name".equalsIgnoreCase(name)) {
            this.name = value;
        } else if ("resourceSetID".equalsIgnoreCase(name)) {
            this.resourceSetID = StringParser.getInt(value);
        } else if ("version".equalsIgnoreCase(name)) {
            this.version = value;
        } else if ("resourceset".equalsIgnoreCase(name)) {
            this.resourceset = value;
        } else if ("levels".equalsIgnoreCase(name)) {
            this.levels = value;
        } else if ("settingsName".equalsIgnoreCase(name)) {
            this.settingsName = value;
        } else if ("allowEditor".equalsIgnoreCase(name)) {
            // Any value other than "true", in any case, gives false.
            this.allowEditor = Boolean.valueOf(value);
        } else if ("ingameIconPrefix".equalsIgnoreCase(name)) {
            this.ingameIconPrefix = value;
        } else if ("icon".equalsIgnoreCase(name)) {
            this.icon = value;
        } else if ("description".equalsIgnoreCase(name)) {
            this.description = value;
        } else if ("shortcutName".equalsIgnoreCase(name)) {
            this.shortcutName = value;
        }
    }

    /**
     * "pt2" maps to Portuguese, and two characters are a language code. Five characters split into
     * language and country, e.g. "pt-BR" gives "pt" and "BR"; the separator itself is not checked.
     * A null locale lands in the catch and leaves the default unchanged.
     */
    public void initializeVMLocale() {
        Locale loc = null;
        try {
            if ("pt2".equals(locale)) {
                loc = new Locale("pt");
            } else if (locale.length() == 2) {
                loc = new Locale(locale);
            } else if (locale.length() == 5) {
                String languageCode = locale.substring(0, 2);
                String countryCode = locale.substring(3);
                loc = new Locale(languageCode, countryCode);
            } else {
                System.err.println("Invalid locale value " + locale + ", should be in format xx or xx-YY");
            }
        } catch (Exception e) {
            System.err.println("Invalid locale value " + locale + ", should be in format xx or xx-YY");
            e.printStackTrace();
        }
        if (loc != null) {
            System.out.println("Setting default locale to " + loc.toString());
            Locale.setDefault(loc);
        }
    }

    /**
     * Uses the short keys (gameid, server, port, serverpath) that submitParameter accepts, so
     * listed entries can be fed back.
     */
    public void listParameters(Vector<String> out) {
        out.add("gameid=" + gameID);
        out.add("server=" + serverAddress);
        out.add("port=" + serverPort);
        out.add("serverpath=" + serverPath);
        out.add("name=" + name);
        out.add("resourceSetID=" + resourceSetID);
        out.add("version=" + version);
        out.add("resourceset=" + resourceset);
        out.add("levels=" + levels);
        out.add("locale=" + locale);
        out.add("settingsName=" + settingsName);
    }

    public void listParameters(HashMap<String, String> out) {
        out.put("gameid", String.valueOf(gameID));
        // String.valueOf stores a null field as the text "null".
        out.put("server", String.valueOf(serverAddress));
        out.put("port", String.valueOf(serverPort));
        out.put("serverpath", String.valueOf(serverPath));
        out.put("name", String.valueOf(name));
        out.put("resourceSetID", String.valueOf(resourceSetID));
        out.put("version", String.valueOf(version));
        out.put("resourceset", String.valueOf(resourceset));
        out.put("levels", String.valueOf(levels));
        out.put("locale", String.valueOf(locale));
        out.put("settingsName", String.valueOf(settingsName));
    }

}
