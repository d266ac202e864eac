package fi.jyu.graphotools.xml;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Apuvalineita JDOM-elementeille.
 */
public class XMLHelper {
	/**
	 * @return the value of the attribute whose name matches ignoring case, or null
	 */
	public static String getAttrValIC(Element e, String name) {
		for (Object o : e.getAttributes()) {
			Attribute a = (Attribute) o;
			if (a.getName().equalsIgnoreCase(name))
				return a.getValue();
		}
		return null;
	}
}
