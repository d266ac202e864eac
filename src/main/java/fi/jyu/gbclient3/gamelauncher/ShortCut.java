/*
 * Finds a game's icon among the cached resources and writes a per-game Windows batch file that
 * starts the launcher class with the game's settings. createBatFile picks the launcher jar and a
 * fixed set of helper jars from the cache, turns their paths into a quoted class path relative to
 * the install directory, and escapes each launch parameter for the batch interpreter. It writes
 * the script in code page 1252 and returns false on any failure.
 */
package fi.jyu.gbclient3.gamelauncher;

import fi.jyu.graphotools.file.FileOperations;
import fi.jyu.graphotools.file.LaunchConfig;
import fi.jyu.graphotools.file.Platform;

import gamelauncher.Launcher;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

// Windows command line launching of games

public class ShortCut {
	
	
	public static NetResource findIconFile(ResourceCache fileList, LaunchConfig launchconf)
	{
	    // A game group icon beats launchconf.icon: with no group the first launchconf.icon match
	    // ends the scan, otherwise the loop keeps going until the group icon turns up.
	    GameGroup gg = Launcher.getGamesGroup(launchconf.gameID);
        NetResource iconFile= null;
		for (NetResource res : fileList.getCachedFiles())// default icon
		{
            if (iconFile == null && res.resourceName.equals(launchconf.icon))
            {
                iconFile = res;
                if (gg == null) break;
            }
            // If the group icon never matches, the earlier launchconf.icon match stays as the
            // result; if neither matches, null is returned.
            if (gg != null && res.resourceName.equals(gg.icon))
            {
                iconFile = res;
                break;
            }
		}
		return iconFile;
	}
	

    /**
     * Creates a batch file for starting a game with game parameters
     * 
     * @param fileList
     * @param launchconf
     * @param installPath
     * @return
     */
    public static boolean createBatFile(ResourceCache fileList, LaunchConfig launchconf, File installPath)
    {
    	System.out.print(String.format("Creating launcher bat file for %s...", launchconf.name));
    	
    	// We are not creating these scripts on Mac and Linux
    	if (Platform.getPlatformOS() != Platform.PlatformOS.WINDOWS)
    	{
    		System.out.println(" Failed");
    		return false;
    	}
    	
    	NetResource launcherJar = null;
    	List<File> jars = new ArrayList<File>();

		for (NetResource res : fileList.getCachedFiles())
		{
			if (!res.resourceName.endsWith(".jar"))
				continue;

			// Class path order follows the cache listing, so launcher.jar need not come first.
			if (res.resourceName.equals("launcher.jar"))
			{
				launcherJar = res;
				jars.add(ResourceCache.getCachedFile(res));
			}
			if (res.resourceName.equals("jshortcut-0.4-oberzalek.jar") ||
				res.resourceName.equals("cling-core-1.0.5.jar") ||
			    res.resourceName.equals("teleal-common-1.0.13.jar") ||
			    res.resourceName.equals("cling-support-1.0.5.jar"))
			{
				jars.add(ResourceCache.getCachedFile(res));
			}
		}
		
		if (launcherJar == null)
		{
			System.out.println(" Failed");
    		return false;
		}
		
		try
		{
	    	File codeFile = ResourceCache.getCachedFile(launcherJar);
	    	// The copy with an extra ".jar" suffix is made only once and is reused by the error
	    	// branch of the script.
	    	File codeJarFile = new File(codeFile.getPath() + ".jar");
	    	if (!codeJarFile.exists())
	    	{
	        	FileOperations.copyFile(codeFile, codeJarFile);
	    	}

	    	StringBuilder classPath = new StringBuilder();
    		String installPathString = installPath.getCanonicalPath();

	    	for (File f : jars)
	    		classPath.append(getClassPath(f, installPathString));

	    	String cacheDir = CacheDirChooser.getGameNetCachePath(launchconf.resourceSetID);
	    	// One batch file per game
	    	File shortCutFile = new File(cacheDir+"/rungame"+launchconf.gameID+".bat");
		
	        // Prepare game parameter string
	        StringBuilder params = new StringBuilder();
			params.append(" -Xms64M");
			params.append(" -Xmx256M");
			params.append(" -classpath ");
			params.append(classPath.toString());
			params.append(" " + Launcher.class.getName());
			
			Vector<String> list = new Vector<String>();
			launchconf.listParameters(list);
			for (String s : list) {
				params.append(" " + escapeBatchArgument(s));
			}
			
			// The cp1252 writer matches the "chcp 1252" line, so non-ASCII parameters are read
			// with the same code page they were written in.
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(shortCutFile), "cp1252"));
			writer.write("chcp 1252\r\n");
			writer.write("start javaw ");
			writer.write(params.toString() + "\r\n");
			writer.write("if ERRORLEVEL 1 goto error\r\n");
			writer.write("exit\r\n");
			writer.write(":error\r\n");
			writer.write(getClassPath(codeJarFile, installPathString));
			writer.write(params.toString() + "\r\n");
			writer.write("\r\n");
			writer.write("exit");
			writer.close();
			System.out.println(" Done");
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			System.out.println(" Failed");
		}
    	return false;// Failed
    }

    
    /**
     * Doubles '%' so variable expansion cannot happen, puts '^' before shell metacharacters and
     * turns line breaks into spaces so one argument stays on the command line; e.g. 50%&x becomes
     * 50%%^&x.
     */
    private static String escapeBatchArgument(String s)
    {
    	StringBuilder sb = new StringBuilder();
    	for (char c : s.toCharArray())
    	{
    		switch (c)
    		{
    			case '%': sb.append("%%"); break;
    			case '\r': case '\n': sb.append(' '); break;
    			case '^': case '&': case '|': case '<': case '>': case '(': case ')': case '"':
    				sb.append('^').append(c); break;
    			default: sb.append(c);
    		}
    	}
    	return sb.toString();
    }

    /**
     * Drops everything up to and including the install path and adds ".."; e.g. install C:\G and
     * file C:\G\c\a.jar give "..\c\a.jar" plus the path separator. If the install path is absent,
     * the full path gets the ".." prefix.
     */
    private static String getClassPath(File file, String removedRootPath) throws Exception
    {
		String path = file.getCanonicalPath();
		int at = path.indexOf(removedRootPath);
		if (at >= 0)
			path = path.substring(at + removedRootPath.length());
		return "\"" + ".." + path + "\"" + File.pathSeparator;
    }
}
