package stubs;

import fi.jyu.gbclient3.network.ServerCommands;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import stubs.GameServer.Refused;
import stubs.Players.Session;

/**
 * The stand-in game server's multiplayer instances (commands 769 to 781): made with their size,
 * length and password, joined and left; logging in gives the map and its tiles; tile updates are
 * kept and handed to the other players. Part of the stand-in game server in stubs/, not of the
 * project. Every answer starts with a result code: 0 ok, 1 no such instance, 2 wrong password,
 * 3 full, 4 not joined.
 */
public class Multiplayer {
	static final int OK = 0, NO_INSTANCE = 1, WRONG_PASSWORD = 2, FULL = 3, NOT_JOINED = 4;

	static class Instance {
		int id, maxPlayers, columns, rows, secondsToJoin, lengthSeconds, randomSeed;
		String name, password;
		long created = System.currentTimeMillis();
		/** Joined players or groups, in the order of their player numbers */
		final List<Integer> players = new ArrayList<Integer>();
		final Map<Integer, Integer> turns = new HashMap<Integer, Integer>();
		final Map<Integer, Session> loggedIn = new HashMap<Integer, Session>();
		/** Tiles by y * columns + x: x, y, type, owner, score low, score high */
		final Map<Integer, byte[]> tiles = new LinkedHashMap<Integer, byte[]>();
		/** Tile updates not yet handed to each logged-in player */
		final Map<Integer, List<byte[]>> pending = new HashMap<Integer, List<byte[]>>();
		int playerChanges;

		int secondsLeft(int seconds) {
			return Math.max(0, seconds - (int) ((System.currentTimeMillis() - created) / 1000));
		}
	}

	private final Players owner;
	private final Map<Integer, Instance> instances = new LinkedHashMap<Integer, Instance>();
	private int nextID = 1, nextBot = -1;

	Multiplayer(Players owner) {
		this.owner = owner;
	}

	private static class NoInstance extends RuntimeException {
	}

	private Instance instance(int id) {
		Instance i = instances.get(id);
		if (i == null)
			throw new NoInstance();
		return i;
	}

	/** The player or group the session logged in to the instance with */
	private int me(Instance i, Session s) {
		for (Map.Entry<Integer, Session> e : i.loggedIn.entrySet())
			if (e.getValue() == s)
				return e.getKey();
		return 0;
	}

	private static byte[] join(List<byte[]> tiles) {
		byte[] data = new byte[tiles.size() * 6];
		for (int t = 0; t < tiles.size(); t++)
			System.arraycopy(tiles.get(t), 0, data, t * 6, 6);
		return data;
	}

	List<Object> answer(Packet p, Session s) {
		try {
			return answer(p, s, new ArrayList<Object>(List.of(OK)));
		} catch (NoInstance e) {
			return List.of(NO_INSTANCE);
		}
	}

