package fi.jyu.gbclient3.gamelauncher;

import fi.jyu.graphotools.file.FileOperations;
import fi.jyu.graphotools.localization.TK;
import fi.jyu.graphotools.localization.TextLocalizer;
import fi.jyu.graphotools.string.MD5Checker;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.SyncFailedException;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JOptionPane;

import org.apache.commons.codec.binary.Hex;

/** Downloads resources into the local cache and verifies them.
 */
public class ResourceDownloader {

	/** All files that are downloaded are listed here */
	private final List<NetResource> files;

	/** At the end of download, after all the download threads have finished, this is set <br>
	 *  to the correct value depending on whether all the files were downloaded and verified correctly. */
	private boolean downloadedOK = false;

	/** Number of files whose download attempt has finished so far. */
	private final AtomicInteger filesDownloaded = new AtomicInteger(); // atomic for synchronized increase

	/** Number of MD5s verified so far. */
	private final AtomicInteger filesVerified = new AtomicInteger(); // atomic for synchronized increase

	/** Path where to download resources that are only used for the current game. */
	private final String gameCachePath;

	/** Path where to download common / shared resources. */
	private final String commonCachePath;

	/** Total number of bytes downloaded by resource downloader. */
	private static AtomicInteger totalBytesDownloadedByDownloader = new AtomicInteger();

	/** Cache that created this downloader. */
	private final ResourceCache cache;

	/** Last exception. Tells whether verifying on the downloading of files went wrong. */
	private Exception lastException = null;

	/** ID of resource set being downloaded */
	private final int resourceSetID;

	/** Pool of threads running the downloads. */
	ExecutorService exec = Executors.newFixedThreadPool(10);

	/** When initializing the downloader, this is initialized as the size of variable files (list). <br>
	 *  If the downloader finds out some files actually did not need to be (re-)downloaded, it reduces this number.<br>
	 *  Then getProgress can be used to get the progress of only those files that actually have to be downloaded (the rest is shown as being all downloaded).*/
	private int totalDownloadFileCount;

	private static long overallStartTime;

	/** NOTE: please call the cache to setup the downloader, rather than trying to instantiate this yourself. */
	protected ResourceDownloader(List<NetResource> files, List<NetResource> cachedFilesList, String gameNetCachePath, String commonNetCachePath, ResourceCache cache, int resourceSetID) {
		this.cache = cache;
		this.files = files;
		this.totalDownloadFileCount = files.size();
		this.gameCachePath = gameNetCachePath;
		this.commonCachePath = commonNetCachePath;
		this.resourceSetID = resourceSetID;
	}

	/** See so that the downloader has completed the download indeed OK. */
	protected boolean wasDownloadedOK() {
		return downloadedOK;
	}

	/** Returns the proportion of downloaded AND passed MD5 files. <br>
	 *  1.0 is everything downloaded and MD5 checked. 0 or less is nothing downloaded yet. */
	public double getProgress() {
		if (this.totalDownloadFileCount > 0) {
			return this.filesDownloaded.get() * 0.8 / this.totalDownloadFileCount + this.filesVerified.get() * 0.2 / this.totalDownloadFileCount;
		}
		return 0;
	}

	public long getDownloadSpeedAndResetCounter() {
		long currentTime = System.currentTimeMillis();
		long bytesPerSecond = 0L;
		if (currentTime - overallStartTime > 0) {
			double time = (currentTime - overallStartTime)/1000.0;
			bytesPerSecond = (long)(totalBytesDownloadedByDownloader.get()/time);
			if (bytesPerSecond == 0) {
				overallStartTime = System.currentTimeMillis();
			}
		} 
		return bytesPerSecond;
	}

