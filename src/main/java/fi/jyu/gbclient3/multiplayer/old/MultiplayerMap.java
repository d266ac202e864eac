package fi.jyu.gbclient3.multiplayer.old;

import fi.jyu.gbclient3.multiplayer.conquest.ConquestTile;

/** The map of a multiplayer instance, as a player logged in to it sees it */
public class MultiplayerMap {
	public MultiplayerInstance instance;
	public byte currentPlayerNumber;
	public byte columns, rows;
	public ConquestTile[] tiles;
}
