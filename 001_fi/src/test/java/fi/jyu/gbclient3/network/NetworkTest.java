package fi.jyu.gbclient3.network;

import static fi.jyu.gbclient3.network.NetworkImplementation.OpenNetworkConnectionResult.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import fi.jyu.gbclient3.connection.Connection;
import fi.jyu.gbclient3.network.NetworkImplementation.NetworkResult;
import fi.jyu.gbclient3.connection.ModuleStats;
import fi.jyu.gbclient3.connection.PlayedLevel;
import fi.jyu.gbclient3.connection.PlayedLevels;
import fi.jyu.gbclient3.localstorage.LocalImplementation;
import fi.jyu.gbclient3.playerRewards.PlayerReward;
import fi.jyu.gbclient3.playerRewards.PlayerRewards;
import fi.jyu.gbclient3.playerRewards.RewardID;
import fi.jyu.gbclient3.playersettings.PlayerSettings;
import fi.jyu.graphotools.encryption.EncryptionTool;
import fi.jyu.graphotools.encryption.PasswordHash;
import fi.jyu.graphotools.file.PlayerDataDirectory;
import fi.jyu.graphotools.player.PlayerData;
import fi.jyu.graphotools.user.UserHandler;
import gamelauncher.LauncherRun;
import stubs.GameServer;
import stubs.Players;

/** N1-N6 through NetworkImplementation against the stand-in game server. */
public class NetworkTest {
	private static GameServer server;
	private NetworkImplementation net;

	@BeforeClass
	public static void home() throws Exception {
		PlayerDataDirectory.initGameHome(1009);
		UserHandler.createInstance(PlayerDataDirectory.getGameHomePath(), 1009);
	}

	@Before
	public void serve() throws Exception {
		LauncherRun.delete(LauncherRun.SERVER);
		LauncherRun.delete(PlayerDataDirectory.getGameFile("players"));
		LauncherRun.SERVER.mkdirs();
		Files.writeString(new File(LauncherRun.SERVER, "users.txt").toPath(), "opettaja salasana teacher 1 2:fi:3,3:1009:1\nvanhempi toinen parent 2\n");
		Files.writeString(new File(LauncherRun.SERVER, "questionnaires.txt").toPath(), "5 ABC123 1\n");
		server = new GameServer(LauncherRun.SERVER);
		server.start(80, 0);
		net = connect(80);
	}

	@After
	public void stop() {
		server.stop();
	}

	private static NetworkImplementation connect(int port) {
		return new NetworkImplementation(1009, "1.0", "Linux", "6", "localhost", port, "/ekapeliproto.fcgi", null);
	}

	private int addPlayer(String name) {
		PlayerData player = new PlayerData();
		player.name = name;
		player.firstName = "Eka";
		player.gender = 2;
		return net.addNewPlayer(player);
	}

	@Test
	public void logInRefreshAndClose() throws Exception {
		net.setStoreAuth(true);
		assertEquals(NET_ACCEPTED, net.openNetworkConnection("opettaja", "salasana", true));
		assertEquals(1, net.getUserID());
		assertEquals("teacher", net.getUserType());
		assertTrue(net.getResourceRights().canEditLanguage("fi"));
		assertFalse(net.getResourceRights().canEditLanguage("sv"));
		assertEquals(new String(net.getAuthToken(), "UTF-8"), UserHandler.getInstance().getSavedLoginToken());
		assertTrue(net.getBytesSent() > 0 && net.getBytesReceived() > 0);

		NetworkImplementation again = connect(80);
		assertEquals(NET_ACCEPTED, again.refreshSavedToken(UserHandler.getInstance().getSavedLoginToken(), 1, 1009, true));
		assertEquals(1, again.getUserID());
		assertNotNull(again.getPlayers());
		again.closeConnection(false);
		assertFalse(again.hasAuthToken());
		assertEquals(NET_NOT_ACCEPTED, connect(80).refreshSavedToken(UserHandler.getInstance().getSavedLoginToken(), 1, 1009, true));

		net.setOfflineMode();
		assertTrue(net.isUserParent());
	}

