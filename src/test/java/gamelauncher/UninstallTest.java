/*
 * Installs game 1009 and checks that Uninstall stays hidden until the allow-removing menu item is
 * clicked. It then uninstalls with Yes and checks that Install shows again and the game's
 * rescache2 is gone.
 */
package gamelauncher;

import static gamelauncher.LauncherRun.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.swing.JOptionPane;

import org.junit.Test;

import fi.jyu.graphotools.localization.TK;

/** "Allow removing" shows Uninstall; confirmed, it removes the game's cache. */
public class UninstallTest {
	@Test
	public void uninstallRemovesTheCache() throws Exception {
		start("id=38");
		install(1009);
		assertFalse(button(game(1009), "uninstall").isVisible());
		click(menu(TK.launcher_allowRemoving));
		assertTrue(Swing.await(() -> shows(game(1009), "uninstall"), 5000));

		// click runs later on the event thread, so the confirmation dialog it opens does not block
		// answer from finding it.
		click(button(game(1009), "uninstall"));
		answer(JOptionPane.YES_OPTION);
		assertTrue(Swing.await(() -> shows(game(1009), "install"), 20000));
		assertFalse(new File(CACHE, "1009/rescache2").exists());
	}
}
