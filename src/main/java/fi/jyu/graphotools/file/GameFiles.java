package fi.jyu.graphotools.file;

import java.io.File;

/**
 * This class gets the locations of game resources. Simply
 * call getFile(text), and the filesystem will be searched
 * for any files of that name, in the following order:
 * <li>In the location specified in the parameter
 * <li>In a gameID and locale specific folder
 * <li>In a common folder for the same GameID
 * <li>In one folder for the specified locale, common to all games
 * <li>In a default location common to all games and locales
 */
public class GameFiles {

	/**
	 * Kind of resource, decided by the file name's extension.
	 */
	private enum FileType {
		image, sound, other;
	}

	/**
	 * The singleton instance
	 */
	private static GameFiles singleton;

	/**
	 * Path of the game-specific resources, ending in '/'
	 */
	private final String gamePath;

	/**
	 * Finds the locale-specific resources.
	 * Can be locale-specific (for all games), or game+locale-specific
	 */
	private final String localePath;

	/**
	 * Folder name shared by all games or by all locales; the last search step uses it twice,
	 * giving "res/common/common/".
	 */
	private final String common;

	/**
	 * Both paths get a trailing '/' so they join directly with a file name, e.g. "abc" and "fi"
	 * give "res/abc/fi/x.png".
	 */
	private GameFiles(String gamePath, String locale) {
		this.localePath = locale + "/";
		this.gamePath = gamePath + "/";
		this.common = "common/";
	}

	/**
	 * Replaces any earlier instance. getInstance returns null until this has been called.
	 */
	public static void initialize(String gamePath, String locale) {
		singleton = new GameFiles(gamePath, locale);
	}

	public static GameFiles getInstance() {
		return singleton;
	}

	/**
	 * Null or empty names return null. Otherwise the name is routed by extension, and a miss is
	 * logged rather than thrown.
	 */
	public File getFile(String fileName) {
		if (fileName == null || fileName.length() == 0)
			return null;
		FileType fileType = getFileType(fileName);
		File file = null;

		switch (fileType) {
		case image:
			file = getImageFile(fileName);
			break;
		case sound:
			file = getSoundFile(fileName);
			break;
		case other:
			file = getRegularFile(fileName);
			break;
		default:
			break;
		}
		if (file == null) {
			System.out.println("--------------ResourceLoader cannot find file: " + fileName);
		}
		return file;
	}

	/**
	 * The suffix match is case-sensitive, so "a.PNG" is treated as other.
	 */
	private FileType getFileType(String fileName) {
		if (fileName == null)
			return null;
		if (fileName.endsWith(".mp3") || fileName.endsWith(".wav") || fileName.endsWith(".flac")
				|| fileName.endsWith(".ogg")) {
			return FileType.sound;
		}
		if (fileName.endsWith(".png") || fileName.endsWith(".gif") || fileName.endsWith(".jpg")) {
			return FileType.image;
		}
		return FileType.other;
	}

	/**
	 * Returns a file of a resource with the specified name,
	 * or null, if no valid resource is available. Searches the filesystem
	 * for any files of that name, in the following order:
	 * <li>In the location specified in the parameter
	 * <li>In a gameID and locale specific folder
	 * <li>In a common folder for the same GameID
	 * <li>In one folder for the specified locale, common to all games
	 * <li>In a default location common to all games and locales
	 */
	private File getRegularFile(String fileName) {
		if (fileName == null || fileName.length() == 0)
			return null;
		// The first existing candidate wins. For gamePath "abc", locale "fi" and "x.txt": x.txt,
		// res/abc/fi/x.txt, res/abc/common/x.txt, res/common/fi/x.txt, res/common/common/x.txt.
		File tempFile = new File(fileName);
		if (!tempFile.exists()) {
			tempFile = new File("res/" + gamePath + localePath + fileName);
		}
		if (!tempFile.exists()) {
			tempFile = new File("res/" + gamePath + common + fileName);
		}
		if (!tempFile.exists()) {
			tempFile = new File("res/" + common + localePath + fileName);
		}
		if (!tempFile.exists()) {
			tempFile = new File("res/" + common + common + fileName);
		}
		if (!tempFile.exists()) {
			return null;
		}
		return tempFile;
	}

