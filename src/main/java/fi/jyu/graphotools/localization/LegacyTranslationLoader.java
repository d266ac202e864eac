/*
 * Reads the old XML translation format into a map from TK to text. The alias names for Texts2 and
 * Text are registered first so that XMLSerializer can map the stored class names; then each
 * category and key pair is joined into a TK name.
 */
package fi.jyu.graphotools.localization;

import fi.jyu.graphotools.xml.XMLSerializer;

import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * This is called only when you use an old translation file.
 * 
 */
public class LegacyTranslationLoader {
	public static HashMap<TK, String> loadLegacyFormat(InputStream file, PushbackInputStream internalIn) {
		Texts2.setAliases();
		Text.setAliases();
		Texts2 textsTemp = null;
		if (file != null) {
			// Reads internalIn rather than file, because the caller peeked the first byte and
			// pushed it back into internalIn.
			textsTemp = (Texts2) XMLSerializer.fromXML(internalIn);
		}

		HashMap<TK, String> loadedTexts = new HashMap<TK, String>();

		for (Map.Entry<String, HashMap<String, Text>> e : textsTemp.texts.entrySet()) {
			for (Map.Entry<String, Text> i : e.getValue().entrySet()) {
				TK key;
				try {
					// For example, category "Shop" with key "Buy" gives Shop_Buy. A name with no
					// TK constant throws and is skipped.
					key = TK.valueOf(e.getKey() + "_" + i.getKey());
				} catch (Exception ex) {
					continue;
				}
				loadedTexts.put(key, i.getValue().value);
			}
		}

		return loadedTexts;
	}
}
