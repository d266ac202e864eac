/*
 * Checks that DevSettings reads devsettings.ini from the working folder. Keys of [default] are
 * found by name alone, keys of other sections by section and key, and a missing key gives the
 * passed default.
 */
package fi.jyu.graphotools.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** Developer settings from ./devsettings.ini, with defaults for what it lacks. */
public class DevSettingsTest {
	@Test
	public void settingsComeFromTheFile() throws Exception {
		File ini = new File("devsettings.ini");
		// The test deletes the file it writes, so it refuses to run over an existing one.
		assertTrue("a devsettings.ini is in the way", !ini.exists());
		Files.writeString(ini.toPath(), "[default]\nserver = localhost\nfast = true\n[game]\nlevel = 3\n");
		try {
			assertTrue(DevSettings.exists());
		} finally {
			// The file is gone before the getters below run, so the values must be kept in memory
			// once exists() has read them.
			ini.delete();
		}
		assertEquals("localhost", DevSettings.getSetting("server", "x"));
		assertTrue(DevSettings.getSetting("fast", false));
		assertEquals("3", DevSettings.getSetting("game", "level", "1"));
		assertEquals("x", DevSettings.getSetting("missing", "x"));
	}
}