	private List<Object> answer(Packet p, Session s, List<Object> out) {
		switch (p.command) {
		case ServerCommands.MP_CREATE_INSTANCE: {
			Instance i = new Instance();
			i.id = nextID++;
			i.name = p.nextS();
			i.password = p.nextS();
			i.maxPlayers = p.nextI();
			p.nextI();
			i.columns = p.nextI();
			i.rows = p.nextI();
			i.secondsToJoin = p.nextI();
			i.lengthSeconds = p.nextI();
			i.randomSeed = new Random().nextInt(1000000);
			for (int y = 0; y < i.rows; y++)
				for (int x = 0; x < i.columns; x++)
					i.tiles.put(y * i.columns + x, new byte[] { (byte) x, (byte) y, 0, 0, 0, 0 });
			instances.put(i.id, i);
			out.add(i.id);
			return out;
		}
		case ServerCommands.MP_GET_OPEN_INSTANCES: case ServerCommands.MP_GET_JOINED_INSTANCES: {
			int player = p.nextI(), group = p.nextI();
			List<Instance> list = new ArrayList<Instance>();
			for (Instance i : instances.values()) {
				boolean joined = i.players.contains(player) || i.players.contains(group);
				boolean open = !joined && i.players.size() < i.maxPlayers && i.secondsLeft(i.secondsToJoin) > 0;
				if (p.command == ServerCommands.MP_GET_OPEN_INSTANCES ? open : joined)
					list.add(i);
			}
			out.add(list.size());
			for (Instance i : list)
				out.addAll(List.of(i.id, i.name, i.password.isEmpty() ? 0 : 1, 0, i.maxPlayers, i.players.size(), i.loggedIn.size(),
						i.secondsLeft(i.secondsToJoin), i.secondsLeft(i.lengthSeconds)));
			return out;
		}
		case ServerCommands.MP_JOIN_INSTANCE: {
			Instance i = instance(p.nextI());
			int player = p.nextI();
			String password = p.nextS();
			int code = !i.password.equals(password) ? WRONG_PASSWORD : i.players.size() >= i.maxPlayers ? FULL : OK;
			if (code == OK && !i.players.contains(player)) {
				i.players.add(player);
				i.playerChanges++;
			}
			return List.of(code);
		}
		case ServerCommands.MP_LEAVE_INSTANCE: {
			Instance i = instance(p.nextI());
			Integer player = p.nextI();
			if (!i.players.remove(player))
				return List.of(NOT_JOINED);
			i.loggedIn.remove(player);
			i.playerChanges++;
			return out;
		}
		case ServerCommands.MP_INSTANCE_LOG_IN: { // the player's number, the seed, the map and its tiles
			Instance i = instance(p.nextI());
			int player = p.nextI();
			if (!i.players.contains(player))
				return List.of(NOT_JOINED);
			i.loggedIn.put(player, s);
			i.pending.put(player, new ArrayList<byte[]>());
			i.playerChanges++;
			out.addAll(List.of(i.players.indexOf(player) + 1, i.randomSeed, i.columns, i.rows, i.tiles.size(), join(new ArrayList<byte[]>(i.tiles.values()))));
			return out;
		}
		case ServerCommands.MP_INSTANCE_SEND_TILE_UPDATES: { // kept, and handed to the other players
			Instance i = instance(p.nextI());
			int me = me(i, s);
			if (me == 0)
				return List.of(NOT_JOINED);
			int n = p.nextI();
			byte[] data = p.nextB();
			for (int t = 0; t < n; t++) {
				byte[] tile = java.util.Arrays.copyOfRange(data, t * 6, t * 6 + 6);
				i.tiles.put(tile[1] * i.columns + tile[0], tile);
				for (Map.Entry<Integer, List<byte[]>> e : i.pending.entrySet())
					if (e.getKey() != me)
						e.getValue().add(tile);
			}
			i.turns.merge(me, 1, Integer::sum);
			out.add(1);
			return out;
		}
		case ServerCommands.MP_INSTANCE_GET_TILE_UPDATES: { // the updates since the last call
			Instance i = instance(p.nextI());
			List<byte[]> pending = i.pending.get(me(i, s));
			if (pending == null)
				return List.of(NOT_JOINED);
			out.addAll(List.of(pending.size(), join(pending)));
			pending.clear();
			return out;
		}
		case ServerCommands.MP_INSTANCE_LOG_OUT: {
			Instance i = instance(p.nextI());
			i.loggedIn.remove(me(i, s));
			i.playerChanges++;
			return out;
		}
		case ServerCommands.MP_GET_INSTANCE_PLAYERS: {
			Instance i = instance(p.nextI());
			out.add(i.players.size());
			for (int player : i.players)
				out.addAll(List.of(player, owner.name(player), i.players.indexOf(player) + 1, i.turns.getOrDefault(player, 0),
						i.loggedIn.containsKey(player) || player < 0 ? 1 : 0));
			return out;
		}
		case ServerCommands.MP_CHECK_INSTANCE_UPDATES: { // whether there are tile updates, changes of players, and whether the game has ended
			Instance i = instance(p.nextI());
			List<byte[]> pending = i.pending.get(me(i, s));
			out.addAll(List.of(pending == null ? 0 : pending.size(), i.playerChanges, i.secondsLeft(i.lengthSeconds) == 0 ? 1 : 0));
			return out;
		}
		case ServerCommands.MP_GET_INSTANCE_TIME_LEFT: {
			Instance i = instance(p.nextI());
			out.add(i.secondsLeft(i.lengthSeconds));
			return out;
		}
		case ServerCommands.MP_ADD_BOT_PLAYER: {
			Instance i = instance(p.nextI());
			if (i.players.size() >= i.maxPlayers)
				return List.of(FULL);
			i.players.add(nextBot--);
			i.playerChanges++;
			return out;
		}
		default:
			throw new Refused("Unknown command " + p.command);
		}
	}
}
