package fi.jyu.graphotools.localization;

import fi.jyu.graphotools.xml.XMLSerializer;

import java.util.HashMap;

/**
 * A helper class that describes the structure of a serialized Text file. Only used for de-XML'ing. This is the class 
 * that the old localisation format used.
 * 
 */
public class Texts2 {
	/**
	 * <ul>
	 * <li>Category: the whole set of similar key value pairs</li>
	 * <li>In category: key that refers to the text</li>
	 * </ul>
	 */
	public HashMap<String, HashMap<String, Text>> texts;

	/**
	 * Set on the first call so the alias pairs are added only once, whether the call comes from
	 * the static block or from LegacyTranslationLoader.
	 */
	private static boolean aliasesSet = false;

	static {
		// Failures here are only printed, so loading the class still succeeds.
		try {
			setAliases();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setAliases() {
		if (aliasesSet)
			return;
		aliasesSet = true;

		// Each former package path and the bare name map to this class, so files written under any
		// of them parse.
		XMLSerializer.addAliasPair(new XMLSerializer.AliasPair("fi.jyu.graphotools.localization.Texts2", Texts2.class));
		XMLSerializer.addAliasPair(new XMLSerializer.AliasPair("fi.jyu.graphoengine.localization.Texts2", Texts2.class));
		XMLSerializer.addAliasPair(new XMLSerializer.AliasPair("fi.jyu.grapho2.editors.languageEditor.Texts2", Texts2.class));
		XMLSerializer.addAliasPair(new XMLSerializer.AliasPair("Texts2", Texts2.class));
	}

	public Texts2() {
		// Also needed for de-XML-ing
		texts = new HashMap<String, HashMap<String, Text>>();
	}
}
