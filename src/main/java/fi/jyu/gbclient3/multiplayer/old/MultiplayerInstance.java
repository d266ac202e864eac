package fi.jyu.gbclient3.multiplayer.old;

/** A multiplayer game instance on the server */
public class MultiplayerInstance {
	public int id;
	public String name;
	public boolean passwordProtected;
	public int difficultyLevel, maxPlayers, currentPlayers, loggedPlayers, secondsAvailableToJoin, lengthSecondsLeft;
	public int randomSeed;
}
