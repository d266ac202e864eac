package stubs;

import fi.jyu.gbclient3.network.ServerCommands;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

import org.apache.commons.codec.digest.DigestUtils;

import stubs.GameServer.Refused;

/**
 * The stand-in game server's users, sessions and players, and what the game sends of them
 * (played levels, rewards, settings, module stats, logs, files, feedback), highscores, player
 * groups, registration, content resources, the admin lists and uploads. Part of the stand-in
 * game server in stubs/, not of the project. Users come from a file, a line each:
 * name password type id [rights], where rights are type:identifier:level separated by commas.
 */
public class Players {
	public static class User {
		String name, password, type;
		int id;
		final List<Object> rights = new ArrayList<Object>();
	}

	public static class Session {
		User user;
		int gameID;
		boolean closed;
	}

	/** A player and all the server keeps of it */
	public static class Player {
		public int id, owner, gender, hidden;
		public String name, firstName = "", surName = "", birthDate = "", picture = "", levelsFile = "levels/levels.xml";
		public final Map<String, int[]> playedLevels = new LinkedHashMap<String, int[]>();
		public final List<Object[]> rewards = new ArrayList<Object[]>();
		public int rewardsVersion;
		public final Map<String, String> settings = new LinkedHashMap<String, String>();
		public final Map<String, float[]> moduleStats = new LinkedHashMap<String, float[]>();
		public final List<String> logs = new ArrayList<String>();
	}

	/** A content resource (language or level pack) and its newest version */
	public static class Resource {
		public int id, type, version;
		public String subType, name;
		public byte[] data = new byte[0];
	}

	/** A file the game sent in chunks */
	public static class Upload {
		public int playerID, type;
		public String timeStamp, info, kind;
		/** The content resource a new version is for */
		public Resource resource;
		public final java.io.ByteArrayOutputStream data = new java.io.ByteArrayOutputStream();
	}

	public static final int CHUNK_SIZE = 4096;

	private final File usersFile;
	private final Map<String, User> users = new HashMap<String, User>();
	private final Map<String, Session> sessions = new HashMap<String, Session>();
	public final Map<Integer, Player> players = new LinkedHashMap<Integer, Player>();
	public final Map<Integer, Upload> uploads = new HashMap<Integer, Upload>();
	public final List<String> feedback = new ArrayList<String>();
	/** Questionnaire codes by form id and code: whether the form is active */
	public final Map<String, Boolean> questionnaireCodes = new HashMap<String, Boolean>();
	/** Highscores by game and score type: name and score */
	public final Map<String, List<Object[]>> highscores = new HashMap<String, List<Object[]>>();
	/** Player groups by id: owner, name, description, player ids */
	public final Map<Integer, Object[]> groups = new LinkedHashMap<Integer, Object[]>();
	/** Content resources by id */
	public final Map<Integer, Resource> resources = new LinkedHashMap<Integer, Resource>();
	/** Admin uploads (launcher, MIDlet, help, installers): kind, name, size, MD5 */
	public final List<String[]> adminUploads = new ArrayList<String[]>();
	/** Net-cache versions by game */
	public final Map<Integer, String> netCacheVersions = new HashMap<Integer, String>();
	/** Times the resource cache was rebuilt, by type:subType */
	public final Map<String, Integer> cacheUpdates = new HashMap<String, Integer>();
	private final Map<Session, Upload> adminUpload = new HashMap<Session, Upload>();
	public final Multiplayer multiplayer = new Multiplayer(this);
	private final Map<Integer, byte[]> keys = Collections.synchronizedMap(new HashMap<Integer, byte[]>());
	private KeyPair rsa;
	private int nextID = 100;

	public Players(File usersFile) {
		this.usersFile = usersFile;
	}

