package fi.jyu.gbclient3.connection;

/** How often a player has tried and passed a level */
public class PlayedLevel {
	public String levelName;
	public int timesTried;
	public int timesPassedOrSkipped;
}
