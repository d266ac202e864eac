package fi.jyu.graphotools.file;

import java.io.File;
import java.io.IOException;

/**
 * Class to get the directory for application's saves and playerdata. Does some other features as well, like relocating
 * game data and checking if common, for the game, files can be written to a shared directory.
 * 
 */
public class PlayerDataDirectory {

	/**
	 * Marker files in common and game homedirs. If this file does not exist then this directory is not a home directory.
	 */
	private static final String HOME_MARKER_FILE = "donotdel";

	/**
	 * Name of the game data main directory. Used as a subdirectory in common home dir.
	 */
	private static final String EKAPELI_DIR = "Ekapeli";

	/**
	 * The current directory.
	 */
	private static final String ROOT = "./";

	/**
	 * Name of the player data directory.
	 */
	private static final String PLAYERDATA = "playerdata";

	/**
	 * Flag to indicate there is no write access to either common or game home dir.
	 */
	private static boolean noWriteAccess = false;

	/**
	 * The ID of the game whose home directory is set.
	 */
	private static int savedGameID;

	/**
	 * Place to store the directory that can be written to.
	 */
	private static String gameHomePath;

	/**
	 * Place to store the directory that can be written to.
	 */
	private static String commonHomePath;

	/**
	 * Find and set the common (for the game) home directory. Tries to find first ./playerdata, then ./, then
	 * %EKAPELI_PROFILE_PATH%, then APPDATA, then the user home dir, and then the "null" dir. If none is found, tries to
	 * create one in %EKAPELI_PROFILE_PATH%, APPDATA, the user home dir, ./playerdata, ./ and lastly the temp dir.
	 */
	private static void setCommonHomePath() {
		boolean homeDirSetOK = false;
		// Existing marked directories are searched first, in the order given above, and only then
		// is a new one created. ./playerdata wins over ./ when both are marked.
		homeDirSetOK = lookForCommonHomeDir(ROOT + PLAYERDATA, false);
		if (!homeDirSetOK)
			homeDirSetOK = lookForCommonHomeDir(ROOT, false);
		String envPath = System.getenv("EKAPELI_PROFILE_PATH");
		if (!homeDirSetOK && envPath != null) {
			// Backslashes become slashes so that the endsWith("/") checks and the "/" joins used
			// for every path also work on Windows-style values.
			envPath = envPath.replaceAll("\\\\", "/");
			homeDirSetOK = lookForCommonHomeDir(envPath, false);
		}
		if (!homeDirSetOK)
			homeDirSetOK = lookForCommonHomeDir(getRoamingAppData(), true);
		if (!homeDirSetOK)
			homeDirSetOK = lookForCommonHomeDir(getUserHomeDirOld(), true);
		if (!homeDirSetOK)
			homeDirSetOK = lookForCommonHomeDir(getNullAppData(), false);
		// From here on, candidates are created, not just found.
		if (!homeDirSetOK && envPath != null)
			homeDirSetOK = setCommonHomeDir(envPath);
		if (!homeDirSetOK)
			homeDirSetOK = setCommonHomeDir(getRoamingAppData());
		if (!homeDirSetOK)
			homeDirSetOK = setCommonHomeDir(getUserHomeDirOld());
		if (!homeDirSetOK)
			homeDirSetOK = setCommonHomeDir(ROOT + PLAYERDATA);
		if (!homeDirSetOK)
			homeDirSetOK = setCommonHomeDir(ROOT);
		if (!homeDirSetOK)
			homeDirSetOK = setCommonHomeDir(getTempDir());
		// With no candidate left, both paths are cleared, so getGameFile and getCommonFile return
		// null and hasCommonWriteAccess reports false. A later search that succeeds clears the flag.
		noWriteAccess = !homeDirSetOK;
		if (!homeDirSetOK) {
			System.err.println("Could not set common home directory!");
			commonHomePath = null;
			gameHomePath = null;
		}
	}

	/**
	 * Migrate old game directories to the game home directory. 
	 * @param gameID the ID of the initialized game
	 */
	private static void migrateOldDirectories(int gameID) {
		// Each old directory counts only if it holds a marker file; a missing or unmarked one is
		// skipped. The ancient layout never applies on Windows.
		migrateOldHomeDir(getGameDirAncient(gameID));
		migrateOldHomeDir(getGameDirVeryOld(gameID));
	}

	/**
	 * Get the game data directory relative to a "null" directory.
	 * @return game data directory, e.g. null/Ekapeli/
	 */
	private static String getNullAppData() {
		if (Platform.getPlatformOS().equals(Platform.PlatformOS.WINDOWS))
			return "null/Ekapeli/";
		return "null/." + EKAPELI_DIR + "/";
	}

	/**
	 * Get the game data directory inside the APPDATA directory.
	 * @return game data directory in APPDATA, e.g. %APPDATA%/Ekapeli/, or null if APPDATA is not set
	 */
	private static String getRoamingAppData() {
		String appdata = System.getenv("APPDATA");
		if (appdata == null)
			return null;
		if (Platform.getPlatformOS().equals(Platform.PlatformOS.WINDOWS))
			return appdata + "/" + EKAPELI_DIR + "/";
		return appdata + "/." + EKAPELI_DIR + "/";
	}