	/** Reads the users file, and questionnaires.txt beside it (formID code active), where they are. */
	public synchronized void loadUsers() throws IOException {
		users.clear();
		File codes = new File(usersFile.getParentFile(), "questionnaires.txt");
		if (codes.exists())
			for (String line : Files.readAllLines(codes.toPath(), StandardCharsets.UTF_8)) {
				String[] f = line.trim().split("\\s+");
				if (f.length == 3)
					questionnaireCodes.put(f[0] + ":" + f[1], "1".equals(f[2]) || "true".equals(f[2]));
			}
		if (!usersFile.exists())
			return;
		for (String line : Files.readAllLines(usersFile.toPath(), StandardCharsets.UTF_8)) {
			String[] f = line.trim().split("\\s+");
			if (f.length < 4 || f[0].startsWith("#"))
				continue;
			User u = new User();
			u.name = f[0];
			u.password = f[1];
			u.type = f[2];
			u.id = Integer.parseInt(f[3]);
			for (int i = 4; i < f.length; i++)
				for (String right : f[i].split(",")) {
					String[] r = right.split(":");
					u.rights.addAll(List.of(Integer.parseInt(r[0]), r[1], Integer.parseInt(r[2])));
				}
			users.put(u.name, u);
		}
	}

	/** The session key of an encryption id */
	public byte[] key(int encryptionID) {
		return keys.get(encryptionID);
	}

	/** Ends every session, as when tokens expire. */
	public synchronized void expireSessions() {
		for (Session s : sessions.values())
			s.closed = true;
	}

	private Session session(Packet p) {
		Session s = sessions.get(new String(p.token, StandardCharsets.ISO_8859_1));
		if (s == null || s.closed)
			throw new Refused("Not logged in or session expired");
		return s;
	}

	private Player player(Session s, int playerID) {
		Player player = players.get(playerID);
		if (player == null || player.owner != s.user.id)
			throw new Refused("No such player " + playerID);
		return player;
	}

	private String newToken(User user, int gameID) {
		String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
		SecureRandom random = new SecureRandom();
		StringBuilder token = new StringBuilder();
		for (int i = 0; i < 16; i++)
			token.append(chars.charAt(random.nextInt(chars.length())));
		Session s = new Session();
		s.user = user;
		s.gameID = gameID;
		sessions.put(token.toString(), s);
		return token.toString();
	}

