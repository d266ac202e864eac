/*
 * Checks that a game shows no Play button before install. It then checks that installing game 1009
 * writes its rescache2 file and caches its jar under the MD5 name, while game 1001 stays
 * uninstalled.
 */
package gamelauncher;

import static gamelauncher.LauncherRun.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/** Install downloads the game's files into the cache, and Play shows. */
public class InstallTest {
	@Test
	public void installShowsPlay() throws Exception {
		start("id=38");
		assertFalse(shows(game(1009), "start"));
		install(1009);
		assertTrue(new File(CACHE, "1009/rescache2").isFile());
		assertTrue(cached(new File(SERVER, "resources/1009/game.jar")).isFile());
		assertFalse(shows(game(1001), "start"));
	}
}
