package fi.jyu.gbclient3.connection;

/**
 * The game's connection to the server. The newest one made is the one
 * {@link #getConnection()} returns.
 */
public abstract class Connection {
	private static Connection connection;

	protected Connection() {
		connection = this;
	}

	public static Connection getConnection() {
		return connection;
	}

	/** @return the AES key of the current session */
	public abstract byte[] getEncryptionKey();
}
