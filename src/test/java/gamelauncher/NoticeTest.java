/*
 * Serves a notice feed with two entries: one that expired and one current entry that forbids
 * running. It starts the launcher and checks that the dialog shows only the current notice and
 * that every game's install button is disabled.
 */
package gamelauncher;

import static gamelauncher.LauncherRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.junit.Test;

import fi.jyu.gbclient3.gamelauncher.GameLauncher;

/** A notice in its date range is shown; allowedToRun=false disables the games. */
public class NoticeTest {
	@Test
	public void noticeDisablesTheGames() throws Exception {
		serve();
		SimpleDateFormat f = new SimpleDateFormat("dd.MM.yyyy");
		// A day in milliseconds. The first entry ran from nine to eight days ago and the second
		// runs from yesterday to tomorrow, so only the second is in range today.
		long day = 24L * 3600 * 1000, now = System.currentTimeMillis();
		Files.writeString(new File(SERVER, "notices_java.xml").toPath(), "<notices>"
				+ "<entry><startDate>" + f.format(new Date(now - 9 * day)) + "</startDate><endDate>" + f.format(new Date(now - 8 * day))
				+ "</endDate><allowedToRun>true</allowedToRun><content>Old notice</content></entry>"
				+ "<entry><startDate>" + f.format(new Date(now - day)) + "</startDate><endDate>" + f.format(new Date(now + day))
				+ "</endDate><allowedToRun>false</allowedToRun><content>Service break</content></entry></notices>");
		// main is called directly, not through launch. launch waits for an enabled install button,
		// which this notice keeps disabled, so it would time out.
		Launcher.main(new String[] { "id=38" });
		JOptionPane pane = Swing.await(() -> Swing.all(JOptionPane.class).stream().findFirst().orElse(null), 20000);
		// The dialog's message is a scroll pane, and its first text area holds the notice content.
		JTextArea text = Swing.all((JScrollPane) pane.getMessage(), JTextArea.class).get(0);
		assertEquals("Service break", text.getText());
		launcher = Swing.launcher();
		assertEquals(5, Swing.all(launcher, GameLauncher.class).size());
		for (GameLauncher game : Swing.all(launcher, GameLauncher.class))
			assertFalse(button(game, "install").isEnabled());
	}
}
