package fi.jyu.gbclient3.multiplayer.conquest;

/** A player of a multiplayer instance */
public class ConquestPlayer {
	public int id;
	public String name;
	public int playerNumber;
	public int playedTurns;
	public boolean loggedIn;
}
