package stubs;

import fi.jyu.gbclient3.network.ServerCommands;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.commons.codec.digest.DigestUtils;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Stand-in game server: not part of the project, only here so that the launcher's jobs run on
 * this machine. Plain HTTP on port 80 and HTTPS on 443 (certificate stubs/server.p12).
 * It serves the resource sets in <dir>/resources/<id>/ with lists made from their files
 * (/files/resources/rlist_<type>_<id>.lst and .lst.md5), the files themselves, any other file of
 * <dir> (the notice feed), and answers POST /ekapeliproto.fcgi: command 3 (resource list),
 * 265 (error log, kept and printed), and the game's commands (Players) for the users listed in
 * <dir>/users.txt.
 */
public class GameServer {
	public static final int[] EXAMPLE_GAMES = { 1009, 1001, 33, 38, 1023 };

	private final File dir;
	private final List<HttpServer> servers = new ArrayList<HttpServer>();
	/** The users, their players and what the game sends of them */
	public final Players players;
	/** Error logs received, newest last */
	public final List<String> errorLogs = Collections.synchronizedList(new ArrayList<String>());

	public GameServer(File dir) throws IOException {
		this.dir = dir.getAbsoluteFile();
		players = new Players(new File(this.dir, "users.txt"));
	}

	public static void main(String[] args) throws Exception {
		if (args.length == 0) {
			System.out.println("Usage: GameServer <folder> [--examples]");
			return;
		}
		GameServer server = new GameServer(new File(args[0]));
		if (Arrays.asList(args).contains("--examples"))
			server.writeExamples();
		server.start(80, 443);
		System.out.println("Game server serving " + server.dir + " on ports 80 and 443");
	}

	public void start(int httpPort, int httpsPort) throws Exception {
		players.loadUsers();
		HttpServer http = HttpServer.create(new InetSocketAddress("localhost", httpPort), 50);
		servers.add(http);
		if (httpsPort > 0) {
			HttpsServer https = HttpsServer.create(new InetSocketAddress("localhost", httpsPort), 50);
			https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
			servers.add(https);
		}
		for (HttpServer s : servers) {
			s.createContext("/", this::handle);
			s.start();
		}
	}

	public void stop() {
		for (HttpServer s : servers)
			s.stop(0);
	}

