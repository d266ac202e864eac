/*
 * Runs NetworkImplementation's client jobs against a GameServer started for each test on ports 80
 * and 443, whose accounts and questionnaire codes come from text files written first. Most tests
 * log in as the teacher account and add players through addPlayer. They then check both the
 * client's return values and the state the server records in server.players. A second client from
 * connect stands for another user or a later start, and connect(81) reaches a port where nothing
 * listens.
 */
package fi.jyu.gbclient3.network;

import static fi.jyu.gbclient3.network.NetworkImplementation.OpenNetworkConnectionResult.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import fi.jyu.gbclient3.analysis.PlayerRawData;
import fi.jyu.gbclient3.connection.Connection;
import fi.jyu.gbclient3.connection.Highscore;
import fi.jyu.gbclient3.connection.PlayerGroup;
import fi.jyu.gbclient3.multiplayer.MultiplayerProtocolException;
import fi.jyu.gbclient3.multiplayer.conquest.ConquestPlayer;
import fi.jyu.gbclient3.multiplayer.conquest.ConquestTile;
import fi.jyu.gbclient3.multiplayer.old.MultiplayerInstance;
import fi.jyu.gbclient3.multiplayer.old.MultiplayerMap;
import fi.jyu.gbclient3.registration.UserLang;
import fi.jyu.gbclient3.registration.UserProfession;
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
import stubs.Packet;
import stubs.Players;

/** The network jobs through NetworkImplementation against the stand-in game server. */
public class NetworkTest {
	private static GameServer server;
	private NetworkImplementation net;

	@BeforeClass
	public static void home() throws Exception {
		// The game home and user store for game 1009 are set up once, and the UserHandler instance
		// is shared by all tests.
		PlayerDataDirectory.initGameHome(1009);
		UserHandler.createInstance(PlayerDataDirectory.getGameHomePath(), 1009);
	}

	@Before
	public void serve() throws Exception {
		// Server files and the local players file are deleted before each test, so player ids and
		// sessions start anew.
		LauncherRun.delete(LauncherRun.SERVER);
		LauncherRun.delete(PlayerDataDirectory.getGameFile("players"));
		LauncherRun.SERVER.mkdirs();
		// The tests rely on these accounts as follows: the first logs in as user 1 of type
		// teacher, may edit fi but not sv resources, and may use game 1009 but not 1001. The
		// second is a parent.
		Files.writeString(new File(LauncherRun.SERVER, "users.txt").toPath(), "opettaja salasana teacher 1 2:fi:3,3:1009:1\nvanhempi toinen parent 2\n");
		// Questionnaire 5 accepts the code ABC123, as feedbackQuestionnaireAndErrorLog checks.
		Files.writeString(new File(LauncherRun.SERVER, "questionnaires.txt").toPath(), "5 ABC123 1\n");
		server = new GameServer(LauncherRun.SERVER);
		server.start(80, 443);
		net = connect(80);
	}

	@After
	public void stop() {
		server.stop();
	}

	private static NetworkImplementation connect(int port) {
		// Each client talks to localhost with game 1009 on the given port.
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
		// With storeAuth on, the login token is saved in UserHandler; the token comparison and the
		// second client's refresh below both use it.
		net.setStoreAuth(true);
		assertEquals(NET_ACCEPTED, net.openNetworkConnection("opettaja", "salasana", true));
		assertEquals(1, net.getUserID());
		assertEquals("teacher", net.getUserType());
		assertTrue(net.getResourceRights().canEditLanguage("fi"));
		assertFalse(net.getResourceRights().canEditLanguage("sv"));
		assertEquals(new String(net.getAuthToken(), "UTF-8"), UserHandler.getInstance().getSavedLoginToken());
		assertTrue(net.getBytesSent() > 0 && net.getBytesReceived() > 0);

		// A second client refreshing with the saved token is accepted without a password and can
		// list players.
		NetworkImplementation again = connect(80);
		assertEquals(NET_ACCEPTED, again.refreshSavedToken(UserHandler.getInstance().getSavedLoginToken(), 1, 1009, true));
		assertEquals(1, again.getUserID());
		assertNotNull(again.getPlayers());
		// Closing with false drops the token in the client and on the server, so the same saved
		// token is refused afterwards.
		again.closeConnection(false);
		assertFalse(again.hasAuthToken());
		assertEquals(NET_NOT_ACCEPTED, connect(80).refreshSavedToken(UserHandler.getInstance().getSavedLoginToken(), 1, 1009, true));

		// In offline mode the client is expected to report a parent user, although the session
		// above belonged to the teacher.
		net.setOfflineMode();
		assertTrue(net.isUserParent());
	}

