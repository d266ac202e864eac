package fi.jyu.gbclient3.analysis;

/** A player of the research data, with the level set it plays */
public class PlayerID {
	public int id;
	public String levelSet;
}
