package fi.jyu.gbclient3.playerRewards;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A player's rewards by kind, and the latest rewards version known of each player */
public class PlayerRewards {
	private static final Map<Integer, Integer> latestVersions = new HashMap<Integer, Integer>();

	public final int playerID;
	private final Map<RewardID, List<PlayerReward>> rewards = new HashMap<RewardID, List<PlayerReward>>();

	public PlayerRewards(int playerID) {
		this.playerID = playerID;
	}

	public void addReward(PlayerReward reward) {
		rewards.computeIfAbsent(reward.type, t -> new ArrayList<PlayerReward>()).add(reward);
	}

	public Map<RewardID, List<PlayerReward>> getRewards() {
		return rewards;
	}

	/** @return the latest rewards version known of the player, 0 if none */
	public static synchronized int getLatestRewardsVersion(int playerID) {
		Integer version = latestVersions.get(playerID);
		return version == null ? 0 : version;
	}

	public static synchronized void setLatestRewardsVersion(int playerID, int version) {
		latestVersions.put(playerID, version);
	}
}
