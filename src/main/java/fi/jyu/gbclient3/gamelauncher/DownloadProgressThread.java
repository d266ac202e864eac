package fi.jyu.gbclient3.gamelauncher;

/**
 * Thread that updates progress information in launcher GUI given by a
 * CacheProgress
 * 
 * 
 */
public class DownloadProgressThread implements Runnable {

	private final ResourceDownloader downloaderThread;
	/**
	 * Volatile so a stop() call from another thread is seen by the loop.
	 */
	private volatile boolean shouldRun = true;
	private final ResourceCache.CacheProgress progressListener;

	/**
	 * Sets ResourceDownloader thread and CacheProgress to be updated by this
	 * Runnable
	 * 
	 * @param progressListener
	 * @param downloaderThread
	 */
	public DownloadProgressThread(
			ResourceCache.CacheProgress progressListener,
			ResourceDownloader downloaderThread) {
		super();
		this.downloaderThread = downloaderThread;
		this.progressListener = progressListener;
	}

	public void run() {
		// every 250ms, update progress and download speed from the resource
		// downloader and set this value on the text information field.
		while (shouldRun && progressListener != null) {

			double totalProgress = downloaderThread.getProgress();
			// Reading the speed resets the downloader's counter, so each reading covers one
			// interval.
			int totalDownloadSpeed = (int) downloaderThread
					.getDownloadSpeedAndResetCounter();

			// Downloads fill the 13–93 band. A progress of 0.5 gives 13 + 40 = 53.
			int progress = (int) (13.0 + totalProgress * 80.0);
			progressListener.setProgressValue(progress);

			// Speed is shown in whole KB/s and omitted when zero.
			String speedString = " - " + (totalDownloadSpeed / 1024) + " KB/s";

			progressListener.setProgressString(progress + "%"
					+ ((totalDownloadSpeed > 0) ? speedString : ""));

			try {
				Thread.sleep(250);
			} catch (Exception e) {
			}
		}
	}

	public void stop() {
		shouldRun = false;
	}
}
