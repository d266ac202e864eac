/*
 * Grows one of game 1001's server files to 200 MB so the install takes long enough to interrupt.
 * The test clicks install and then pause, and checks that Install shows again. It also checks that
 * Play still does not show three seconds later and that no rescache2 was written.
 */
package gamelauncher;

import static gamelauncher.LauncherRun.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.RandomAccessFile;

import javax.swing.SwingUtilities;

import org.junit.Test;

/** Pause cancels the install, and Install shows again. */
public class PauseTest {
	@Test
	public void pauseStopsTheInstall() throws Exception {
		start("id=38");
		try (RandomAccessFile big = new RandomAccessFile(new File(SERVER, "resources/1001/big.dat"), "rw")) {
			big.setLength(200L * 1024 * 1024);
		}
		// Both clicks run in one event-thread task, so pause is pressed before the download can
		// finish.
		SwingUtilities.invokeAndWait(() -> {
			button(game(1001), "install").doClick();
			assertTrue(button(game(1001), "pause").isVisible());
			button(game(1001), "pause").doClick();
		});
		assertTrue(Swing.await(() -> shows(game(1001), "install"), 20000));
		// Gives an install that was not really stopped time to complete, so the checks below would
		// catch it.
		Thread.sleep(3000);
		assertFalse(shows(game(1001), "start"));
		assertFalse(new File(CACHE, "1001/rescache2").exists());
	}
}
