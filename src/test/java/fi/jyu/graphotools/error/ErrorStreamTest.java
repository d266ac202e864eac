/*
 * Checks that ErrorStream writes each line to its log file under a header holding its name and
 * build string, and also echoes it to a second stream. It also checks that MemoryAnalyzer's main
 * prints a heap histogram that includes java.lang.String to System.err.
 */
package fi.jyu.graphotools.error;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Test;

import gamelauncher.Swing;

/** ErrorStream writes to its file and echoes; MemoryAnalyzer prints a heap histogram. */
public class ErrorStreamTest {
	@Test
	public void teeWritesFileAndEcho() throws Exception {
		File log = File.createTempFile("errorlog", ".txt");
		ByteArrayOutputStream echo = new ByteArrayOutputStream();
		ErrorStream stream = new ErrorStream(log, new PrintStream(echo, true), "2018_11_09|10:28", "Test");
		stream.println("Virhe");
		// A null string must be written as the text null rather than throw.
		stream.println((String) null);
		stream.println("Error: Failed to load shortcut x");
		String written = Files.readString(log.toPath());
		assertTrue(written.contains("#Test (2018_11_09|10:28) ") && written.contains("Virhe"));
		assertTrue(written.contains("null"));
		// Lines about failing to load a shortcut must be left out of the file, while other lines
		// are kept.
		assertFalse(written.contains("shortcut"));
		assertTrue(echo.toString().contains("Virhe"));
	}

	@Test
	public void memoryAnalyzerPrintsTheHeap() throws Exception {
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setErr(new PrintStream(printed, true));
		try {
			MemoryAnalyzer.main(new String[0]);
			// Swing.await checks the captured text repeatedly for up to 10000 ms instead of once.
			assertTrue(Swing.await(() -> printed.toString().contains("java.lang.String"), 10000));
		} finally {
			System.setErr(err);
		}
	}
}
