package fi.jyu.gbclient3.multiplayer;

/** The server answered a multiplayer request with a result code other than 0 */
public class MultiplayerProtocolException extends Exception {
	private final int resultCode;

	public MultiplayerProtocolException(Throwable cause, int resultCode) {
		super("Multiplayer result code " + resultCode, cause);
		this.resultCode = resultCode;
	}

	public int getResultCode() {
		return resultCode;
	}
}
