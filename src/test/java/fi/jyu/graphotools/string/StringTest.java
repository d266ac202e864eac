/*
 * Checks StringParser's lenient parsing, which trims input and falls back to a default on blank or
 * unparsable text. It also checks that UnicodeReader drops a UTF-8 or UTF-16 byte order mark, and
 * that MD5Checker digests a file and gives null for a missing one.
 */
package fi.jyu.graphotools.string;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Test;

/** Lenient parsing with defaults; UnicodeReader and MD5Checker, which the files and texts rest on. */
public class StringTest {
	@Test
	public void parsingFallsBackToTheDefault() {
		assertEquals(12, StringParser.getInt(" 12 "));
		assertEquals(5, StringParser.getInt("x", 5));
		assertEquals(5, StringParser.getInt("", 5));
		// Without a default, blank input gives 0.
		assertEquals(0L, StringParser.getLong(" "));
		assertEquals(1.5, StringParser.getDouble("", 1.5), 0);
		assertEquals(3, StringParser.getByte("", (byte) 3));
		assertTrue(StringParser.getBoolean("", true));
		assertTrue(StringParser.getBoolean(" TRUE ", false));
		// Any text other than true, in any case, reads as false rather than the default: "yes"
		// gives false even with a default of true.
		assertFalse(StringParser.getBoolean("yes", true));
		assertEquals("a, b", StringParser.join(new String[] { "a", "b" }, ", "));
	}

	/**
	 * Reads only the first line, which is enough for these one-line samples.
	 */
	private static String read(byte[] bytes) throws Exception {
		return new BufferedReader(new UnicodeReader(new ByteArrayInputStream(bytes), "UTF-8")).readLine();
	}

	@Test
	public void unicodeReaderSkipsAByteOrderMark() throws Exception {
		assertEquals("äiti", read("äiti".getBytes(StandardCharsets.UTF_8)));
		// U+FEFF takes three bytes in UTF-8 and two in UTF-16 of either byte order; each must be
		// dropped and the rest decoded in that encoding.
		assertEquals("äiti", read(("\uFEFFäiti").getBytes(StandardCharsets.UTF_8)));
		assertEquals("äiti", read(("\uFEFFäiti").getBytes(StandardCharsets.UTF_16LE)));
		assertEquals("äiti", read(("\uFEFFäiti").getBytes(StandardCharsets.UTF_16BE)));
		// "ä" is two bytes in UTF-8, fewer than a UTF-8 mark, and must still read correctly.
		assertEquals("ä", read("ä".getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void md5OfAFileOrNull() throws Exception {
		File f = File.createTempFile("md5", ".txt");
		java.nio.file.Files.writeString(f.toPath(), "sisältö");
		// The raw digest bytes are hex encoded to compare with commons-codec's md5Hex of the same
		// UTF-8 text that writeString wrote.
		assertEquals(DigestUtils.md5Hex("sisältö"), org.apache.commons.codec.binary.Hex.encodeHexString(MD5Checker.getMD5Bytes(f)));
		assertNull(MD5Checker.getMD5Bytes(new File(f.getPath() + ".missing")));
	}
}
