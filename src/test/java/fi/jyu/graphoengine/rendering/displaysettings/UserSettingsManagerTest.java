/*
 * Checks that UserSettingsManager stores display, volume, connection, file hosting, cache folder
 * and proxy settings in settings.ini of the common player data folder and gives them back after
 * unload(). It also checks that an empty file yields the DisplaySettingsManager defaults and is
 * filled in, and that the resolution list and aspect ratio strings are well formed. Each settings
 * test first calls initGameHome so getCommonFile can resolve the file. It then calls unload() so
 * the next getter reads the file instead of values already held.
 */
package fi.jyu.graphoengine.rendering.displaysettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

import fi.jyu.graphoengine.rendering.RendererType;
import fi.jyu.graphotools.file.PlayerDataDirectory;

/** settings.ini written and read back; the resolution list of this screen. */
public class UserSettingsManagerTest {
	@Test
	public void settingsAreWrittenAndReadBack() throws Exception {
		PlayerDataDirectory.initGameHome(38);
		File ini = PlayerDataDirectory.getCommonFile("settings.ini");
		// Deleting the file and unloading make the reads below start without values left from an
		// earlier run.
		ini.delete();
		UserSettingsManager.unload();
		DisplaySettings ds = UserSettingsManager.getDisplaySettings();
		ds.width = 1024;
		ds.height = 768;
		ds.rendererType = RendererType.AWT;
		UserSettingsManager.setDisplaySettings(ds);
		UserSettingsManager.setMasterVolume(1.5);
		UserSettingsManager.setConnectionType(UserSettingsManager.ConnectionType.HTTPS);
		UserSettingsManager.setAllowedFileHosting(UserSettingsManager.FileHostingDecision.TRUE);
		// EKAPELI_CACHE_PATH must be set in the environment, since new File throws
		// NullPointerException for a null path.
		File cache = new File(System.getenv("EKAPELI_CACHE_PATH"));
		UserSettingsManager.setNetCacheDir(cache, true);
		// Editing the saved text fills the empty proxyHost and proxyPort entries, so the reload
		// proves proxy values are parsed from the file and come back as host:port.
		Files.writeString(ini.toPath(), Files.readString(ini.toPath()).replace("proxyHost = ", "proxyHost = proxy.example").replace("proxyPort = ", "proxyPort = 8080"));

		UserSettingsManager.unload();
		DisplaySettings read = UserSettingsManager.getDisplaySettings();
		assertEquals(1024, read.width);
		assertEquals(768, read.height);
		assertEquals(RendererType.AWT, read.rendererType);
		// A volume of 1.5 was set but 1.0 is expected, so the stored volume must be capped at 1.0.
		assertEquals(1.0, UserSettingsManager.getMasterVolume(), 0);
		assertEquals(UserSettingsManager.ConnectionType.HTTPS, UserSettingsManager.getConnectionType());
		assertTrue(UserSettingsManager.isAllowedFileHosting());
		assertEquals(cache.getAbsolutePath(), UserSettingsManager.getNetCacheDir());
		assertEquals("proxy.example:8080", UserSettingsManager.getProxySettings().toString());
	}

	@Test
	public void anEmptySettingsFileGivesTheDefaultsAndIsRewritten() throws Exception {
		PlayerDataDirectory.initGameHome(38);
		File ini = PlayerDataDirectory.getCommonFile("settings.ini");
		Files.writeString(ini.toPath(), "");
		UserSettingsManager.unload();
		// The two are compared through toString, so every field it prints must match the LWJGL
		// defaults of the old settings loader.
		assertEquals(DisplaySettingsManager.loadOldSettingsFile(RendererType.LWJGL).toString(), UserSettingsManager.getDisplaySettings().toString());
		String text = Files.readString(ini.toPath());
		assertTrue(text, text.contains("[DisplaySettings]") && text.contains("vSync"));
	}

	@Test
	public void resolutionListFitsTheScreen() {
		// At most 7 entries, each in the form WIDTHxHEIGHT, e.g. 1920x1080.
		List<String> list = DisplaySettingsManager.getResolutionsList(7);
		assertFalse(list.isEmpty());
		assertTrue(list.size() <= 7);
		for (String res : list)
			assertTrue(res, res.matches("\\d+x\\d+"));
		// The expected strings are reduced ratios: 1024:768 divided by 256 gives 4:3, and
		// 1920:1080 divided by 120 gives 16:9.
		assertEquals("4:3", DisplaySettingsManager.getAspectRatioFractionString(1024, 768));
		assertEquals("16:9", DisplaySettingsManager.getAspectRatioFractionString(1920, 1080));
	}
}
