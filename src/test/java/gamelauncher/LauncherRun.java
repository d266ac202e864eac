package gamelauncher;

import java.awt.Container;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.commons.codec.digest.DigestUtils;

import fi.jyu.gbclient3.gamelauncher.CacheDirChooser;
import fi.jyu.gbclient3.gamelauncher.GameLauncher;
import fi.jyu.graphotools.localization.TK;
import fi.jyu.graphotools.localization.TextLocalizer;
import fi.jyu.graphotools.string.StringParser;
import stubs.GameServer;

/**
 * Starts the stand-in game server and the launcher as main does, on fresh folders (the test JVM
 * points the launcher's home and cache at them), and works its buttons and dialogs.
 */
public class LauncherRun {
	public static final File HOME = new File(System.getenv("EKAPELI_PROFILE_PATH"));
	public static final File CACHE = new File(System.getenv("EKAPELI_CACHE_PATH"));
	public static final File SERVER = new File("target/test-server");

	public static GameServer server;
	public static Launcher launcher;

	/** A fresh server with the example resource sets, and the launcher started with args. */
	public static Launcher start(String... args) throws Exception {
		serve();
		return launch(args);
	}

	/** A fresh server with the example resource sets and no notices, on fresh folders. */
	public static void serve() throws Exception {
		for (File f : new File[] { HOME, CACHE, SERVER })
			delete(f);
		markCache();
		server = new GameServer(SERVER);
		server.writeExamples();
		new File(SERVER, "notices_java.xml").delete();
		server.start(80, 443);
	}

	/** Starts the launcher against the running server and waits for its five games. */
	public static Launcher launch(String... args) throws Exception {
		Launcher.main(args);
		launcher = Swing.await(Swing::launcher, 20000);
		Swing.await(() -> Swing.all(launcher, GameLauncher.class).size() == 5, 20000);
		Swing.await(() -> game(1023).getCache() != null && button(game(1023), "install").isEnabled(), 20000);
		return launcher;
	}

	/** Marks the fresh cache's folders as used, so the launcher takes them before a cache it used outside the tests. */
	public static void markCache() throws IOException {
		List<String> dirs = new ArrayList<>(List.of(CacheDirChooser.COMMON_CACHE));
		for (int id : GameServer.EXAMPLE_GAMES)
			dirs.add(String.valueOf(id));
		for (String dir : dirs) {
			new File(CACHE, dir).mkdirs();
			new File(CACHE, dir + "/rescache_marker").createNewFile();
		}
	}

	public static void delete(File f) throws IOException {
		if (!f.exists())
			return;
		try (Stream<java.nio.file.Path> s = Files.walk(f.toPath())) {
			s.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
		}
	}

	/** Where the cache keeps a shared file of the given content: named by its MD5. */
	public static File cached(byte[] content) {
		String md5 = StringParser.bytesToString(DigestUtils.md5(content));
		return new File(CACHE, "ekapeli_common/" + md5.substring(0, 2) + "/" + md5);
	}

	public static File cached(File serverFile) throws IOException {
		return cached(Files.readAllBytes(serverFile.toPath()));
	}

	public static GameLauncher game(int id) {
		for (GameLauncher g : Swing.all(launcher, GameLauncher.class))
			if (g.getLaunchConfig().gameID == id)
				return g;
		return null;
	}

	/** The button of the given action command; its visibility is up to the caller to check. */
	public static AbstractButton button(Container c, String command) {
		for (AbstractButton b : Swing.all(c, AbstractButton.class))
			if (command.equals(b.getActionCommand()))
				return b;
		return null;
	}

	public static boolean shows(GameLauncher game, String command) {
		AbstractButton b = button(game, command);
		return b.isVisible() && b.isEnabled();
	}

	/** The launcher's menu item of the given text. */
	public static JMenuItem menu(TK text) {
		for (JMenuItem item : Swing.all(launcher.getJMenuBar().getMenu(0).getPopupMenu(), JMenuItem.class))
			if (TextLocalizer.localize(text).equals(item.getText()))
				return item;
		return null;
	}

	/** Clicks later on the event thread, so a dialog it opens doesn't block the test. */
	public static void click(AbstractButton b) {
		SwingUtilities.invokeLater(b::doClick);
	}

	/** Waits for a dialog and answers it; returns its message. */
	public static String answer(Object value) throws Exception {
		JOptionPane pane = Swing.await(() -> Swing.all(JOptionPane.class).stream().findFirst().orElse(null), 20000);
		String message = String.valueOf(pane.getMessage());
		SwingUtilities.invokeAndWait(() -> pane.setValue(value));
		return message;
	}

	/** Installs the game and waits until Play shows. */
	public static void install(int id) throws Exception {
		click(button(game(id), "install"));
		if (!Swing.await(() -> shows(game(id), "start"), 30000))
			throw new AssertionError("game " + id + " did not install");
	}
}
