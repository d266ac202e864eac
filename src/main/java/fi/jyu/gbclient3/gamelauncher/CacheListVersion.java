package fi.jyu.gbclient3.gamelauncher;

/**
 * Contains version info for downloadable CacheLists(that may exist for different
 * components)
 *
 */
public class CacheListVersion
{

	/**
	 * Plain integer version kept beside the per-component MD5 hashes below.
	 */
	public int legacyVersionNumber;
	
	// We use MD5 hashes to identify different versions of a cache list
	public String MD5_mainResources;
	public String MD5_languageResources;
	public String MD5_customizedResources;
}
