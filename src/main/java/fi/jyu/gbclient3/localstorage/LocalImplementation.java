/*
 * Stores and reads back a player's settings, played levels and rewards as XML text files, one file
 * per kind at players/<id>/<name> under the game's data folder. The save methods serialise with
 * XMLSerializer after creating the player's folder. The load methods return null when the file is
 * missing and cast what the deserialiser gives back. Played levels can be appended, in which case
 * the stored list is loaded, the new levels are added to it, and the whole list is written back.
 */
package fi.jyu.gbclient3.localstorage;

import java.io.File;
import java.util.List;
import java.util.Map;

import fi.jyu.gbclient3.connection.PlayedLevels;
import fi.jyu.gbclient3.playerRewards.PlayerReward;
import fi.jyu.gbclient3.playerRewards.RewardID;
import fi.jyu.gbclient3.playersettings.PlayerSettings;
import fi.jyu.graphotools.file.FileOperations;
import fi.jyu.graphotools.file.PlayerDataDirectory;
import fi.jyu.graphotools.xml.XMLSerializer;

/**
 * The game's local store of player data, synched from the server: one XML file per player and
 * kind in the game's data folder, under players/<id>/.
 */
public class LocalImplementation {
	private static final String SETTINGS = "settings.xml", PLAYED_LEVELS = "playedlevels.xml", REWARDS = "rewards.xml";

	private File file(int playerID, String name) {
		return PlayerDataDirectory.getGameFile("players/" + playerID + "/" + name);
	}

	private void save(int playerID, String name, Object data) throws Exception {
		File f = file(playerID, name);
		// mkdirs creates players/<id>/ so the file has a folder on a player's first save.
		f.getParentFile().mkdirs();
		FileOperations.writeTextFile(f, XMLSerializer.toXML(data));
	}

	private boolean exists(int playerID, String name) {
		File f = file(playerID, name);
		// The null check covers a lookup that yields no file.
		return f != null && f.exists();
	}

	private Object load(int playerID, String name) {
		return exists(playerID, name) ? XMLSerializer.fromXML(FileOperations.readTextFile(file(playerID, name))) : null;
	}

	public boolean existsPlayerSettings(int playerID) {
		return exists(playerID, SETTINGS);
	}

	public boolean existsPlayedLevelsSynched(int playerID) {
		return exists(playerID, PLAYED_LEVELS);
	}

	public boolean existsPlayerRewardsSynched(int playerID) {
		return exists(playerID, REWARDS);
	}

	public void savePlayerSettings(int playerID, PlayerSettings settings) throws Exception {
		save(playerID, SETTINGS, settings);
	}

	/**
	 * @param append true adds the levels to those stored, false replaces them
	 */
	public void savePlayedLevelsSynched(int playerID, PlayedLevels levels, boolean append) throws Exception {
		// With append true but nothing stored yet, stored is null and the new levels are saved as
		// given. For example, 3 stored plus 2 new writes 5, and levels already stored are not
		// merged with new ones.
		PlayedLevels stored = append ? loadPlayedLevelsSynched(playerID) : null;
		if (stored != null) {
			stored.getPlayedLevels().addAll(levels.getPlayedLevels());
			levels = stored;
		}
		save(playerID, PLAYED_LEVELS, levels);
	}

	public void saveRewardsSynched(int playerID, Map<RewardID, List<PlayerReward>> rewards) throws Exception {
		save(playerID, REWARDS, rewards);
	}

	public PlayerSettings loadPlayerSettings(int playerID) {
		return (PlayerSettings) load(playerID, SETTINGS);
	}

	public PlayedLevels loadPlayedLevelsSynched(int playerID) {
		return (PlayedLevels) load(playerID, PLAYED_LEVELS);
	}

	@SuppressWarnings("unchecked")
	public Map<RewardID, List<PlayerReward>> loadRewardsSynched(int playerID) {
		return (Map<RewardID, List<PlayerReward>>) load(playerID, REWARDS);
	}
}
