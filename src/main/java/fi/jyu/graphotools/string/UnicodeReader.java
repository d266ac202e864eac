/*
 * Wraps a byte stream as a Reader whose charset comes from a leading byte-order mark, and drops
 * the mark. The constructor reads up to four bytes, matches them against the known marks and
 * pushes back every byte that is not part of the mark. read and close then go straight to the
 * InputStreamReader built over the pushback stream.
 */
package fi.jyu.graphotools.string;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.io.Reader;

/**
 * Lukee tekstin tunnistaen alussa olevan BOM:n (UTF-8, UTF-16, UTF-32) ja
 * ohittaa sen. Ilman BOM:ia kaytetaan annettua oletusmerkistoa.
 */
public class UnicodeReader extends Reader {
	private static final int BOM_SIZE = 4;
	private final InputStreamReader reader;

	public UnicodeReader(InputStream in, String defaultEncoding) throws IOException {
		// The pushback buffer holds BOM_SIZE bytes, the most the constructor ever returns to the
		// stream.
		PushbackInputStream pin = new PushbackInputStream(in, BOM_SIZE);
		byte[] bom = new byte[BOM_SIZE];
		int n = 0, r;
		while (n < BOM_SIZE && (r = pin.read(bom, n, BOM_SIZE - n)) > 0) n += r;

		String encoding = defaultEncoding;
		int bomLength = 0;
		// The four-byte UTF-32 marks are tested first because the UTF-32LE mark starts with the
		// same two bytes as the UTF-16LE mark. The & 0xFF turns signed bytes into 0 to 255 so that
		// they can be compared with the mark values.
		if (n >= 4 && bom[0] == 0 && bom[1] == 0 && (bom[2] & 0xFF) == 0xFE && (bom[3] & 0xFF) == 0xFF) {
			encoding = "UTF-32BE";
			bomLength = 4;
		} else if (n >= 4 && (bom[0] & 0xFF) == 0xFF && (bom[1] & 0xFF) == 0xFE && bom[2] == 0 && bom[3] == 0) {
			encoding = "UTF-32LE";
			bomLength = 4;
		} else if (n >= 3 && (bom[0] & 0xFF) == 0xEF && (bom[1] & 0xFF) == 0xBB && (bom[2] & 0xFF) == 0xBF) {
			encoding = "UTF-8";
			bomLength = 3;
		} else if (n >= 2 && (bom[0] & 0xFF) == 0xFE && (bom[1] & 0xFF) == 0xFF) {
			encoding = "UTF-16BE";
			bomLength = 2;
		} else if (n >= 2 && (bom[0] & 0xFF) == 0xFF && (bom[1] & 0xFF) == 0xFE) {
			encoding = "UTF-16LE";
			bomLength = 2;
		}
		// Example: a UTF-8 mark followed by 'A' gives n = 4 and bomLength = 3, so only the one
		// byte after the mark is pushed back. A stream shorter than four bytes gives a smaller n,
		// and only bytes actually read are returned.
		if (n > bomLength) pin.unread(bom, bomLength, n - bomLength);
		// With a null default encoding and no mark, InputStreamReader uses the platform charset.
		reader = encoding == null ? new InputStreamReader(pin) : new InputStreamReader(pin, encoding);
	}

	@Override
	public int read(char[] cbuf, int off, int len) throws IOException {
		return reader.read(cbuf, off, len);
	}

	@Override
	public void close() throws IOException {
		reader.close();
	}
}
