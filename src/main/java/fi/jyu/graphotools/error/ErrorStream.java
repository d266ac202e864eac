/*
 * A PrintStream that appends everything printed to a log file and echoes it to a second stream.
 * The print and println overloads shown all pass through print(String). That method drops known
 * noise messages and, at the start of a row, adds a header of the owner, the code date in
 * parentheses and a timestamp. println() ends the row. readTempLogToString closes both streams,
 * then reads the file back, returning null for a missing, oversized, blank or noise-marked log.
 */
package fi.jyu.graphotools.error;

import fi.jyu.graphotools.file.PlayerDataDirectory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Virheloki jonka tulostukset tallennetaan tiedostoon.
 */
public class ErrorStream extends PrintStream {
	public static final String FILE_TEMP_ERRORLOG_NAME = "temp_errorlog.txt";
	public static final String FILE_LAUNCHER_ERRORLOG_NAME = "launcher_errorlog.txt";
	
	private final PrintStream stream;
	/**
	 * True until the first print of a row, and set again by println(), so the row header is added
	 * once per row.
	 */
	private boolean newRow = true;
	private final File errorLogFile;
	private final String codeDate;
	/**
	 * Set by any print that is not filtered out, so readTempLogToString can tell whether anything
	 * was logged.
	 */
	private boolean nonEmptyLog = false;
	private final String streamOwner;
		
	/**
	 * Luo uuden virheloki streamin.
	 * @param errorLogFile virhelokin tiedosto
	 * @param out stream johon tulostukset myös ohjataan
	 * @param codeDate koodin päivätunnus virhelokiin lisättävä (ver)
	 * @param streamOwner virhelokin omistaja
	 * @throws FileNotFoundException jos ei voida kirjoittaa
	 */
	public ErrorStream(File errorLogFile, PrintStream out, String codeDate, String streamOwner) throws FileNotFoundException {
		// Opened in append mode, so earlier content stays in the file until clearErrorLog deletes
		// it.
		super(new FileOutputStream(errorLogFile, true));
		stream = out;
		this.errorLogFile = errorLogFile;
		this.codeDate = codeDate;
		this.streamOwner = streamOwner;
	}
	
	
	/**
	 * Palauttaa ajan merkkijonoesityksen theerorlogia varten.
	 * @return aika merkkijonoesityksenä
	 */
	public static String getTimestamp() {
		SimpleDateFormat ft = new SimpleDateFormat("dd.MM.yy");
		Date d = Calendar.getInstance().getTime();
		DateFormat df = DateFormat.getTimeInstance(DateFormat.MEDIUM);
		// The trailing space lets the message follow the header directly, giving
		// day.month.two-digit-year, then the locale's medium time, then the text.
		return ft.format(d) + " " + df.format(d) + " ";
	}
	
	
	@Override
	public void println() {		
		stream.println();
		
		super.println();
		// Flushing after each line keeps the file current even if the process ends abruptly.
		super.flush();
		newRow = true;
	}

	
	@Override
	public void println(final String s) {
		print(s);
		println();
	}

	
	@Override
	public void print(String s) {
		// as in PrintStream, null prints as "null"
		if( s == null ) s = "null";
		
		// ohitetaan tunnetut turhat järjestelmäviestit
		if( s.contains("Error: Failed to load shortcut") ) return;
		if( s.contains("Error: Failed to read description") ) return;
		if( s.contains("Assert-makro \u201dstream\u201d ei pid\u00e4 paikkaansa.") ) return;
		if( s.contains("font to remove this warning.") ) return;
		if( s.contains("/pulseaudio/") ) return;
		
		nonEmptyLog = true;
		
		// is it messages from this stream or others?
		String text = s;
		// Text that already starts with "#" is written unchanged. For example, print("a"),
		// print("b"), println() gives one row "#owner (date) <timestamp> ab", because only the
		// first print sees newRow set.
		if( s.startsWith("#") == false ) {
			if( newRow ) {
				text = new StringBuilder("#").append(streamOwner).append(" ").append(getGameVersion()).append(" ").append(getTimestamp()).append(s).toString();
			}
		}
		
		stream.print(text);
		super.print(text);
		super.flush();
		
		// Cleared even for an empty string, so the next print in this row gets no header.
		newRow = false;
	}
	
	
	private String getGameVersion(){
		return new StringBuilder("(").append(codeDate).append(")").toString();
	}
	