	@Test
	public void encryptedSession() throws Exception {
		// Encryption is set up before login with the client's own RSA public key. The client's key
		// must then equal the key the server holds under 1, and login and adding a player still
		// work over the encrypted session.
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
		// The picture set here and the gender from addPlayer come back on the first listed player,
		// the one added first.
		assertTrue(net.updatePlayerImage(id, "kissa.png"));
		List<PlayerData> players = net.getPlayers();
		assertEquals(2, players.size());
		assertEquals("kissa.png", players.get(0).picture);
		assertEquals(2, players.get(0).gender);
		// Asked with 1 and 10, the first player returned is the second one added.
		assertEquals("Kalle", net.getPlayersForAvatarImages(1, 10, null).get(0).name);
		assertEquals(0, net.isPlayerHidden(id));

		// The parent account sees none of the teacher's players: isPlayerHidden answers -1 for
		// this player, against 0 for the teacher.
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
		// Played levels sent in a packet from getPlayedLevelsPacket come back unchanged from
		// getPlayedLevels.
		assertEquals(NetworkResult.NET_ACCEPTED, net.sendPacket(net.getPlayedLevelsPacket(id, levels)));
		PlayedLevel back = net.getPlayedLevels(id).getPlayedLevels().iterator().next();
		assertEquals("taso1", back.levelName);
		assertEquals(3, back.timesTried);

		PlayerReward reward = new PlayerReward(RewardID.GeneralReward, 7);
		reward.parameter = "tähti";
		Map<RewardID, List<PlayerReward>> changes = new HashMap<RewardID, List<PlayerReward>>();
		changes.put(RewardID.GeneralReward, List.of(reward));
		assertEquals(NetworkResult.NET_ACCEPTED, net.sendPacket(net.getRewardsPacket(id, changes)));
		// Sending rewards raises the version the client records for this player to 1.
		assertEquals(1, PlayerRewards.getLatestRewardsVersion(id));
		// While the client's known version matches the server's, getPlayerRewards returns null.
		// Resetting the version to 0 makes the next call fetch the rewards.
		assertNull(net.getPlayerRewards(id));
		PlayerRewards.setLatestRewardsVersion(id, 0);
		assertEquals("tähti", net.getPlayerRewards(id).getRewards().get(RewardID.GeneralReward).get(0).parameter);

		PlayerSettings settings = new PlayerSettings();
		settings.addSetting("volume", "0.5");
		settings.addSetting("speed", "2");
		net.sendPacket(net.getPlayerSettingsPacket(id, settings));
		// The second packet carries the removal of speed from the removed-settings map, so the
		// server drops it and only volume remains.
		settings.removeSetting("speed");
		net.sendPacket(net.getPlayerSettingsPacket(id, settings));
		assertEquals(Map.of("volume", "0.5"), net.getPlayerSettings(id).getSettings());

		ModuleStats stats = new ModuleStats();
		stats.timeSpentInModule = 12.5f;
		stats.timesStarted = 2;
		HashMap<String, ModuleStats> modules = new HashMap<String, ModuleStats>();
		modules.put("tavut", stats);
		assertEquals(NetworkResult.NET_ACCEPTED, net.sendPacket(net.getModuleStatsPacket(id, modules)));
		// Index 0 of the array the server stores for a module holds the time spent in it.
		assertEquals(12.5f, server.players.players.get(id).moduleStats.get("tavut")[0], 0);

		assertEquals(NetworkResult.NET_ACCEPTED, net.sendPacket(net.getLogPacket(id, "pelattu", 1000)));
		// Sending a log packet makes the server clock difference known to the client.
		assertTrue(net.isPreviousKnownServerClockDifferenceKnown());
		// The server stores a log as the time value, a space and the text.
		assertEquals("1000 pelattu", server.players.players.get(id).logs.get(0));

		LocalImplementation local = new LocalImplementation();
		PlayerData player = new PlayerData();
		player.id = id;
		assertFalse(local.existsPlayerSettings(id));
		// preloadPlayerSettings copies the settings, played levels and rewards of each given
		// player from the server into local storage.
		net.preloadPlayerSettings(List.of(player), local);
		assertTrue(local.existsPlayerSettings(id) && local.existsPlayedLevelsSynched(id) && local.existsPlayerRewardsSynched(id));
		assertEquals("0.5", local.loadPlayerSettings(id).getSettings().get("volume"));
		assertEquals(7, local.loadRewardsSynched(id).get(RewardID.GeneralReward).get(0).id);
	}

