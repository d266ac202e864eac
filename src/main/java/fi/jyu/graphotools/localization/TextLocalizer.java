package fi.jyu.graphotools.localization;

import fi.jyu.graphotools.string.UnicodeReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PushbackInputStream;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads and provides localization for the program
 * 
 */
public class TextLocalizer {
	/**
	 * Never reassigned after construction. getTexts hands out this same map, so changes made
	 * through it show up in localize.
	 */
	private final HashMap<TK, String> texts;
	private static TextLocalizer loader;

	/**
	 * A null stream means there is no translation file, so every key gets its TK default text.
	 */
	private TextLocalizer(InputStream localisedTextsFile) {
		if (localisedTextsFile == null) {
			// use default texts defined in TK
			texts = new HashMap<TK, String>();
			for (TK key : TK.values()) {
				texts.put(key, key.defaultTranslation);
			}
		} else {
			texts = loadLocalization(localisedTextsFile);
		}
	}

	/**
	 * Get texts defined by the localization files
	 * 
	 * @return map from TK keys to their texts
	 */
	public HashMap<TK, String> getTexts() {
		return texts;
	}

	/**
	 * Loads a pairs of TKs and their respective translations from a file. The file is saved using TK as a key and 
	 * translations separated by space.
	 * 
	 * @param inputStream input stream to the file
	 * @param notifyOfUnusedKeys if true notifies about TK's and key's mapping errors
	 * @return map from TK keys to the text defined by the localization file
	 */
	private HashMap<TK, String> loadPairLocalization(InputStream inputStream, boolean notifyOfUnusedKeys) {
		HashMap<TK, String> map = new HashMap<TK, String>();
		BufferedReader reader = null;

		try {
			reader = new BufferedReader(new UnicodeReader(inputStream, "UTF-8"));

			// skip the version header line
			String line = reader.readLine();

			// linereader loop
			while ((line = reader.readLine()) != null) {
				if (line.trim().length() == 0)
					continue;

				// Splits at the first whitespace only, so the value may contain spaces, e.g.
				// "Shop_Buy   Buy now" gives key Shop_Buy and value "Buy now". A line with no
				// value is skipped, and the key keeps its default.
				String[] strings = line.split("\\s", 2);
				if (strings.length < 2)
					continue;

				String key = strings[0].trim();
				// A literal backslash-n becomes a newline, which reverses what serialize writes.
				String value = strings[1].trim().replaceAll("\\\\n", "\n");

				TK tkKey;
				try {
					tkKey = TK.valueOf(key);
				} catch (IllegalArgumentException e) {
					// This exception is caught by the outer catch. That catch prints it and stops
					// reading, keeping the pairs loaded so far.
					if (notifyOfUnusedKeys) {
						throw new RuntimeException("Extraneous localization in default localizations file. Localization key " + key
								+ " not found.");
					} else {
						continue;
					}
				}

				map.put(tkKey, value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Runs outside the try, so a missing default for any TK is thrown to the caller even if
		// reading stopped early.
		if (notifyOfUnusedKeys) {
			// Check that all the fields defined in TK have default translations
			for (TK e : TK.values()) {
				if (!map.containsKey(e)) {
					throw new RuntimeException("Default localization for key " + e + " not found. Add it to " +
							"fi.jyu.graphotools.localization.defaulttexts.");
				}
			}
		}
		return map;
	}

	/**
	 * <p>
	 * Loads a map of localized texts.
	 * </p>
	 * 
	 * <p>
	 * Supports two file formats: the old way saved in xml-format and the new way where TK's are mapped to the their 
	 * translations. In the new format the translations are separated by a space.
	 * </p>
	 * 
	 * <p>
	 * This can load the old PAIRS key-value format and TEXT xml-format.
	 * </p>
	 * 
	 * @param file input stream where the text is loaded
	 * @return a map from TK to their respective translation
	 */
	public HashMap<TK, String> loadLocalization(InputStream file) {
		// The pushback buffer lets the first byte be peeked and returned for the XML parser.
		PushbackInputStream internalIn = new PushbackInputStream(file, 4);
		int version = 0;

		try {
			version = internalIn.read();
			internalIn.unread(version);
		} catch (Exception e) {
			e.printStackTrace();
		}

		HashMap<TK, String> loadedTexts = null;
		if (version == 51) { // a leading '3' marks the pair format
			// Passes file, not internalIn, so the '3' is already consumed. The header skip then
			// reads only the rest of that first line.
			loadedTexts = loadPairLocalization(file, false);
		} else {
			loadedTexts = LegacyTranslationLoader.loadLegacyFormat(file, internalIn);
		}

		return loadedTexts;
	}

	/**
	 * To load other than the default localization, call this method and give a InputStream in the initialized method 
	 * parameter.
	 * <p>
	 * Call this always after setting the game's locale so that it will get loaded correctly.
	 * </p>
	 * 
	 * @param localisedTextsFile stream to the default translation file
	 */
	public static void initialize(InputStream localisedTextsFile) {
		// Each call replaces the shared instance, and texts from an earlier initialize are
		// dropped.
		loader = new TextLocalizer(localisedTextsFile);
	}

	/**
	 * Static method for getting the desired text. If a text is not found, returns the default translation of the key.
	 * 
	 * @param keyE the TK key value of the desired text.
	 * @return text in the current language and category
	 */
	public static String localize(TK keyE) {
		// If initialize was never called this is null, and the dereference below throws inside the
		// try. The catch then returns the key name after its first underscore, e.g. Shop_Buy gives
		// Buy.
		TextLocalizer localizer = getInstance();
		// check that texts file is found
		try {
			String text = null;
			if (localizer.texts != null) {
				text = localizer.texts.get(keyE);
			}
			// Empty strings count as missing, so a blank translation falls back to the TK default.
			if (text == null || text.length() == 0) {
				// use default text defined in TK
				return keyE.defaultTranslation;
			} else {
				return text;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return keyE.toString().split("_")[1];
		}
	}

	/**
	 * Returns the instance of thetextlocalizer. Call this if your objects can be created before the texts are 
	 * initialized.
	 * 
	 * @return instance of textLocalizer
	 */
	public static TextLocalizer getInstance() {
		// Only prints a stack trace, and callers still get null.
		if (loader == null)
			new Exception("Textlocalizer not initialized").printStackTrace();
		return loader;
	}

	/**
	 * Saves localisation texts into a simple text file.
	 * 
	 * @param translation translations to be "serialized"
	 * @param file where to export serialized translations
	 */
	public static void serialize(HashMap<TK, String> translation, File file) {
		try (OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(file), "utf-8")) {
			// This header line '3' is what loadLocalization checks to choose the pair format.
			out.write("3\n");
			for (Map.Entry<TK, String> i : translation.entrySet()) {
				// Pads the key to column 50, e.g. a 12-character name gets 38 spaces. Newlines
				// become a literal backslash-n so each entry stays on one line. The entries come
				// in HashMap order, not TK order.
				out.write(i.getKey().name() + addSpaces(50 - i.getKey().name().length()) + i.getValue().replaceAll("\n", "\\\\n")
						+ "\n");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns an empty string for a count of zero or below.
	 */
	private static String addSpaces(int count) {
		String t = "";
		for (int index = 0; index < count; index++) {
			t = t + " ";
		}
		return t;
	}

	/**
	 * Get translation categories and translation keys
	 * 
	 * @return map with translation category as a key
	 */
	public static Map<TC, List<TK>> getTranslationCategories() {
		// EnumMap keeps categories in TC declaration order, and each list keeps TK declaration
		// order. Categories with no keys are absent.
		Map<TC, List<TK>> map = new EnumMap<TC, List<TK>>(TC.class);

		for (TK e : TK.values()) {
			List<TK> list = map.get(e.translationCategory);

			if (list == null) {
				list = new ArrayList<TK>();
				map.put(e.translationCategory, list);
			}

			list.add(e);
		}

		return map;
	}
}
