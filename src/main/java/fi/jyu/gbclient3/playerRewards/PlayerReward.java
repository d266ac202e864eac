package fi.jyu.gbclient3.playerRewards;

/** A reward a player has got */
public class PlayerReward {
	public final RewardID type;
	public final int id;
	public int parentID;
	public String parameter;

	public PlayerReward(RewardID type, int id) {
		this.type = type;
		this.id = id;
	}
}
