package fi.jyu.gbclient3.connection;

/** One entry of a highscore list */
public class Highscore {
	public String playerName;
	public int score;
}
