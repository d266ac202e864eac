package gamelauncher;

import static gamelauncher.LauncherRun.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** When no new JVM can be started, the game runs in the launcher's own, with AWT forced. */
public class PlayInLauncherJvmTest {
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	@Test
	public void gameRunsInTheLauncherJvmWhenNoJavaCanBeStarted() throws Exception {
		PlayTest.play("/no/such/java", out);
		assertTrue(Swing.await(() -> out.toString().contains("Ekapeli started"), 20000));
		assertTrue(out.toString().contains("Ekapeli started with 11 arguments"));
		assertFalse(launcher.isDisplayable());
		assertTrue(Files.readString(new File(HOME, "settings.ini").toPath()).contains("rendererType = AWT"));
	}
}
