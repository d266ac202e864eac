/*
 * Calls main directly with three arguments: one lacking '=', one with an empty value and a game
 * id. Stderr is captured during the call to see the bad argument reported. The test then checks
 * the frame title, the five game panels, the single ad and the version label.
 */
package gamelauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.JLabel;

import org.junit.Test;

import fi.jyu.gbclient3.gamelauncher.GameAd;
import fi.jyu.gbclient3.gamelauncher.GameLauncher;

/** The launcher starts with the group of the given game; a bad or empty argument is passed over. */
public class LauncherStartTest {
	@Test
	public void showsTheGroupOfTheGivenGame() throws Exception {
		PrintStream err = System.err;
		ByteArrayOutputStream errors = new ByteArrayOutputStream();
		// An autoflushing stream puts the message in the buffer as it is printed; the finally
		// block restores stderr even if main throws.
		System.setErr(new PrintStream(errors, true));
		try {
			Launcher.main(new String[] { "noEqualsSign", "locale=", "id=38" });
		} finally {
			System.setErr(err);
		}
		assertTrue(errors.toString().contains("Invalid argument: noEqualsSign"));

		Launcher launcher = Swing.await(Swing::launcher, 20000);
		assertNotNull(launcher);
		assertEquals("Ekapeli_J", launcher.getTitle());
		// await yields 5 only once five panels exist, and null after 20 seconds otherwise, which
		// assertEquals then reports as a mismatch.
		assertEquals(5, (int) Swing.await(() -> Swing.all(launcher, GameLauncher.class).size() == 5 ? 5 : null, 20000));
		assertEquals(1, Swing.all(launcher, GameAd.class).size());
		boolean version = false;
		// One label with the exact version text is enough, since |= keeps the match once it is
		// found.
		for (JLabel l : Swing.all(launcher, JLabel.class))
			version |= "v: 2018_11_09|10:28".equals(l.getText());
		assertTrue(version);
	}
}
