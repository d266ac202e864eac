package fi.jyu.graphotools.file;

import fi.jyu.graphotools.string.StringParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Class to handle properties in the form "setting = value". You can extract this
 * for example to the title of the game or have it on a configuration file.
 * Properties can be read from streams, including
 * resources (include the settings file into a jar) or files. The stream is
 * closed after it has been read.
 * 
 * You can have several games for one configuration file by calling
 * setGamePath. The system will then first look for parameter
 * prefixed with the game path and a dot (e.g.
 * "mygame.title = Bubble Shooter") and then from default. For
 * a common setting only specify the parameter name (e.g. "title = "Bubble
 * Shooter"")
 * 
 */
public class Properties {

    /** What properties we have read */
    private Map<String, String> values;
    
    /** Path can be used for several games in one properties file
     *  By having gamePath to e.g. Bubble.
     */
    private String gamePath;

    /**
     * Create a new set of properties with given InputStream. InputStream is
     * read only once, and this constructor closes it!
     * @param gamePath information on the game, can be null
     * @param fileInputStream Content of the file in stream, must not be null
     * @throws IOException if an IO error occurs
     */
    public Properties(String gamePath, InputStream fileInputStream) throws IOException {
        this.gamePath = gamePath;
        readValues(fileInputStream);
    }
    
    /**
     * Gets an integer value from the Properties
     * @param setting String for property name <EM>without</EM> the gamePath
     * @param defaultValue int
     * @return int
     */
    public int getInt(String setting, int defaultValue) {
        // A missing setting reaches StringParser as an empty string, because getString(String)
        // defaults to "".
        return StringParser.getInt(getString(setting), defaultValue);
    }

    /**
     * Gets an integer value from the Properties
     * @param setting String for property name <EM>without</EM> the gamePath
     * @return int
     */
    public int getInt(String setting) {
        return getInt(setting, 0);
    }

    /**
     * Gets an double value from the Properties
     * @param setting String for property name without the gamePath
     * @param defaultValue double
     * @return double
     */
    public double getDouble(String setting, double defaultValue) {
        return StringParser.getDouble(getString(setting), defaultValue);
    }

    /**
     * Gets a double value from the Properties. Defaults to 0.
     * @param setting String for property name without the gamePath
     * @return double
     */
    public double getDouble(String setting) {
        return getDouble(setting, 0);
    }

    /**
     * Gets a boolean value from the Properties
     * @param setting String for property name
     * @param defaultValue boolean
     * @return boolean
     */
    public boolean getBoolean(String setting, boolean defaultValue) {
        return StringParser.getBoolean(getString(setting), defaultValue);
    }

    /**
     * Gets a boolean value from the Properties. Defaults to false.
     * @param setting String for property name
     * @return boolean
     */
    public boolean getBoolean(String setting) {
        return getBoolean(setting, false);
    }

    /**
     * Gets a String value from the Properties
     * @param setting String for property name
     * @param defaultValue String with default value
     * @return String
     */
	public String getString(String setting, String defaultValue) {
        String value = null;
        if (values.isEmpty()) return defaultValue;
        if (gamePath != null) {
            // A game-specific "gamePath.setting" entry wins over the plain setting.
            value = values.get(gamePath + "." + setting);
        }
        if (value == null) {
        	value = values.get(setting);
        }
        // An empty stored value falls back to the default. A value of only spaces, as from "title
        // =  x" minus the x, is not empty here and comes back trimmed to "".
        if (value == null || value.equals("")) return defaultValue;
        return value.trim();
    }

	/**
     * Read the properties file content into the properties. Closes the stream.
     * @param in File to read the data from
     * @throws IOException read exception wasn't handled.
     */
    private void readValues(InputStream in) throws IOException {
        values = new HashMap<String, String>();
        BufferedReader reader = null;
        // This check is made before the try, so a null stream throws without reaching the finally
        // block.
        if (in == null) throw new IOException("No InputStream specified for Properties");
        reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        try {
            String line = null;
            while ((line = reader.readLine()) != null) {
                // Blank lines and lines starting with ";" or "#" are comments.
                if (line.trim().length() > 0 && !line.trim().startsWith(";") &&  !line.trim().startsWith("#")) {
                    // Split at the first "=" only, so a value may itself contain "=", such as
                    // "url = a=b". A line without "=", or with nothing after it, is dropped.
                    String[] parts = line.split("=", 2);
                    if (parts != null && parts.length == 2 && parts[1].length() > 0) {
                        // Keys are trimmed but values are stored as read. A repeated key keeps the
                        // last value.
                        values.put(parts[0].trim(), parts[1]);
                    }
                }
            }
        } catch (IOException e) {
            throw e;
        } finally {
            try {
                // Closing the reader also closes the stream, so the second close is harmless.
                // Close failures are only printed.
                reader.close();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            try {
                in.close();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Gets a String value from the Properties. Default value is empty string.
     * @param setting String for property name
     * @return String
     */
	public String getString(String setting) {
    	return getString(setting, "");
    }

    /**
     * Sets the game path for properties, can be populated with the game name
     * e.g. "MyGame"
     * @param gameName String
     */
    public void setGamePath(String gameName) {
        gamePath = gameName;
    }

}
