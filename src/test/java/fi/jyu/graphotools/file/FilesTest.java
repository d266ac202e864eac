/*
 * Exercises the file helpers: FileOperations for text, copying, search and deleting, FileZipper,
 * GameFiles lookup under res, PlayerDataDirectory paths with DeviceID and Lock, and LaunchConfig
 * parsing. Two tests work in target/files-test and clear it with deltree first, so files from an
 * earlier run cannot change results. The res and bare-name tests work in the current folder and
 * delete what they made in finally blocks.
 */
package fi.jyu.graphotools.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.Test;

/** File helpers, zipping, game file lookup, device id, lock, user folders, launch configs. */
public class FilesTest {
	/**
	 * Shared work folder; each test that uses it resets it with deltree at its start.
	 */
	private final File dir = new File("target/files-test");

	@Test
	public void copyReadWriteAndDelete() throws Exception {
		FileOperations.deltree(dir);
		File text = new File(dir, "a/text.txt");
		text.getParentFile().mkdirs();
		FileOperations.writeTextFile(text, "äiti\r\nisä");
		// CRLF is written as LF and every line is read back ending in \n, so "äiti\r\nisä" comes
		// back as "äiti\nisä\n".
		assertEquals("äiti\nisä\n", FileOperations.readTextFile(text));
		new File(dir, "a/.svn").mkdirs();
		FileOperations.copyDirectory(new File(dir, "a"), new File(dir, "b"));
		assertTrue(new File(dir, "b/text.txt").isFile());
		// Folders named .svn are skipped when a directory is copied.
		assertFalse(new File(dir, "b/.svn").exists());
		assertTrue(FileOperations.copyFile(text, new File(dir, "c.txt")));

		File zip = new File(dir, "out/all.zip");
		// Entry names are relative to the first argument, giving b/text.txt and c.txt; out/ does
		// not exist yet, so zipFiles must create the zip's parent folder.
		FileZipper.zipFiles(dir, zip, new File(dir, "b"), new File(dir, "c.txt"));
		try (ZipFile z = new ZipFile(zip)) {
			// Backslashes become slashes and the names are sorted, so the check holds on Windows
			// and for any entry order.
			List<String> names = Collections.list(z.entries()).stream().map(e -> e.getName().replace('\\', '/')).sorted().toList();
			assertEquals(List.of("b/text.txt", "c.txt"), names);
		}
		// deltree returns true once the whole tree is gone.
		assertTrue(FileOperations.deltree(dir));
		assertFalse(dir.exists());
	}

	@Test
	public void bareFileNamesAreWrittenInTheCurrentDirectory() throws Exception {
		// These names have no parent folder, so getParentFile is null for them and the helpers
		// must still work.
		File copy = new File("files-test-copy.tmp"), text = new File("files-test-text.tmp"), zip = new File("files-test.zip");
		try {
			FileOperations.writeTextFile(text, "teksti");
			assertEquals("teksti\n", FileOperations.readTextFile(text));
			assertTrue(FileOperations.copyFile(text, copy));
			FileZipper.zipFiles(new File("."), zip, copy);
			assertTrue(zip.isFile());
		} finally {
			copy.delete();
			text.delete();
			zip.delete();
		}
	}

	@Test
	public void searchAndDirectoryCopyMeetWhatTheyCannotUse() throws Exception {
		FileOperations.deltree(dir);
		File text = new File(dir, "a/text.txt");
		FileOperations.writeTextFile(text, "a");
		// Searching a path that is a file rather than a folder must give an empty list.
		assertEquals(List.of(), FileOperations.search(text.getPath(), "text.txt", 1));
		// the copy of text.txt meets a folder of that name
		new File(dir, "b/text.txt").mkdirs();
		try {
			// IOException is required; fail() runs only if copyDirectory returns normally.
			FileOperations.copyDirectory(new File(dir, "a"), new File(dir, "b"));
			fail();
		} catch (IOException e) {
		}
	}

