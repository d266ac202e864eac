/*
 * Shows a modal dialog with a busy progress bar while a background thread removes files from the
 * common download cache that are no longer needed. The thread asks ResourceCache which files are
 * required, deletes the rest, and then shows how many megabytes were freed. Closing the window
 * sets a flag that the deletion reads through shouldStopDelete, so it can stop early.
 */
package fi.jyu.gbclient3.gamelauncher;

import fi.jyu.graphotools.localization.TK;
import fi.jyu.graphotools.localization.TextLocalizer;

import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.HashMap;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JProgressBar;

/**
 * Simple screen to show download cache cleaning
 *
 */
public class DownloadCleaner extends JDialog implements DeleteCancelInterface
{

	/**
	 * Volatile because the Swing event thread writes it and the deletion thread reads it.
	 */
	private volatile boolean stopDelete = false;
	
	public DownloadCleaner(JFrame owner)
	{
		super(owner, TextLocalizer.localize(TK.launcher_clean), true);
		
		setResizable(false);
		
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent evt)
			{
				dispose();
				stopDelete = true;
			}
		});
		
		final JProgressBar bar = new JProgressBar();
		bar.setIndeterminate(true);
		bar.setPreferredSize(new Dimension(300, 30));
		bar.setStringPainted(true);

		add(bar);
		pack();

		// The worker starts in the constructor, so cleaning begins before the dialog is shown.
		new Thread(new Runnable()
		{
			public void run()
			{
				String cachePath = CacheDirChooser.getCommonNetCachePath();
				
				HashMap<String, NetResource> requiredFiles = ResourceCache.getRequiredFiles(cachePath);

				// This dialog is passed as the DeleteCancelInterface so the deletion can check for
				// cancellation.
				long bytesRemoved = ResourceCache.removeUnneededFiles(requiredFiles, new File(cachePath), DownloadCleaner.this);

				bar.setIndeterminate(false);
				// Integer division rounds down, e.g. 5,500,000 bytes gives 5,500,000 / 1024 / 1024
				// = 5 megabytes.
				bar.setString(bytesRemoved / 1024 / 1024 + " megabytes freed.");
				bar.setValue(100);
			}
		}).start();
	}

	public boolean shouldStopDelete()
	{
		return stopDelete;
	}
}
