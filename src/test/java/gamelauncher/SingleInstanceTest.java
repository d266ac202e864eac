/*
 * With one launcher running, a second main call must ask the instance-running question. Answering
 * Cancel must make the launcher exit with status 0, which NoExit records instead of letting it end
 * the JVM.
 */
package gamelauncher;

import static gamelauncher.LauncherRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.JOptionPane;

import org.junit.Test;

import fi.jyu.graphotools.localization.TK;
import fi.jyu.graphotools.localization.TextLocalizer;

/** A second launcher asks whether to go on; Cancel exits. */
public class SingleInstanceTest {
	@Test
	public void secondLauncherExitsOnCancel() throws Exception {
		start("id=38");
		// Installed after the first start, so only exits from the second launcher are recorded.
		NoExit exit = NoExit.install();
		Launcher.main(new String[] { "id=38" });
		String question = answer(JOptionPane.CANCEL_OPTION);
		assertEquals(TextLocalizer.localize(TK.general_instanceRunning), question);
		assertTrue(Swing.await(() -> exit.status != null, 10000));
		assertEquals(0, (int) exit.status);
	}
}
