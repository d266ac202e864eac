package fi.jyu.graphotools.xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.jdom.Document;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Kirjoittaa JDOM-dokumentin tiedostoon UTF-8:na.
 */
public class XMLWriter {
	/**
	 * @param doc dokumentti
	 * @param file tiedosto, joka korvataan
	 * @param compact true kirjoittaa ilman sisennyksia, false sisennettyna
	 */
	public static void write(Document doc, File file, boolean compact) {
		try (OutputStream out = new FileOutputStream(file)) {
			new XMLOutputter(compact ? Format.getCompactFormat() : Format.getPrettyFormat()).output(doc, out);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
