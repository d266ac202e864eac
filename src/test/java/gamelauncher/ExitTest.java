package gamelauncher;

import static gamelauncher.LauncherRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import fi.jyu.graphotools.localization.TK;

/** The Exit menu item closes the launcher the same way as closing the window. */
public class ExitTest {
	@Test
	public void exitClosesAndExits() throws Exception {
		start("id=38");
		NoExit exit = NoExit.install();
		click(menu(TK.launcher_exit));
		assertTrue(Swing.await(() -> exit.status != null, 20000));
		assertEquals(0, (int) exit.status);
		assertFalse(launcher.isDisplayable());
	}
}
