package fi.jyu.gbclient3.analysis;

import java.util.HashMap;
import java.util.Map;

/** One trial row of the raw analysis data: its fields by header, and the log it belongs to */
public class AnalysisTrial {
	public int logid;
	public final Map<String, String> fields = new HashMap<String, String>();

	public AnalysisTrial(String[] fields, String[] headers) {
		for (int i = 0; i < fields.length && i < headers.length; i++)
			this.fields.put(headers[i], fields[i]);
		logid = parse(this.fields.get("logid"));
	}

	static int parse(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return -1;
		}
	}
}