	@Test
	public void fileIsSentInChunks() throws Exception {
		net.openNetworkConnection("opettaja", "salasana", true);
		int id = addPlayer("Ville");
		// Three full chunks plus 10 bytes leave a partial last chunk. The fixed seed gives the
		// same data on every run.
		byte[] data = new byte[3 * Players.CHUNK_SIZE + 10];
		new Random(1).nextBytes(data);
		File file = File.createTempFile("player", ".dat");
		Files.write(file.toPath(), data);
		assertEquals(NetworkResult.NET_ACCEPTED, net.sendFile(id, "2026-12-17", 2, "tallenne", file));
		Players.Upload upload = server.players.uploads.values().iterator().next();
		// The server's reassembled upload must equal the file byte for byte, with the info string
		// kept beside it.
		assertArrayEquals(data, upload.data.toByteArray());
		assertEquals("tallenne", upload.info);
	}

	@Test
	public void feedbackQuestionnaireAndErrorLog() throws Exception {
		net.openNetworkConnection("opettaja", "salasana", true);
		assertTrue(net.sendFeedback("Hyvä peli"));
		// The server stores feedback with the client's os.name appended in parentheses.
		assertEquals("Hyvä peli (" + System.getProperty("os.name") + ")", server.players.feedback.get(0));
		assertTrue(net.verifyQuestionnaireCode(5, "ABC123"));
		assertFalse(net.verifyQuestionnaireCode(5, "XYZ"));
		// The error log is sent over the session's own connection and token.
		assertTrue(ErrorLogSender.sendErrorLog("virhe", 1009, "1.0", "Game", 3, net.getAuthToken(), net.getGraphoConnection()));
		assertTrue(server.errorLogs.get(0).contains("virhe"));
	}

	@Test
	public void errorPaths() throws Exception {
		// A wrong password gives NET_NOT_ACCEPTED, and the same client can log in with the right
		// password right after.
		assertEquals(NET_NOT_ACCEPTED, net.openNetworkConnection("opettaja", "väärä", true));
		assertEquals(NET_ACCEPTED, net.openNetworkConnection("opettaja", "salasana", true));
		String token = new String(net.getAuthToken(), "UTF-8");
		// A token from game 1009 refreshed for game 1001 gives NO_ACCESS_TO_GAME rather than a
		// plain refusal.
		assertEquals(NO_ACCESS_TO_GAME, connect(80).refreshSavedToken(token, 1, 1001, true));

		addPlayer("Ville");
		// After the server forgets all sessions, the client still lists players and holds a new
		// token, so it has logged in again by itself. The second expiry checks that this works
		// more than once in a session.
		server.players.expireSessions();
		assertEquals(1, net.getPlayers().size());
		assertFalse(token.equals(new String(net.getAuthToken(), "UTF-8")));
		// and again later in the same session
		server.players.expireSessions();
		assertEquals(1, net.getPlayers().size());

		// over HTTPS, a server reached by a name its certificate doesn't hold is refused
		assertTrue(ErrorLogSender.sendErrorLog("virhe", 1009, "1.0", "Game", 3, null, new GraphoConnection("localhost", 443, "/ekapeliproto.fcgi")));
		// Sending to a host name that the certificate does not hold fails, and sendErrorLog
		// returns false instead of throwing.
		assertFalse(ErrorLogSender.sendErrorLog("virhe", 1009, "1.0", "Game", 3, null, new GraphoConnection("notices.example", 443, "/ekapeliproto.fcgi")));

		// With nothing listening on port 81, the result is NO_NET_AVAILABLE rather than a refusal.
		assertEquals(NO_NET_AVAILABLE, connect(81).openNetworkConnection("opettaja", "salasana", true));
	}

