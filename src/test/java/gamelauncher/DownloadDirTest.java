/*
 * Chooses a new folder inside the cache through the download-dir file chooser. It then checks
 * three things: the launcher frame is replaced by a new one, settings.ini records the folder, and
 * the common cache path now lies under it.
 */
package gamelauncher;

import static gamelauncher.LauncherRun.*;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.Test;

import fi.jyu.gbclient3.gamelauncher.CacheDirChooser;
import fi.jyu.graphotools.localization.TK;

/** A chosen download dir is saved in settings.ini and the launcher is rebuilt on it. */
public class DownloadDirTest {
	@Test
	public void chosenDirIsUsed() throws Exception {
		Launcher first = start("id=38");
		File dir = new File(CACHE, "chosen").getAbsoluteFile();
		dir.mkdirs();
		click(menu(TK.launcher_selectDownloadDir));
		JFileChooser chooser = Swing.await(() -> Swing.all(JFileChooser.class).stream().findFirst().orElse(null), 20000);
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(dir);
			chooser.approveSelection();
		});
		// The old frame stays displayable until it is disposed, and until then the null keeps
		// await polling. After that, Swing.launcher returns the displayable replacement.
		Launcher rebuilt = Swing.await(() -> first.isDisplayable() ? null : Swing.launcher(), 20000);
		assertNotSame(first, rebuilt);
		assertTrue(Files.readString(new File(HOME, "settings.ini").toPath()).contains("netCacheDir = " + dir.getPath()));
		assertTrue(CacheDirChooser.getCommonNetCachePath().startsWith(dir.getPath()));
	}
}
