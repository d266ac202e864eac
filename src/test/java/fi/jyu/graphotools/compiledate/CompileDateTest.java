/*
 * Checks that CompileDate reports the time given by CompileDateBuilder.parse. It also checks that
 * CompileDateBuilder.create writes and compiles a new CompileDate class under a given folder,
 * whose getDate returns about the current time.
 */
package fi.jyu.graphotools.compiledate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Date;

import org.junit.Test;

import fi.jyu.graphotools.file.FileOperations;

/** The compile date, and a CompileDate written and compiled with the date of now. */
public class CompileDateTest {
	@Test
	public void builderWritesACompiledDate() throws Exception {
		assertEquals(CompileDateBuilder.parse("2018_11_09|10:28"), CompileDate.getDate());
		File dir = new File("target/compiledate-test");
		FileOperations.deltree(dir);
		CompileDateBuilder.create(dir.getPath());
		assertTrue(new File(dir, "fi/jyu/graphotools/compiledate/CompileDate.class").isFile());
		// A null parent loader keeps the already loaded CompileDate out of the lookup, so the
		// newly compiled class is the one invoked.
		try (URLClassLoader loader = new URLClassLoader(new URL[] { dir.toURI().toURL() }, null)) {
			Date built = (Date) loader.loadClass("fi.jyu.graphotools.compiledate.CompileDate").getMethod("getDate").invoke(null);
			// 120000 ms of slack covers the time taken by the compile.
			assertTrue(Math.abs(built.getTime() - System.currentTimeMillis()) < 120000);
		}
	}
}
