/*
 * Tests ResourceCache updates and cleaning against a local GameServer that serves resource set
 * 1009. Each test starts from emptied cache and server directories and lets the server write its
 * example files. It then updates a cache, through the update helper with language fi or by calling
 * updateResources directly, and checks which files reach the cache directory, which stay out and
 * what the cleaner deletes.
 */
package fi.jyu.gbclient3.gamelauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import fi.jyu.gbclient3.network.GraphoConnection;
import fi.jyu.graphotools.file.PlayerDataDirectory;
import fi.jyu.graphotools.localization.TK;
import fi.jyu.graphotools.localization.TextLocalizer;
import gamelauncher.LauncherRun;
import stubs.GameServer;

/** The rules installs and updates rest on, against the stand-in server. */
public class ResourceCacheTest {
	private GameServer server;
	private final GraphoConnection connection = new GraphoConnection("localhost", 80, "/ekapeliproto.fcgi");
	private final File set = new File(LauncherRun.SERVER, "resources/1009");

	@BeforeClass
	public static void home() throws Exception {
		// The home directory is removed once per class, so a run never starts with game data left
		// by an earlier one.
		LauncherRun.delete(LauncherRun.HOME);
		PlayerDataDirectory.initGameHome(38);
		TextLocalizer.initialize(null);
	}

	@Before
	public void serve() throws Exception {
		// Cache and server trees are rebuilt for every test, so files written by one test cannot
		// satisfy another.
		for (File f : new File[] { LauncherRun.CACHE, LauncherRun.SERVER })
			LauncherRun.delete(f);
		LauncherRun.markCache();
		server = new GameServer(LauncherRun.SERVER) {
			@Override
			public List<Object> list(String set, String host) throws IOException {
				// Entries are read in steps of six from index 4: the entry at i is taken as a file
				// name and the one at i + 2 as its MD5 bytes. For the first file, index 4 is
				// checked and the first byte at index 6 is flipped.
				List<Object> list = super.list(set, host);
				// the server lies about the MD5 of files named "corrupt"
				for (int i = 4; list != null && i < list.size(); i += 6)
					if (list.get(i).toString().startsWith("corrupt"))
						((byte[]) list.get(i + 2))[0] ^= 1;
				return list;
			}
		};
		// The example files are written before start, so the first list request already sees them.
		server.writeExamples();
		server.start(80, 443);
	}

	@After
	public void stop() {
		server.stop();
	}

	private ResourceCache update(int id) throws Exception {
		ResourceCache cache = new ResourceCache(id);
		cache.updateResources(connection, id, -1, "fi");
		return cache;
	}

	@Test
	public void fileWhoseMd5DoesNotMatchIsRefused() throws Exception {
		// A name starting with corrupt makes the overridden list report a wrong MD5 for this file.
		Files.writeString(new File(set, "corrupt.dat").toPath(), "data");
		try {
			update(1009);
			fail();
		} catch (ConnectionException e) {
			assertEquals(TextLocalizer.localize(TK.launcher_downloadNotMatching), e.getMessage());
		}
		// A new cache object reads its state from disk: after the refused download the data is not
		// OK and no rescache2 list file was written.
		assertFalse(new ResourceCache(1009).isDataOK());
		assertFalse(new File(LauncherRun.CACHE, "1009/rescache2").exists());
	}

	@Test
	public void unchangedListDownloadsNothing() throws Exception {
		// cached maps a server file to its place in the cache. The jar is deleted after the first
		// update to see whether a later update fetches it again.
		File jar = LauncherRun.cached(new File(set, "game.jar"));
		ResourceCache cache = update(1009);
		assertTrue(cache.isDataOK() && jar.delete());
		cache.updateResources(connection, 1009, -1, "fi");
		// With an unchanged list, the update neither checks for nor refetches the missing jar.
		assertFalse(jar.exists());

		Files.writeString(new File(set, "new.dat").toPath(), "new");
		cache.updateResources(connection, 1009, -1, "fi");
		// A new file changes the list, and that update also brings the deleted jar back.
		assertTrue(jar.exists());
	}

	@Test
	public void backToTheDefaultLanguageDropsTheLanguageList() throws Exception {
		new File(LauncherRun.SERVER, "resources/sv").mkdirs();
		Files.writeString(new File(LauncherRun.SERVER, "resources/sv/sv.dat").toPath(), "sv");
		ResourceCache cache = new ResourceCache(1009);
		cache.updateResources(connection, 1009, -1, "sv");
		// Three here against two below: the sv file is counted only while sv is the language asked
		// for.
		assertEquals(3, cache.getCachedFiles().size());
		// as at the next start: the cache list is read from its file
		cache = update(1009);
		assertEquals(2, cache.getCachedFiles().size());
	}

	@Test
	public void nativesOfOtherPlatformsAreLeftOut() throws Exception {
		new File(set, "lib").mkdirs();
		Files.writeString(new File(set, "lib/native.so").toPath(), "so");
		Files.writeString(new File(set, "lib/native.dll").toPath(), "dll");
		ResourceCache cache = update(1009);
		// The assertions expect a platform whose native libraries are .so files, and the .dll must
		// appear nowhere in the cache list.
		assertTrue(new File(LauncherRun.CACHE, "1009/lib/native.so").isFile());
		for (NetResource res : cache.getCachedFiles())
			assertFalse(res.resourceName.endsWith(".dll"));
		// The first entry of the second list returned by findLibraries must be the cache's lib
		// directory for set 1009.
		assertEquals(new File(LauncherRun.CACHE, "1009/lib").getCanonicalFile(), GameLauncher.findLibraries(cache)[1].get(0).getCanonicalFile());
	}

	@Test
	public void cleanerKeepsWhatAnyCacheListNeeds() throws Exception {
		Files.writeString(new File(LauncherRun.SERVER, "resources/1001/only1001.dat").toPath(), "1001");
		update(1009);
		update(1001);
		File stray = new File(LauncherRun.CACHE, "ekapeli_common/ab/abcdef");
		stray.getParentFile().mkdirs();
		Files.writeString(stray.toPath(), "not needed");
		String common = CacheDirChooser.getCommonNetCachePath();
		// Required files are gathered from every cache list under the common path, here those of
		// 1009 and 1001, and only other files are deleted. The returned 10 is the byte length of
		// "not needed".
		long freed = ResourceCache.removeUnneededFiles(ResourceCache.getRequiredFiles(common), new File(common), () -> false);
		assertEquals(10, freed);
		assertFalse(stray.exists());
		assertTrue(LauncherRun.cached(new File(set, "game.jar")).isFile());
		// The file that only 1001 lists is found by its content and survives, even though set 1009
		// was updated before it.
		assertTrue(LauncherRun.cached("1001".getBytes()).isFile());
	}
}
