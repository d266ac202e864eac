/*
 * Checks that the start button of the first GameAd in the launcher of game 38 opens the ad's
 * address in the system browser. The test waits for the browser command to write that address to
 * the file named by STUB_BROWSER_LOG.
 */
package gamelauncher;

import static gamelauncher.LauncherRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import fi.jyu.gbclient3.gamelauncher.GameAd;

/** The ad's button opens its address in the system browser (a stand-in here). */
public class AdTest {
	@Test
	public void adButtonOpensTheBrowser() throws Exception {
		File log = new File(System.getenv("STUB_BROWSER_LOG"));
		// Deleting the log first means the wait below can only succeed on a new write.
		log.delete();
		start("id=38");
		click(button(Swing.all(launcher, GameAd.class).get(0), "start"));
		assertTrue(Swing.await(log::exists, 10000));
		assertEquals("http://www.learning-site.example/material-1", Files.readString(log.toPath()).trim());
	}
}