	@Test
	public void savedLoginAndPasswordSurviveAReload() throws Exception {
		UserHandler users = UserHandler.getInstance();
		// The user, password and login token are saved to file, then the handler is closed and
		// created again, so the checks below see only what was persisted.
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

	@Test
	public void highscores() throws Exception {
		net.openNetworkConnection("opettaja", "salasana", true);
		int[] scores = { 50, 80, 20 };
		for (int i = 0; i < scores.length; i++) {
			Highscore h = new Highscore();
			h.playerName = "P" + i;
			h.score = scores[i];
			// submitHighScore returns the rank: 50 is first on its own, 80 then beats it for first
			// place, and 20 falls below both to third, giving 1, 1, 3.
			assertEquals(new int[] { 1, 1, 3 }[i], net.submitHighScore(h, 1, 1009, 100 + i));
		}
		// From position 0, two entries come back best first, 80 then 50. From position 2, the
		// first entry is the 20.
		List<Highscore> best = net.getHighscores(0, 2, 1, 1009, 100);
		assertEquals(List.of("P1", "P0"), best.stream().map(h -> h.playerName).toList());
		assertEquals(20, net.getHighscores(2, 5, 1, 1009, 100).get(0).score);
		// With 2 instead of 1 as the third argument, no scores are found, so that argument keeps
		// the lists apart.
		assertTrue(net.getHighscores(0, 5, 2, 1009, 100).isEmpty());
	}

	@Test
	public void playerGroups() throws Exception {
		net.openNetworkConnection("opettaja", "salasana", true);
		PlayerGroup group = new PlayerGroup();
		group.setName("3A");
		group.setDescription("Luokka");
		// The group holds the ids of two new players, and they must come back in the same order.
		group.setPlayers(new ArrayList<Integer>(List.of(addPlayer("Ville"), addPlayer("Kalle"))));
		assertTrue(net.addPlayerGroup(group));
		PlayerGroup read = net.getPlayerGroups().get(0);
		assertEquals("3A", read.getName());
		assertEquals(group.getPlayers(), read.getPlayers());
		read.setName("3B");
		// Editing uses the id the server gave, as read back with the group.
		assertTrue(net.editPlayerGroup(read.getId(), read));
		assertEquals("3B", net.getPlayerGroups().get(0).getName());
		assertTrue(net.deletePlayerGroup(read.getId()));
		assertTrue(net.getPlayerGroups().isEmpty());
	}

	@Test
	public void multiplayerOnANonSquareMap() throws Exception {
		net.openNetworkConnection("opettaja", "salasana", true);
		int a = addPlayer("Ville");
		NetworkImplementation other = connect(80);
		other.openNetworkConnection("vanhempi", "toinen", true);
		// The map of this instance turns out to be 3 columns by 2 rows, as the tile checks below
		// show.
		int id = net.mpCreateInstance("Peli", "", 3, 1, 3, 2, 60, 600);
		MultiplayerInstance open = net.mpGetOpenInstances(a, 0)[0];
		assertEquals("Peli", open.name);
		assertFalse(open.passwordProtected);
		assertTrue(net.mpJoinInstance(id, a, ""));
		// The second client joins with player id 555, which was never added through addPlayer.
		assertTrue(other.mpJoinInstance(id, 555, ""));
		// Once player a has joined, a's list of open instances is null, and the instance is listed
		// among a's joined ones instead.
		assertNull(net.mpGetOpenInstances(a, 0));
		assertEquals(id, net.mpGetJoinedInstances(a, 0)[0].id);

		MultiplayerMap map = net.mpLoginToInstance(open, a);
		MultiplayerMap otherMap = other.mpLoginToInstance(open, 555);
		// The first client to log in is player 1 and the other client is player 2.
		assertEquals(1, map.currentPlayerNumber);
		assertEquals(2, otherMap.currentPlayerNumber);
		assertEquals(6, map.tiles.length);
		// Tiles are stored row by row, with index y * 3 + x, so tile 5 is at x = 2, y = 1.
		for (int i = 0; i < 6; i++)
			assertEquals(i, map.tiles[i].y * 3 + map.tiles[i].x);

		ConquestTile tile = map.tiles[5];
		tile.owner = 1;
		tile.score = 2.5f;
		// values()[1] is LAND.
		tile.type = ConquestTile.TileType.values()[1];
		assertTrue(net.mpSendTileUpdates(id, tile));
		// The other client is told of an update and receives the tile with its position, owner and
		// score. The sender gets none of its own updates back.
		assertTrue(other.mpCheckInstanceUpdates(id)[0]);
		ConquestTile got = other.mpGetTileUpdates(otherMap)[0];
		assertEquals(2, got.x);
		assertEquals(1, got.y);
		assertEquals(1, got.owner);
		assertEquals(2.5f, got.score, 0.001);
		assertEquals(0, net.mpGetTileUpdates(map).length);

		// Adding a bot makes three players. The first listed is player a, with one played turn.
		assertTrue(net.mpAddBotPlayer(id));
		ConquestPlayer[] players = net.mpGetInstancePlayers(id);
		assertEquals(3, players.length);
		assertEquals("Ville", players[0].name);
		assertEquals(1, players[0].playedTurns);
		assertTrue(net.mpGetInstanceTimeLeft(id) > 590);
		assertTrue(other.mpLogoutFromInstance(id));
		// After the second client logs out and leaves, two players remain: player a and the bot.
		assertTrue(other.mpLeaveInstance(id, 555));
		assertEquals(2, net.mpGetInstancePlayers(id).length);

		int locked = net.mpCreateInstance("Lukittu", "salasana", 2, 1, 2, 2, 60, 600);
		try {
			// A wrong password for a locked instance throws MultiplayerProtocolException with
			// result code 2 rather than returning false. The right password then succeeds.
			other.mpJoinInstance(locked, 555, "väärä");
			fail();
		} catch (MultiplayerProtocolException e) {
			assertEquals(2, e.getResultCode());
		}
		assertTrue(other.mpJoinInstance(locked, 555, "salasana"));
	}

	@Test
	public void registeredUserCanLogIn() throws Exception {
		// registerUser returns 0 on success, and the new account can log in at once from another
		// client. Registering the same e-mail again returns 1.
		assertEquals(0, net.registerUser(1009, "", "uusi@koulu.example", "sala", 1, UserLang.FINNISH, "Uusi", "Opettaja", "FI",
				"Jyväskylä", "Katu 1", "40100", "040", UserProfession.TEACHER, "", "Koulu", ""));
		assertEquals(NET_ACCEPTED, connect(80).openNetworkConnection("uusi@koulu.example", "sala", true));
		assertEquals(1, net.registerUser(1009, "", "uusi@koulu.example", "x", 1, UserLang.FINNISH, "", "", "", "", "", "", "", null, "", "", ""));
	}

	@Test
	public void contentResources() throws Exception {
		net.openNetworkConnection("opettaja", "salasana", true);
		// A path with a backslash and the same path with a slash give the same resource id. The
		// same path in sv gives -1.
		int id = net.createResource("sanat\\a.txt", 2, "fi");
		assertTrue(id > 0);
		assertEquals(id, net.createResource("sanat/a.txt", 2, "fi"));
		assertEquals(-1, net.createResource("sanat/a.txt", 2, "sv"));
		File file = File.createTempFile("sanat", ".txt");
		Files.write(file.toPath(), new byte[Players.CHUNK_SIZE * 2 + 1]);
		// Each send of the file returns a number one higher than the last, 1 then 2. The server
		// keeps all 2 * CHUNK_SIZE + 1 bytes, so a last chunk of one byte is not lost.
		assertEquals(1, net.sendResource(file, id));
		assertEquals(2, net.sendResource(file, id));
		assertEquals(Players.CHUNK_SIZE * 2 + 1, server.players.resources.get(id).data.length);
		assertTrue(net.updateResourceCache(2, "fi"));
		// Once the resource is deleted, sendResource returns -1.
		assertTrue(net.deleteResource(id));
		assertEquals(-1, net.sendResource(file, id));
	}

	@Test
	public void uploadWhoseMd5DoesNotMatchIsReported() throws Exception {
		// The server from serve() is replaced by one whose RES_NEW_VERSION_END answer carries a
		// changed MD5. net still talks to port 80, where the new server listens.
		server.stop();
		server = new GameServer(LauncherRun.SERVER) {
			@Override
			protected List<Object> answer(Packet p) throws Exception {
				List<Object> answer = super.answer(p);
				if (p.command == ServerCommands.RES_NEW_VERSION_END) // the server says it got other bytes
					((byte[]) answer.get(2))[0] ^= 1;
				return answer;
			}
		};
		server.start(80, 0);
		net.openNetworkConnection("opettaja", "salasana", true);
		int id = net.createResource("a.txt", 2, "fi");
		File file = File.createTempFile("sanat", ".txt");
		Files.writeString(file.toPath(), "sana");
		// The client reports -1 when the MD5 it gets back does not match its file.
		assertEquals(-1, net.sendResource(file, id));
	}

	@Test
	public void adminResearchData() throws Exception {
		net.openNetworkConnection("opettaja", "salasana", true);
		int id = addPlayer("Ville");
		net.sendPacket(net.getLogPacket(id, "eka", 1));
		net.sendPacket(net.getLogPacket(id, "toka", 2));
		PlayedLevels levels = new PlayedLevels();
		PlayedLevel level = new PlayedLevel();
		level.levelName = "taso1";
		levels.add(level);
		net.sendPacket(net.getPlayedLevelsPacket(id, levels));
		// The admin player list starts with the player added here.
		assertEquals(id, net.adminGetPlayersList().get(0).id);
		PlayerRawData data = net.adminGetRawAnalysisData(id);
		// The two logs come back in sending order, the first with id 1, and the second holds one
		// trial.
		assertEquals(2, data.logs.size());
		assertEquals(1, data.logs.get(0).id);
		assertEquals(1, data.logs.get(1).trials.size());
	}

	@Test
	public void adminUploads() throws Exception {
		net.openNetworkConnection("opettaja", "salasana", true);
		File zip = File.createTempFile("launcher", ".zip");
		Files.write(zip.toPath(), new byte[Players.CHUNK_SIZE + 5]);
		File jar = new File(zip.getParentFile(), "peli.jar");
		Files.writeString(jar.toPath(), "jar");
		assertEquals(NetworkResult.NET_ACCEPTED, net.adminUpdateLauncher(zip));
		assertEquals(NetworkResult.NET_ACCEPTED, net.adminUpdateMIDlet(jar, "res"));
		assertEquals(NetworkResult.NET_ACCEPTED, net.adminUploadHelpFile(zip));
		assertTrue(net.sendAndroidInstaller(jar, 1009, 3, "1.3", null));
		assertTrue(net.sendUnityPCInstaller(jar, 1009, 3, "1.3", "win", "beta"));
		// Five uploads reach the server: launcher, MIDlet, help file, Android installer and Unity
		// installer. The first records the zip's size and the second the MD5 hex of the jar's
		// content.
		assertEquals(5, server.players.adminUploads.size());
		assertEquals(String.valueOf(Players.CHUNK_SIZE + 5), server.players.adminUploads.get(0)[2]);
		assertEquals(org.apache.commons.codec.digest.DigestUtils.md5Hex("jar"), server.players.adminUploads.get(1)[3]);
		net.adminUpdateNetCacheVersionNumber(1009, "2.0");
		// The cache version number set for game 1009 is read back as the same string.
		assertEquals("2.0", net.adminGetNetCacheVersionNumber(1009));
	}
}
