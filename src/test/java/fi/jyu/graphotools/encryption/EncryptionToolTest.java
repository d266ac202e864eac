/*
 * Checks EncryptionTool's seed-keyed string encryption and its salted hashes. It also checks that
 * a serialized PlayerData written to an encrypted file reads back equal, and that main prints the
 * 16-byte key derived from a game id. Encrypt and decrypt must be given the same long seed, and
 * calculateHash and checkMatch the same int.
 */
package fi.jyu.graphotools.encryption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Test;

import fi.jyu.graphotools.player.PlayerData;

/** Seed-keyed AES, hashes and encrypted object files. */
public class EncryptionToolTest {
	@Test
	public void seedKeyedRoundTrip() throws Exception {
		String secret = EncryptionTool.encrypt("Äijä", 674529239L);
		assertNotEquals("Äijä", secret);
		assertEquals("Äijä", EncryptionTool.decrypt(secret, 674529239L));
		String hash = EncryptionTool.calculateHash("salasana", 42);
		assertTrue(EncryptionTool.checkMatch("salasana", hash, 42));
		// One changed letter makes checkMatch fail, so the comparison is case sensitive.
		assertFalse(EncryptionTool.checkMatch("salasanA", hash, 42));
	}

	@Test
	public void encryptedObjectFileIsReadBackEqual() throws Exception {
		PlayerData player = new PlayerData();
		player.id = 7;
		player.name = "Äijä";
		player.canContactParent = true;
		File file = File.createTempFile("player", ".dat");
		EncryptionTool.toEncryptedFile(player, file, 1009);
		// The name must not appear as UTF-8 text in the file, which shows the fields are not
		// stored readable.
		assertFalse(new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8").contains("Äijä"));
		PlayerData read = (PlayerData) EncryptionTool.fromEncryptedFile(file, 1009, false);
		assertEquals(7, read.id);
		assertEquals("Äijä", read.name);
		assertTrue(read.canContactParent);
	}

	@Test
	public void mainPrintsTheKeyBytesOfAGame() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush makes main's output reach the buffer before it is compared.
		System.setOut(new PrintStream(printed, true));
		try {
			EncryptionTool.main(new String[] { "1009" });
		} finally {
			System.setOut(out);
		}
		byte[] key = EncryptionTool.getKeyBytes(1009);
		assertEquals(16, key.length);
		// main must print exactly the Arrays.toString form of the same 16 bytes on one line.
		assertEquals(java.util.Arrays.toString(key), printed.toString().trim());
	}
}