	public synchronized List<Object> answer(Packet p) throws Exception {
		List<Object> out = new ArrayList<Object>();
		switch (p.command) {
		case ServerCommands.AUTHENTICATION: {
			User u = users.get(p.nextS());
			String password = p.nextS();
			int gameID = p.nextI();
			if (u == null || !u.password.equals(password))
				return List.of(0, "Wrong user name or password");
			return List.of(1, newToken(u, gameID).getBytes(StandardCharsets.ISO_8859_1), u.type, u.name, u.id);
		}
		case ServerCommands.REFRESH_AUTH_TOKEN: { // a closed one is still known by its game
			Session s = sessions.get(new String(p.nextB(), StandardCharsets.ISO_8859_1));
			return s == null ? List.of(0, 0) : List.of(s.closed ? 0 : 1, s.gameID);
		}
		case ServerCommands.GET_PUBLIC_KEY: {
			if (rsa == null) {
				KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
				generator.initialize(2048);
				rsa = generator.generateKeyPair();
			}
			RSAPublicKey key = (RSAPublicKey) rsa.getPublic();
			return List.of(key.getEncoded(), key.getModulus().toString(), key.getPublicExponent().toString());
		}
		case ServerCommands.ESTABLISH_DATA_ENCRYPTION: { // AES session key, sent encrypted with the RSA key
			p.nextI();
			byte[] aes;
			try {
				Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
				cipher.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
				aes = cipher.doFinal(p.nextB());
			} catch (Exception e) {
				return List.of(1, "Could not decrypt the key");
			}
			if (aes.length != 16)
				return List.of(2);
			int id = keys.size() + 1;
			keys.put(id, aes);
			byte[] iv = new byte[16];
			new SecureRandom().nextBytes(iv);
			return List.of(0, id, iv, Packet.aes(Cipher.ENCRYPT_MODE, aes, iv, "ECE0ece1ECE2ece3".getBytes(StandardCharsets.UTF_8)));
		}
		case ServerCommands.CLOSE_CONNECTION: {
			Session s = session(p);
			s.closed = !p.hasMore();
			return out;
		}
		case ServerCommands.RES_QUERY_RIGHTS:
			return session(p).user.rights;
		case ServerCommands.FETCH_PLAYERS: {
			Session s = session(p);
			List<Player> own = own(s);
			out.add(own.size());
			for (Player pl : own)
				out.addAll(List.of(pl.name, pl.id, pl.picture, 0, "", pl.levelsFile, pl.firstName, pl.birthDate, pl.gender, 0));
			return out;
		}
		case ServerCommands.FETCH_PLAYERS_FOR_AVATAR_IMAGES: {
			Session s = session(p);
			int offset = p.nextI(), limit = p.nextI();
			List<Player> own = own(s);
			own = own.subList(Math.min(offset, own.size()), Math.min(offset + limit, own.size()));
			out.add(own.size());
			for (Player pl : own)
				out.addAll(List.of(pl.name, pl.id, pl.picture, pl.gender, pl.birthDate));
			return out;
		}
		case ServerCommands.ADD_NEW_PLAYER: {
			Session s = session(p);
			Player pl = new Player();
			pl.id = nextID++;
			pl.owner = s.user.id;
			pl.name = p.nextS();
			pl.firstName = p.nextS();
			pl.surName = p.nextS();
			pl.gender = p.nextI();
			p.nextI();
			p.nextI();
			p.nextS();
			pl.birthDate = p.nextS();
			players.put(pl.id, pl);
			return List.of(pl.id);
		}
		case ServerCommands.SEND_PLAYER_PICTURE: {
			Session s = session(p);
			player(s, p.nextI()).picture = p.nextS();
			return out;
		}
		case ServerCommands.IS_PLAYER_HIDDEN:
			return List.of(player(session(p), p.nextI()).hidden);
		case ServerCommands.GET_PLAYED_LEVELS: {
			Player pl = player(session(p), p.nextI());
			out.add(pl.playedLevels.size());
			for (Map.Entry<String, int[]> e : pl.playedLevels.entrySet())
				out.addAll(List.of(e.getKey(), e.getValue()[0], e.getValue()[1]));
			return out;
		}
		case ServerCommands.ADD_PLAYED_LEVELS: {
			Player pl = player(session(p), p.nextI());
			for (int i = p.nextI(); i > 0; i--)
				pl.playedLevels.put(p.nextS(), new int[] { p.nextI(), p.nextI() });
			return out;
		}
		case ServerCommands.GET_PLAYER_REWARDS: {
			Player pl = player(session(p), p.nextI());
			if (p.hasMore()) {
				p.nextI();
				out.add(pl.rewardsVersion);
			}
			out.add(pl.rewards.size());
			for (Object[] r : pl.rewards)
				out.addAll(List.of(r));
			return out;
		}
		case ServerCommands.SEND_PLAYER_REWARDS: {
			Player pl = player(session(p), p.nextI());
			for (int i = p.nextI(); i > 0; i--) {
				Object[] reward = { p.nextI(), p.nextI(), p.nextI(), p.nextS() };
				pl.rewards.removeIf(r -> r[0].equals(reward[0]));
				pl.rewards.add(reward);
			}
			pl.rewardsVersion++;
			return List.of(pl.id, pl.rewardsVersion);
		}
		case ServerCommands.GET_PLAYER_SETTINGS: {
			Player pl = player(session(p), p.nextI());
			out.add(pl.settings.size());
			for (Map.Entry<String, String> e : pl.settings.entrySet())
				out.addAll(List.of(e.getKey(), e.getValue()));
			return out;
		}
		case ServerCommands.SEND_PLAYER_SETTINGS: { // an empty value removes the setting
			Player pl = player(session(p), p.nextI());
			for (int i = p.nextI(); i > 0; i--) {
				String key = p.nextS(), value = p.nextS();
				if (value.isEmpty())
					pl.settings.remove(key);
				else
					pl.settings.put(key, value);
			}
			return out;
		}
		case ServerCommands.SEND_MODULE_STATS: {
			Player pl = player(session(p), p.nextI());
			for (int i = p.nextI(); i > 0; i--)
				pl.moduleStats.put(p.nextS(), new float[] { p.nextF(), p.nextF(), p.nextI() });
			return out;
		}
		case ServerCommands.SEND_LOG: {
			Player pl = player(session(p), p.nextI());
			int time = p.nextI();
			pl.logs.add(time + " " + p.nextS());
			return List.of(0, (int) (System.currentTimeMillis() / 1000));
		}
		case ServerCommands.START_FILE_SEND: {
			Session s = session(p);
			Upload u = new Upload();
			u.playerID = player(s, p.nextI()).id;
			u.timeStamp = p.nextS();
			u.type = p.nextI();
			u.info = p.nextS();
			int id = nextID++;
			uploads.put(id, u);
			return List.of(id, CHUNK_SIZE);
		}
		case ServerCommands.SEND_FILE_CHUNK: {
			session(p);
			upload(p.nextI()).data.writeBytes(p.nextB());
			return out;
		}
		case ServerCommands.FILE_END: {
			session(p);
			Upload u = upload(p.nextI());
			System.out.println("File of player " + u.playerID + " received: " + u.data.size() + " bytes, MD5 " + DigestUtils.md5Hex(u.data.toByteArray()));
			return List.of(u.data.size());
		}
		case ServerCommands.SEND_FEEDBACK:
			session(p);
			feedback.add(p.nextS() + " (" + p.nextS() + ")");
			return out;
		case ServerCommands.VERIFY_QUESTIONNAIRE_CODE: {
			session(p);
			int form = p.nextI();
			Boolean active = questionnaireCodes.get(form + ":" + p.nextS());
			return active == null ? List.of(0, "", 0, 0, 0) : List.of(form, "", active ? 1 : 0, 0, 0);
		}
		case ServerCommands.SUBMIT_HIGHSCORE: {
			session(p);
			String name = p.nextS();
			int score = p.nextI();
			List<Object[]> list = highscores(p.nextI(), p.nextI());
			list.add(new Object[] { name, score });
			list.sort((a, b) -> (Integer) b[1] - (Integer) a[1]);
			for (int rank = 0; ; rank++)
				if (list.get(rank)[1].equals(score))
					return List.of(rank + 1);
		}
		case ServerCommands.GET_HIGHSCORES: { // best first, from the offset
			session(p);
			int from = p.nextI(), count = p.nextI();
			List<Object[]> list = highscores(p.nextI(), p.nextI());
			list = list.subList(Math.min(from, list.size()), Math.min(from + count, list.size()));
			out.add(list.size());
			for (Object[] h : list)
				out.addAll(List.of(h));
			return out;
		}
		case ServerCommands.GET_PLAYER_GROUPS: { // of the user
			Session s = session(p);
			List<Object[]> own = new ArrayList<Object[]>();
			for (Map.Entry<Integer, Object[]> g : groups.entrySet())
				if (g.getValue()[0].equals(s.user.id))
					own.add(new Object[] { g.getKey(), g.getValue() });
			out.add(own.size());
			for (Object[] g : own) {
				Object[] group = (Object[]) g[1];
				@SuppressWarnings("unchecked")
				List<Integer> members = (List<Integer>) group[3];
				out.addAll(List.of(g[0], group[1], group[2], members.size()));
				out.addAll(members);
			}
			return out;
		}
		case ServerCommands.ADD_PLAYER_GROUP:
			groups.put(nextID++, group(session(p), p));
			return out;
		case ServerCommands.EDIT_PLAYER_GROUP: {
			Session s = session(p);
			int id = p.nextI();
			group(s, id);
			groups.put(id, group(s, p));
			return out;
		}
		case ServerCommands.DELETE_PLAYER_GROUP: {
			Session s = session(p);
			int id = p.nextI();
			group(s, id);
			groups.remove(id);
			return out;
		}
		case ServerCommands.REGISTER_USER: { // the user can then log in with the e-mail address
			p.nextI();
			int type = p.nextI();
			p.nextS();
			String password = p.nextS();
			for (int i = 0; i < 4; i++)
				p.nextS();
			String email = p.nextS();
			if (users.containsKey(email))
				return List.of(1);
			User u = new User();
			u.name = email;
			u.password = password;
			u.type = String.valueOf(type);
			u.id = nextID++;
			users.put(email, u);
			return List.of(0);
		}
		case ServerCommands.RES_CREATE: {
			Session s = session(p);
			int type = p.nextI();
			String subType = p.nextS(), name = p.nextS();
			if (name.isEmpty() || name.startsWith("/") || name.contains(".."))
				return List.of(4);
			if (!can(s, type, subType, 1))
				return List.of(1);
			for (Resource r : resources.values())
				if (r.type == type && r.subType.equals(subType) && r.name.equals(name))
					return List.of(2, r.id);
			Resource r = new Resource();
			r.id = nextID++;
			r.type = type;
			r.subType = subType;
			r.name = name;
			resources.put(r.id, r);
			return List.of(0, r.id);
		}
		case ServerCommands.RES_NEW_VERSION_START: { // a refused one gets no handle, so its chunks are refused
			Session s = session(p);
			Resource r = resources.get(p.nextI());
			int result = r == null ? 2 : can(s, r.type, r.subType, 2) ? 0 : 1;
			int handle = 0;
			if (result == 0) {
				Upload u = new Upload();
				u.resource = r;
				handle = nextID++;
				uploads.put(handle, u);
			}
			return List.of(result, CHUNK_SIZE, handle);
		}
		case ServerCommands.RES_NEW_VERSION_CHUNK:
			session(p);
			upload(p.nextI()).data.writeBytes(p.nextB());
			return out;
		case ServerCommands.RES_NEW_VERSION_END: { // its size, number and MD5
			session(p);
			Upload u = uploads.remove(p.nextI());
			if (u == null)
				throw new Refused("No such upload");
			Resource r = u.resource;
			r.data = u.data.toByteArray();
			r.version++;
			return List.of(r.data.length, r.version, DigestUtils.md5(r.data));
		}
		case ServerCommands.RES_DELETE: {
			Session s = session(p);
			Resource r = resources.get(p.nextI());
			if (r == null || !can(s, r.type, r.subType, 2))
				return List.of(1);
			resources.remove(r.id);
			return List.of(0);
		}
		case ServerCommands.RES_UPDATE_CACHE: { // of a type
			session(p);
			cacheUpdates.merge(p.nextI() + ":" + p.nextS(), 1, Integer::sum);
			return out;
		}
		case ServerCommands.GET_PLAYERS: { // admin: players and their level sets
			session(p);
			out.add(players.size());
			for (Player pl : players.values())
				out.addAll(List.of(pl.id, pl.levelsFile));
			return out;
		}
		case ServerCommands.GET_RAWDATA: { // admin: raw data, the logs the game sent and the levels played as their trials
			session(p);
			Player pl = players.get(p.nextI());
			if (pl == null)
				throw new Refused("No such player");
			StringBuilder logs = new StringBuilder(), trials = new StringBuilder();
			for (int i = 0; i < pl.logs.size(); i++)
				logs.append(i + 1).append('\t').append(pl.logs.get(i).replace('\t', ' ').replace('\n', ' ')).append('\n');
			for (Map.Entry<String, int[]> e : pl.playedLevels.entrySet())
				trials.append(pl.logs.size()).append('\t').append(e.getKey()).append('\t').append(e.getValue()[0]).append('\t').append(e.getValue()[1]).append('\n');
			return List.of(pl.logs.size(), "id\tlog", logs.toString(), pl.playedLevels.size(), "logid\tlevel\ttried\tpassed", trials.toString());
		}
		case ServerCommands.START_WEBSTART_SEND: case ServerCommands.START_MIDLET_SEND: case ServerCommands.START_HELP_SEND: case ServerCommands.ANDROID_START_INSTALLER_SEND: case ServerCommands.UNITY_START_INSTALLER_SEND: { // admin upload starts
			Session s = session(p);
			Upload u = new Upload();
			u.kind = String.valueOf(p.command);
			u.info = p.command == ServerCommands.UNITY_START_INSTALLER_SEND ? p.params.get(5).toString() : p.command == ServerCommands.START_MIDLET_SEND || p.command == ServerCommands.ANDROID_START_INSTALLER_SEND ? p.params.get(2).toString() : "";
			adminUpload.put(s, u);
			return List.of(CHUNK_SIZE);
		}
		case ServerCommands.SEND_WEBSTART_CHUNK: case ServerCommands.SEND_HELP_CHUNK: case ServerCommands.ANDROID_SEND_INSTALLER_CHUNK: case ServerCommands.UNITY_SEND_INSTALLER_CHUNK: { // admin upload chunks
			Upload u = adminUpload.get(session(p));
			if (u == null)
				throw new Refused("No upload started");
			u.data.writeBytes(p.nextB());
			return out;
		}
		case ServerCommands.END_WEBSTART_SEND: case ServerCommands.END_HELP_SEND: case ServerCommands.ANDROID_END_INSTALLER_CHUNK_SEND: case ServerCommands.UNITY_END_INSTALLER_CHUNK_SEND: { // admin upload ends: kept with size and MD5
			Upload u = adminUpload.remove(session(p));
			if (u == null)
				throw new Refused("No upload started");
			String md5 = DigestUtils.md5Hex(u.data.toByteArray());
			adminUploads.add(new String[] { u.kind, u.info, String.valueOf(u.data.size()), md5 });
			if (p.command == ServerCommands.ANDROID_END_INSTALLER_CHUNK_SEND || p.command == ServerCommands.UNITY_END_INSTALLER_CHUNK_SEND)
				return List.of(u.data.size(), md5, "http://localhost/files/installers/", u.info + ".json");
			return List.of(u.data.size());
		}
		case ServerCommands.UPDATE_WEBSTART_VERSION: case ServerCommands.UPDATE_HELP: // publish the launcher or help uploaded last
			session(p);
			return out;
		case ServerCommands.UPDATE_WEBSTART_VERSION_NUMBER: // net-cache version of a game
			session(p);
			netCacheVersions.put(p.nextI(), p.nextS());
			return out;
		case ServerCommands.GET_VERSION_NUMBER:
			session(p);
			return List.of(netCacheVersions.getOrDefault(p.nextI(), ""));
		default:
			if (p.command >= 769 && p.command <= 781)
				return multiplayer.answer(p, session(p));
			throw new Refused("Unknown command " + p.command);
		}
	}

