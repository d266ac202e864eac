/*
 * play starts the launcher, installs game 1009, sets java.home and captures stdout before clicking
 * Play. This test keeps the real java home, so the game runs in a new JVM, its arguments appear in
 * the output and Play shows again afterwards.
 */
package gamelauncher;

import static gamelauncher.LauncherRun.*;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** Play runs the game in a new JVM with the cached jars and the config's parameters. */
public class PlayTest {
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	static void play(String javaHome, ByteArrayOutputStream out) throws Exception {
		start("id=38");
		install(1009);
		// Set before the click. PlayInLauncherJvmTest passes a path with no java here to reach the
		// in-JVM fallback.
		System.setProperty("java.home", javaHome);
		System.setOut(new PrintStream(out, true));
		click(button(game(1009), "start"));
	}

	@Test
	public void gameRunsInItsOwnJvm() throws Exception {
		play(System.getProperty("java.home"), out);
		assertTrue(Swing.await(() -> out.toString().contains(">gameid=1009"), 20000));
		assertTrue(out.toString().contains(">launcherVersion=2018_11_09|10:28"));
		assertTrue(Swing.await(() -> shows(game(1009), "start"), 20000));
	}
}