	/**
	 * <p>
	 * GetResource for sound. The given file name is tried first; if it is not found,
	 * the same name with the extensions ".mp3", ".flac", ".ogg" and ".wav" is tried in that order.
	 * </p>
	 * 
	 * @see GameFiles#getRegularFile(String)
	 * 
	 * @param fileName
	 *            the same as in getRegularFile accepts
	 * @return the same as with getRegularFile
	 */
	private File getSoundFile(String fileName) {
		if (fileName == null || fileName.length() == 0)
			return null;
		int index = fileName.indexOf(".");
		if (index < 0)
			System.err.println("File " + fileName + " is missing a dot.");
		// The name splits at the first dot, so "a.b.mp3" gives body "a" and extension ".b.mp3".
		String body = fileName.substring(0, index);
		String extension = fileName.substring(index, fileName.length());
		// The exact name is tried first. Then the alternatives are tried in the order mp3, flac,
		// ogg, wav, skipping the one already tried.
		File file = getRegularFile(fileName);
		if (file == null) {
			if (!extension.equals(".mp3"))
				file = getRegularFile(body + ".mp3");
			if (file == null && !extension.equals(".flac"))
				file = getRegularFile(body + ".flac");
			if (file == null && !extension.equals(".ogg"))
				file = getRegularFile(body + ".ogg");
			if (file == null && !extension.equals(".wav"))
				file = getRegularFile(body + ".wav");

		}
		return file;
	}

	/**
	 * GetResource for images.
	 * 
	 * @see #getRegularFile(String)
	 * @param fileName
	 *            the same as in getRegularFile accepts
	 * @return the same as with getRegularFile
	 */
	public File getImageFile(String fileName) {
		if (fileName == null || fileName.length() == 0)
			return null;
		// A name without a dot is read as a PNG, so "logo" becomes "logo.png".
		if (!fileName.contains(".")) {
			fileName += ".png";
		}
		int index = fileName.indexOf(".");
		String body = fileName.substring(0, index);
		// A name that starts with a dot, such as ".png", has an empty body and is rejected.
		if (body == null || body.equals("")) {
			System.err.println("No file name specified for " + fileName + "!");
			return null;
		}
		String extension = fileName.substring(index, fileName.length());
		File file = getRegularFile(fileName);
		if (file == null) {
			// Uses endsWith on the extension, so ".b.png" counts as png and is not retried as body
			// ".png".
			if (!extension.endsWith("png"))
				file = getRegularFile(body + ".png");
			if (file == null && !extension.endsWith("gif"))
				file = getRegularFile(body + ".gif");
			if (file == null && !extension.endsWith("jpg"))
				file = getRegularFile(body + ".jpg");
		}
		return file;
	}

	/**
	 * Returns the path of a resource with the specified name,
	 * or null, if no valid resource is available. Searches the filesystem
	 * for any files of that name, in the following order:
	 * <li>In the location specified in the parameter
	 * <li>In a gameID and locale specific folder
	 * <li>In a common folder for the same GameID
	 * <li>In one folder for the specified locale, common to all games
	 * <li>In a default location common to all games and locales
	 */
	public String getPath(String fileName) {
		// Uses the same search order as getRegularFile but returns the path string.
		if (fileName == null || fileName.length() == 0)
			return null;
		File tempFile = new File(fileName);
		if (!tempFile.exists()) {
			tempFile = new File("res/" + gamePath + localePath + fileName);
		}
		if (!tempFile.exists()) {
			tempFile = new File("res/" + gamePath + common + fileName);
		}
		if (!tempFile.exists()) {
			tempFile = new File("res/" + common + localePath + fileName);
		}
		if (!tempFile.exists()) {
			tempFile = new File("res/" + common + common + fileName);
		}
		if (!tempFile.exists()) {
			return null;
		}
		return tempFile.getPath();
	}

}
