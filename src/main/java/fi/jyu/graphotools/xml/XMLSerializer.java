package fi.jyu.graphotools.xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import com.thoughtworks.xstream.XStream;

/**
 * Muuttaa olion XML:ksi ja takaisin (XStream). Vanhat luokkien nimet
 * tunnistetaan aliasparien kautta.
 */
public class XMLSerializer {
	/** XML-elementin nimi ja luokka, jota se tarkoittaa */
	public static class AliasPair {
		public final String elementName;
		public final Class<?> type;

		public AliasPair(String elementName, Class<?> type) {
			this.elementName = elementName;
			this.type = type;
		}
	}

	private static final List<AliasPair> aliases = new ArrayList<AliasPair>();
	private static XStream xstream;

	/**
	 * Lisaa aliaksen. XStream luodaan vasta kaytettaessa.
	 * @param pair elementin nimi ja luokka
	 */
	public static synchronized void addAliasPair(AliasPair pair) {
		aliases.add(pair);
		if (xstream != null) xstream.alias(pair.elementName, pair.type);
	}

	private static synchronized XStream getXStream() {
		if (xstream == null) {
			xstream = new XStream();
			xstream.allowTypesByWildcard(new String[] { "fi.jyu.**" });
			for (AliasPair pair : aliases) xstream.alias(pair.elementName, pair.type);
		}
		return xstream;
	}

	public static String toXML(Object o) {
		return getXStream().toXML(o);
	}

	public static Object fromXML(String xml) {
		return getXStream().fromXML(xml);
	}

	public static Object fromXML(InputStream in) {
		return getXStream().fromXML(in);
	}
}