	/**
	 * @return game data directory under the user home, e.g. home/Application Data/Ekapeli/ on Windows or
	 *         home/.Ekapeli/ elsewhere, or null if user.home is not set
	 */
	private static String getUserHomeDirOld() {
		String userhome = System.getProperty("user.home");
		if (userhome == null)
			return null;
		if (Platform.getPlatformOS().equals(Platform.PlatformOS.WINDOWS))
			return userhome + "/Application Data" + "/" + EKAPELI_DIR + "/";
		return userhome + "/." + EKAPELI_DIR + "/";
	}

	/**
	 * Used for migration. The legacy dir names are windows: home/Application Data/gameid, others: home/.gameid
	 * @param gameID the ID of the initialized game
	 * @return String very old game dir path
	 */
	@Deprecated
	private static String getGameDirVeryOld(int gameID) {
		String userhome = System.getProperty("user.home");
		if (userhome == null)
			return null;
		if (Platform.getPlatformOS().equals(Platform.PlatformOS.WINDOWS))
			return userhome + "/Application Data" + "/" + gameID + "/";
		return userhome + "/." + gameID + "/";
	}

	/**
	 * Used for migration. The legacy dir name is home/Ekapeli/.gameid; there is none on windows.
	 * @param gameID the ID of the initialized game
	 * @return ancient game dir path, or null on windows
	 */
	@Deprecated
	private static String getGameDirAncient(int gameID) {
		String userhome = System.getProperty("user.home");
		if (userhome == null)
			return null;
		if (Platform.getPlatformOS().equals(Platform.PlatformOS.WINDOWS))
			return null;
		return userhome + "/" + EKAPELI_DIR + "/." + gameID + "/";
	}

	/**
	 * @return the temp directory, or null if it is not set
	 */
	private static String getTempDir() {
		if (System.getProperty("java.io.tmpdir") == null) {
			return null;
		}
		return System.getProperty("java.io.tmpdir") + "/";
	}

