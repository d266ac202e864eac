package fi.jyu.gbclient3.gamelauncher;

import static org.junit.Assert.assertFalse;

import java.io.File;

import org.junit.Test;

import fi.jyu.graphotools.file.LaunchConfig;
import fi.jyu.graphotools.file.Platform;

/** The batch shortcut is made on Windows only; elsewhere it says Failed and returns false. */
public class ShortCutTest {
	@Test
	public void noShortcutOffWindows() throws Exception {
		org.junit.Assume.assumeFalse(Platform.getPlatformOS() == Platform.PlatformOS.WINDOWS);
		LaunchConfig config = new LaunchConfig();
		config.name = "Ekapeli 1009";
		assertFalse(ShortCut.createBatFile(null, config, new File("target")));
	}
}
