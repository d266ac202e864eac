/*
 * Checks cache cleaning end to end. After one game is installed, a 3 MB file that no game lists is
 * planted in the shared cache and Clean is clicked. The test then waits for the progress bar to
 * report the freed amount. Finally it checks that the planted file is gone and that the installed
 * game's jar is still cached under its MD5 name.
 */
package gamelauncher;

import static gamelauncher.LauncherRun.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.RandomAccessFile;

import javax.swing.JProgressBar;

import org.junit.Test;

import fi.jyu.graphotools.localization.TK;

/** Clean deletes the cached files no game needs, and tells the megabytes freed. */
public class CleanTest {
	@Test
	public void cleanDeletesUnneededFiles() throws Exception {
		start("id=38");
		install(1009);
		File stray = new File(CACHE, "ekapeli_common/ab/abcdef");
		stray.getParentFile().mkdirs();
		try (RandomAccessFile f = new RandomAccessFile(stray, "rw")) {
			// 3 × 1024 × 1024 bytes, so the bar is expected to report exactly 3 megabytes freed.
			f.setLength(3 * 1024 * 1024);
		}
		click(menu(TK.launcher_clean));
		// The first showing progress bar, polled for up to 20 seconds; await returns null if none
		// appears.
		JProgressBar bar = Swing.await(() -> Swing.all(JProgressBar.class).stream().findFirst().orElse(null), 20000);
		assertTrue(Swing.await(() -> "3 megabytes freed.".equals(bar.getString()), 20000));
		assertFalse(stray.exists());
		assertTrue(cached(new File(SERVER, "resources/1009/game.jar")).isFile());
	}
}
