/*
 * Keeps a local cache of downloaded resources for one resource set, recorded in a binary list file
 * that holds the server data version and, for each resource, its ID, version, name, URL, MD5 and
 * type. Resources are stored either by name in a per-game directory or by MD5 under a shared
 * common directory. The constructor loads and checks the list. updateResources fetches the server
 * list, drops native libraries of the other platforms, assigns directories, downloads alongside a
 * progress thread, and on success replaces the in-memory list and rewrites the file. Static
 * helpers read every game's list so uninstall and cleanup delete only files no list needs.
 */
package fi.jyu.gbclient3.gamelauncher;

import fi.jyu.gbclient3.network.GraphoConnection;
import fi.jyu.graphotools.file.Platform;
import fi.jyu.graphotools.string.MD5Checker;
import fi.jyu.graphotools.string.StringParser;

import gamelauncher.Launcher;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UTFDataFormatException;
import java.nio.channels.FileLock;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class ResourceCache {

	/**
	 * Receives progress from updateResources, which reports the values 11, 12, 95, 96 and 100 and
	 * clears the text by passing null.
	 */
	public interface CacheProgress {
		public abstract void setProgressValue(int i);
		public abstract void setProgressString(String string);
	}
	
	public class ResourceCacheException extends Exception {
		
		public ResourceCacheException() {
			super();
		}
		public ResourceCacheException(String message) {
			super(message);
		}
	}
	
	/**
	 * False after a failed or empty load, after a first download that did not complete, and after
	 * uninstall, since each of these leaves cachedDataVersion null.
	 */
	public boolean isDataOK() {
		if(cachedDataVersion == null) {
			return false;
		} else {
			return true;
		}
	}
	
	private CacheProgress progressListener;
	private final File netCacheListFile;
	private List<NetResource> cachedFilesList = new ArrayList<NetResource>();
	/**
	 * Keyed by StringParser.bytesToString of each MD5; null means the map is rebuilt from
	 * cachedFilesList on the next lookup by MD5.
	 */
	private HashMap<String,NetResource> cachedFilesListMD5 = new HashMap<String,NetResource>();
	private CacheListVersion cachedDataVersion;
	private int totalDownloadSpeed;
	/**
	 * Layout version written first in the list file; the reader also accepts older layouts: below
	 * 2 there is no type field, below 3 no end tag, and below 4 a single int version instead of
	 * three MD5 strings.
	 */
	private static final int version = 4; // version number for cache list file
	/**
	 * Volatile so that a cancelDownload call from another thread is seen by the update steps that
	 * poll isCanceled.
	 */
	private volatile boolean canceled;
	/**
	 * Sentinel int written after the last entry; on read, a mismatch is treated like a truncated
	 * file and retried.
	 */
	private static final int ResourceFileEndID = 528718237;
	public static final String OLD_RES_CACHE_LIST_FILE = "rescache";
	public static final String NEW_RES_CACHE_LIST_FILE = "rescache2";
	public static final String RES_CACHE_MARKER_FILE = "rescache_marker";
	// When did successfully check if there are newer resources? 
	private long lastMainServerUpdate;
	private long lastUpdateTime;
	
	/**
	 * Fails before touching the disk if either cache path is unknown; creates the common
	 * directory, and leaves cachedDataVersion null when the stored list is missing, empty or does
	 * not match the files on disk.
	 */
	public ResourceCache(int resourceSetID) throws ResourceCacheException {
		String gameNetCachePath = CacheDirChooser.getGameNetCachePath(resourceSetID);
		String commonNetCachePath = CacheDirChooser.getCommonNetCachePath();
		if(gameNetCachePath == null) {
			throw new ResourceCacheException("No game net cache path");
		}
		if(commonNetCachePath == null) {
			throw new ResourceCacheException("No common net cache path");
		}
		System.out.println("Game net cache dir: " + gameNetCachePath);
		System.out.println("Common net cache dir: " + commonNetCachePath);
		{
			File netCacheDir = new File(commonNetCachePath); 
			netCacheDir.mkdirs();
		}
		// The path is joined without adding a separator, so gameNetCachePath has to end with one.
		netCacheListFile = new File(gameNetCachePath + NEW_RES_CACHE_LIST_FILE);
		cachedDataVersion = loadCacheList(cachedFilesList, netCacheListFile, gameNetCachePath, commonNetCachePath);
	}

	public void updateResources(GraphoConnection network, int resourceSetID, int customResourceID, String locale) throws Exception {
		canceled = false;
		lastUpdateTime = System.currentTimeMillis();
		if(progressListener != null)
			progressListener.setProgressValue(11);
		ResourceListRequester.ResourceListStruct netResources = null;
		try {
			// The cached version is passed in, and a null or empty answer means nothing changed,
			// which ends the update at 100% without touching the cache.
			netResources = ResourceListRequester.getResourceListAll(resourceSetID, customResourceID, locale, network, cachedDataVersion);
			if(netResources == null || netResources.files.size() == 0) {
				// There is no error exception. Just resources did not change.
				if(progressListener != null)
					progressListener.setProgressValue(100);
				return;
			}
		} catch(Exception e) {
			if(progressListener != null)
				progressListener.setProgressValue(100);
			// A failed request is silent when older data exists; only a cache that was never
			// filled raises ConnectionException.
			if(cachedDataVersion != null) {
				// We have successfully connected at least once, so there must be usable data.
				return;
			}
			throw new ConnectionException(e.getMessage());
		}

		if (Platform.getPlatformOS() == Platform.PlatformOS.WINDOWS) {
			// Skip native libraries of other platforms
			for (int a = 0; a < netResources.files.size(); a++) {
				NetResource res = netResources.files.get(a);
				if (res.resourceName.endsWith(".jnilib") || res.resourceName.endsWith(".so")) {
					netResources.files.remove(a);
					a--;
				}
			}
		} else {
			for(int a = 0; a < netResources.files.size(); a++) {
				NetResource res = netResources.files.get(a);
				if(res.resourceName.endsWith(".dll")) {
					netResources.files.remove(a);
					a--;
				}
			}
		}
		
		String gameNetCachePath = CacheDirChooser.getGameNetCachePath(resourceSetID);
		String commonNetCachePath = CacheDirChooser.getCommonNetCachePath();
		// Each resource is placed in the game directory or the common one by the same rule that
		// getCachedFile later uses to find it.
		for(NetResource res : netResources.files) {
			if(isGameCacheResource(res.resourceName)) {
				res.dir = gameNetCachePath;
			} else {
				res.dir = commonNetCachePath;
			}
		}
		
		if(isCanceled()) {
			return;
		}
		if(progressListener != null)
			progressListener.setProgressValue(12);
		ResourceDownloader downloader = new ResourceDownloader(netResources.files, cachedFilesList, gameNetCachePath, commonNetCachePath, this, resourceSetID);
		DownloadProgressThread progressThread = new DownloadProgressThread(progressListener, downloader);
		// The progress thread runs beside the blocking download() and is stopped once that call
		// returns.
		new Thread(progressThread).start();
		downloader.download();
		progressThread.stop();
		if(progressListener != null)
			progressListener.setProgressString(null);

		if(downloader.wasDownloadedOK()) {
			if(progressListener != null)
				progressListener.setProgressValue(95);
			// The list is replaced wholesale, and the MD5 map is dropped so that
			// getCachedFile(String) rebuilds it from the new entries.
			cachedFilesList = new ArrayList<NetResource>();
			cachedFilesListMD5 = null;
			for(NetResource resource : netResources.files) {
				this.cachedFilesList.add(resource);
			}
			if(progressListener != null)
				progressListener.setProgressValue(96);
			// Cancelling here leaves the file and cachedDataVersion on the previous version, while
			// the in-memory list already holds the new entries.
			if(isCanceled()) {
				return;
			}
			// Saved before cachedDataVersion is updated, so an IOException from the save leaves
			// the in-memory version unchanged.
			saveCacheList(netCacheListFile, cachedFilesList, netResources.version, 0);
			cachedDataVersion = netResources.version;
		}
		if(progressListener != null)
			progressListener.setProgressValue(100);
		// A failed download raises an error only when no usable version exists; with older data
		// the method returns normally and keeps it. The downloader's last non-empty exception
		// message replaces the default text.
		if(cachedDataVersion == null && !isCanceled()) {
			// All files were not downloaded, or download was canceled. Cache list file still on previous version.
			String errorMessage = "Game download was interrupted.";
			if(downloader != null && downloader.getLastException() != null) {
				String m = downloader.getLastException().getMessage();
				if(m != null && m.length() > 0) {
					errorMessage = m; 
				}
			}
			throw new ConnectionException(errorMessage);
		}
	}
	
	public long getDownloadSpeed() {
		return totalDownloadSpeed;
	}

	/**
	 * Parses a list file under a shared lock and fills files; returns null for a missing file, an
	 * open failure, zero entries or an unrecoverable error. A UTF format error is retried after 3
	 * s while recursionLevel is at most 2, and an EOF or bad end tag after 200 ms while it is at
	 * most 3; both share one counter. After a failure files may still hold the entries parsed so
	 * far.
	 */
	public static CacheListVersion readCacheListFile(File cacheListFile, List<NetResource> files, int recursionLevel) {
		if(cacheListFile == null || !cacheListFile.exists()) {
			return null;
		}
		DataInputStream in = null; FileLock lock = null;
		try {
			FileInputStream fis = new FileInputStream(cacheListFile);
			in = new DataInputStream(new BufferedInputStream(fis));
			// A shared lock lets readers coexist but waits while saveCacheList holds its exclusive
			// lock.
			lock = fis.getChannel().lock(0L, Long.MAX_VALUE, true);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			closeFile(in, lock);
			return null;
		}
		// Cleared before parsing so that each retry starts from an empty list.
		files.clear();
		try {
			int cacheDataFileVersion = in.readInt();
			CacheListVersion serverDataVersion = new CacheListVersion();
			if(cacheDataFileVersion >= 4) {
				serverDataVersion.MD5_mainResources = in.readUTF();
				serverDataVersion.MD5_languageResources = in.readUTF();
				serverDataVersion.MD5_customizedResources = in.readUTF();
			} else {
				serverDataVersion.legacyVersionNumber = in.readInt();
			}
			int resourceCount = in.readInt();
			for(int a = 0; a < resourceCount; a++) {
				NetResource res = new NetResource(); 
				res.resourceID = in.readInt();
				res.currentVersion = in.readInt();
				res.resourceName = in.readUTF();
				res.url = in.readUTF();
				res.md5 = new byte[16];
				in.read(res.md5);
				// Files older than layout 2 stored no type, so their entries default to type 1.
				res.type = 1;
				if(cacheDataFileVersion >= 2) {
					res.type = in.readInt();
				}
				files.add(res);
			}
			if(cacheDataFileVersion >= 3) {
				int ending = in.readInt();
				if(ending != ResourceFileEndID) {
					throw new EOFException("File end tag doesn't match.");
				}
			}
			// A list with no entries is reported as having no version, which marks the cache as
			// empty.
			if(resourceCount == 0) {
				return null;
			}
			return serverDataVersion;
		} catch (UTFDataFormatException e) {
			// Too bad, there is probably some error in file and we couldn't
			// read it any more correctly.
			closeFile(in, lock);
			if(recursionLevel > 2) {
				return null;
			} else {
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e1) {
				}
				return readCacheListFile(cacheListFile, files, recursionLevel + 1);
			}
		} catch (EOFException e) {
			closeFile(in, lock);
			if(recursionLevel > 3) {
				return null;
			} else {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e1) {
				}
				return readCacheListFile(cacheListFile, files, recursionLevel + 1);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			closeFile(in, lock);
		}
	}
	/**
	 * Both steps run independently and all exceptions are swallowed, including those from a null
	 * stream or lock, so callers may pass nulls and may close twice.
	 */
	public static void closeFile(Closeable stream, FileLock lock) {
		try {
			stream.close();
		} catch(Exception e2) {
		}
		try {
			lock.release();
		} catch(Exception e2) {
		}
	}

	/**
	 * Adds every stored entry, with its directory, to cachedFilesList, but verifies only the entry
	 * with the highest currentVersion: it must exist and match its MD5, or the version is
	 * discarded. On ties the first one wins because the test is strict; with versions 3, 7, 7 the
	 * first 7 is checked.
	 */
	private static CacheListVersion loadCacheList(List<NetResource> cachedFilesList, File cacheListFile, String gameCacheDir, String commonCacheDir) {
		List<NetResource> files = new ArrayList<NetResource>();  
		CacheListVersion serverDataVersion = readCacheListFile(cacheListFile, files, 0);
		
		for(int a = 0; a < files.size(); a++) {
			NetResource res = files.get(a);
			if(isGameCacheResource(res.resourceName)) {
				res.dir = gameCacheDir;
			} else {
				res.dir = commonCacheDir;
			}
			cachedFilesList.add(res);
		}
		// check if data is complete for specific version
		NetResource lastResource = null;
		for(int a = 0; a < files.size(); a++) {
			NetResource res = files.get(a);
			if(lastResource == null || res.currentVersion > lastResource.currentVersion) {
				lastResource = res;
			}
		}
		if(lastResource != null) {
			File existingFile = getCachedFile(lastResource);
			if(!existingFile.exists() || !MessageDigest.isEqual(MD5Checker.getMD5Bytes(existingFile), lastResource.md5)) {
				serverDataVersion = null;
			}
		}
		if(files.size() == 0) {
			serverDataVersion = null;
		}
		return serverDataVersion;
	}
	
	/**
	 * The game directory holds native code, names starting with "launchconfig", the old list file
	 * and .bat files; the test runs on the lower-cased name, so ".DLL" also matches.
	 */
	public static boolean isGameCacheResource(String resourceName) {
		String lcName = resourceName.toLowerCase();
		if(!isNativeCode(lcName) && !lcName.startsWith("launchconfig") && !lcName.equals(OLD_RES_CACHE_LIST_FILE) && !lcName.endsWith(".bat")) {
			return false;
		} else {
			return true;
		}
	}

	private static boolean canRead(File cachedFile) {
		if(cachedFile.exists()) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Serialises the list in layout version 4, locked in-process on Launcher.updateSignal and
	 * across processes with an exclusive file lock. Null MD5 strings are written as empty strings.
	 * If the file cannot be opened it retries up to three times with 2 s pauses and then gives up
	 * silently; other IOExceptions propagate to the caller.
	 */
	private void saveCacheList(File target, List<NetResource> cachedFilesList, CacheListVersion currentDataVersion, int recursionLevel) throws IOException {
		synchronized(Launcher.updateSignal) {
			DataOutputStream out = null; FileLock lock = null;
			try {
				target.getParentFile().mkdirs();
				FileOutputStream fileOutputStream = new FileOutputStream(target);
				FileDescriptor fd = fileOutputStream.getFD();
				out = new DataOutputStream(new BufferedOutputStream(fileOutputStream));
				lock = fileOutputStream.getChannel().lock();
				out.writeInt(version);
				out.writeUTF(currentDataVersion.MD5_mainResources != null ? currentDataVersion.MD5_mainResources : "");
				out.writeUTF(currentDataVersion.MD5_languageResources != null ? currentDataVersion.MD5_languageResources : "");
				out.writeUTF(currentDataVersion.MD5_customizedResources != null ? currentDataVersion.MD5_customizedResources : "");
				out.writeInt(cachedFilesList.size());
				for(NetResource res : cachedFilesList) {
					out.writeInt(res.resourceID);
					out.writeInt(res.currentVersion);
					out.writeUTF(res.resourceName);
					out.writeUTF(res.url);
					out.write(res.md5);
					out.writeInt(res.type);
				}
				out.writeInt(ResourceFileEndID);
				out.flush();
				// Forces the flushed bytes to disk before the lock is released, so other readers
				// see a complete file.
				fd.sync();
			} catch(FileNotFoundException e) {
				closeFile(out, lock);
				if(recursionLevel < 3) {
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e1) {
					}
					saveCacheList(target, cachedFilesList, currentDataVersion, recursionLevel + 1);
				}
			} finally {
				closeFile(out, lock);
			}
		}
	}
	/**
	 * Return cached file.
	 * @param MD5 file's md5 hash in hexadecimal string format
	 * @return cached file object
	 */
	public File getCachedFile(String MD5) {
		// Built lazily; when two entries share an MD5 the later one wins, and an unknown MD5
		// yields a null file.
		if(cachedFilesListMD5 == null) {
			cachedFilesListMD5 = new HashMap<String,NetResource>();
			for(NetResource e : cachedFilesList) {
				cachedFilesListMD5.put(StringParser.bytesToString(e.md5), e);
			}
		}
		NetResource res = cachedFilesListMD5.get(MD5);
		return getCachedFile(res);
	}
	/**
	 * Game resources resolve to dir plus name, checked to stay inside dir; others resolve to dir,
	 * then the first two characters of the MD5 string as a folder, then the full string, so
	 * "ab12…" becomes dir + "ab/ab12…". res.dir is given a trailing "/" in place.
	 */
	public static File getCachedFile(NetResource res) {
		if(res == null) {
			return null;
		}
		if(!res.dir.endsWith("/")) {
			res.dir = res.dir + "/";
		}
		if(isGameCacheResource(res.resourceName)) {
			File file = new File(res.dir + res.resourceName);
			if(!isInsideDir(new File(res.dir), file)) {
				throw new IllegalArgumentException("Resource name points outside cache directory: " + res.resourceName);
			}
			return file;
		}
		String md5String = StringParser.bytesToString(res.md5);
		String md5prefix = "/";
		if(md5String != null) {
			// A string shorter than two characters is logged and used whole as its folder name.
			if(md5String.length() < 2) {
				System.err.println(String.format("exceptional MD5 hash '%s' generated from file '%s'", md5String, res.resourceName));
				md5prefix = md5String + "/";
			} else {
				md5prefix = md5String.substring(0, 2) + "/";
			}
		}
		String path = res.dir + md5prefix + md5String.toString();
		return new File(path);
	}
	
	/**
	 * Canonical paths resolve ".." and links; the appended separator keeps "/cache/game" from
	 * accepting "/cache/game2/x". Any IOException counts as outside.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			if(!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch(IOException e) {
			return false;
		}
	}
	
	/**
	 * Case-sensitive suffix test; isGameCacheResource passes a lower-cased name.
	 */
	static boolean isNativeCode(String resourceName) {
		if(resourceName.endsWith(".exe") || resourceName.endsWith(".jnilib")|| resourceName.endsWith(".so") || resourceName.endsWith(".dll")) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Returns the live list; a successful update replaces it, so a reference held by a caller then
	 * goes stale.
	 */
	public Collection<NetResource> getCachedFiles() {
		return cachedFilesList;
	}

	public CacheListVersion getCurrentCachedDataVersion() {
		return cachedDataVersion;
	}
	public void setProgressListener(CacheProgress listener) {
		this.progressListener = listener;
	}
	/**
	 * The list file is deleted first, so that getRequiredFiles cannot count this game's own
	 * entries. A file is kept only if its name is a required MD5 key, so game-directory files
	 * named by resource name are always deleted, while a common file survives when another game's
	 * list still names its MD5.
	 */
	public void uninstall() {
		cachedDataVersion = null;
		netCacheListFile.delete();
		
		String commonNetCachePath = CacheDirChooser.getCommonNetCachePath();
		HashMap<String, NetResource> requiredFiles = getRequiredFiles(commonNetCachePath);
		
		for(NetResource e : cachedFilesList) {
			File f = getCachedFile(e);
			if(requiredFiles.containsKey(f.getName())) {
				continue;
			}
			f.delete();
		}
	}

	/**
	 * Reads the list file in each sibling of the common cache directory and maps every entry by
	 * MD5 string, which matches the file names used in the common cache; entries that appear in
	 * several lists collapse to one key.
	 */
	public static HashMap<String, NetResource> getRequiredFiles(String commonNetCachePath) {
		// Go through all net cache dirs and make list of all required files 
		HashMap<String, NetResource> requiredFiles = new HashMap<String, NetResource>();
		File[] files = new File(commonNetCachePath).getParentFile().listFiles();
		for(File gameDir : files) {
			File resCacheFile = new File(gameDir.getAbsolutePath()+ "/" + ResourceCache.NEW_RES_CACHE_LIST_FILE);
			List<NetResource> resourceFiles = new ArrayList<NetResource>();
			// The return value is ignored, so whatever entries were read count as required even
			// when the read reports failure.
			ResourceCache.readCacheListFile(resCacheFile, resourceFiles, 0);
			for(NetResource netResource : resourceFiles) {
				String md5String = StringParser.bytesToString(netResource.md5);
				requiredFiles.put(md5String, netResource);
			}
		}
		return requiredFiles;
	}
	/**
	 * Recursively deletes files whose names are not required keys and returns the bytes counted,
	 * which are added before delete() whether or not it succeeds; directories are kept. A stop
	 * request ends the current level, and each enclosing level stops on its next check.
	 */
	static long removeUnneededFiles(HashMap<String, NetResource> requiredFiles, File rootdir, DeleteCancelInterface deleteCancelInterface) {
		long bytesFreed = 0L;
		for(File f : rootdir.listFiles()) {
			if(deleteCancelInterface != null && deleteCancelInterface.shouldStopDelete()) {
				break;
			}
			if(f.isDirectory()) {
				bytesFreed += removeUnneededFiles(requiredFiles, f, deleteCancelInterface);
				continue;
			}
			if(requiredFiles.containsKey(f.getName())) {
				continue;
			}
			bytesFreed += f.length();
			f.delete();
		}
		return bytesFreed;
	}
	/**
	 * updateResources clears the flag when it starts and checks it before downloading and before
	 * saving.
	 */
	public void cancelDownload() {
		canceled = true;
	}
	public boolean isCanceled() {
		return canceled;
	}
	public void setCanceled(boolean value) {
		canceled = value;
	}
	
	/**
	 * Case-sensitive match against the names in the current in-memory list.
	 */
	public boolean containsFileThatEndsWith(String name) {
		for(NetResource e : cachedFilesList) {
			if(e.resourceName.endsWith(name)) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Kept for callers only; no code here ever sets it.
	 */
	public long getLastMainServerUpdate() {
		return lastMainServerUpdate;
	}
	public void setLastMainServerUpdate(long lastMainServerUpdate) {
		this.lastMainServerUpdate = lastMainServerUpdate;
	}
	/**
	 * Set at the start of every updateResources call, even one that then fails.
	 */
	public long getLastUpdateTime() {
		return lastUpdateTime;
	}
}