	private static SSLContext sslContext() throws Exception {
		char[] password = "changeit".toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("stubs.keystore", "stubs/server.p12"))) {
			keyStore.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = null;
			if ("POST".equals(ex.getRequestMethod())) {
				body = answer(ex.getRequestBody());
			} else if (path.matches("/files/resources/rlist_\\d+_[^/]+\\.lst(\\.md5)?")) {
				String name = path.substring(path.lastIndexOf('/') + 1);
				boolean md5 = name.endsWith(".md5");
				String set = name.replaceAll("rlist_\\d+_|\\.lst(\\.md5)?$", "");
				List<Object> list = list(set, host(ex));
				if (list != null) {
					body = Packet.params(list);
					if (md5)
						body = (DigestUtils.md5Hex(body) + "\n").getBytes(StandardCharsets.US_ASCII);
				}
			} else {
				String rest = path.startsWith("/files/resources/") ? "resources/" + path.substring(17) : path.substring(1);
				File f = new File(dir, rest).getCanonicalFile();
				if (f.isFile() && f.getPath().startsWith(dir.getPath()))
					body = Files.readAllBytes(f.toPath());
			}
			if (body == null) {
				ex.sendResponseHeaders(404, -1);
			} else {
				ex.sendResponseHeaders(200, body.length);
				try (OutputStream out = ex.getResponseBody()) {
					out.write(body);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	private static String host(HttpExchange ex) {
		String scheme = ex.getHttpContext().getServer() instanceof HttpsServer ? "https" : "http";
		return scheme + "://" + ex.getRequestHeaders().getFirst("Host");
	}

	/** Answers every request packet of a POST body, in order. */
	private byte[] answer(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Packet p;
		while ((p = Packet.read(in, players::key)) != null) {
			try {
				out.writeBytes(Packet.response(true, answer(p), p.key));
			} catch (Refused e) {
				out.writeBytes(Packet.response(false, List.of(e.getMessage()), p.key));
			}
		}
		return out.toByteArray();
	}

	/** A request the server refuses: the answer is a server error with this message. */
	public static class Refused extends RuntimeException {
		public Refused(String message) {
			super(message);
		}
	}

	protected List<Object> answer(Packet p) throws Exception {
		switch (p.command) {
		case ServerCommands.RES_FETCH_ALL: {
			p.nextI();
			List<Object> list = list(p.nextS(), "http://localhost");
			if (list == null)
				throw new Refused("No such resource list");
			return list;
		}
		case ServerCommands.SEND_ERROR_LOG: {
			String version = p.nextS();
			int playerID = p.nextI();
			String log = p.nextS();
			String logName = p.nextS();
			int gameID = p.hasMore() ? p.nextI() : 0;
			String entry = logName + " " + version + ", game " + gameID + ", player " + playerID + ":\n" + log;
			errorLogs.add(entry);
			System.out.println("Error log received from " + entry);
			return List.of();
		}
		default:
			return players.answer(p);
		}
	}

	/**
	 * The list of resource set <set>, made from the files in <dir>/resources/<set>/: the URL
	 * prefix, the set's id, then per file its id, version (from its modification time, so a file
	 * that changes gets a higher one), name, URL suffix, MD5 and 0. Null when there is no such set.
	 */
	public List<Object> list(String set, String host) throws IOException {
		File setDir = new File(dir, "resources/" + set);
		if (!setDir.isDirectory())
			return null;
		List<Object> list = new ArrayList<Object>();
		list.add(host + "/files/resources/" + set + "/");
		list.add(set.matches("\\d+") ? Integer.parseInt(set) : 0);
		List<File> files;
		try (Stream<java.nio.file.Path> s = Files.walk(setDir.toPath())) {
			files = s.map(java.nio.file.Path::toFile).filter(File::isFile).sorted().collect(Collectors.toList());
		}
		for (File f : files) {
			String name = setDir.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/');
			list.add(name.hashCode() & 0x7fffffff);
			list.add((int) (f.lastModified() / 1000));
			list.add(name);
			list.add(name);
			list.add(DigestUtils.md5(Files.readAllBytes(f.toPath())));
			list.add(0);
		}
		return list;
	}

	/**
	 * Example resource sets for the five games of the default group, each with the stand-in game
	 * in game.jar, and a notice feed whose one entry is shown now.
	 */
	public void writeExamples() throws IOException {
		for (int id : EXAMPLE_GAMES) {
			File setDir = new File(dir, "resources/" + id);
			if (setDir.isDirectory())
				continue;
			new File(setDir, "levels").mkdirs();
			writeGameJar(new File(setDir, "game.jar"));
			Files.writeString(new File(setDir, "levels/levels.xml").toPath(), "<levels game=\"" + id + "\"/>\n");
		}
		if (!new File(dir, "users.txt").exists())
			Files.writeString(new File(dir, "users.txt").toPath(), "# name password type id [rights type:identifier:level,...]\n"
					+ "opettaja salasana teacher 1 2:fi:3,3:1009:3\nvanhempi salasana parent 2\n");
		if (new File(dir, "notices_java.xml").exists())
			return;
		SimpleDateFormat f = new SimpleDateFormat("dd.MM.yyyy");
		long day = 24L * 3600 * 1000;
		Files.writeString(new File(dir, "notices_java.xml").toPath(), "<notices>\n<entry><startDate>"
				+ f.format(new Date(System.currentTimeMillis() - day)) + "</startDate><endDate>"
				+ f.format(new Date(System.currentTimeMillis() + 30 * day)) + "</endDate><allowedToRun>true</allowedToRun>"
				+ "<content>Pelipalvelin toimii tällä koneella.</content></entry>\n</notices>\n");
	}

	/** Writes a jar holding the stand-in game, fi.jyu.grapho2.game.Ekapeli. */
	public static void writeGameJar(File jar) throws IOException {
		jar.getParentFile().mkdirs();
		String name = "fi/jyu/grapho2/game/Ekapeli.class";
		try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar.toPath()));
				InputStream in = GameServer.class.getResourceAsStream("/" + name)) {
			out.putNextEntry(new JarEntry(name));
			in.transferTo(out);
			out.closeEntry();
		}
	}
}
