package stubs;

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
 * (played levels, rewards, settings, module stats, logs, files, feedback). Part of the stand-in
 * game server in stubs/, not of the project. Users come from a file, a line each:
 * name password type id [rights], where rights are type:identifier:level separated by commas.
 */
public class Players {
	public static class User {
		String name, password, type;
		int id;
		final List<Object> rights = new ArrayList<Object>();
	}

	static class Session {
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

	/** A file the game sent in chunks */
	public static class Upload {
		public int playerID, type;
		public String timeStamp, info;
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
		case 1: { // log in
			User u = users.get(p.nextS());
			String password = p.nextS();
			int gameID = p.nextI();
			if (u == null || !u.password.equals(password))
				return List.of(0, "Wrong user name or password");
			return List.of(1, newToken(u, gameID).getBytes(StandardCharsets.ISO_8859_1), u.type, u.name, u.id);
		}
		case 2: { // refresh a saved token; a closed one is still known by its game
			Session s = sessions.get(new String(p.nextB(), StandardCharsets.ISO_8859_1));
			return s == null ? List.of(0, 0) : List.of(s.closed ? 0 : 1, s.gameID);
		}
		case 5: { // public RSA key
			if (rsa == null) {
				KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
				generator.initialize(2048);
				rsa = generator.generateKeyPair();
			}
			RSAPublicKey key = (RSAPublicKey) rsa.getPublic();
			return List.of(key.getEncoded(), key.getModulus().toString(), key.getPublicExponent().toString());
		}
		case 6: { // AES session key, sent encrypted with the RSA key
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
		case 266: { // close
			Session s = session(p);
			s.closed = !p.hasMore();
			return out;
		}
		case 289: // resource rights
			return session(p).user.rights;
		case 258: { // players of the user
			Session s = session(p);
			List<Player> own = own(s);
			out.add(own.size());
			for (Player pl : own)
				out.addAll(List.of(pl.name, pl.id, pl.picture, 0, "", pl.levelsFile, pl.firstName, pl.birthDate, pl.gender, 0));
			return out;
		}
		case 298: { // players for avatar images
			Session s = session(p);
			int offset = p.nextI(), limit = p.nextI();
			List<Player> own = own(s);
			own = own.subList(Math.min(offset, own.size()), Math.min(offset + limit, own.size()));
			out.add(own.size());
			for (Player pl : own)
				out.addAll(List.of(pl.name, pl.id, pl.picture, pl.gender, pl.birthDate));
			return out;
		}
		case 267: { // add a player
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
		case 261: { // player picture
			Session s = session(p);
			player(s, p.nextI()).picture = p.nextS();
			return out;
		}
		case 283: // hidden flag
			return List.of(player(session(p), p.nextI()).hidden);
		case 272: { // played levels
			Player pl = player(session(p), p.nextI());
			out.add(pl.playedLevels.size());
			for (Map.Entry<String, int[]> e : pl.playedLevels.entrySet())
				out.addAll(List.of(e.getKey(), e.getValue()[0], e.getValue()[1]));
			return out;
		}
		case 273: { // add played levels
			Player pl = player(session(p), p.nextI());
			for (int i = p.nextI(); i > 0; i--)
				pl.playedLevels.put(p.nextS(), new int[] { p.nextI(), p.nextI() });
			return out;
		}
		case 274: { // rewards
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
		case 275: { // send rewards
			Player pl = player(session(p), p.nextI());
			for (int i = p.nextI(); i > 0; i--) {
				Object[] reward = { p.nextI(), p.nextI(), p.nextI(), p.nextS() };
				pl.rewards.removeIf(r -> r[0].equals(reward[0]));
				pl.rewards.add(reward);
			}
			pl.rewardsVersion++;
			return List.of(pl.id, pl.rewardsVersion);
		}
		case 276: { // settings
			Player pl = player(session(p), p.nextI());
			out.add(pl.settings.size());
			for (Map.Entry<String, String> e : pl.settings.entrySet())
				out.addAll(List.of(e.getKey(), e.getValue()));
			return out;
		}
		case 277: { // send settings; an empty value removes the setting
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
		case 278: { // module stats
			Player pl = player(session(p), p.nextI());
			for (int i = p.nextI(); i > 0; i--)
				pl.moduleStats.put(p.nextS(), new float[] { p.nextF(), p.nextF(), p.nextI() });
			return out;
		}
		case 264: { // log
			Player pl = player(session(p), p.nextI());
			int time = p.nextI();
			pl.logs.add(time + " " + p.nextS());
			return List.of(0, (int) (System.currentTimeMillis() / 1000));
		}
		case 269: { // start a file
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
		case 270: { // a chunk of a file
			session(p);
			upload(p.nextI()).data.writeBytes(p.nextB());
			return out;
		}
		case 271: { // end of a file
			session(p);
			Upload u = upload(p.nextI());
			System.out.println("File of player " + u.playerID + " received: " + u.data.size() + " bytes, MD5 " + DigestUtils.md5Hex(u.data.toByteArray()));
			return List.of(u.data.size());
		}
		case 288: // feedback
			session(p);
			feedback.add(p.nextS() + " (" + p.nextS() + ")");
			return out;
		case 296: { // questionnaire code
			session(p);
			int form = p.nextI();
			Boolean active = questionnaireCodes.get(form + ":" + p.nextS());
			return active == null ? List.of(0, "", 0, 0, 0) : List.of(form, "", active ? 1 : 0, 0, 0);
		}
		default:
			throw new Refused("Unknown command " + p.command);
		}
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
