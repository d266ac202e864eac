/*
 * Holds one translated text of the old XML format, as deserialized inside Texts2. The static block
 * registers four alias names for this class, and LegacyTranslationLoader also calls setAliases
 * directly before deserializing.
 */
package fi.jyu.graphotools.localization;

import fi.jyu.graphotools.xml.XMLSerializer;

/**
 * This was used by the previous Translation version.
 * 
 */
public class Text {
	/**
	 * Translated text
	 */
	public String value;

	/**
	 * Table category
	 */
	public String category;

	private int version;

	/**
	 * Not used
	 */
	private int hotness;

	private static boolean aliasesSet = false;

	static {
		try {
			setAliases();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setAliases() {
		if (aliasesSet)
			return;
		// The flag is set before registering, so calls after the first, including the one from the
		// static block, add nothing.
		aliasesSet = true;

		XMLSerializer.addAliasPair(new XMLSerializer.AliasPair("fi.jyu.graphotools.localization.Text", Text.class));
		XMLSerializer.addAliasPair(new XMLSerializer.AliasPair("fi.jyu.graphoengine.localization.Text", Text.class));
		XMLSerializer.addAliasPair(new XMLSerializer.AliasPair("fi.jyu.grapho2.editors.languageEditor.Text", Text.class));
		XMLSerializer.addAliasPair(new XMLSerializer.AliasPair("Text", Text.class));
	}
}
