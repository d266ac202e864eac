/*
 * Installs game 1009, closes the launcher, changes a level file on the server and starts the
 * launcher again. The changed file must be fetched into the cache under its new MD5 name, and the
 * game must stay installed with a single rescache2.
 */
package gamelauncher;

import static gamelauncher.LauncherRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** At start an installed game is checked; a changed file on the server is downloaded. */
public class UpdateTest {
	@Test
	public void changedFileIsDownloadedAtStart() throws Exception {
		start("id=38");
		install(1009);
		launcher.close();

		File levels = new File(SERVER, "resources/1009/levels/levels.xml");
		Files.writeString(levels.toPath(), "<levels changed=\"yes\"/>");
		// The server derives a file's version from its modification time in whole seconds. Moving
		// the time forward ensures a rewrite within the same second still gets a higher version.
		levels.setLastModified(System.currentTimeMillis() + 5000);
		// Computed from the new content, so this cache file can only exist once the update has
		// run.
		File cached = cached(levels);

		launch("id=38");
		assertTrue(Swing.await(cached::isFile, 20000));
		assertTrue(Swing.await(() -> shows(game(1009), "start"), 20000));
		assertEquals(1, new File(CACHE, "1009").list((d, n) -> n.equals("rescache2")).length);
	}
}
