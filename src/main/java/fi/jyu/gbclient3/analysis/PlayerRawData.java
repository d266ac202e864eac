package fi.jyu.gbclient3.analysis;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** A player's raw analysis data: the logs, each with its trials */
public class PlayerRawData {
	public int playerid;
	public int logCount;
	public int trialCount;
	public List<AnalysisLog> logs = new ArrayList<AnalysisLog>();

	/** Sorts the logs by id */
	public void sortLogs() {
		logs.sort(Comparator.comparingInt(log -> log.id));
	}
}
