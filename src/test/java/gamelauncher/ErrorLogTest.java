package gamelauncher;

import static gamelauncher.LauncherRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.Test;

/** Stderr goes to launcher_errorlog.txt; at exit the log is sent (command 265) and cleared. */
public class ErrorLogTest {
	@Test
	public void errorLogIsSentAtExit() throws Exception {
		start("id=38");
		File log = new File(HOME, "launcher_errorlog.txt");
		System.err.println("Something went wrong");
		assertTrue(Files.readString(log.toPath()).contains("Something went wrong"));

		NoExit exit = NoExit.install();
		SwingUtilities.invokeLater(() -> launcher.dispatchEvent(new WindowEvent(launcher, WindowEvent.WINDOW_CLOSING)));
		assertTrue(Swing.await(() -> exit.status != null, 20000));
		assertEquals(1, server.errorLogs.size());
		String sent = server.errorLogs.get(0);
		assertTrue(sent.startsWith("Launcher 2018_11_09|10:28, game 38, player 0:"));
		assertTrue(sent.contains("Something went wrong"));
		// cleared: only what came after the sending (here the blocked exit) may stand in it
		assertFalse(log.exists() && Files.readString(log.toPath()).contains("Something went wrong"));
	}
}
