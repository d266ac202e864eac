/*
 * Generates, compiles and later cleans up a small CompileDate class that records when create ran.
 * create writes CompileDate.java under path with the current time baked in as a string, then runs
 * javac on it. parse turns such a string back into a Date. remove schedules the generated files
 * and their directories for deletion when the JVM exits.
 */
package fi.jyu.graphotools.compiledate;

import fi.jyu.graphotools.file.StreamGobbler;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public class CompileDateBuilder {
	/**
	 * This pattern must match the one create formats with and writes into the generated source, or
	 * parse cannot read the stored string.
	 */
	static SimpleDateFormat dateInFormat = new SimpleDateFormat("yyyy_MM_dd|HH:mm");
	/**
	 * Any parse failure is swallowed, so callers get null instead of an exception.
	 */
	public static Date parse(String date) {
		try {
			Date compileDate = dateInFormat.parse(date);
			return compileDate;
		} catch (Exception e) {
		}
		return null;
	}
	public static void create(String path) {
		File targetDir = new File(path + "/fi/jyu/graphotools/compiledate/");
		// FileWriter does not create parent directories, so the package directories are made
		// first.
		targetDir.mkdirs();
		File file = new File(path + "/fi/jyu/graphotools/compiledate/CompileDate.java");

		SimpleDateFormat dateMakeFormat = new SimpleDateFormat("yyyy_MM_dd|HH:mm");
		String date = dateMakeFormat.format(Calendar.getInstance().getTime());

		try {
			final FileWriter writer = new FileWriter(file);
			writer.write("package fi.jyu.graphotools.compiledate;\n");
			writer.write("import java.text.SimpleDateFormat;\n");
			writer.write("import java.util.Calendar;\n");
			writer.write("import java.util.Date;\n");
			writer.write("public class CompileDate {\n");
			writer.write("\tpublic static String get() {\n");
			// The formatted date contains no quotes or backslashes, so it is always a valid string
			// literal.
			writer.write("\t\treturn \"" + date + "\";\n");
			writer.write("\t}\n");
			writer.write("\tpublic static Date getDate() {\n");
			writer.write("\t\ttry {\n");
			writer.write("\t\t\tSimpleDateFormat dateInFormat = new SimpleDateFormat(\"yyyy_MM_dd|HH:mm\");\n");
			writer.write("\t\t\tDate compileDate = dateInFormat.parse(CompileDate.get());\n");
			writer.write("\t\t\treturn compileDate;\n");
			writer.write("\t\t} catch (Exception e) {\n");
			writer.write("\t\t}\n");
			writer.write("\t\t// file was not found probably\n");
			writer.write("\t\treturn Calendar.getInstance().getTime();\n");
			writer.write("\t}\n");
			writer.write("}\n");
			writer.close();
		} catch (final IOException e) {
			e.printStackTrace();
		}

		// compiles the java file
		final Vector<String> commandList = new Vector<String>();
		commandList.add("javac");
		// the release the project builds for
		commandList.add("--release"); commandList.add("17");
		commandList.add(path + "/fi/jyu/graphotools/compiledate/CompileDate.java");

		try {
			String[] cmdArr = new String[commandList.size()];
			commandList.toArray(cmdArr);
			final Process p = Runtime.getRuntime().exec(cmdArr);

			// Both javac streams are drained on their own threads so that a full pipe cannot stall
			// javac before waitFor returns.
			final StreamGobbler errorGobbler  = new StreamGobbler(p.getErrorStream(), StreamGobbler.StreamType.ERR);
			final StreamGobbler outputGobbler = new StreamGobbler(p.getInputStream(), StreamGobbler.StreamType.OUT);
			errorGobbler.start();
			outputGobbler.start();

			p.waitFor();
		} catch (final Exception e) {
			e.printStackTrace();
			// Only a failure to run or await javac ends the JVM; a write failure above is printed
			// and compilation is still attempted.
			System.exit(1);
		}
	}

	public static void remove(String path) {
		// deleteOnExit deletes in reverse order of registration, so the files go first and each
		// directory is empty by the time it is deleted.
		new File(path).deleteOnExit();
		new File(path + "/fi").deleteOnExit();
		new File(path + "/fi/jyu").deleteOnExit();
		new File(path + "/fi/jyu/graphotools").deleteOnExit();
		new File(path + "/fi/jyu/graphotools/compiledate").deleteOnExit();
		new File(path + "/fi/jyu/graphotools/compiledate/CompileDate.java").deleteOnExit();
		new File(path + "/fi/jyu/graphotools/compiledate/CompileDate.class").deleteOnExit();
	}
}
