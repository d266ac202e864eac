/*
 * Turns on the console option and starts an installed game. It then waits for a frame titled with
 * the game's id, whose first text area must receive the game's printed arguments.
 */
package gamelauncher;

import static gamelauncher.LauncherRun.*;
import static org.junit.Assert.assertTrue;

import javax.swing.JFrame;
import javax.swing.JTextArea;

import org.junit.Test;

import fi.jyu.graphotools.localization.TK;

/** With "Show console" on, the game's output goes to a console window too. */
public class ConsoleTest {
	@Test
	public void gameOutputShowsInTheConsole() throws Exception {
		start("id=38");
		install(1009);
		click(menu(TK.launcher_showConsole));
		click(button(game(1009), "start"));
		JFrame console = Swing.await(ConsoleTest::findConsole, 20000);
		JTextArea text = Swing.all(console, JTextArea.class).get(0);
		assertTrue(Swing.await(() -> text.getText().contains("gameid=1009"), 20000));
	}

	/**
	 * Scans every frame in the JVM for a showing one with the console title. It returns null until
	 * that frame appears, which keeps Swing.await polling.
	 */
	private static JFrame findConsole() {
		for (java.awt.Frame f : java.awt.Frame.getFrames())
			if (f.isShowing() && "Ekapeli 1009 console".equals(f.getTitle()))
				return (JFrame) f;
		return null;
	}
}
