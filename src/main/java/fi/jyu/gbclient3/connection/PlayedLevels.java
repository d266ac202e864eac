/*
 * Holds a player's played levels in one list; getPlayedLevels returns that same list, so callers'
 * changes reach it.
 */
package fi.jyu.gbclient3.connection;

import java.util.ArrayList;
import java.util.List;

/** The levels a player has played */
public class PlayedLevels {
	private final List<PlayedLevel> playedLevels = new ArrayList<PlayedLevel>();

	public List<PlayedLevel> getPlayedLevels() {
		return playedLevels;
	}

	public void add(PlayedLevel level) {
		playedLevels.add(level);
	}
}
