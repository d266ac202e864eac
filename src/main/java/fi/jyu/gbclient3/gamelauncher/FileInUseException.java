package fi.jyu.gbclient3.gamelauncher;

/**
 * Ilmoittaa että yritetyn järjestelmätoiminnon kohde on jo käytössä
 */
public class FileInUseException extends Exception {

	/**
	 * The message goes to Exception unchanged. This is a checked exception, so callers must catch
	 * or declare it.
	 */
	public FileInUseException(String message) {
		super(message);
	}
}
