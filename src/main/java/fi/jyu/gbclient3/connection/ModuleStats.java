package fi.jyu.gbclient3.connection;

/** Time spent in a game module and how often it was started */
public class ModuleStats {
	public float timeSpentInModule;
	public float pausedTimeInModule;
	public int timesStarted;
}
