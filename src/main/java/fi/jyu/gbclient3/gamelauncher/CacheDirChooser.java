/*
 * Finds the directory where downloaded resources are cached, one subdirectory per resource set
 * plus a shared common one. getNetCachePath builds an ordered list of candidate base directories:
 * the user setting, an environment variable, platform folders, and finally the working directory.
 * It prefers a candidate that already holds a cache marker and is writable. Otherwise it takes the
 * first writable candidate and drops a marker file there. When a marked cache exists but none is
 * writable, it raises needRequestNewDownloadDir, and letUserSelectCacheLocation can then ask the
 * user for a directory and save the choice in user settings.
 */
package fi.jyu.gbclient3.gamelauncher;

import fi.jyu.graphoengine.rendering.displaysettings.UserSettingsManager;
import fi.jyu.graphotools.file.FileOperations;
import fi.jyu.graphotools.file.Platform;
import fi.jyu.graphotools.localization.TK;
import fi.jyu.graphotools.localization.TextLocalizer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class CacheDirChooser
{
	/**
	 * Last candidate seen during the scan that already held a cache; if a usable one is found it
	 * stays at that path, otherwise it ends at the last marked candidate in list order.
	 */
	public static String previousPath;
	public static final String COMMON_CACHE = "ekapeli_common";
	/**
	 * Set to true when an existing cache was found but none of the marked candidates was writable,
	 * so the caller can prompt for a new directory.
	 */
	public static boolean needRequestNewDownloadDir = false;
	
	/**
	 * The resource set ID becomes the subdirectory name, e.g. 42 yields a path ending in "/42/".
	 */
	public static String getGameNetCachePath(int resourceSetID)
	{
		return getNetCachePath(Integer.toString(resourceSetID), true);
	}
	
	public static String getCommonNetCachePath()
	{
		return getNetCachePath(COMMON_CACHE, true);
	}
	
	private static String getNetCachePath(String resDir, boolean lookForExisting)
	{
		List<String> possiblePath = new ArrayList<String>();
		
		// A writable user-chosen directory wins at once and returns early, skipping both the
		// marker scan and marker creation.
		if (UserSettingsManager.getNetCacheDir() != null)
		{
			possiblePath.add(UserSettingsManager.getNetCacheDir());
			
			if (FileOperations.canWrite(UserSettingsManager.getNetCacheDir() + "/" + resDir + "/"))
				return UserSettingsManager.getNetCacheDir() + "/" + resDir + "/";
		}
		
		if (System.getenv("EKAPELI_CACHE_PATH") != null)
		{
			// Backslashes are turned into forward slashes so the path matches the "/" joins used
			// below.
			String path = System.getenv("EKAPELI_CACHE_PATH").replaceAll("\\\\", "/");
			possiblePath.add(path);
		}
		
		
		
		// The order of the additions below is the search priority; both later loops stop at the
		// first match.
		if (Platform.getPlatformOS() == Platform.PlatformOS.WINDOWS)
		{
			// Vista, XP and newer : Share application data between different programs from the same author.
			if (System.getenv("LOCALAPPDATA") != null)
			{
				String path = System.getenv("LOCALAPPDATA")+"/ekapeli/";
				possiblePath.add(path);
			}
			
			// XP : per user
			if (System.getProperty("user.home") != null)
			{
				String path = System.getProperty("user.home")+"/Local Settings/Application Data/ekapeli/";
				possiblePath.add(path);
			}
			
			// Vista, XP and newer : Share application data between different programs from the same author.
			if (System.getenv("APPDATA") != null)
			{
				String path = System.getenv("APPDATA")+"/ekapeli/";
				possiblePath.add(path);
			}
			
			// XP : per user
			if (System.getProperty("user.home") != null)
			{
				String path = System.getProperty("user.home")+"/Application Data/ekapeli/";
				possiblePath.add(path);
			}
			
			if (System.getProperty("java.io.tmpdir") != null)
			{
				String path = System.getProperty("java.io.tmpdir")+"/ekapeli/";
				possiblePath.add(path);
			}
			
			if (System.getenv("ALLUSERSPROFILE") != null)
			{
				String path = System.getenv("ALLUSERSPROFILE")+"/ekapeli/";
				possiblePath.add(path);
			}
			
		} else
		{
			String path = "/var/tmp/ekapeli/";
			possiblePath.add(path);
			
			if (System.getProperty("user.home") != null)
			{
				path = System.getProperty("user.home")+"/.Ekapeli/files/";
				possiblePath.add(path);
			}
		}
		
		// The working directory is the last fallback on every platform.
		possiblePath.add("./");
		
		//find an old cache
		String path = null;
		if (lookForExisting)
		{
			boolean usedPathExists = false;
			boolean isOldPathUsable = false;
			
			//TODO: Check free space
			for (String dir : possiblePath)
			{
				// Bases that already end in "/" give a doubled separator, e.g.
				// "/var/tmp/ekapeli//42/", which the file system treats like a single one.
				String thePath = dir + "/" + resDir + "/";

				if (isUsed(thePath))
				{
					usedPathExists = true;
					previousPath = thePath;
					
					if (isUsable(thePath))
					{
						isOldPathUsable = true;
						path = thePath;
						break;
					}
				}
			}
			
			try
			{
				if (usedPathExists && !isOldPathUsable)
				{
					// The cache is already in use, but is not usable
					// We request user to select a new directory
					
					needRequestNewDownloadDir = true;
				}  
				
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			
		}
		
		// If no old cache was found, i.e. if the code above failed to find
		// a path
		if (path == null)
		{
			// Used when no marked cache was usable, or when the scan was skipped.
			for (String dir : possiblePath)
			{
				String thePath = dir + "/" + resDir + "/";

				if (FileOperations.canWrite(thePath))
				{
					path = thePath;
					break;
				}
			}
			
			if (path != null)
			{
				// The marker lets later calls recognise this directory through isUsed, so the same
				// cache keeps being reused.
				File resCacheMarkerFile = new File(path + "/" + "rescache_marker");
				if (!resCacheMarkerFile.exists())
				{
					try
					{
						resCacheMarkerFile.createNewFile();
					} catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
		}

		
		if (path == null)
		{
			// Callers receive null when no candidate was writable.
			System.err.println("No write access to local temp directory.");
		}
		return path;
	}
	
	/**
	 * Loops until the user either picks a writable directory, which is saved and returned as an
	 * absolute path, or cancels, which returns null.
	 */
	public static String letUserSelectCacheLocation(File previousPath)
	{

		File newPath = null;
		
		while (true)
		{
			JFileChooser chooser = new JFileChooser();
			chooser.setCurrentDirectory(previousPath);
			chooser.setDialogTitle(TextLocalizer.localize(TK.launcher_selectDownloadDir));
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			
			if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION)
			{
				//TODO: Check if the directory can be used (i.e. write access and enough space)
				newPath = chooser.getSelectedFile();
				// The parameter is reused so a rejected directory opens the next dialog and
				// appears in the error message.
				previousPath = newPath;
				
				if (FileOperations.canWrite(newPath))
				{
					UserSettingsManager.setNetCacheDir(newPath, true);
					return newPath.getAbsolutePath();
				} else
				{
					JOptionPane.showMessageDialog(null, previousPath.getAbsolutePath() 
							+ "\n\n" + TextLocalizer.localize(TK.launcher_selectDownloadDirFailed));
				}
			} else
			{
				return null;
			}
		}
	}
	
	/**
	 * A directory counts as used if it contains either a "rescache" entry or the marker file
	 * created above.
	 */
	private static boolean isUsed(String path)
	{
		if (new File(path + "/" + "rescache").exists() || 
			new File(path + "/" + "rescache_marker").exists())
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Usability here is decided by write access alone.
	 */
	private static boolean isUsable(String path)
	{
		
		if (!FileOperations.canWrite(path))
		{
			return false;
		}
		return true;
	}
	
	

}
