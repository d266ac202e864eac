/*
 * Runs one session against a game server on localhost port 80 for game 1009. It prepares the
 * game's local data folder and user handler, sets up data encryption, and logs in. It then prints
 * the players, adds a player, and sends that player's settings and reads them back before closing
 * the connection. Each step runs in order on one thread and prints what the library returns.
 */
import fi.jyu.gbclient3.network.NetworkImplementation;
import fi.jyu.gbclient3.playersettings.PlayerSettings;
import fi.jyu.graphotools.file.PlayerDataDirectory;
import fi.jyu.graphotools.player.PlayerData;
import fi.jyu.graphotools.user.UserHandler;

/**
 * Uses the network library as the game does, against the game server on this machine: logs in,
 * lists the players, adds one and reads its settings back.
 */
public class NetworkExample {
	public static void main(String[] args) throws Exception {
		int gameID = 1009;
		// The game home is initialised before its path is handed to the user handler.
		PlayerDataDirectory.initGameHome(gameID);
		UserHandler.createInstance(PlayerDataDirectory.getGameHomePath(), gameID);
		NetworkImplementation net = new NetworkImplementation(gameID, "1.0", System.getProperty("os.name"),
				System.getProperty("os.version"), "localhost", 80, "/ekapeliproto.fcgi", null);
		System.out.println("Encryption: " + net.establishDataEncryption(net.getPublicRSAKey()));
		System.out.println("Login: " + net.openNetworkConnection("opettaja", "salasana", true));

		for (PlayerData p : net.getPlayers())
			System.out.println("Player " + p.id + ": " + p.name);

		PlayerData player = new PlayerData();
		player.name = "Uusi pelaaja";
		player.firstName = "Uusi";
		// The id returned here keys both the settings packet and the read-back.
		int id = net.addNewPlayer(player);
		System.out.println("Added player " + id + ", now " + net.getPlayers().size() + " players");

		PlayerSettings settings = new PlayerSettings();
		settings.addSetting("volume", "0.5");
		System.out.println("Settings sent: " + net.sendPacket(net.getPlayerSettingsPacket(id, settings)));
		System.out.println("Settings read back: " + net.getPlayerSettings(id).getSettings());
		net.closeConnection(false);
	}
}
