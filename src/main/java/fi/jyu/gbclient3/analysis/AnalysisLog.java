package fi.jyu.gbclient3.analysis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** One log row of the raw analysis data: its fields by header, and its trials */
public class AnalysisLog {
	public int id;
	public final Map<String, String> fields = new HashMap<String, String>();
	public final List<AnalysisTrial> trials = new ArrayList<AnalysisTrial>();

	public AnalysisLog(String[] fields, String[] headers) {
		for (int i = 0; i < fields.length && i < headers.length; i++)
			this.fields.put(headers[i], fields[i]);
		id = AnalysisTrial.parse(this.fields.get("id"));
	}
}