	/** Main downloading function. */
	public void download() 
	{
		try
		{
			totalBytesDownloadedByDownloader = new AtomicInteger(); 
			ResourceDownloader.overallStartTime = System.currentTimeMillis();

			Vector<NetResource> filesThatNeedVerification = new Vector<NetResource>();
			for (int i = 0; i < files.size(); i++)
			{   
				if (cache.isCanceled()) {
					this.downloadedOK = false;
					return;
				}

				final NetResource resource = files.get(i);

					/* check md5 first and don't download if it's already downloaded 
					 * (note: don't check picture and sound files, to save some time. */
					boolean needDownload = false;
					final File existingFile = ResourceCache.getCachedFile(resource); 
					if (existingFile.exists()) {
						try {
							if (!needCheckMD5(resource.resourceName)) {
								needDownload = false;
							}
							else if (MessageDigest.isEqual(MD5Checker.getMD5Bytes(existingFile), resource.md5)) {
								// We have the correct file
								needDownload = false;
							} else {
								needDownload = true;
							}
						} catch (Exception e) {
							needDownload = true;
						}
					} else {
						needDownload = true;
					}

					if (needDownload) {
						Runnable download = new Runnable() {
							public void run() { 
								try {

									if (cache.isCanceled()) {
										downloadedOK = false;
										return;
									}

									downloadFile(resource, false, 0, gameCachePath, commonCachePath);
								} catch (Exception e) {
									// Failures are retried during verification
								} finally {
									filesDownloaded.incrementAndGet();
								}
							} 
						};
						exec.execute(download);
						filesThatNeedVerification.add(resource);
					} else {
						this.totalDownloadFileCount --;
					}
			}

			try {
				exec.shutdown();
				exec.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
			} catch (Exception e) {
				e.printStackTrace(System.out);
				exec.shutdownNow();
			}

			// Verify all the files after the threads are finished
			if (filesThatNeedVerification.size() > 0) {
				// Do a small 500 ms wait just to make sure the file operations are actually finished. Otherwise MD5 check called too early might throw an exception.
				Thread.sleep(500);
			}

			int maxTries = 5; 

			for (NetResource netresource : filesThatNeedVerification) 
			{   
				/* Verify the next*/
				this.filesVerified.incrementAndGet();

				for (int tries = 1; tries < maxTries; tries++)
				{
					if (cache.isCanceled()) {
						this.downloadedOK = false;
						return;
					}

					{
						if (verifyMD5(netresource)) {
							break;
						} else if (tries == maxTries-1) {

							if (lastException instanceof FileNotFoundException) {
								int megabytes = FileOperations.getFreeSpaceMB(new File(gameCachePath));
								if (megabytes > 0 && megabytes < 200) {
									JOptionPane.showMessageDialog(null, 
											String.format(TextLocalizer.localize(TK.launcher_outofspace), megabytes, gameCachePath));
								}
							} else if (lastException instanceof SocketException) {
								// The original message is appended after the localized text
								lastException = new SocketException(TextLocalizer.localize(TK.launcher_disconnected) +
										"\n" +
										lastException.getMessage());
							} else if (lastException instanceof UnknownHostException) {
								lastException = new SocketException(TextLocalizer.localize(TK.launcher_disconnected) +
										"\n" +
										lastException.getMessage());
							} else if (lastException instanceof FileInUseException) {
								lastException = new FileInUseException(TextLocalizer.localize(TK.launcher_fileInUse));
							} else {
								System.err.println("Couldn't save file.");
								analyzeWriteError(netresource);
							}

							this.downloadedOK = false;
							return;
						}
					}

					try {
						downloadFile(netresource, true, tries, gameCachePath, commonCachePath);
					} catch (FileNotFoundException e) {
						lastException = e;
					} catch (SocketException e) {
						lastException = e;
					} catch (UnknownHostException e) {
						lastException = e;
					} catch (FileInUseException e) {
						lastException = e;
					} catch (IOException e) {
						lastException = e;
						if (tries >= maxTries-2)
							e.printStackTrace();
					} catch (DownloadFailedException e) {
						lastException = e;
						if (tries >= maxTries-2)
							e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Sleep a little before retrying download
					Thread.sleep(1000);
				}
			}
		} catch (Exception e) {
			this.lastException = e;
			e.printStackTrace();
			this.downloadedOK = false;
			return;
		}

		this.downloadedOK = true;
	}

	/** Prints diagnostics about a file that could not be downloaded or saved, and tests some downloads. */
	private void analyzeWriteError(NetResource resource) {
		File savedFile = ResourceCache.getCachedFile(resource);

		System.err.println("Analyzing error:");
		System.err.println("Total bytes downloaded so far: " + ResourceDownloader.totalBytesDownloadedByDownloader);
		System.err.println("File real name: " + resource.resourceName);
		System.err.println("Server url: " + resource.url);

		try {
			System.err.println("We tried to download the file to: " + savedFile.getCanonicalPath());
		} catch (IOException e2) {
		}

		if (!savedFile.exists()) {
			System.err.println("File didn't exist.");
		} else {

			SecurityManager security = System.getSecurityManager();
			try {
				if (security != null) {
					security.checkWrite(savedFile.toString());
				}
			} catch(Exception e) {
				System.err.println(e);
			}

			try {
				if (security != null) {
					security.checkRead(savedFile.toString());
				}
			} catch(Exception e) {
				System.err.println(e);
			}

			try {
				System.err.println("File path: " + savedFile.getCanonicalPath());
			} catch (IOException e1) {
			}
			System.err.println("File length: " + savedFile.length());
			System.err.println("File last modified: " + new Date(savedFile.lastModified()).toString());

			byte[] fileMD5;
			try {
				fileMD5 = MD5Checker.getMD5Bytes(savedFile);
				System.err.println("File MD5: " + new String(Hex.encodeHex(fileMD5)));
				System.err.println("Serv MD5: " + new String(Hex.encodeHex(resource.md5)));
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (savedFile.length() < 2000) {
				try {
					System.err.println("File contents:");
					BufferedReader reader = new BufferedReader(new FileReader(savedFile));
					String temp = reader.readLine();
					while (temp != null) {
						System.err.println(temp);
						temp = reader.readLine();
					}
					reader.close();
				}
				catch (Exception e) {
				}
			}

		}

		try {
			testSaveUrl(File.createTempFile("ekapeli", null), "http://www.google.fi/", true);
			testSaveUrl(File.createTempFile("ekapeli", null), "https://www.google.fi/", true);
			testSaveUrl(File.createTempFile("ekapeli", null), "http://downloads.example/", true);
			testSaveUrl(File.createTempFile("ekapeli", null), "https://downloads.example/", true);
			testSaveUrl(File.createTempFile("ekapeli", null), resource.url, true);
		} catch (Throwable e) {
			System.err.println("Error testing download.");
			e.printStackTrace();
		}

		System.err.flush();

		/* Give the error output a moment to be written. */
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e1) {
		}
	}

	static public boolean testSaveUrl(final File file, final String urlString, boolean wantSyserr) 
	{
		BufferedInputStream in = null;
		FileOutputStream fout = null;
		try
		{
			in = new BufferedInputStream(new URL(urlString).openStream());
			fout = new FileOutputStream(file);

			final byte data[] = new byte[1024];
			int count;
			while ((count = in.read(data,0,1024)) != -1)
			{
				fout.write(data, 0, count);
			}
		} catch (Throwable e) {
			if (wantSyserr) {
				e.printStackTrace();
				System.err.println("Test downloading " + urlString + " failed!");
			}
			return false;

		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (fout != null) {
					fout.close();
				}
			} catch (Exception e) {
			}
			// the file is only a test save
			file.delete();
		}

		if (wantSyserr) {
			System.err.println("Test downloading " + urlString + " Success!");
		}

		return true;
	}