	private List<Object[]> highscores(int type, int gameID) {
		return highscores.computeIfAbsent(gameID + ":" + type, k -> new ArrayList<Object[]>());
	}

	private static Object[] group(Session s, Packet p) {
		String name = p.nextS(), description = p.nextS();
		List<Integer> members = new ArrayList<Integer>();
		while (p.hasMore())
			members.add(p.nextI());
		return new Object[] { s.user.id, name, description, members };
	}

	private Object[] group(Session s, int id) {
		Object[] group = groups.get(id);
		if (group == null || !group[0].equals(s.user.id))
			throw new Refused("No such group " + id);
		return group;
	}

	/** Whether the user's rights give the bit (1 create, 2 modify) for the resource type and identifier */
	private static boolean can(Session s, int type, String identifier, int bit) {
		List<Object> r = s.user.rights;
		for (int i = 0; i + 2 < r.size(); i += 3)
			if (r.get(i).equals(type) && r.get(i + 1).equals(identifier) && ((Integer) r.get(i + 2) & bit) != 0)
				return true;
		return false;
	}

	/** The name of the player or group in a multiplayer instance */
	String name(int id) {
		Player pl = players.get(id);
		if (pl != null)
			return pl.name;
		Object[] group = groups.get(id);
		return group != null ? (String) group[1] : "Bot";
	}

	private Upload upload(int id) {
		Upload u = uploads.get(id);
		if (u == null)
			throw new Refused("No such file " + id);
		return u;
	}

	private List<Player> own(Session s) {
		List<Player> own = new ArrayList<Player>();
		for (Player pl : players.values())
			if (pl.owner == s.user.id)
				own.add(pl);
		return own;
	}
}
