package fi.jyu.gbclient3.gamelauncher;

import fi.jyu.gbclient3.network.EkapeliRequestPacket;
import fi.jyu.gbclient3.network.EkapeliResponsePacket;
import fi.jyu.gbclient3.network.GraphoConnection;
import fi.jyu.gbclient3.network.ListNotAvailableException;
import fi.jyu.gbclient3.network.ServerCommands;
import fi.jyu.graphotools.file.StreamGobbler;
import fi.jyu.graphotools.localization.TK;
import fi.jyu.graphotools.localization.TextLocalizer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Requests resource lists from the server
 *
 */

public class ResourceListRequester {


    /**
     * Resource list and the version info it was built from
     */
    public static class ResourceListStruct
    {
    	public List<NetResource> files;
    	public CacheListVersion version;
    }

    /**
     * Request a list of resources from server
     * 
     * @param resourceSetID main resource set
     * @param customResourceID custom resource set, used only if greater than 0
     * @param language (like "fi", without quotes)
     * @param network 
     * @param cachedDataVersion Cached data version info
     * @return the resource list, or null if the cached data is up to date
     * @throws Exception
     */
    public static ResourceListStruct getResourceListAll(int resourceSetID, int customResourceID, String language, GraphoConnection network, CacheListVersion cachedDataVersion) throws Exception {

        // Fetch list of resources
        
    	ResourceListStruct struct = new ResourceListStruct();
    	
    	boolean needUpdate = checkUpdates(struct, resourceSetID, customResourceID, language, cachedDataVersion, network);
    	
    	if (needUpdate)
    	{
    		struct.files = new ArrayList<NetResource>();
            
            fillResourceList(1, String.valueOf(resourceSetID), struct.files, network);
            if (language != null && !language.equals("fi")) {
                try {
                    fillResourceList(2, language, struct.files, network);
                }
                catch (ListNotAvailableException e) {
                    // This is OK, some languages may be missing but we can fall back to default language
                }
            }
            if (customResourceID > 0) {
                try {
                    fillResourceList(3, String.valueOf(customResourceID), struct.files, network);
                }
                catch (ListNotAvailableException e) {
                    // This is OK, some installations may not have a custom set
                }
            }
            return struct;
    	}

        return null;
    }

    private static boolean checkUpdates(ResourceListStruct struct, int resourceSetID, int customResourceID, String language, CacheListVersion cachedDataVersion, GraphoConnection network)
    {
    	// Fetch the MD5 sums of the lists from the server to decide whether the lists need to be reloaded.
    	struct.version = new CacheListVersion();
    	struct.version.MD5_mainResources = getListMD5(1, String.valueOf(resourceSetID), network);
        if (language != null && !language.equals("fi")) 
        {
        	struct.version.MD5_languageResources = getListMD5(2, language, network);
        }
        if (customResourceID > 0) 
        {
        	struct.version.MD5_customizedResources = getListMD5(3, String.valueOf(customResourceID), network);
        }
        
        // now the version should have all the MD5 sums filled out where they are relevant.
        
        
        // if theres a cache version, check it - otherwise we need to reload anyway.
        if (cachedDataVersion == null)
        {
        	return true;
        }
        // otherwise just check each local one to see if anything has changed. If it has, we'll need to do the reload anyway, so a straight "if not equal, we reload everything"
        // kind of logic works. A list not in use (null) counts as the empty MD5 the cache list file
        // stores for it, so a list dropped since, such as a language switched back to "fi", also reloads.
        if (struct.version.MD5_mainResources == null || !struct.version.MD5_mainResources.equals(cachedDataVersion.MD5_mainResources))
        {
        	return true;
        }
        else if (!Objects.toString(struct.version.MD5_languageResources, "").equals(Objects.toString(cachedDataVersion.MD5_languageResources, "")))
        {
        	return true;
        }
        else if (!Objects.toString(struct.version.MD5_customizedResources, "").equals(Objects.toString(cachedDataVersion.MD5_customizedResources, "")))
        {
        	return true;
        }
        
        // if we get here, we know they are all fine and consequently, no update needed.
        return false;
    }
    
    /**
     * Fetches the MD5 sum of a resource list from the server.
     *
     * @param rListType 1=main, 2=language, 3=custom
     * @param suffix resource set ID or language
     * @param network
     * @return the MD5 string, or null if it could not be read
     */
    private static String getListMD5( int rListType, String suffix, GraphoConnection network)
    {
    	InputStream  input = null;
    	try {
        String filename = "rlist_"+rListType+"_"+suffix+".lst.md5";
        
        String urlString = "http://" + network.getServerAddress() + "/files/resources/" + filename;

        URL url = new URL(urlString);
        try
        {	
        	input = url.openStream();
        }
        catch (Exception e)
        {
			url = new URL(urlString.replace("http:", "https:"));
			input = url.openStream();
        }

        BufferedReader r = new BufferedReader(new InputStreamReader(input, "US-ASCII"));
        // Easy: read the first line to get the MD5
        String MD5 = r.readLine();
        return MD5;
        

    	} catch (ConnectException e) {
            // Can't connect to server - OK, ignore for now
  	} catch (FileNotFoundException e) {
  	    // No list on the server
  	} catch (UnknownHostException e) {
  	    // The server may not be available
  	} catch (IOException e) {
  	} catch (Exception e) {
  	    e.printStackTrace();
  	}
    	finally {
    	        if (input != null) try {
    	            input.close();
    	        } catch (IOException e) {
    	        }
    	    }
    	return null;
    }


