/*
 * Checks that TextLocalizer loads TK-keyed texts from the pair format written by serialize and
 * from the legacy Texts2 XML. A key without a text falls back to its defaultTranslation. It also
 * checks that TK.main prints one line per key.
 */
package fi.jyu.graphotools.localization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.junit.Test;

import fi.jyu.graphotools.xml.XMLSerializer;

/** Texts in the pair format and in the legacy XML; TK's main prints the text table. */
public class TextLocalizerTest {
	@Test
	public void pairFormatSurvivesSerializeAndLoad() throws Exception {
		HashMap<TK, String> texts = new HashMap<TK, String>();
		texts.put(TK.launcher_menu, "Valikko");
		// A newline inside a value must survive the round trip through the file.
		texts.put(TK.launcher_exit, "Lopeta\nheti");
		File file = File.createTempFile("texts", ".txt");
		TextLocalizer.serialize(texts, file);
		TextLocalizer.initialize(new FileInputStream(file));
		assertEquals("Valikko", TextLocalizer.localize(TK.launcher_menu));
		assertEquals("Lopeta\nheti", TextLocalizer.localize(TK.launcher_exit));
		// launcher_clean was not saved, so localize must return its defaultTranslation.
		assertEquals(TK.launcher_clean.defaultTranslation, TextLocalizer.localize(TK.launcher_clean));
	}

	@Test
	public void legacyXmlIsLoaded() {
		Texts2 legacy = new Texts2();
		Text text = new Text();
		text.value = "Valikko";
		legacy.texts.put("launcher", new HashMap<String, Text>());
		legacy.texts.get("launcher").put("menu", text);
		Texts2.setAliases();
		Text.setAliases();
		// The aliases make the serializer write the short root name Texts2, which is then renamed
		// to the fully qualified name under graphoengine.localization that the loader is given.
		String xml = XMLSerializer.toXML(legacy).replace("<Texts2>", "<fi.jyu.graphoengine.localization.Texts2>")
				.replace("</Texts2>", "</fi.jyu.graphoengine.localization.Texts2>");
		TextLocalizer.initialize(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		assertEquals("Valikko", TextLocalizer.localize(TK.launcher_menu));
	}

	@Test
	public void mainPrintsEveryKey() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			TK.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// Splitting on \n counts the lines, so each key must print exactly one line, in the form
		// name, space, tab, space, default text.
		assertEquals(TK.values().length, printed.toString().split("\n").length);
		assertTrue(printed.toString().contains("launcher_menu \t " + TK.launcher_menu.defaultTranslation));
	}
}
