package fi.jyu.gbclient3.multiplayer.conquest;

/** One tile of a conquest map */
public class ConquestTile {
	public enum TileType {
		EMPTY, LAND, WATER, BASE
	}

	public byte x, y, owner;
	public TileType type;
	public float score;
}