    /**
     * Fetches a resource list from the server
     *
     * @param resourceType 1=main, 2=language, 3=custom
     * @param resourceID resource set ID or language
     * @param list
     * @param network
     * @throws Exception
     */
    public static void fillResourceList(int resourceType, String resourceID, List<NetResource> list, GraphoConnection network) throws Exception {
        EkapeliResponsePacket response = null;

        String filename = "rlist_"+resourceType+"_"+resourceID+".lst";
        String urlString = "http://" + network.getServerAddress() + "/files/resources/" + filename;

        URL url = new URL(urlString);
        InputStream input = null;
        try {
            try
            {
            	input = url.openStream();
            }
            catch (Exception e)
            {
    			url = new URL(urlString.replace("http:", "https:"));
    			input = url.openStream();
            }
        } catch (ConnectException | FileNotFoundException | UnknownHostException | NoRouteToHostException e) {
            // Can't connect to server - OK, ignore for now
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (input!= null)
        {
            response = new EkapeliResponsePacket(input);
        }
        
        if (response == null || response.isBrokenOrServerError()) {

            // Fall back to requesting the list through the connection

            EkapeliRequestPacket request = new EkapeliRequestPacket(ServerCommands.RES_FETCH_ALL, null);
            request.addParameter(resourceType);  // To get the same type as requested through file
            request.addParameter(resourceID);
            request.addParameter(0); // to get the file URLs
            // Get a list of resources
            response = network.postData(null, request);
        }

        if (response == null) {
            throw new Exception(TextLocalizer.localize(TK.launcher_errorconnecting));
        }
        if (response.isBrokenOrServerError()) {
            throw new ListNotAvailableException();
        }

        String URLPrefix = response.getNextParameterS();
        response.getNextParameterI(); // resource set ID, not needed here

        while (response.areMoreParameters()) {
            NetResource r = new NetResource();
            r.resourceID = response.getNextParameterI();
            r.currentVersion = response.getNextParameterI();
            r.resourceName = response.getNextParameterS();
            r.url = URLPrefix+response.getNextParameterS();
            r.md5 = response.getNextParameterB();
            r.type = resourceType;
            response.getNextParameterI();
            list.add(r);
        }

    }
    
    // Connection diagnostics; tries to reach the list through the server's IP address
    public static InputStream testConnection(int resourceType, String resourceID, Exception e, URL url)
    {
    		InputStream input = null;
    		try {
			File tf = File.createTempFile("ekapeli", null);
        		boolean couldSeeGoogle = ResourceDownloader.testSaveUrl(tf, "http://www.google.com/", false);
        		
        		if (couldSeeGoogle)
        		{
        		    System.err.println("Couldn't find the server name in DNS, but we could find google.com. Possibly a name server failure?");
        		    test("http://www.project.example/");
        		    test("https://game.project.example/");
        		    test("https://service.learning.example/");
        		    if (resourceID != null && url != null && url.toString().contains("ekapeli"))
        		    {
        		    	String ekapelirlist =  "http://203.0.113.10/files/resources/rlist_"+resourceType+"_"+resourceID+".lst";
        		        boolean couldSeeEkapeli = ResourceDownloader.testSaveUrl(File.createTempFile("ekapeli", null), ekapelirlist, false);
        		        if (couldSeeEkapeli)
        		        {
        		        	System.err.println("Can contact " + ekapelirlist);
                			url = new URL(ekapelirlist);
                			input = url.openStream();
        		        }
        		        else
        		        {
        		        	System.err.println("Cannot contact " + ekapelirlist);
        		        }
        		    }
        		    // Output information of local network configuration
                   System.err.println("network diagnostics:");
                   Process proc = Runtime.getRuntime().exec("ipconfig /all" );
                   StreamGobbler errorGobbler = new StreamGobbler(proc.getInputStream(), StreamGobbler.StreamType.ERR);
                   errorGobbler.start();

                   StreamGobbler errorGobbler2 = new StreamGobbler(proc.getErrorStream(), StreamGobbler.StreamType.ERR);
                   errorGobbler2.start();

                   try {
				proc.waitFor();
			} catch (InterruptedException e1) {
			}

        		    e.printStackTrace();
        		}
        	} catch (Exception e1) {
        	    e1.printStackTrace();
        	}
        	return input;
    }
    
    private static void test(String urlString)
    {

		try {
			File tf = File.createTempFile("ekapeli", null);
			boolean couldSee = ResourceDownloader.testSaveUrl(tf, urlString, false);
			if (couldSee)
			{
				System.err.println("Can contact " + urlString);
			}
			else
			{
				System.err.println("Cannot contact " + urlString);
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
    }

}
