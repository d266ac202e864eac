package fi.jyu.gbclient3.gamelauncher;

/**
 * Thrown when game data download fails. The message should state the reason for
 * failure in simple words.
 * 
 *
 */
public class DownloadFailedException extends Exception
{
	/**
	 * Only a message constructor exists, so every failure carries a reason.
	 */
	public DownloadFailedException(String message)
	{
		super(message);
	}
}