	/** Returns whether the resource is one involving an MD5 check.
	 *  Picture and sound files are skipped to save time. */
	private static boolean needCheckMD5(String resourceName) {
		if (resourceName.endsWith(".png")) {
			return false;
		} else if (resourceName.endsWith(".jpg")) {
			return false;
		} else if (resourceName.endsWith(".ogg")) {
			return false;
		} else if (resourceName.endsWith(".wav")) {
			return false;
		} else if (resourceName.endsWith(".flac")) {
			return false;
		}
		return true;
	}

	/** Downloads a file into the cache and checks its MD5.
	 * @throws Exception */
	public static void downloadFile(NetResource resource, boolean useForce, int tryNumber, String gameCachePath, String commonCachePath) throws Exception
	{
		boolean gameCache = false; 
		// Determine the directory to find the file in.
		if (ResourceCache.isGameCacheResource(resource.resourceName)) {
			gameCache = true;
			resource.dir = gameCachePath;
		} else {
			resource.dir = commonCachePath;
		}

		File newFile = ResourceCache.getCachedFile(resource);

		if (!gameCache) {
			/* If resource exists in old cache format */
			File legacyFile;
			if (ResourceCache.isNativeCode(resource.resourceName)) {
				legacyFile = new File(gameCachePath + "/" + resource.resourceName);

			} else {
				legacyFile = new File(gameCachePath + "/" +
						resource.resourceID + "_" +
						resource.currentVersion);
			}

			if (legacyFile.exists()) {
				newFile.getParentFile().mkdirs();
				if (FileOperations.copyFile(legacyFile, newFile, false)) {
					byte[] md5 = MD5Checker.getMD5Bytes(newFile);
					if (md5 != null && MessageDigest.isEqual(md5, resource.md5)) {
						legacyFile.delete();
						return;
					}
				}
			}
		}

		/* If file already exists in new cache format */
		byte[] md5 = MD5Checker.getMD5Bytes(newFile);
		if (md5 != null && MessageDigest.isEqual(md5, resource.md5)) {
			return;
		}

		// Download to a temp file
		final File tempFile = File.createTempFile("down_", ".tmp", new File(gameCachePath));
		FileOutputStream os = null;
		InputStream is = null;
		FileDescriptor fd = null;
		final int BUFFER_SIZE = 8192;

		/* Download file */
		URL url = null;
		long totalBytesToRead = 0L;

		if (resource.url.contains("legacy.example")) {
			// Replace url to the new dns entry
			resource.url = resource.url.replace("legacy.example", "content.example");
		}

		String urlAddress = resource.url;

		if (tryNumber == 3) {
			// Use https as last option, on the verification loop's last download
			urlAddress = resource.url.replace("http:", "https:");
		}

		url = new URL(urlAddress);
		InputStream input = null;
		try {
			input = url.openStream();
		} catch (Exception e) {
			// Can also be that only https is available
			url = new URL(resource.url.replace("http:", "https:"));
			input = url.openStream();
		}
		is = new BufferedInputStream(input, BUFFER_SIZE);

		// Can be used later to show the download speed
		double downloadSpeed = 0;

		try {
			os = new FileOutputStream(tempFile);
			tempFile.getParentFile().mkdirs();

			if (useForce) {
				fd = os.getFD();
			}

			final MessageDigest digest = MessageDigest.getInstance("MD5");

			int numBytes = 0;
			int numBytesTotal = 0;
			final byte[] buffer = new byte[BUFFER_SIZE];

			int bytesToRead = buffer.length;
			if (totalBytesToRead > 0) {
				bytesToRead = (int)Math.min(totalBytesToRead, bytesToRead);
			}

			long startTime = System.currentTimeMillis();
			numBytes = is.read(buffer, 0, bytesToRead);

			// Read the file until nothing more can be read, or all bytes are read
			while (numBytes >= 0 && (totalBytesToRead == 0 || numBytesTotal < totalBytesToRead))
			{
				if (numBytes > 0)
				{
					numBytesTotal += numBytes;
					totalBytesDownloadedByDownloader.addAndGet(numBytes); // Calculates download speed
				}

				bytesToRead = buffer.length;
				if (totalBytesToRead > 0) {
					bytesToRead = (int)Math.min(totalBytesToRead - numBytesTotal, bytesToRead);
				}

				digest.update(buffer, 0, numBytes);
				os.write(buffer, 0, numBytes);

				if (bytesToRead > 0) {
					numBytes = is.read(buffer, 0, bytesToRead);
				}
			}; // end while

			// Calculate download speed
			long endTime = System.currentTimeMillis();
			if (endTime - startTime == 0) {
				endTime = startTime + 1; 
			}
			downloadSpeed = (double)numBytesTotal / (double)(endTime - startTime) * 1000;

			// Compare MD5s
			if (!MessageDigest.isEqual(digest.digest(), resource.md5)) {
				System.out.println("File download failed: " + resource.resourceName+" from URL "+url);
				// Print the file contents if it wasn't too large
				if (tempFile.length() < 3000) {
					try {
						System.err.println("File contents:");
						BufferedReader reader = new BufferedReader(new FileReader(tempFile));
						String temp = reader.readLine();
						while (temp != null) {
							System.err.println(temp);
							temp = reader.readLine();
						}
						reader.close();
					} catch (Exception e1) {
					}
				}

				// Remove the bad file after printing it
				if (!tempFile.delete()) {
					tempFile.deleteOnExit();
				}
				throw new DownloadFailedException(TextLocalizer.localize(TK.launcher_downloadNotMatching));
			}

			/*  If force flag is given, try to perform fdatasync/fsync */
		} catch (Exception e) {
			e.printStackTrace(System.out);
			throw e;
		}
		finally {

			if (is != null) {
				is.close();
			}

			// synced before the stream is closed, while its descriptor is still valid
			if (fd != null) {
				try {
					fd.sync();
				} catch (SyncFailedException e) {
					Thread.sleep(2000);
				}
			}

			if (os != null) {
				os.close();
			}
		}

		try {
			if (!newFile.getParentFile().exists()) {
				if (!newFile.getParentFile().mkdirs()) {
					System.out.println("Could not create " +newFile.getParentFile().getPath());
				}
			}
		} catch (Exception e) {
			System.out.println("Could not create " +newFile.getParentFile().getPath());
		}

		md5 = MD5Checker.getMD5Bytes(newFile);
		if (md5 != null && MessageDigest.isEqual(md5, resource.md5)) {
			// The correct file is already in place, remove the temp copy
			System.out.println("Downloaded resource " + resource.resourceName + " already exists, deleting " + tempFile.getPath());
			if (!tempFile.delete()) {
				tempFile.deleteOnExit();
			}
			return;
		}

		boolean renamed = false;

		try {
			renamed = tempFile.renameTo(newFile);
		} catch (Exception e) {
			// Allow retry
		}

		if (!renamed) {
			newFile.delete();
			renamed = FileOperations.copyFile(tempFile, newFile, false);
			if (!renamed) {
				// Another copy failed, is the file purposesly in use?
				md5 = MD5Checker.getMD5Bytes(newFile);
				if (md5 != null && MessageDigest.isEqual(md5, resource.md5)) {
					// Ok it is the same file
					return;
				}
				// Nope, just in use
				if (!newFile.delete()) {
					newFile.deleteOnExit();
				}
				throw new FileInUseException("Could not copy file, possibly another program is accessing it.");
			}

			if (!tempFile.delete()) {
				System.out.println("Trying to delete temp file " + tempFile.getPath() +" on exit");
				tempFile.deleteOnExit();
			}
		}
	}

	private boolean verifyMD5(NetResource resource) {
		try {
			File newFile = ResourceCache.getCachedFile(resource);
			if (!newFile.exists()) {
				return false;
			}
			byte[] fileMD5 = MD5Checker.getMD5Bytes(newFile);
			return MessageDigest.isEqual(fileMD5, resource.md5); 
		} catch (Exception e) {
			return false;
		}
	}

	/** Gets the last exception which occurred, if something went wrong.
	 *  Used by launcher to show error messages.  */
	public Exception getLastException() { 
		return this.lastException;
	}
}