	/**
	 * Migrates old home directory to new game home directory.
	 * @param folder String
	 * @return boolean flag is migration was successful
	 */
	private static boolean migrateOldHomeDir(String folder) {
		if (folder == null)
			return false;
		try {
			if (!folder.endsWith("/")) {
				folder = folder + "/";
			}
			String homeDirMarker = new File(folder).getAbsolutePath() + "/" + HOME_MARKER_FILE;
			File homeDirMarkerFile = new File(homeDirMarker);
			if (!homeDirMarkerFile.exists()) {
				return false;
			}

			if (!FileOperations.canWrite(folder)) {
				System.out.println("Old home dir " + folder + " found but unwritable, aborting migration.");
				return false;
			}
			System.out.println("Migrating old home dir " + folder + " to " + gameHomePath);
			// The marker is removed before copying so that it is not copied into the game home. If
			// the copy then fails, the old directory stays without a marker, and later runs skip
			// it.
			homeDirMarkerFile.delete();
			File oldDir = new File(folder);
			FileOperations.copyDirectory(oldDir, new File(gameHomePath));
			FileOperations.deltree(oldDir);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Try to look for a common home directory with or without home dir markers
	 * @param folder String
	 * @param thisCanBeACommonRootDir boolean
	 * @return boolean
	 */
	private static boolean lookForCommonHomeDir(String folder, boolean thisCanBeACommonRootDir) {
		if (folder == null)
			return false;
		try {
			if (!folder.endsWith("/")) {
				folder = folder + "/";
			}
			String homeDirMarker = new File(folder).getAbsolutePath() + "/" + HOME_MARKER_FILE;
			File homeDirMarkerFile = new File(homeDirMarker);
			// A marked folder that can no longer be written is rejected, not recreated, so the
			// search moves on to the next candidate.
			if (homeDirMarkerFile.exists()) {
				if (FileOperations.canWrite(folder)) {
					commonHomePath = folder;
					System.out.println("Common home directory set to " + folder);
					return true;
				} else {
					System.err.println("Lost write access to " + folder);
					return false;
				}
			}
			if (!thisCanBeACommonRootDir)
				return false;
			// Without a marker of its own, such a root is adopted only when a search with depth 1
			// finds a marker file. It then gets a marker itself.
			if (FileOperations.search(folder, HOME_MARKER_FILE, 1).size() <= 0)
				return false;
			return setCommonHomeDir(folder);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Set folder as common home dir
	 * @param folder String
	 * @return boolean
	 */
	private static boolean setCommonHomeDir(String folder) {
		if (folder == null)
			return false;
		if (!folder.endsWith("/")) {
			folder = folder + "/";
		}
		// commonHomePath is assigned before the marker is created. A failed createNewFile returns
		// false but leaves this folder assigned until a later candidate replaces it or the final
		// failure clears it.
		if (FileOperations.canWrite(folder)) {
			commonHomePath = folder;
			File commonHomeDir = new File(folder);
			if (!commonHomeDir.exists()) {
				// mkdir creates only the last level, and its result is ignored. If the directory
				// is still missing, createNewFile throws and this candidate fails. An existing
				// marker is fine, since createNewFile then just returns false.
				commonHomeDir.mkdir();
			}
			String homeDirMarker = commonHomeDir.getAbsolutePath() + "/" + HOME_MARKER_FILE;
			File homeDirMarkerFile = new File(homeDirMarker);
			try {
				homeDirMarkerFile.createNewFile();
			} catch (IOException e) {
				return false;
			}
			System.out.println("Common home directory set to " + folder);
			return true;
		}
		return false;
	}

	/**
	 * Set the gameHomePath based in the gameID
	 * @param gameID int for the game under which the saved games etc. are stored
	 */
	private static void setGameHomeDir(int gameID) {
		if (commonHomePath == null)
			throw new RuntimeException("No common home path set");
		if (gameID <= 0)
			throw new RuntimeException("Invalid game id " + gameID);

		// e.g. a common home of "/home/u/.Ekapeli/" and gameID 7 give "/home/u/.Ekapeli/7/".
		gameHomePath = commonHomePath + gameID + "/";
		File gameHomeDir = new File(gameHomePath);
		if (!gameHomeDir.exists()) {
			if (!gameHomeDir.mkdirs())
				throw new RuntimeException("Could not create directories for " + gameHomePath);
		} else if (!FileOperations.canWrite(gameHomePath)) {
			throw new RuntimeException("Lost write access to " + gameHomePath);
		}
		// savedGameID changes only once the directory is ready. The init methods compare against
		// it to skip a repeated call with the same ID.
		savedGameID = gameID;
		System.out.println("Game home directory set to " + gameHomePath);

	}

	/**
	 * @return the gameHomePath String
	 */
	public static String getGameHomePath() {
		return gameHomePath;
	}

	/**
	 * @return common home path String
	 */
	public static String getCommonHomePath() {
		return commonHomePath;
	}

	/**
	 * @return boolean flag have we common access (to the player data dir) or not
	 */
	public static boolean hasCommonWriteAccess() {
		if (!noWriteAccess && commonHomePath != null) {
			return true;
		}
		return false;
	}

	/**
	 * Gets the File object for a filename inside the game home path.
	 * @param filename String
	 * @return File, or null if the game home path is not initialized
	 */
	public static File getGameFile(String filename) {
		if (gameHomePath == null) {
			new Exception("gameHomePath not initialized").printStackTrace();
			return null;
		}
		return new File(gameHomePath + filename);
	}

	/**
	 * Gets the File object for a filename inside the common home path.
	 * @param filename String
	 * @return File, or null if the common home path is not initialized
	 */
	public static File getCommonFile(String filename) {
		if (commonHomePath == null) {
			new Exception("commonHomePath not initialized").printStackTrace();
			return null;
		}
		return new File(commonHomePath + filename);
	}

	/**
	 * Call this to set the common home directory. After this you should initGameHome with id.
	 */
	public static void initCommonHome() {
		// The search runs only while no common home is set. After a total failure the path is
		// null, so a later call searches again.
		if (commonHomePath != null) {
			new Exception("Common home path already initialized").printStackTrace(System.out);
			return;
		}
		setCommonHomePath();
	}

	/**
	 * Call this to set the game home directory. This forcibly reinits, e.g. game state has changed
	 * @param gameID int
	 */
	public static void forceReinitGameHome(int gameID) {
		// The same ID with a game home already set returns silently. Another ID clears the old
		// path first, so an invalid new ID leaves no game home. Unlike initGameHome, this does not
		// migrate old directories.
		if (gameHomePath != null) {
			if (savedGameID == gameID)
				return;
			gameHomePath = null;
		}
		if (commonHomePath == null) {
			// If no common home can be found, setGameHomeDir below throws a RuntimeException.
			initCommonHome();
		}
		if (gameID <= 0) {
			new Exception("FileSystem: Set gameID before using FileSystem.").printStackTrace();
			return;
		}
		setGameHomeDir(gameID);
	}

	/**
	 * Call this to set the game home directory. After this you can access the files of this game.
	 * @param gameID int
	 */
	public static void initGameHome(int gameID) {
		if (gameHomePath != null) {
			if (savedGameID == gameID) {
				System.out.println("Game home path already set to " + gameID);
				return;
			}
			new Throwable("Game home path already initialized, resetting").printStackTrace(System.out);
			gameHomePath = null;
		}
		if (commonHomePath == null) {
			initCommonHome();
		}
		if (gameID <= 0) {
			new Exception("FileSystem: Set gameID before using FileSystem.").printStackTrace();
			return;
		}
		setGameHomeDir(gameID);
		// Migration must follow setGameHomeDir because it copies into gameHomePath, which is only
		// set there.
		migrateOldDirectories(gameID);
	}
}
