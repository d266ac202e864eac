/*
 * Parses an XML file into a JDOM Document once, in the constructor, which throws on unreadable or
 * malformed input. Both document getters return that same parsed object.
 */
package fi.jyu.graphotools.xml;

import java.io.File;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Lukee XML-tiedoston JDOM-dokumentiksi.
 */
public class XMLReader {
	private final Document document;

	public XMLReader(File file) throws Exception {
		document = new SAXBuilder().build(file);
	}

	public Document getDocument() {
		return document;
	}

	public Document getJDOMDocument() {
		return document;
	}

	public Element getRootElement() {
		return document == null ? null : document.getRootElement();
	}
}