	 public void print(int i) {
	    print(String.valueOf(i));
	 }

	 public void print(long l) {
	    print(String.valueOf(l));
	 }

	 public void print(float f) {
	    print(String.valueOf(f));
	 }

	 public void print(double d) {
	    print(String.valueOf(d));
	 }

	 public void print(char c) {
	    print(String.valueOf(c));
	 }

	 public void print(boolean b) {
	    print(String.valueOf(b));
	 }

	 public void print(char[] s) {
	    print(String.valueOf(s));
	 }

	 public void print(Object obj) {
	    print(String.valueOf(obj));
	 }
	 
	 
	    public void println(int x)       { println(String.valueOf(x)); }
	    public void println(long x)         { println(String.valueOf(x)); }
	    public void println(float x)   { println(String.valueOf(x)); }
	    public void println(Object x)          { println(String.valueOf(x)); }
	    public void println(double x)          { println(String.valueOf(x)); }
	    public void println(char x)          { println(String.valueOf(x)); }
	    public void println(boolean x)          { println(String.valueOf(x)); }
	    public void println(char x[])        { println(String.valueOf(x)); }

	public void clearErrorLog() {
		close();
		errorLogFile.delete();
	}
	
	
	/**
	 * Palauttaa stringin jos logitiedosto on olemassa, muuten null.
	 * @return tempin teksti tai null
	 */
	public String readTempLogToString() {
		
		if( nonEmptyLog ) System.err.println("Log end.");
		System.err.flush();
		
		// Both the echo stream and the file stream are closed, so nothing can be printed through
		// this object after this call.
		stream.close();
		close();
		
		// Without a game home path, the log is not read at all.
		if(PlayerDataDirectory.getGameHomePath() == null) return null;
		
		StringBuffer resultString = new StringBuffer();
		BufferedReader reader = null;
		int lines = 0;
		try {
			// A log over 10000 bytes is discarded unread. If deleting it fails now, it is deleted
			// when the JVM exits.
			if(errorLogFile != null && errorLogFile.length() > 10000){
				System.err.println("Temp error log too large to send, deleting.");
				if(!errorLogFile.delete()) errorLogFile.deleteOnExit();
				return null;
			}
			reader = new BufferedReader(new FileReader(errorLogFile));
			String line = null;
			while( (line = reader.readLine() ) != null ) {
				// A single line with any of these markers throws away the whole log: the file is
				// deleted and null is returned.
				if( line.contains("DynamicProxyManager")
				 || line.contains("sun.awt.Win32GraphicsEnvironment.displayChanged(Unknown Source)")
				 || line.contains("CFMessagePortCreateLocal(): failed to name")
				 || line.contains("java.lang.InternalError: Could not set display mode")
				 || line.contains("Kan inte hitta bildfil i")
						){
					reader.close();
					clearErrorLog();
					return null;
				}
				// Blank lines are neither kept nor counted, so a file of only whitespace lines
				// returns null.
				if(line.trim().length() == 0) continue;
				resultString.append(line);
				resultString.append("\n");
				lines++;
			}
		}
		catch(FileNotFoundException e){ 
			return null;
		}
		catch(IOException e){
			// After a read error, lines read so far are still returned if there are any.
			e.printStackTrace();
		}
		finally {
			try { if(reader != null) reader.close();} catch(Exception e){}
			
		}
		if( lines <= 0 ) return null;
		return resultString.toString();
	}
	
	
	@Override
	public PrintStream format(Locale l, String format, Object... args) {
		return super.format(l, format, args);
	}

	@Override
	public PrintStream format(String format, Object... args) {
		return super.format(format, args);
	}

	@Override
	public void write(byte[] b) throws IOException {
		super.write(b);
	}

	@Override
	public void write(byte[] buf, int off, int len) {
		super.write(buf, off, len);
	}
	 
}