	@Test
	public void encryptedSession() throws Exception {
		assertTrue(net.establishDataEncryption(net.getPublicRSAKey()));
		assertSame(net, Connection.getConnection());
		assertArrayEquals(net.getEncryptionKey(), server.players.key(1));
		assertEquals(NET_ACCEPTED, net.openNetworkConnection("opettaja", "salasana", true));
		int id = addPlayer("Salattu");
		assertEquals("Salattu", net.getPlayers().get(0).name);
		assertTrue(id > 0);
	}

	@Test
	public void players() throws Exception {
		net.openNetworkConnection("opettaja", "salasana", true);
		int id = addPlayer("Ville");
		addPlayer("Kalle");
		assertTrue(net.updatePlayerImage(id, "kissa.png"));
		List<PlayerData> players = net.getPlayers();
		assertEquals(2, players.size());
		assertEquals("kissa.png", players.get(0).picture);
		assertEquals(2, players.get(0).gender);
		assertEquals("Kalle", net.getPlayersForAvatarImages(1, 10, null).get(0).name);
		assertEquals(0, net.isPlayerHidden(id));

		NetworkImplementation parent = connect(80);
		parent.openNetworkConnection("vanhempi", "toinen", true);
		assertTrue(parent.isUserParent());
		assertEquals(0, parent.getPlayers().size());
		assertEquals(-1, parent.isPlayerHidden(id));
	}

	@Test
	public void progressSync() throws Exception {
		net.openNetworkConnection("opettaja", "salasana", true);
		int id = addPlayer("Ville");

		PlayedLevels levels = new PlayedLevels();
		PlayedLevel level = new PlayedLevel();
		level.levelName = "taso1";
		level.timesTried = 3;
		level.timesPassedOrSkipped = 2;
		levels.add(level);
		assertEquals(NetworkResult.NET_ACCEPTED, net.sendPacket(net.getPlayedLevelsPacket(id, levels)));
		PlayedLevel back = net.getPlayedLevels(id).getPlayedLevels().iterator().next();
		assertEquals("taso1", back.levelName);
		assertEquals(3, back.timesTried);

		PlayerReward reward = new PlayerReward(RewardID.GeneralReward, 7);
		reward.parameter = "tähti";
		Map<RewardID, List<PlayerReward>> changes = new HashMap<RewardID, List<PlayerReward>>();
		changes.put(RewardID.GeneralReward, List.of(reward));
		assertEquals(NetworkResult.NET_ACCEPTED, net.sendPacket(net.getRewardsPacket(id, changes)));
		assertEquals(1, PlayerRewards.getLatestRewardsVersion(id));
		assertNull(net.getPlayerRewards(id));
		PlayerRewards.setLatestRewardsVersion(id, 0);
		assertEquals("tähti", net.getPlayerRewards(id).getRewards().get(RewardID.GeneralReward).get(0).parameter);

		PlayerSettings settings = new PlayerSettings();
		settings.addSetting("volume", "0.5");
		settings.addSetting("speed", "2");
		net.sendPacket(net.getPlayerSettingsPacket(id, settings));
		settings.removeSetting("speed");
		net.sendPacket(net.getPlayerSettingsPacket(id, settings));
		assertEquals(Map.of("volume", "0.5"), net.getPlayerSettings(id).getSettings());

		ModuleStats stats = new ModuleStats();
		stats.timeSpentInModule = 12.5f;
		stats.timesStarted = 2;
		HashMap<String, ModuleStats> modules = new HashMap<String, ModuleStats>();
		modules.put("tavut", stats);
		assertEquals(NetworkResult.NET_ACCEPTED, net.sendPacket(net.getModuleStatsPacket(id, modules)));
		assertEquals(12.5f, server.players.players.get(id).moduleStats.get("tavut")[0], 0);

		assertEquals(NetworkResult.NET_ACCEPTED, net.sendPacket(net.getLogPacket(id, "pelattu", 1000)));
		assertTrue(net.isPreviousKnownServerClockDifferenceKnown());
		assertEquals("1000 pelattu", server.players.players.get(id).logs.get(0));

		LocalImplementation local = new LocalImplementation();
		PlayerData player = new PlayerData();
		player.id = id;
		assertFalse(local.existsPlayerSettings(id));
		net.preloadPlayerSettings(List.of(player), local);
		assertTrue(local.existsPlayerSettings(id) && local.existsPlayedLevelsSynched(id) && local.existsPlayerRewardsSynched(id));
		assertEquals("0.5", local.loadPlayerSettings(id).getSettings().get("volume"));
		assertEquals(7, local.loadRewardsSynched(id).get(RewardID.GeneralReward).get(0).id);
	}

