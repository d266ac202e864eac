package fi.jyu.gbclient3.playerRewards;

/** The kinds of rewards, by the number the server uses for them */
public enum RewardID {
	GeneralReward(0);

	private final int value;

	RewardID(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/** @return the reward kind of the number, or null for an unknown number */
	public static RewardID get(int value) {
		for (RewardID id : values())
			if (id.value == value)
				return id;
		return null;
	}
}
