package fi.jyu.gbclient3.gamelauncher;

/**
 * A failure to connect to the network.
 *
 */
public class ConnectionException extends Exception
{
	/**
	 * Checked exception, so callers must handle or declare connection failures.
	 */
	public ConnectionException()
	{
		super();
	}

	public ConnectionException(String message)
	{
		super(message);
	}
}