	@Test
	public void fileIsSentInChunks() throws Exception {
		net.openNetworkConnection("opettaja", "salasana", true);
		int id = addPlayer("Ville");
		byte[] data = new byte[3 * Players.CHUNK_SIZE + 10];
		new Random(1).nextBytes(data);
		File file = File.createTempFile("player", ".dat");
		Files.write(file.toPath(), data);
		assertEquals(NetworkResult.NET_ACCEPTED, net.sendFile(id, "2026-12-17", 2, "tallenne", file));
		Players.Upload upload = server.players.uploads.values().iterator().next();
		assertArrayEquals(data, upload.data.toByteArray());
		assertEquals("tallenne", upload.info);
	}

	@Test
	public void feedbackQuestionnaireAndErrorLog() throws Exception {
		net.openNetworkConnection("opettaja", "salasana", true);
		assertTrue(net.sendFeedback("Hyvä peli"));
		assertEquals("Hyvä peli (" + System.getProperty("os.name") + ")", server.players.feedback.get(0));
		assertTrue(net.verifyQuestionnaireCode(5, "ABC123"));
		assertFalse(net.verifyQuestionnaireCode(5, "XYZ"));
		assertTrue(ErrorLogSender.sendErrorLog("virhe", 1009, "1.0", "Game", 3, net.getAuthToken(), net.getGraphoConnection()));
		assertTrue(server.errorLogs.get(0).contains("virhe"));
	}

	@Test
	public void errorPaths() throws Exception {
		assertEquals(NET_NOT_ACCEPTED, net.openNetworkConnection("opettaja", "väärä", true));
		assertEquals(NET_ACCEPTED, net.openNetworkConnection("opettaja", "salasana", true));
		String token = new String(net.getAuthToken(), "UTF-8");
		assertEquals(NO_ACCESS_TO_GAME, connect(80).refreshSavedToken(token, 1, 1001, true));

		addPlayer("Ville");
		server.players.expireSessions();
		assertEquals(1, net.getPlayers().size());
		assertFalse(token.equals(new String(net.getAuthToken(), "UTF-8")));

		assertEquals(NO_NET_AVAILABLE, connect(81).openNetworkConnection("opettaja", "salasana", true));
	}

	@Test
	public void savedLoginAndPasswordSurviveAReload() throws Exception {
		UserHandler users = UserHandler.getInstance();
		users.storeUser("opettaja", 1, "salasana", false, "teacher");
		users.saveLogin("opettaja", "ABCDEFGHIJKLMNOP");
		users.saveToFile();
		UserHandler.closeInstance();
		UserHandler.createInstance(PlayerDataDirectory.getGameHomePath(), 1009);
		users = UserHandler.getInstance();
		assertEquals("ABCDEFGHIJKLMNOP", users.getSavedLoginToken());
		assertEquals(1, users.getUserID("opettaja"));
		assertTrue(users.checkPassword("opettaja", "salasana"));
		assertFalse(users.checkPassword("opettaja", "väärä"));
		// an old-style hash is not taken for a new one, so that checkPassword falls back to the old check
		assertFalse(PasswordHash.validatePassword("salasana", EncryptionTool.calculateHash("salasana", 674529239L - 13)));
	}
}