	@Test
	public void gameFilesAreLookedUpFromSpecificToCommon() throws Exception {
		File res = new File("res");
		// The test creates ./res and then deletes it, so it refuses to run when one exists.
		assertFalse("a res folder is in the way", res.exists());
		try {
			new File("res/abc/fi").mkdirs();
			new File("res/common/common").mkdirs();
			Files.writeString(new File("res/abc/fi/x.txt").toPath(), "fi");
			Files.writeString(new File("res/common/common/y.txt").toPath(), "common");
			Files.writeString(new File("res/common/common/z.png").toPath(), "png");
			// With abc and fi, lookup tries res/abc/fi before res/common/common, as x.txt and
			// y.txt show, and gives null when neither has the file.
			GameFiles.initialize("abc", "fi");
			assertEquals("fi", Files.readString(GameFiles.getInstance().getFile("x.txt").toPath()));
			assertEquals("common", Files.readString(GameFiles.getInstance().getFile("y.txt").toPath()));
			assertTrue(GameFiles.getInstance().getFile("z.png").isFile());
			assertEquals(null, GameFiles.getInstance().getFile("missing.txt"));
		} finally {
			FileOperations.deltree(res);
		}
	}

	@Test
	public void deviceIdAndLockAndUserFolders() throws Exception {
		PlayerDataDirectory.initGameHome(1009);
		// The game home path must end with the game id and a slash.
		assertTrue(PlayerDataDirectory.getGameHomePath().endsWith("/1009/"));
		assertTrue(PlayerDataDirectory.getGameFile("x").getPath().contains("1009"));
		String id = DeviceID.getDeviceID();
		assertNotEquals("default", id);
		// The id must equal the trimmed contents of the common file deviceid.
		assertEquals(id, FileOperations.readTextFile(PlayerDataDirectory.getCommonFile("deviceid")).trim());

		File lockFile = new File(PlayerDataDirectory.getGameHomePath(), "launcher.lock");
		assertFalse(Lock.isReserved(lockFile));
		// createLock answers whether the lock was already held: false here, where it was free, and
		// the lock file is created.
		assertFalse(Lock.createLock(null, (FileChannel) null, lockFile));
		assertTrue(lockFile.exists());
	}

	@Test
	public void aHeldLockIsRefusedAndItsFileKept() throws Exception {
		PlayerDataDirectory.initGameHome(1009);
		File lockFile = new File(PlayerDataDirectory.getGameHomePath(), "held.lock");
		assertFalse(Lock.createLock(null, (FileChannel) null, lockFile));
		// A second call on the same file returns true, and the file is kept.
		assertTrue(Lock.createLock(null, (FileChannel) null, lockFile));
		assertTrue(lockFile.exists());
	}

	@Test
	public void launchConfigParsesAndSerializes() throws Exception {
		// The sample has a comment line, spaces around =, an empty version, a value containing =,
		// and int and boolean fields.
		String text = "# comment\nid=1009\nname = Peli\nversion=\ndescription=a=b\nserverPort=80\nallowEditor=true\n";
		LaunchConfig config = new LaunchConfig("test", new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
		assertEquals(1009, config.gameID);
		// resourceSetID is absent from the text, so it must take the gameID, 1009.
		assertEquals(1009, config.resourceSetID);
		assertEquals("Peli", config.name);
		// An empty version falls back to 1.0.
		assertEquals("1.0", config.version);
		// Only the first = separates key from value, so description=a=b gives a=b.
		assertEquals("a=b", config.description);
		assertEquals(80, config.serverPort);
		assertTrue(config.allowEditor);
		LaunchConfig again = new LaunchConfig("again", new ByteArrayInputStream(config.serialize().getBytes(StandardCharsets.UTF_8)));
		// Serializing, parsing and serializing again must give the same text.
		assertEquals(config.serialize(), again.serialize());
		// PORT is accepted as a name for serverPort, and field names such as resourceSetID work
		// too; string values are parsed to int.
		config.submitParameter("PORT", "443");
		config.submitParameter("resourceSetID", "33");
		assertEquals(443, config.serverPort);
		assertEquals(33, config.resourceSetID);
	}
}
