/*
 * Talks to a game server through one request/response protocol. Almost every public method builds
 * an EkapeliRequestPacket with a command constant and the current authToken, adds encryption
 * parameters when a key has been set up, posts it through the single GraphoConnection, and reads
 * typed parameters back in a fixed order. Login (openNetworkConnection or refreshSavedToken) sets
 * authToken, userID and resourceRights, which later requests reuse, and handleExpiredToken logs in
 * again once with the stored credentials when a request gets a server error. getPublicRSAKey and
 * then establishDataEncryption fill encryptionKey and encryptionID for later packets. Uploads run
 * as a start, chunk, end sequence, and the get...Packet builders pair with sendPacket and
 * readResponse.
 */
package fi.jyu.gbclient3.network;

import fi.jyu.gbclient3.analysis.AnalysisLog;
import fi.jyu.gbclient3.analysis.AnalysisTrial;
import fi.jyu.gbclient3.analysis.PlayerID;
import fi.jyu.gbclient3.analysis.PlayerRawData;
import fi.jyu.gbclient3.connection.Connection;
import fi.jyu.gbclient3.connection.Highscore;
import fi.jyu.gbclient3.connection.ModuleStats;
import fi.jyu.gbclient3.connection.PlayedLevel;
import fi.jyu.gbclient3.connection.PlayedLevels;
import fi.jyu.gbclient3.connection.PlayerGroup;
import fi.jyu.gbclient3.localstorage.LocalImplementation;
import fi.jyu.gbclient3.multiplayer.MultiplayerProtocolException;
import fi.jyu.gbclient3.multiplayer.conquest.ConquestPlayer;
import fi.jyu.gbclient3.multiplayer.conquest.ConquestTile;
import fi.jyu.gbclient3.multiplayer.old.MultiplayerInstance;
import fi.jyu.gbclient3.multiplayer.old.MultiplayerMap;
import fi.jyu.gbclient3.playerRewards.PlayerReward;
import fi.jyu.gbclient3.playerRewards.PlayerRewards;
import fi.jyu.gbclient3.playerRewards.RewardID;
import fi.jyu.gbclient3.playersettings.PlayerSettings;
import fi.jyu.gbclient3.registration.UserLang;
import fi.jyu.gbclient3.registration.UserProfession;
import fi.jyu.graphotools.encryption.EncryptionTool;
import fi.jyu.graphotools.listener.ProgressListener;
import fi.jyu.graphotools.localization.TK;
import fi.jyu.graphotools.localization.TextLocalizer;
import fi.jyu.graphotools.player.PlayerData;
import fi.jyu.graphotools.string.MD5Checker;
import fi.jyu.graphotools.user.UserHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.codec.binary.Hex;

/**
 * Holds the state of one session with one server: the token, the user's identity and type, the
 * symmetric key, the resource rights and the clock offset. All of it lives in instance fields that
 * every request method reads, so the order of calls matters: encryption first, then login, then
 * data requests.
 */
public class NetworkImplementation extends Connection {

	/**
	 * Returned by the upload methods and by sendPacket and readResponse. Local problems such as a
	 * negative player id, a wrong file extension or a size mismatch are also reported as
	 * NO_NET_AVAILABLE, so callers cannot tell them apart from a lost connection.
	 */
	public static enum NetworkResult {
		/**
		 * Connection to server can't be established right now
		 */
		NO_NET_AVAILABLE,
		/**
		 * Server processed the request in the intended way. No need to retry
		 * the request.
		 */
		NET_ACCEPTED,
		/**
		 * Request not understood or accepted by server. No need to retry the
		 * request, since it is pointless.
		 */
		NET_NOT_ACCEPTED
	};

	/**
	 * Returned by openNetworkConnection and refreshSavedToken. NET_BRUTEFORCE comes only from
	 * openNetworkConnection, when the server answers status 0 with the error text "bruteforce" in
	 * any letter case. NO_ACCESS_TO_GAME comes from status 2 at login, or from a game id mismatch
	 * during a refresh.
	 */
	public static enum OpenNetworkConnectionResult {
		/**
		 * Connection to server can't be established right now
		 */
		NO_NET_AVAILABLE,
		/**
		 * Server processed the request in the intended way. No need to retry
		 * the request.
		 */
		NET_ACCEPTED,
		/**
		 * Request not understood or accepted by server. No need to retry the
		 * request, since it is pointless.
		 */
		NET_NOT_ACCEPTED,
		/**
		 * User doesn't have access to the selected game
		 */
		NO_ACCESS_TO_GAME,
		/**
		 * Bruteforce protection activated
		 */
		NET_BRUTEFORCE
	};

	/**
	 * Sent in the authentication packet and in the admin upload and version commands. The
	 * constructor treats one value specially and switches on restricted test mode for it.
	 */
	private final int gameID;
	private final String gameVersion;
	/**
	 * A null token means there is no server session. It is set by a successful login or refresh
	 * and by setAuthToken, and cleared by closeConnection, by handleExpiredToken and by an
	 * it_support login. Each packet copies whatever value it holds when the packet is built.
	 */
	private byte[] authToken;
	/**
	 * Difference in seconds, local clock minus server clock. Only readResponse sets it, after a
	 * SEND_LOG reply. The flag below stays false until that first reply.
	 */
	private long previousKnownServerClockDifference;
	private boolean previousKnownServerClockDifferenceSet;
	private boolean userIsParent;
	/**
	 * The user type string sent by the server at login. Login checks it for the substring "parent"
	 * and for the exact value "it_support". setOfflineMode and reused logins also write it.
	 */
	private String userType;
	private final String OSName;
	private final String OSVersion;
	/**
	 * When true, getPlayers returns null and addNewPlayer returns -1 without any request. Nothing
	 * in this class ever sets it back to false.
	 */
	private boolean restrictedTestMode;

	/**
	 * The name and password are kept in memory so that handleExpiredToken can log in again without
	 * asking the user. closeConnection clears them, after which a re-login attempt fails on the
	 * null check in openNetworkConnection.
	 */
	private String userName;
	private int userID;
	private String userPassword;

	private final GraphoConnection network;

	/**
	 * Set while a renewed token has not yet worked. handleExpiredToken uses it to make at most one
	 * re-login attempt per failure streak, and registerUser uses it to decide whether to resend
	 * once.
	 */
	private boolean reconnected;

	/**
	 * True only for port 80. It gates the HTTP encryption check in openNetworkConnection and
	 * isHTTPEncryptionEnabled.
	 */
	private final boolean useHTTP;
	/**
	 * When set, login asks the server to keep the token (bit 1 of the flag byte) and saves the
	 * returned token through UserHandler so that refreshSavedToken can reuse it later.
	 */
	private boolean storeAuth;

	/**
	 * Only stores configuration and creates the connection object; nothing is sent until a login
	 * or key-exchange call.
	 */
	public NetworkImplementation(int gameID, String gameVersion, String OSName, String OSVersion, String serverAddress, int serverPort, String serverPath, ProgressListener gbRunner) {
		this.gameID = gameID;
		this.gameVersion = gameVersion;
		this.OSName = OSName;
		this.OSVersion = OSVersion;
		progressListener = gbRunner;
		// Any port other than 80 counts as non-HTTP. isHTTPEncryptionEnabled then returns false,
		// and the guard at the start of openNetworkConnection is skipped.
		useHTTP = serverPort == 80;
		network = new GraphoConnection(serverAddress, serverPort, serverPath);

		if (gameID == 65) { // This game always runs in restricted test mode
			// A later successful openNetworkConnection resets userIsParent to false before it
			// reads the user type, but restrictedTestMode stays set for the whole lifetime of the
			// object.
			userIsParent = true;
			restrictedTestMode = true;
		}
	}

	/**
	 * Requests posted directly through this object bypass handleExpiredToken and the encryption
	 * parameters added here.
	 */
	public GraphoConnection getGraphoConnection() {
		return network;
	}

	/**
	 * May be null: taskStarted, taskEnded and preloadPlayerSettings check for that before use, and
	 * postData receives it as it is.
	 */
	private final ProgressListener progressListener;

	/**
	 * Shows a localized progress message. Callers pair it with taskEnded once the main response
	 * has arrived.
	 */
	private void taskStarted(TK key) {
		if (progressListener != null)
			progressListener.startTask(TextLocalizer.localize(key));
	}

	private void taskEnded() {
		if (progressListener != null)
			progressListener.hideAndClear();
	}

	/**
	 * Recovers from a server error, assumed to mean an expired token: clears the token, logs in
	 * again with the stored name and password, stamps the new token onto the same packet and posts
	 * it again. Null or broken responses pass through untouched, because only isServerError
	 * triggers the retry. Each caller must pass the packet that produced the response, straight
	 * after postData. Example: expired token, server error, re-login accepted, resend succeeds, so
	 * the fresh response is returned and reconnected is false again.
	 */
	private EkapeliResponsePacket handleExpiredToken(EkapeliResponsePacket response, EkapeliRequestPacket packet) {
		// While reconnected is true, further server errors are returned as they are, so a server
		// that keeps failing does not cause a login for every request.
		if (response != null && response.isServerError() && !reconnected) {
			reconnected = true;
			System.out.println("Server responded with error message:" + response.getErrorMessage() + " Trying to reconnect.");
			authToken = null;
			// retryNetwork true re-enables the connection, and with authToken now null this forces
			// a full AUTHENTICATION exchange. As a side effect, resourceRights is queried again.
			OpenNetworkConnectionResult res = openNetworkConnection(userName, userPassword, true);
			if (res.equals(OpenNetworkConnectionResult.NET_ACCEPTED)) {
				System.out.println("New connection accepted.");
				// The packet was built with the old token; only its token is replaced before it is
				// sent again.
				packet.setAuthToken(authToken);
				response = network.postData(progressListener, packet);
				// cleared once the new token serves, so a token that expires again later is renewed as well
				reconnected = response == null || response.isServerError();
			}
			else {
				// The connection stays marked unavailable until something calls
				// setNetworkAvailable(true), such as a login with retryNetwork, sendFeedback,
				// registerUser or setAllowNetwork.
				network.setNetworkAvailable(false);
			}

		}
		return response;
	}

	/**
	 * Checks a previously saved token string with REFRESH_AUTH_TOKEN instead of sending a
	 * password. The token travels as a parameter, and the packet header carries no token. The
	 * reply is a status int followed by a game id. Status 1 adopts the token and savedUserID and
	 * loads resource rights; status 0 clears the user id. The gameID parameter shadows the field
	 * and is the value compared.
	 */
	public OpenNetworkConnectionResult refreshSavedToken(String tokenString, int savedUserID, int gameID, boolean retryNetwork) {
		// Cleared first, so every failure path below leaves the object without a session token.
		authToken = null;
		byte[] tempToken = null;
		try {
			// The same UTF-8 bytes become authToken on success, which mirrors how
			// openNetworkConnection saves the token as a UTF-8 string.
			tempToken = tokenString.getBytes("UTF-8");
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return OpenNetworkConnectionResult.NET_NOT_ACCEPTED;
		}

		if (retryNetwork) {
			network.setNetworkAvailable(true);
		}
		// Rights reset to empty so a failed refresh does not keep the rights of an earlier
		// session.
		resourceRights = new ResourceRights();
		taskStarted(TK.connection_connecting);
		try {
			EkapeliRequestPacket packet = new EkapeliRequestPacket(ServerCommands.REFRESH_AUTH_TOKEN, null);
			packet.addParameter(tempToken);
			if (encryptionID != 0) {
				packet.setEncryptionParams(encryptionID, encryptionKey, EncryptionTool.generateSecretKey().getEncoded());
			}
			EkapeliResponsePacket response = network.postData(progressListener, packet);
			taskEnded();
			// A missing or broken response marks the connection unavailable. A server error only
			// returns NO_NET_AVAILABLE and leaves the connection's flag as it was.
			if (response == null || response.isBroken()) {
				network.setNetworkAvailable(false);
				return OpenNetworkConnectionResult.NO_NET_AVAILABLE;
			}
			if (response.isServerError()) {
				return OpenNetworkConnectionResult.NO_NET_AVAILABLE;
			}

			int status = response.getNextParameterI();
			int returnedGameID = response.getNextParameterI();
			// Checked before the status, so a valid token for a different game gives
			// NO_ACCESS_TO_GAME and authToken stays null.
			if (gameID != returnedGameID) {
				return OpenNetworkConnectionResult.NO_ACCESS_TO_GAME;
			}
			if (status == 0) { // Auth token not valid
				userID = -1;
				authToken = null;
				System.out.println("Saved auth token not valid");
				return OpenNetworkConnectionResult.NET_NOT_ACCEPTED;
			}
			else if (status == 1) { // Auth token is valid
				userID = savedUserID;
				authToken = tempToken;
				EkapeliRequestPacket resQueryPacket = new EkapeliRequestPacket(ServerCommands.RES_QUERY_RIGHTS, authToken);
				if (encryptionID != 0) {
					resQueryPacket.setEncryptionParams(encryptionID, encryptionKey, EncryptionTool.generateSecretKey().getEncoded());
				}
				EkapeliResponsePacket response2 = network.postData(progressListener, resQueryPacket);
				// queryResourceRights returns null for a failed rights reply, so resourceRights
				// can be null here even though NET_ACCEPTED is returned. Callers of
				// getResourceRights must allow for that.
				resourceRights = queryResourceRights(response2);
				return OpenNetworkConnectionResult.NET_ACCEPTED;
			}
		}
		catch (Exception e) {
			network.setNetworkAvailable(false);
			return OpenNetworkConnectionResult.NO_NET_AVAILABLE;
		}
		// Any status other than 0 or 1 ends here with no token and no change to userID.
		return OpenNetworkConnectionResult.NET_NOT_ACCEPTED;
	}

	/**
	 * Full login. If a token already exists and retryNetwork is false, it reuses the session
	 * without any network traffic and takes parent status and user type from UserHandler.
	 * Otherwise it sends AUTHENTICATION with name, password, game id, game version, OS name, OS
	 * version and a flag byte. On status 1 it reads token bytes, user type, one ignored string and
	 * the user id, then queries resource rights. Any exception marks the network unavailable and
	 * returns NO_NET_AVAILABLE.
	 */
	public OpenNetworkConnectionResult openNetworkConnection(String name, String password, boolean retryNetwork) {
		try {

			// Over HTTP the login is refused locally, without touching the network, unless
			// isHTTPEncryptionEnabled agrees.
			if (useHTTP && !isHTTPEncryptionEnabled()) {
				return OpenNetworkConnectionResult.NO_NET_AVAILABLE;
			}

			// Credentials are stored before any check, even when the login then fails, so
			// handleExpiredToken always uses the latest values passed in.
			userName = name;
			userPassword = password;

			if (retryNetwork) {
				network.setNetworkAvailable(true);
			}

			// The reuse path keeps the existing resourceRights and userID, because no request is
			// made.
			if (authToken != null && retryNetwork == false) {
				userIsParent = UserHandler.getInstance().isUserParent(name);
				userType = UserHandler.getInstance().getUserType(name);
				return OpenNetworkConnectionResult.NET_ACCEPTED; // Login was previously closed temporarily, open it again
			}

			else {
				taskStarted(TK.connection_connecting);
				// Rights are cleared before the null check, so a call with missing credentials
				// also leaves empty rights.
				resourceRights = new ResourceRights();

				if (name == null || password == null) {
					taskEnded();
					return OpenNetworkConnectionResult.NET_NOT_ACCEPTED;
				}
				EkapeliRequestPacket packet = new EkapeliRequestPacket(ServerCommands.AUTHENTICATION, null);
				packet.addParameter(name);
				packet.addParameter(password);
				packet.addParameter(gameID);
				packet.addParameter(gameVersion);
				packet.addParameter(OSName);
				packet.addParameter(OSVersion);

				// encryptionID is nonzero only after establishDataEncryption has received an id
				// from the server.
				if (encryptionID != 0) {
					packet.setEncryptionParams(encryptionID, encryptionKey, EncryptionTool.generateSecretKey().getEncoded());
				}

				// Byte flag
				byte flags = 0;
				// Bit 1 reports storeAuth, and bits 2 and 4 are always set. Example: storeAuth
				// true gives 7, false gives 6.
				if (storeAuth) {
					flags |= 1;
				}
				flags |= 2;
				flags |= 4;
				packet.addParameter(flags);

				EkapeliResponsePacket response = network.postData(progressListener, packet);
				taskEnded();
				if (response == null || response.isBroken()) {
					network.setNetworkAvailable(false);
					return OpenNetworkConnectionResult.NO_NET_AVAILABLE;
				}
				if (response.isServerError()) {
					return OpenNetworkConnectionResult.NO_NET_AVAILABLE;
				}
				int status = response.getNextParameterI();

				// Any refusal also removes the saved login in UserHandler, so refreshSavedToken
				// will not try a token for this user again.
				if (status == 0) { // no access
					UserHandler.getInstance().removeSavedLogin();
					String error = response.getNextParameterS();
					if (error.equalsIgnoreCase("bruteforce"))
						return OpenNetworkConnectionResult.NET_BRUTEFORCE;
					else
						return OpenNetworkConnectionResult.NET_NOT_ACCEPTED;
				}
				else if (status == 1) { // success
					// The reads must follow the server's order: token bytes, user type, an unused
					// string, then the user id.
					authToken = response.getNextParameterB();

					userType = response.getNextParameterS();
					// Reset first so parent status from an earlier login does not carry over. Any
					// type containing "parent" sets it.
					userIsParent = false;
					if (userType != null) {
						if (userType.contains("parent")) {
							userIsParent = true;
						}
						else if (userType.equals("it_support")) {
							// An it_support login switches to restricted test mode and drops the
							// token. Saving the login below is then skipped, and later packets
							// carry a null token.
							restrictedTestMode = true;
							authToken = null;
						}
					}

					// Read only to move the reading position past this string to the user id that
					// follows.
					response.getNextParameterS();
					if (storeAuth && authToken != null) {
						// Saved as a UTF-8 string, the form that refreshSavedToken turns back into
						// bytes.
						UserHandler.getInstance().saveLogin(userName, new String(authToken, "UTF-8"));
						UserHandler.getInstance().saveToFile();
					}
					userID = response.getNextParameterI();
					EkapeliRequestPacket resQueryPacket = new EkapeliRequestPacket(ServerCommands.RES_QUERY_RIGHTS, authToken);
					EkapeliResponsePacket response2 = network.postData(progressListener, resQueryPacket);
					resourceRights = queryResourceRights(response2);

					return OpenNetworkConnectionResult.NET_ACCEPTED;
				}
				else { // failed for some other reason
					UserHandler.getInstance().removeSavedLogin();
					// Status 2 gives NO_ACCESS_TO_GAME. Other unknown statuses fall through to
					// NET_NOT_ACCEPTED at the end of the method.
					if (status == 2) {
						return OpenNetworkConnectionResult.NO_ACCESS_TO_GAME;
					}
				}
			}
		}
		catch (Exception e) {
			// Exceptions include encoding and response parsing errors, not only transport
			// failures, yet each one marks the connection unavailable.
			network.setNetworkAvailable(false);
			return OpenNetworkConnectionResult.NO_NET_AVAILABLE;
		}
		return OpenNetworkConnectionResult.NET_NOT_ACCEPTED;
	}

	public boolean isUserParent() {
		return userIsParent;
	}

	public String getUserType() {
		return userType;
	}

	public int getUserID() {
		return userID;
	}

	/**
	 * Creates new players list.
	 * 
	 */
	public ArrayList<PlayerData> getPlayers() {
		// Restricted mode returns the same null that means offline, so callers treat both cases
		// alike.
		if (restrictedTestMode) {
			return null;
		}

		try {
			taskStarted(TK.connection_loadingPlayers);
			EkapeliRequestPacket packet = new EkapeliRequestPacket(ServerCommands.FETCH_PLAYERS, authToken);

			if (encryptionID != 0) {
				packet.setEncryptionParams(encryptionID, encryptionKey, EncryptionTool.generateSecretKey().getEncoded());
			}
			EkapeliResponsePacket response = network.postData(progressListener, packet);
			response = handleExpiredToken(response, packet);
			taskEnded();
			// If the response isnt usable return null (case: currently playing
			// offline)
			if (response == null || response.isBrokenOrServerError()) {
				return null;
			}

			ArrayList<PlayerData> players = new ArrayList<PlayerData>();
			// Each player takes ten values in this order: name, id, picture, flags, message,
			// levels file, first name, birth date, gender, test flag. Any change here must match
			// the server's order exactly.
			int playersCount = response.getNextParameterI();
			for (int i = 0; i < playersCount; i++) {
				// Running out of parameters early is only logged, and the loop keeps reading. A
				// read that throws sends the whole call to the catch, which returns null, and any
				// partial list is discarded.
				if (!response.areMoreParameters()) {
					new Exception().printStackTrace();
				}

				PlayerData player = new PlayerData();
				player.name = response.getNextParameterS();
				player.id = response.getNextParameterI();
				player.picture = response.getNextParameterS();
				int flags = response.getNextParameterI();
				// Only the exact value 1 sets the flag; other nonzero values leave it false.
				if (flags == 1) {
					player.mustFillProfileOnServer = true;
				}
				player.messageToShowWhenSelecting = response.getNextParameterS();
				player.levelsFile = response.getNextParameterS();

				player.firstName = response.getNextParameterS();
				player.birthDate = response.getNextParameterS();
				player.gender = response.getNextParameterI();
				player.isTestPlayer = (response.getNextParameterI() == 1);

				players.add(player);
			}
			return players;
		}
		catch (Exception e) {
			return null;
		}
	}

	/**
	 * Fetches one page of players for avatar images, starting at offset and returning at most
	 * limit players. When timeStamp is null it is left out of the packet entirely rather than sent
	 * empty. Each player has five values: name, id, picture, gender, birth date, which is a
	 * different order from getPlayers. Unlike getPlayers, there is no restricted-mode check.
	 */
	public ArrayList<PlayerData> getPlayersForAvatarImages(int offset, int limit, String timeStamp) {

		try {
			taskStarted(TK.connection_loadingPlayers);

			EkapeliRequestPacket packet = new EkapeliRequestPacket(ServerCommands.FETCH_PLAYERS_FOR_AVATAR_IMAGES, authToken);
			packet.addParameter(offset);
			packet.addParameter(limit);
			if (timeStamp != null) {
				packet.addParameter(timeStamp);
			}

			if (encryptionID != 0) {
				packet.setEncryptionParams(encryptionID, encryptionKey, EncryptionTool.generateSecretKey().getEncoded());
			}
			EkapeliResponsePacket response = network.postData(progressListener, packet);
			response = handleExpiredToken(response, packet);
			taskEnded();
			// If the response isnt usable return null (case: currently playing
			// offline)
			if (response == null || response.isBrokenOrServerError()) {
				return null;
			}

			ArrayList<PlayerData> players = new ArrayList<PlayerData>();
			int playersCount = response.getNextParameterI();
			for (int i = 0; i < playersCount; i++) {
				if (!response.areMoreParameters()) {
					new Exception().printStackTrace();
				}

				PlayerData player = new PlayerData();
				player.name = response.getNextParameterS();
				player.id = response.getNextParameterI();
				player.picture = response.getNextParameterS();
				player.gender = response.getNextParameterI();
				player.birthDate = response.getNextParameterS();

				players.add(player);
			}
			return players;
		}
		catch (Exception e) {
			return null;
		}
	}

	/**
	 * A negative id is rejected without a request. Any response that is not broken or an error
	 * counts as success; its contents are not read.
	 */
	public boolean updatePlayerImage(int playerID, String picture) {
		try {
			if (playerID < 0) {
				return false;
			}
			EkapeliRequestPacket packet = new EkapeliRequestPacket(ServerCommands.SEND_PLAYER_PICTURE, authToken);
			packet.addParameter(playerID);
			packet.addParameter(picture);
			if (encryptionID != 0) {
				packet.setEncryptionParams(encryptionID, encryptionKey, EncryptionTool.generateSecretKey().getEncoded());
			}
			EkapeliResponsePacket response = network.postData(progressListener, packet);
			response = handleExpiredToken(response, packet);
			if (response == null || response.isBrokenOrServerError()) {
				return false;
			}
		}
		catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Only builds the packet. The caller sends it later with sendPacket, whose readResponse
	 * SEND_LOG branch reads the result code and updates the server clock difference. The token is
	 * fixed when the packet is built, so a packet built before a re-login still carries the old
	 * token.
	 */
	public EkapeliRequestPacket getLogPacket(int playerID, String log, int timestampSeconds) {
		EkapeliRequestPacket packet = new EkapeliRequestPacket(ServerCommands.SEND_LOG, authToken);
		packet.addParameter(playerID);
		packet.addParameter(timestampSeconds);
		packet.addParameter(log);
		if (encryptionID != 0) {
			packet.setEncryptionParams(encryptionID, encryptionKey, EncryptionTool.generateSecretKey().getEncoded());
		}
		return packet;
	}

	/**
	 * Forces the connection to available first, so feedback is tried even after the client has
	 * gone offline. It sends the JVM's os.name property rather than the OSName given to the
	 * constructor.
	 */
	public boolean sendFeedback(String message) {
		try {
			network.setNetworkAvailable(true);
			EkapeliRequestPacket packet = new EkapeliRequestPacket(ServerCommands.SEND_FEEDBACK, authToken);
			packet.addParameter(message);
			packet.addParameter(System.getProperty("os.name"));
			if (encryptionID != 0) {
				packet.setEncryptionParams(encryptionID, encryptionKey, EncryptionTool.generateSecretKey().getEncoded());
			}
			EkapeliResponsePacket response = network.postData(progressListener, packet);
			response = handleExpiredToken(response, packet);
			if (response == null || response.isBrokenOrServerError()) {
				return false;
			}
			return true;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Sends CLOSE_CONNECTION only when a token exists, adding the parameter 1 when the server
	 * should keep the token, and ignores the response. The local token is cleared in both cases.
	 * userID and resourceRights are left as they are. An exception from postData is swallowed
	 * silently.
	 */
	public void closeConnection(boolean keepAuthToken) {
		try {
			if (authToken != null) {
				EkapeliRequestPacket packet = new EkapeliRequestPacket(ServerCommands.CLOSE_CONNECTION, authToken);
				if (keepAuthToken) {
					packet.addParameter(1);
				}
				if (encryptionID != 0) {
					packet.setEncryptionParams(encryptionID, encryptionKey, EncryptionTool.generateSecretKey().getEncoded());
				}
				network.postData(progressListener, packet);
				authToken = null;
			}
			userIsParent = false;
			// With the credentials gone, a later handleExpiredToken attempt gets NET_NOT_ACCEPTED
			// from openNetworkConnection and marks the network unavailable.
			userName = null;
			userPassword = null;
			userType = null;
		}
		catch (Exception e) {
		}
	}

	public boolean isNetworkAvailable() {
		return network.isAvailable();
	}

	/**
	 * Turns each token byte into exactly one char by a plain cast, with no charset decoding.
	 * Example: bytes 0x61 0x62 become "ab". A byte above 127 is sign-extended into the high end of
	 * the char range.
	 */
	public String getAuthTokenChars() {
		if (authToken == null || authToken.length == 0) {
			return null;
		}
		else {
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < authToken.length; i++) {
				buffer.append(String.valueOf((char) authToken[i]));
			}
			return buffer.toString();
		}
	}
	
	/**
	 * Installs a token without contacting the server; userID and resourceRights are not updated.
	 */
	public void setAuthToken(byte[] tokenBytes) {
		authToken = tokenBytes;
	}

	/**
	 * Sends the new player's profile and returns the first int of the reply. -1 means restricted
	 * mode, no response or an exception. -2 means a broken or server-error reply, so callers can
	 * tell a local failure from a rejection.
	 */
	public int addNewPlayer(PlayerData player) {
		if (restrictedTestMode) {
			return -1;
		}

		try {
			EkapeliRequestPacket packet = new EkapeliRequestPacket(ServerCommands.ADD_NEW_PLAYER, authToken);
			packet.addParameter(player.name);
			packet.addParameter(player.firstName);
			packet.addParameter(player.surName);
			packet.addParameter(player.gender);
			// A fixed 0 is always sent in this slot; the following slot is 1 or 0 from
			// canContactParent.
			packet.addParameter(0);
			if (player.canContactParent) {
				packet.addParameter(1);
			}
			else {
				packet.addParameter(0);
			}
			packet.addParameter(player.birthPlace);
			packet.addParameter(player.birthDate);
			packet.addParameter(player.parentFirstName);
			packet.addParameter(player.parentSurName);
			packet.addParameter(player.parentEmail);
			packet.addParameter(player.parentAddress);
			packet.addParameter(player.parentPhone);

			if (encryptionID != 0) {
				packet.setEncryptionParams(encryptionID, encryptionKey, EncryptionTool.generateSecretKey().getEncoded());
			}

			EkapeliResponsePacket response = network.postData(progressListener, packet);
			response = handleExpiredToken(response, packet);
			if (response == null) {
				return -1;
			}
			if (response.isBrokenOrServerError()) {
				return -2;
			}
			return response.getNextParameterI();
		}
		catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Positive when the local clock is ahead. Example: server time 1000 and local time 1005 give
	 * -(1000 - 1005) = 5.
	 */
	public long getPreviousKnownServerClockDifference() {
		return previousKnownServerClockDifference;
	}

	public boolean isPreviousKnownServerClockDifferenceKnown() {
		return previousKnownServerClockDifferenceSet;
	}

	/**
	 * Sends the supplied file to the server
	 */
	public NetworkResult sendFile(int playerID, String fileTimeStamp, int fileType, String additionalInfo, File file) {
		try {
			// A negative player id returns NO_NET_AVAILABLE before any request is made.
			if (playerID < 0) {
				return NetworkResult.NO_NET_AVAILABLE;
			}
			if (!file.exists()) {
				System.err.println("SendFile: Could not find file " + file.toString());
			}
			System.out.println("Sending file " + file.getName());

			EkapeliRequestPacket packet = new EkapeliRequestPacket(ServerCommands.START_FILE_SEND, authToken);
			packet.addParameter(playerID);
			packet.addParameter(fileTimeStamp);
			packet.addParameter(fileType);
			packet.addParameter(additionalInfo);

			if (encryptionID != 0) {
				packet.setEncryptionParams(encryptionID, encryptionKey, EncryptionTool.generateSecretKey().getEncoded());
			}

			EkapeliResponsePacket response = network.postData(progressListener, packet);
			response = handleExpiredToken(response, packet);
			if (response == null || response.isBrokenOrServerError()) {
				return NetworkResult.NO_NET_AVAILABLE;
			}
			// The start reply sets the file identifier, which every chunk must carry, and the
			// chunk size, which the server chooses and the local buffer uses.
			int fileIdentifier = response.getNextParameterI();
			int byteBufferSize = response.getNextParameterI();

			FileInputStream stream = new FileInputStream(file);
			byte[] bytes = new byte[byteBufferSize];
			// stream.read returns -1 only at end of file. Example: a 2500-byte file with buffer
			// size 1000 goes out as chunks of 1000, 1000 and 500, so filesize is 2500 and the
			// server must report 2500 after FILE_END.
			int readBytes = stream.read(bytes);
			int filesize = 0;
			while (readBytes >= 0) {
				System.out.println("Sending " + readBytes + " bytes");
				filesize += readBytes;
				// Full reads send the shared buffer itself. The next read overwrites it only after
				// postData has returned.
				byte[] newBytes = bytes;
				if (readBytes < byteBufferSize) {
					// The last bytes are copied to a smaller array.
					newBytes = new byte[readBytes];
					System.arraycopy(bytes, 0, newBytes, 0, readBytes);
				}
				packet = new EkapeliRequestPacket(ServerCommands.SEND_FILE_CHUNK, authToken);
				packet.addParameter(fileIdentifier);
				packet.addParameter(newBytes);
				response = network.postData(progressListener, packet);
				response = handleExpiredToken(response, packet);
				if (response == null || response.isBrokenOrServerError()) {
					stream.close();
					return NetworkResult.NO_NET_AVAILABLE;
				}
				readBytes = stream.read(bytes);
			}
			stream.close();

			packet = new EkapeliRequestPacket(ServerCommands.FILE_END, authToken);
			packet.addParameter(fileIdentifier);
			if (encryptionID != 0) {
				packet.setEncryptionParams(encryptionID, encryptionKey, EncryptionTool.generateSecretKey().getEncoded());
			}
			response = network.postData(progressListener, packet);
			response = handleExpiredToken(response, packet);
			if (response == null || response.isBrokenOrServerError()) {
				return NetworkResult.NO_NET_AVAILABLE;
			}
			int serverReceivedFileSize = response.getNextParameterI();
			// A size mismatch is reported as NO_NET_AVAILABLE, the same as a network failure, so
			// the caller may retry the whole upload.
			if (filesize != serverReceivedFileSize) {
				System.err.println("sendFile: server received " + serverReceivedFileSize + " but our file was " + filesize);
				return NetworkResult.NO_NET_AVAILABLE;
			}
			System.out.println("Server received " + serverReceivedFileSize + " and we sent " + filesize);
			System.out.println("File sent OK");
			return NetworkResult.NET_ACCEPTED;
		}
		catch (Exception e) {
			return NetworkResult.NO_NET_AVAILABLE;
		}
	}

	/**
	 * Both counters are static and shared by every instance in the JVM, not just this session.
	 */
	public long getBytesSent() {
		return GraphoConnection.totalBytesSent;
	}

	public long getBytesReceived() {
		return EkapeliResponsePacket.totalBytesReceived;
	}

	/**
	 * Layout: player id, count, then a name, tries, passes-or-skips triplet per level.
	 * getPlayedLevels reads the same triplet order.
	 */
	public EkapeliRequestPacket getPlayedLevelsPacket(int playerID, PlayedLevels levels) {
		EkapeliRequestPacket packet = new EkapeliRequestPacket(ServerCommands.ADD_PLAYED_LEVELS, authToken);
		packet.addParameter(playerID);
		packet.addParameter(levels.getPlayedLevels().size());
		for (PlayedLevel level : levels.getPlayedLevels()) {
			packet.addParameter(level.levelName);
			packet.addParameter(level.timesTried);
			packet.addParameter(level.timesPassedOrSkipped);
		}
		if (encryptionID != 0) {
			packet.setEncryptionParams(encryptionID, encryptionKey, EncryptionTool.generateSecretKey().getEncoded());
		}
		return packet;
	}

	/**
	 * 
	 * @param playerID Player ID to fetch
	 * @return All levels the player has played for the game, or null if an error occurs
	 */
	public PlayedLevels getPlayedLevels(int playerID) {
		// Returns null both on failure and for a negative id; an empty PlayedLevels means the
		// server has no levels for the player.
		try {
			if (playerID < 0) {
				return null;
			}
			taskStarted(TK.connection_loadingPlayer);
			EkapeliRequestPacket packet = new EkapeliRequestPacket(ServerCommands.GET_PLAYED_LEVELS, authToken);
			packet.addParameter(playerID);
			if (encryptionID != 0) {
				packet.setEncryptionParams(encryptionID, encryptionKey, EncryptionTool.generateSecretKey().getEncoded());
			}
			EkapeliResponsePacket response = network.postData(progressListener, packet);
			// The progress display is hidden before handleExpiredToken runs, so a possible
			// re-login and resend happens without the progress message.
			taskEnded();
			response = handleExpiredToken(response, packet);

			if (response == null || response.isBrokenOrServerError()) {
				return null;
			}

			int count = response.getNextParameterI();
			PlayedLevels levels = new PlayedLevels();
			for (int i = 0; i < count; i++) {
				PlayedLevel level = new PlayedLevel();
				level.levelName = response.getNextParameterS();
				level.timesTried = response.getNextParameterI();
				level.timesPassedOrSkipped = response.getNextParameterI();
				levels.add(level);
			}
			return levels;
		}
		catch (Exception e) {
			return null;
		}
	}

	/**
	 * Fetches rewards with a version check. When the player already has a nonzero cached version,
	 * it is sent, and the reply starts with the server's latest version. An equal version returns
	 * null for "nothing new", which is the same value as a failure. Otherwise the new version is
	 * stored and the full list parsed. Example: cached 3 and server 3 give null; cached 3 and
	 * server 5 store 5 and return the list.
	 */
	public PlayerRewards getPlayerRewards(int playerID) {
		try {
			if (playerID < 0) {
				return null;
			}

			taskStarted(TK.connection_loadingPlayer);
			EkapeliRequestPacket packet = new EkapeliRequestPacket(ServerCommands.GET_PLAYER_REWARDS, authToken);
			packet.addParameter(playerID);
			int currentVersion = PlayerRewards.getLatestRewardsVersion(playerID);
			// With no cached version the request has no version parameter, and the reply has no
			// version field either. preloadPlayerSettings relies on that second layout.
			if (currentVersion != 0) {
				packet.addParameter(currentVersion);
			}
			if (encryptionID != 0) {
				packet.setEncryptionParams(encryptionID, encryptionKey, EncryptionTool.generateSecretKey().getEncoded());
			}
			EkapeliResponsePacket response = network.postData(progressListener, packet);
			taskEnded();
			response = handleExpiredToken(response, packet);
			if (response == null || response.isBrokenOrServerError()) {
				return null;
			}

			if (currentVersion != 0) {
				int latestVersion = response.getNextParameterI();
				if (latestVersion == currentVersion) {
					return null;
				}
				PlayerRewards.setLatestRewardsVersion(playerID, latestVersion);
			}
			int count = response.getNextParameterI();
			PlayerRewards rewards = new PlayerRewards(playerID);
			for (int i = 0; i < count; i++) {
				int id = response.getNextParameterI();
				int parentid = response.getNextParameterI();
				int type = response.getNextParameterI();
				String param = response.getNextParameterS();
				// Each reward is id, parent id, type and parameter string. The type int is mapped
				// through RewardID.get.
				PlayerReward reward = new PlayerReward(RewardID.get(type), id);
				reward.parentID = parentid;
				reward.parameter = param;
				rewards.addReward(reward);
			}
			return rewards;
		}
		catch (Exception e) {
			return null;
		}
	}

	/**
	 * Packs every changed reward from all lists into one packet. The total is computed in a first
	 * pass because it must come before the entries. The second pass walks changes.values() again,
	 * so the map must not change in between. A null type is replaced by the GeneralReward value so
	 * that each entry keeps its four fields.
	 */
	public EkapeliRequestPacket getRewardsPacket(int playerID, Map<RewardID, List<PlayerReward>> changes) {
		EkapeliRequestPacket packet = new EkapeliRequestPacket(ServerCommands.SEND_PLAYER_REWARDS, authToken);
		packet.addParameter(playerID);

		int count = 0;
		for (List<PlayerReward> list : changes.values()) {
			count += list.size();
		}
		packet.addParameter(count);

		for (List<PlayerReward> list : changes.values()) {
			for (PlayerReward r : list) {
				packet.addParameter(r.id);
				packet.addParameter(r.parentID);
				if (r.type != null) {
					packet.addParameter(r.type.getValue());
				}
				else {
					System.err.println("Reward type is null! Reward: " + r.parameter + " player: " + playerID);
					packet.addParameter(RewardID.GeneralReward.getValue());
				}
				packet.addParameter(r.parameter);
			}
		}

		if (encryptionID != 0) {
			packet.setEncryptionParams(encryptionID, encryptionKey, EncryptionTool.generateSecretKey().getEncoded());
		}
		return packet;
	}

	/**
	 * Reply layout: count, then name and value string pairs. Returns null on failure or for a
	 * negative id.
	 */
	public PlayerSettings getPlayerSettings(int playerID) {
		try {
			if (playerID < 0) {
				return null;
			}

			taskStarted(TK.connection_loadingPlayer);
			EkapeliRequestPacket packet = new EkapeliRequestPacket(ServerCommands.GET_PLAYER_SETTINGS, authToken);
			packet.addParameter(playerID);
			if (encryptionID != 0) {
				packet.setEncryptionParams(encryptionID, encryptionKey, EncryptionTool.generateSecretKey().getEncoded());
			}
			EkapeliResponsePacket response = network.postData(progressListener, packet);
			taskEnded();
			response = handleExpiredToken(response, packet);
			if (response == null || response.isBrokenOrServerError()) {
				return null;
			}
			else {
				int count = response.getNextParameterI();
				PlayerSettings settings = new PlayerSettings();
				for (int i = 0; i < count; i++) {
					String name = response.getNextParameterS();
					String value = response.getNextParameterS();
					settings.addSetting(name, value);
				}
				return settings;
			}
		}
		catch (Exception e) {
			return null;
		}
	}

	public EkapeliRequestPacket getPlayerSettingsPacket(int playerID, PlayerSettings settings) {
		EkapeliRequestPacket packet = new EkapeliRequestPacket(ServerCommands.SEND_PLAYER_SETTINGS, authToken);
		packet.addParameter(playerID);
		// The count covers current and removed entries together, and both are sent as plain
		// name/value pairs, current ones first. Example: 3 settings and 1 removed entry give a
		// count of 4 followed by 8 strings.
		packet.addParameter(settings.getSettings().size() + settings.getRemovedSettings().size());
		for (Map.Entry<String, String> r : settings.getSettings().entrySet()) {
			packet.addParameter(r.getKey());
			packet.addParameter(r.getValue());
		}
		for (Map.Entry<String, String> r : settings.getRemovedSettings().entrySet()) {
			packet.addParameter(r.getKey());
			packet.addParameter(r.getValue());
		}
		if (encryptionID != 0) {
			packet.setEncryptionParams(encryptionID, encryptionKey, EncryptionTool.generateSecretKey().getEncoded());
		}
		return packet;
	}

	/**
	 * Per module: the map key, then time spent, paused time and times started, in that order.
	 */
	public EkapeliRequestPacket getModuleStatsPacket(int playerID, HashMap<String, ModuleStats> stats) {
		EkapeliRequestPacket packet = new EkapeliRequestPacket(ServerCommands.SEND_MODULE_STATS, authToken);
		packet.addParameter(playerID);
		packet.addParameter(stats.size());
		for (Map.Entry<String, ModuleStats> s : stats.entrySet()) {
			packet.addParameter(s.getKey());
			packet.addParameter(s.getValue().timeSpentInModule);
			packet.addParameter(s.getValue().pausedTimeInModule);
			packet.addParameter(s.getValue().timesStarted);
		}
		if (encryptionID != 0) {
			packet.setEncryptionParams(encryptionID, encryptionKey, EncryptionTool.generateSecretKey().getEncoded());
		}
		return packet;
	}

	/**
	 * 
	 * @param resourceName Name (&A resource ID) of a resource
	 * @param resourceType Type ofthe resource
	 * @return Resource ID of the given resource, -1 if something went wrong
	 */
	public int createResource(String resourceName, int resourceType, String subType) {
		// The regex matches one backslash, so a name like a\b.png is sent as a/b.png.
		resourceName = resourceName.replaceAll("\\\\", "/");
		try {
			EkapeliRequestPacket packet = new EkapeliRequestPacket(ServerCommands.RES_CREATE, authToken);
			packet.addParameter(resourceType);
			packet.addParameter(subType);
			packet.addParameter(resourceName);

			if (encryptionID != 0) {
				packet.setEncryptionParams(encryptionID, encryptionKey, EncryptionTool.generateSecretKey().getEncoded());
			}

			EkapeliResponsePacket response = network.postData(progressListener, packet);
			response = handleExpiredToken(response, packet);
			if (response == null || response.isBrokenOrServerError()) {
				return -1;
			}
			// Result codes: 0 means the id follows and is returned; 2 means the resource already
			// exists, and its id is also returned as success; 1 and 4 are logged and give -1; any
			// other code also gives -1 with no message.
			int result = response.getNextParameterI();
			if (result == 0) {
				// OK
				int id = response.getNextParameterI();
				return id;
			}
			else if (result == 1) {
				System.err.println("createResource: Access denied: " + resourceName);
			}
			else if (result == 2) {
				System.out.println("createResource: Already exists: " + resourceName);
				int id = response.getNextParameterI();
				return id;
			}
			else if (result == 4) {
				System.err.println("createResource: Invalid resource: " + resourceName);
			}
			return -1;
		}
		catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Updates the resource cache file on the server
	 */
	public boolean updateResourceCache(int resourceType, String subType) {
		// Has no try block and no encryption parameters, so an exception from postData reaches the
		// caller.
		EkapeliRequestPacket packet = new EkapeliRequestPacket(ServerCommands.RES_UPDATE_CACHE, authToken);
		packet.addParameter(resourceType);
		packet.addParameter(subType);
		EkapeliResponsePacket response = network.postData(progressListener, packet);
		response = handleExpiredToken(response, packet);
		if (response == null || response.isBrokenOrServerError()) {
			System.err.println("Error updating resource cache file on server! " + ((response != null) ? response.getErrorMessage() : " response is null"));
			return false;
		}
		return true;
	}

	/**
	 * Sends the supplied file to the server
	 * @return Version number of the uploaded resource, -1 if something went wrong
	 */
	public int sendResource(File file, int resourceID) {
		// Uploads a new version of an existing resource and returns the version number only after
		// the server's size and MD5 both match. The start reply gives a result code, buffer size
		// and handle id, in that order. Result codes 1 and 2 are only logged, and the upload
		// continues.
		try {
			if (resourceID < 0) {
				System.err.println("resourceID < 0");
			}

			EkapeliRequestPacket packet = new EkapeliRequestPacket(ServerCommands.RES_NEW_VERSION_START, authToken);
			packet.addParameter(resourceID);
			if (encryptionID != 0) {
				packet.setEncryptionParams(encryptionID, encryptionKey, EncryptionTool.generateSecretKey().getEncoded());
			}
			EkapeliResponsePacket response = network.postData(progressListener, packet);
			response = handleExpiredToken(response, packet);
			if (response == null || response.isBrokenOrServerError()) {
				if (response.isBrokenOrServerError()) {
					System.out.println(response.getErrorMessage());
				}
				return -1;
			}
			int result = response.getNextParameterI();
			if (result == 1)
				System.err.println("sendResource access denied");
			if (result == 2)
				System.err.println("Invalid resource id");

			int byteBufferSize = response.getNextParameterI();
			int handleID = response.getNextParameterI();

			// The digest is updated with exactly the bytes sent, the final chunk trimmed, so it
			// ends up as the MD5 of the whole file.
			MessageDigest digest = MessageDigest.getInstance("MD5");

			FileInputStream stream = new FileInputStream(file);
			byte[] bytes = new byte[byteBufferSize];
			int readBytes = stream.read(bytes);
			long filesize = 0;
			while (readBytes >= 0) {
				filesize += readBytes;
				byte[] newBytes = bytes;
				if (readBytes < byteBufferSize) {
					// The last bytes are copied to a smaller array.
					newBytes = new byte[readBytes];
					System.arraycopy(bytes, 0, newBytes, 0, readBytes);
				}
				digest.update(newBytes);
				packet = new EkapeliRequestPacket(ServerCommands.RES_NEW_VERSION_CHUNK, authToken);
				packet.addParameter(handleID);
				packet.addParameter(newBytes);
				response = network.postData(progressListener, packet);
				response = handleExpiredToken(response, packet);
				if (response == null || response.isBrokenOrServerError()) {
					stream.close();
					return -1;
				}
				readBytes = stream.read(bytes);
			}
			stream.close();

			packet = new EkapeliRequestPacket(ServerCommands.RES_NEW_VERSION_END, authToken);
			packet.addParameter(handleID);
			response = network.postData(progressListener, packet);
			response = handleExpiredToken(response, packet);
			if (response == null || response.isBrokenOrServerError()) {
				return -1;
			}
			// The end reply holds the received size, the new version number and the server's MD5
			// bytes, read in that order.
			int serverReceivedFileSize = response.getNextParameterI();
			if (filesize != serverReceivedFileSize) {
				System.err.println("sendFile: server received " + serverReceivedFileSize + " but our file was " + filesize);
				return -1;
			}
			int currentVersion = response.getNextParameterI();

			byte[] md5 = response.getNextParameterB();
			// MessageDigest.isEqual compares the whole arrays; any difference returns -1 even
			// though the server already holds the data.
			if (!MessageDigest.isEqual(digest.digest(), md5)) {
				System.err.println("sendFile: MD5 mismatch!");
				return -1;
			}

			return currentVersion;
		}
		catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * True only for result code 0; code 1 is logged as access denied, and other codes return false
	 * silently.
	 */
	public boolean deleteResource(int resourceID) {
		try {
			EkapeliRequestPacket packet = new EkapeliRequestPacket(ServerCommands.RES_DELETE, authToken);
			packet.addParameter(resourceID);
			if (encryptionID != 0) {
				packet.setEncryptionParams(encryptionID, encryptionKey, EncryptionTool.generateSecretKey().getEncoded());
			}
			EkapeliResponsePacket response = network.postData(progressListener, packet);
			response = handleExpiredToken(response, packet);
			if (response == null || response.isBrokenOrServerError()) {
				return false;
			}
			int result = response.getNextParameterI();
			if (result == 0) {
				return true;
			}
			else if (result == 1) {
				System.err.println("deleteResource: Access denied");
			}
			return false;
		}
		catch (Exception e) {
			return false;
		}
	}

	/**
	 * While this stays false, isHTTPEncryptionEnabled reports true for any HTTP connection, so the
	 * login guard lets HTTP logins through without a key exchange.
	 */
	private static boolean useHTTPEncryption = false;

	/**
	 * Starts empty and is replaced at each login or refresh. It can become null when the rights
	 * query fails.
	 */
	private ResourceRights resourceRights = new ResourceRights();

	/**
	 * Reads type, identifier and level triples until no parameters remain. Bit 1 of the level
	 * grants create and bit 2 grants modify. Example: level 3 gives both, level 2 gives modify
	 * only. A parse error stops reading and keeps the rights read so far. A failed response gives
	 * null rather than empty rights.
	 */
	private ResourceRights queryResourceRights(EkapeliResponsePacket response) {
		ResourceRights r = new ResourceRights();
		if (response == null || response.isBrokenOrServerError()) {
			return null;
		}
		try {
			while (response.areMoreParameters()) {
				int type = response.getNextParameterI();
				String identifier = response.getNextParameterS();
				int level = response.getNextParameterI();
				boolean canCreate = (level & 1) != 0;
				boolean canModify = (level & 2) != 0;
				r.addRight(type, identifier, canCreate, canModify);
			}
		}
		catch (Exception e) {
		}

		return r;
	}

	public ResourceRights getResourceRights() {
		return resourceRights;
	}

	/**
	 * Downloads missing settings, played levels and rewards for many players in batched posts and
	 * saves them locally. Only players without local settings are queued: settings are always
	 * requested for them, levels and rewards only when not yet synced, so up to three packets per
	 * player. playerIDs runs parallel to requests, so responses are matched back by index. No
	 * token renewal happens here.
	 */
	public void preloadPlayerSettings(List<PlayerData> players, LocalImplementation local) {
		int startIndex = 0;
		while (startIndex < players.size()) {
			Vector<EkapeliRequestPacket> requests = new Vector<EkapeliRequestPacket>();
			Vector<Integer> playerIDs = new Vector<Integer>();
			for (int i = startIndex; i < players.size(); i++) {
				try {
					// Pauses one millisecond per player; an interruption is ignored.
					Thread.sleep(1);
				}
				catch (Exception e) {

				}
				// Advanced before the size check, so the next outer pass starts at the following
				// player.
				startIndex = i + 1;
				PlayerData player = players.get(i);
				if (!local.existsPlayerSettings(player.id)) {
					if (progressListener != null) {
						progressListener.update();
					}

					EkapeliRequestPacket packet = new EkapeliRequestPacket(ServerCommands.GET_PLAYER_SETTINGS, authToken);
					packet.addParameter(player.id);
					if (encryptionID != 0) {
						packet.setEncryptionParams(encryptionID, encryptionKey, EncryptionTool.generateSecretKey().getEncoded());
					}
					requests.add(packet);
					playerIDs.add(player.id);
					if (!local.existsPlayedLevelsSynched(player.id)) {
						EkapeliRequestPacket packet2 = new EkapeliRequestPacket(ServerCommands.GET_PLAYED_LEVELS, authToken);
						packet2.addParameter(player.id);
						if (encryptionID != 0) {
							packet2.setEncryptionParams(encryptionID, encryptionKey, EncryptionTool.generateSecretKey().getEncoded());
						}
						requests.add(packet2);
						playerIDs.add(player.id);
					}
					if (!local.existsPlayerRewardsSynched(player.id)) {
						EkapeliRequestPacket rewpacket = new EkapeliRequestPacket(ServerCommands.GET_PLAYER_REWARDS, authToken);
						rewpacket.addParameter(player.id);
						if (encryptionID != 0) {
							rewpacket.setEncryptionParams(encryptionID, encryptionKey, EncryptionTool.generateSecretKey().getEncoded());
						}
						requests.add(rewpacket);
						playerIDs.add(player.id);
					}
				}
				// Checked after each whole player, so a batch can go past 50. Example: 17 players
				// each needing three packets stop at 51 packets.
				if (requests.size() >= 50) {
					break;
				}
			}

			// An empty batch can only occur when the inner loop reached the end of the list, so
			// returning ends the whole preload.
			if (requests.size() == 0) {
				return;
			}
			EkapeliResponsePacket[] responses = network.postData(progressListener, requests);
			// A null batch result stops the preload; batches not yet sent are skipped.
			if (responses == null) {
				return;
			}

			for (int i = 0; i < responses.length; i++) {
				try {
					try {
						Thread.sleep(1);
					}
					catch (Exception e) {

					}
					EkapeliResponsePacket response = responses[i];
					int playerID = playerIDs.get(i);
					// A broken or failed response is skipped alone, and the rest of the batch is
					// still processed.
					if (response.isBrokenOrServerError()) {
						continue;
					}
					// Dispatches on the command type echoed in each response. The rewards branch
					// reads no version number, because these reward requests carry no version
					// parameter.
					switch (response.getCommandType()) {
						case ServerCommands.GET_PLAYED_LEVELS:
							int count = response.getNextParameterI();
							PlayedLevels levels = new PlayedLevels();
							for (int j = 0; j < count; j++) {
								PlayedLevel level = new PlayedLevel();
								level.levelName = response.getNextParameterS();
								level.timesTried = response.getNextParameterI();
								level.timesPassedOrSkipped = response.getNextParameterI();
								levels.add(level);
							}
							local.savePlayedLevelsSynched(playerID, levels, false);
							break;
						case ServerCommands.GET_PLAYER_SETTINGS:
							int c = response.getNextParameterI();
							PlayerSettings settings = new PlayerSettings();
							for (int j = 0; j < c; j++) {
								String name = response.getNextParameterS();
								String value = response.getNextParameterS();
								settings.addSetting(name, value);
							}
							local.savePlayerSettings(playerID, settings);
							break;
						case ServerCommands.GET_PLAYER_REWARDS:
							int rewardCount = response.getNextParameterI();
							PlayerRewards rewards = new PlayerRewards(playerID);
							for (int j = 0; j < rewardCount; j++) {
								int id = response.getNextParameterI();
								int parentid = response.getNextParameterI();
								int type = response.getNextParameterI();
								String param = response.getNextParameterS();
								PlayerReward reward = new PlayerReward(RewardID.get(type), id);
								reward.parentID = parentid;
								reward.parameter = param;
								rewards.addReward(reward);
							}
							local.saveRewardsSynched(playerID, rewards.getRewards());
							break;
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public boolean isRestrictedTestMode() {
		return restrictedTestMode;
	}

	public void setAllowNetwork(boolean value) {
		network.setNetworkAvailable(value);
	}

	/**
	 * Returns the server's first int unchanged, or -1 for any failure.
	 */
	public int isPlayerHidden(int playerID) {
		try {
			EkapeliRequestPacket packet = new EkapeliRequestPacket(ServerCommands.IS_PLAYER_HIDDEN, authToken);
			packet.addParameter(playerID);
			if (encryptionID != 0) {
				packet.setEncryptionParams(encryptionID, encryptionKey, EncryptionTool.generateSecretKey().getEncoded());
			}
			EkapeliResponsePacket response = network.postData(progressListener, packet);
			response = handleExpiredToken(response, packet);
			if (response == null || response.isBrokenOrServerError()) {
				return -1;
			}
			return response.getNextParameterI();
		}
		catch (Exception e) {
			return -1;
		}
	}

	public void setStoreAuth(boolean value) {
		storeAuth = value;
	}

	public boolean storeAuth() {
		return storeAuth;
	}

	public boolean hasAuthToken() {
		if (authToken != null) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Each entry is a player id and level set name. Returns null when offline or when parsing
	 * fails.
	 */
	public ArrayList<PlayerID> adminGetPlayersList() {
		try {
			EkapeliRequestPacket packet = new EkapeliRequestPacket(ServerCommands.GET_PLAYERS, authToken);

			if (encryptionID != 0) {
				packet.setEncryptionParams(encryptionID, encryptionKey, EncryptionTool.generateSecretKey().getEncoded());
			}
			EkapeliResponsePacket response = network.postData(progressListener, packet);
			response = handleExpiredToken(response, packet);
			// If the response isnt usable return null (case: currently playing
			// offline)
			if (response == null || response.isBrokenOrServerError()) {
				return null;
			}

			ArrayList<PlayerID> players = new ArrayList<PlayerID>();
			int playersCount = response.getNextParameterI();
			for (int i = 0; i < playersCount; i++) {
				if (!response.areMoreParameters()) {
					new Exception().printStackTrace();
				}

				PlayerID player = new PlayerID();
				player.id = response.getNextParameterI();
				player.levelSet = response.getNextParameterS();
				players.add(player);
			}
			return players;
		}
		catch (Exception e) {
			return null;
		}
	}

	/**
	 * Rebuilds a player's logs and trials from two tab-separated tables. Each table comes as a
	 * count, a header line and rows separated by newlines. Rows with one field or fewer, such as
	 * an empty trailing line, are skipped. logCount and trialCount keep the counts the server
	 * sent, not the number of rows parsed.
	 */
	public PlayerRawData adminGetRawAnalysisData(int playerID) {
		try {
			EkapeliRequestPacket packet = new EkapeliRequestPacket(ServerCommands.GET_RAWDATA, authToken);
			packet.addParameter(playerID);

			if (encryptionID != 0) {
				packet.setEncryptionParams(encryptionID, encryptionKey, EncryptionTool.generateSecretKey().getEncoded());
			}
			EkapeliResponsePacket response = network.postData(progressListener, packet);
			response = handleExpiredToken(response, packet);

			if (response == null || response.isBrokenOrServerError()) {
				return null;
			}

			PlayerRawData data = new PlayerRawData();

			data.playerid = playerID;
			data.logCount = response.getNextParameterI();
			String rawLogHeaders = response.getNextParameterS();
			String[] logHeaders = rawLogHeaders.split("\t");
			String rawLogData = response.getNextParameterS();
			String[] levels = rawLogData.split("\n");
			for (String log : levels) {
				String[] fields = log.split("\t");
				if (fields.length > 1) {
					AnalysisLog t = new AnalysisLog(fields, logHeaders);
					data.logs.add(t);
				}
			}

			data.trialCount = response.getNextParameterI();
			String rawTrialHeaders = response.getNextParameterS();
			String[] headers = rawTrialHeaders.split("\t");
			String rawTrialData = response.getNextParameterS();
			String[] trials = rawTrialData.split("\n");
			for (String trial : trials) {
				String[] fields = trial.split("\t");
				if (fields.length > 1) {
					// Each trial is attached to the first log with a matching id, by linear
					// search; a trial with no matching log is dropped.
					AnalysisTrial t = new AnalysisTrial(fields, headers);

					// Save trial to the right log
					for (int i = 0; i < data.logs.size(); i++) {
						if (data.logs.get(i).id == t.logid) {
							data.logs.get(i).trials.add(t);
							break;
						}
					}
				}
			}

			// Sorting happens after all trials are attached, so attachment does not depend on log
			// order.
			data.sortLogs();
			return data;
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Uploads a .jar or .jad file. Bad local input returns NO_NET_AVAILABLE without a request. The
	 * start command carries the game id, target name and file name, and the chunk and end commands
	 * carry no identifier. The upload counts as done when the server's received size matches the
	 * bytes sent.
	 */
	public NetworkResult adminUpdateMIDlet(File file, String targetRes) {
		try {
			if (file == null || !file.exists()) {
				System.err.println("File not found!");
				return NetworkResult.NO_NET_AVAILABLE;
			}
			if (!file.getName().endsWith(".jar") && !file.getName().endsWith(".jad")) {
				System.err.println("File needs to be JAR or JAD!");
				return NetworkResult.NO_NET_AVAILABLE;
			}
			System.out.println("gameid: " + gameID);
			System.out.println("game version: " + gameVersion);
			System.out.println("Sending file " + file.getName());

			EkapeliRequestPacket packet = new EkapeliRequestPacket(ServerCommands.START_MIDLET_SEND, authToken);
			packet.addParameter(gameID);
			packet.addParameter(targetRes);
			packet.addParameter(file.getName());

			EkapeliResponsePacket response = network.postData(progressListener, packet);
			response = handleExpiredToken(response, packet);
			if (response == null || response.isBrokenOrServerError()) {
				return NetworkResult.NO_NET_AVAILABLE;
			}
			int byteBufferSize = response.getNextParameterI();

			FileInputStream stream = new FileInputStream(file);
			byte[] bytes = new byte[byteBufferSize];
			int readBytes = stream.read(bytes);
			long filesize = 0;
			// Prints about 30 progress dots. Example: a 3,000,000-byte file gives a step of
			// 100,000, so with an 8192-byte buffer a dot appears every 13 chunks, since 12 chunks
			// are 98,304 bytes and 13 are 106,496.
			double updateSize = file.length() / 30.0;
			long updated = 0;
			System.out.print("Sending file: ");
			while (readBytes >= 0) {
				updated += readBytes;
				if (updated >= updateSize) {
					System.out.print(".");
					updated = 0;
				}

				filesize += readBytes;
				byte[] newBytes = bytes;
				if (readBytes < byteBufferSize) {
					// The last bytes are copied to a smaller array.
					newBytes = new byte[readBytes];
					System.arraycopy(bytes, 0, newBytes, 0, readBytes);
				}
				packet = new EkapeliRequestPacket(ServerCommands.SEND_WEBSTART_CHUNK, authToken);
				packet.addParameter(newBytes);
				response = network.postData(progressListener, packet);
				response = handleExpiredToken(response, packet);
				if (response == null || response.isBrokenOrServerError()) {
					stream.close();
					return NetworkResult.NO_NET_AVAILABLE;
				}
				readBytes = stream.read(bytes);
			}
			System.out.println(" Done.");
			stream.close();

			packet = new EkapeliRequestPacket(ServerCommands.END_WEBSTART_SEND, authToken);
			response = network.postData(progressListener, packet);
			response = handleExpiredToken(response, packet);
			if (response == null || response.isBrokenOrServerError()) {
				return NetworkResult.NO_NET_AVAILABLE;
			}
			int serverReceivedFileSize = response.getNextParameterI();
			if (filesize != serverReceivedFileSize) {
				System.err.println("sendFile: server received " + serverReceivedFileSize + " but our file was " + filesize);
				return NetworkResult.NO_NET_AVAILABLE;
			}
			System.out.println(serverReceivedFileSize + " bytes of data sent");
			System.out.println("File sent OK");
			return NetworkResult.NET_ACCEPTED;
		}
		catch (Exception e) {
			return NetworkResult.NO_NET_AVAILABLE;
		}
	}

	/**
	 * Uploads a .zip launcher with the same chunk and end commands as the JAR upload, then sends
	 * UPDATE_WEBSTART_VERSION with the game id and the game version of this instance. A failed
	 * version update returns NO_NET_AVAILABLE even though the file itself arrived intact.
	 */
	public NetworkResult adminUpdateLauncher(File file) {
		try {
			if (file == null || !file.exists()) {
				System.err.println("File not found!");
				return NetworkResult.NO_NET_AVAILABLE;
			}
			if (!file.getName().endsWith(".zip")) {
				System.err.println("File need to be a zip file!");
				return NetworkResult.NO_NET_AVAILABLE;
			}
			System.out.println("gameid: " + gameID);
			System.out.println("game version: " + gameVersion);
			System.out.println("Sending file " + file.getName());

			EkapeliRequestPacket packet = new EkapeliRequestPacket(ServerCommands.START_WEBSTART_SEND, authToken);
			packet.addParameter(gameID);

			if (encryptionID != 0) {
				packet.setEncryptionParams(encryptionID, encryptionKey, EncryptionTool.generateSecretKey().getEncoded());
			}

			EkapeliResponsePacket response = network.postData(progressListener, packet);
			response = handleExpiredToken(response, packet);
			if (response == null || response.isBrokenOrServerError()) {
				return NetworkResult.NO_NET_AVAILABLE;
			}
			int byteBufferSize = response.getNextParameterI();

			FileInputStream stream = new FileInputStream(file);
			byte[] bytes = new byte[byteBufferSize];
			int readBytes = stream.read(bytes);
			long filesize = 0;
			double updateSize = file.length() / 30.0;
			long updated = 0;
			System.out.print("Sending file: ");
			while (readBytes >= 0) {
				updated += readBytes;
				if (updated >= updateSize) {
					System.out.print(".");
					updated = 0;
				}

				filesize += readBytes;
				byte[] newBytes = bytes;
				if (readBytes < byteBufferSize) {
					// The last bytes are copied to a smaller array.
					newBytes = new byte[readBytes];
					System.arraycopy(bytes, 0, newBytes, 0, readBytes);
				}
				packet = new EkapeliRequestPacket(ServerCommands.SEND_WEBSTART_CHUNK, authToken);
				packet.addParameter(newBytes);
				response = network.postData(progressListener, packet);
				response = handleExpiredToken(response, packet);
				if (response == null || response.isBrokenOrServerError()) {
					stream.close();
					return NetworkResult.NO_NET_AVAILABLE;
				}
				readBytes = stream.read(bytes);
			}
			System.out.println(" Done.");
			stream.close();

			packet = new EkapeliRequestPacket(ServerCommands.END_WEBSTART_SEND, authToken);
			response = network.postData(progressListener, packet);
			response = handleExpiredToken(response, packet);
			if (response == null || response.isBrokenOrServerError()) {
				return NetworkResult.NO_NET_AVAILABLE;
			}
			int serverReceivedFileSize = response.getNextParameterI();
			if (filesize != serverReceivedFileSize) {
				System.err.println("sendFile: server received " + serverReceivedFileSize + " but our file was " + filesize);
				return NetworkResult.NO_NET_AVAILABLE;
			}
			System.out.println(serverReceivedFileSize + " bytes of data sent");
			System.out.println("File sent OK");

			System.out.println("Updating WebStart version.");
			packet = new EkapeliRequestPacket(ServerCommands.UPDATE_WEBSTART_VERSION, authToken);
			packet.addParameter(gameID);
			packet.addParameter(gameVersion);
			response = network.postData(progressListener, packet);
			response = handleExpiredToken(response, packet);
			if (response == null || response.isBrokenOrServerError()) {
				System.err.println("Problem handling request.");
				stream.close();
				return NetworkResult.NO_NET_AVAILABLE;
			}
			System.out.println("Web start version added.");
			return NetworkResult.NET_ACCEPTED;
		}
		catch (Exception e) {
			return NetworkResult.NO_NET_AVAILABLE;
		}
	}

	/**
	 * The gameID parameter shadows the field. Failure is only logged, and there is no try block,
	 * so exceptions reach the caller.
	 */
	public void adminUpdateNetCacheVersionNumber(int gameID, String version) {
		System.out.println("Updating WebStart version to " + version);
		EkapeliRequestPacket packet = new EkapeliRequestPacket(ServerCommands.UPDATE_WEBSTART_VERSION_NUMBER, authToken);
		packet.addParameter(gameID);
		packet.addParameter(version);
		if (encryptionID != 0) {
			packet.setEncryptionParams(encryptionID, encryptionKey, EncryptionTool.generateSecretKey().getEncoded());
		}
		EkapeliResponsePacket response = network.postData(progressListener, packet);
		response = handleExpiredToken(response, packet);
		if (response == null || response.isBrokenOrServerError()) {
			System.err.println("Cannot update version!");
			return;
		}
	}

	/**
	 * Gets the version number of the game files defined for webstart version
	 */
	public String adminGetNetCacheVersionNumber(int gameID) {
		// Returns the first string of the reply, or null when the request or the read fails.
		System.out.println("Fetching WebStart version number.");
		EkapeliRequestPacket packet = new EkapeliRequestPacket(ServerCommands.GET_VERSION_NUMBER, authToken);
		packet.addParameter(gameID);
		if (encryptionID != 0) {
			packet.setEncryptionParams(encryptionID, encryptionKey, EncryptionTool.generateSecretKey().getEncoded());
		}
		EkapeliResponsePacket response = network.postData(progressListener, packet);
		response = handleExpiredToken(response, packet);
		if (response == null || response.isBrokenOrServerError()) {
			System.err.println("Could not get version number!");
			return null;
		}
		else {
			try {
				return response.getNextParameterS();
			}
			catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
	}
	
	/**
	 * True only when the entry id is nonzero and the active flag is exactly 1. The string and the
	 * two trailing ints are read but do not affect the result.
	 */
	public boolean verifyQuestionnaireCode(int formID, String code) {
		System.out.println("Verifying questionnaire code");
		EkapeliRequestPacket packet = new EkapeliRequestPacket(ServerCommands.VERIFY_QUESTIONNAIRE_CODE, authToken);
		packet.addParameter(formID);
		packet.addParameter(code);
		if (encryptionID != 0) {
			packet.setEncryptionParams(encryptionID, encryptionKey, EncryptionTool.generateSecretKey().getEncoded());
		}
		EkapeliResponsePacket response = network.postData(progressListener, packet);
		response = handleExpiredToken(response, packet);
		if (response == null || response.isBrokenOrServerError()) {
			System.err.println("Couldn't get server response");
			return false;
		}
		else {
			try {
				int entryID = response.getNextParameterI();
				if (entryID == 0){
					return false;
				}
				response.getNextParameterS();
				int active = response.getNextParameterI();
				response.getNextParameterI();
				response.getNextParameterI();
				if (active == 1) {
					return true;
				}
				return false;
			}
			catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
	}

	/**
	 * Same chunked upload as the launcher but with help commands, then UPDATE_HELP with the game
	 * id. Progress dots are printed every 1/256 of the file length, so about 256 dots.
	 */
	public NetworkResult adminUploadHelpFile(File helpFile) {
		try {
			if (helpFile == null || !helpFile.exists()) {
				System.err.println("File not found!");
				return NetworkResult.NO_NET_AVAILABLE;
			}
			if (!helpFile.getName().endsWith(".zip")) {
				System.err.println("File need to be a zip file!");
				return NetworkResult.NO_NET_AVAILABLE;
			}
			System.out.println("gameid: " + gameID);
			System.out.println("game version: " + gameVersion);
			System.out.println("Sending file " + helpFile.getName());

			EkapeliRequestPacket packet = new EkapeliRequestPacket(ServerCommands.START_HELP_SEND, authToken);
			packet.addParameter(gameID);

			EkapeliResponsePacket response = network.postData(progressListener, packet);
			response = handleExpiredToken(response, packet);
			if (response == null || response.isBrokenOrServerError()) {
				return NetworkResult.NO_NET_AVAILABLE;
			}
			int byteBufferSize = response.getNextParameterI();

			FileInputStream stream = new FileInputStream(helpFile);
			byte[] bytes = new byte[byteBufferSize];
			int readBytes = stream.read(bytes);
			long filesize = 0;
			double updateSize = helpFile.length() / 256.0;
			long updated = 0;
			System.out.print("Sending file: ");
			while (readBytes >= 0) {
				updated += readBytes;
				if (updated >= updateSize) {
					System.out.print(".");
					updated = 0;
				}

				filesize += readBytes;
				byte[] newBytes = bytes;
				if (readBytes < byteBufferSize) {
					// The last bytes are copied to a smaller array.
					newBytes = new byte[readBytes];
					System.arraycopy(bytes, 0, newBytes, 0, readBytes);
				}
				packet = new EkapeliRequestPacket(ServerCommands.SEND_HELP_CHUNK, authToken);
				packet.addParameter(newBytes);
				response = network.postData(progressListener, packet);
				response = handleExpiredToken(response, packet);
				if (response == null || response.isBrokenOrServerError()) {
					stream.close();
					return NetworkResult.NO_NET_AVAILABLE;
				}
				readBytes = stream.read(bytes);
			}
			System.out.println(" Done.");
			stream.close();

			packet = new EkapeliRequestPacket(ServerCommands.END_HELP_SEND, authToken);
			response = network.postData(progressListener, packet);
			response = handleExpiredToken(response, packet);
			if (response == null || response.isBrokenOrServerError()) {
				return NetworkResult.NO_NET_AVAILABLE;
			}
			int serverReceivedFileSize = response.getNextParameterI();
			if (filesize != serverReceivedFileSize) {
				System.err.println("sendFile: server received " + serverReceivedFileSize + " but our file was " + filesize);
				return NetworkResult.NO_NET_AVAILABLE;
			}
			System.out.println(serverReceivedFileSize + " bytes of data sent");
			System.out.println("File sent OK");

			System.out.println("Extracting the help files..");
			packet = new EkapeliRequestPacket(ServerCommands.UPDATE_HELP, authToken);
			packet.addParameter(gameID);
			response = network.postData(progressListener, packet);
			response = handleExpiredToken(response, packet);
			if (response == null || response.isBrokenOrServerError()) {
				System.err.println("Problem handling request.");
				stream.close();
				return NetworkResult.NO_NET_AVAILABLE;
			}
			System.out.println("Help files extracted.");
			return NetworkResult.NET_ACCEPTED;
		}
		catch (Exception e) {
			return NetworkResult.NO_NET_AVAILABLE;
		}
	}

	/**
	 * Returns the token array itself, so changes to it change the session token.
	 */
	public byte[] getAuthToken() {
		return authToken;
	}

	/**
	 * Sends a packet built by one of the get...Packet methods and lets readResponse interpret the
	 * reply according to the packet's own command type. There is no token renewal on this path.
	 */
	public NetworkResult sendPacket(EkapeliRequestPacket packet) {
		try {
			taskStarted(TK.connection_sendingStats);
			return readResponse(packet.getCommandType(), network.postData(progressListener, packet));
		}
		catch (Exception e) {
			return NetworkResult.NO_NET_AVAILABLE;
		}
	}

	/**
	 * Turns the reply to a queued packet into a NetworkResult and applies its side effects. For
	 * SEND_LOG it reads a result code and the server time in seconds; the clock difference is
	 * updated even when the log is rejected. Code 0 gives NET_ACCEPTED, 1 gives NET_NOT_ACCEPTED,
	 * and any other code gives NO_NET_AVAILABLE. Any other command counts as accepted once the
	 * reply is not broken.
	 */
	public NetworkResult readResponse(int commandType, EkapeliResponsePacket response) {
		if (response == null || response.isBrokenOrServerError()) {
			return NetworkResult.NO_NET_AVAILABLE;
		}

		try {
			NetworkResult result;
			switch (commandType) {
				case ServerCommands.SEND_LOG:
					int serverResult = response.getNextParameterI();
					int serverTime = response.getNextParameterI();
					previousKnownServerClockDifference = -(serverTime - System.currentTimeMillis() / 1000);
					previousKnownServerClockDifferenceSet = true;
					if (serverResult == 0) {
						return NetworkResult.NET_ACCEPTED;
					}
					else if (serverResult == 1) {
						return NetworkResult.NET_NOT_ACCEPTED;
					}
					else {
						return NetworkResult.NO_NET_AVAILABLE;
					}
				case ServerCommands.SEND_PLAYER_REWARDS:
					// The version reply is optional. Without it, the rewards are accepted with no
					// version change.
					if (response.areMoreParameters()) {
						int playerID = response.getNextParameterI();
						int currentVersion = PlayerRewards.getLatestRewardsVersion(playerID);
						int latestVersion = response.getNextParameterI();
						// The server's version is adopted only when the local one is at most one
						// behind. Example: local 4 and latest 5 give 5. Local 2 and latest 5 stay
						// at 2, so the next getPlayerRewards sends 2, sees a different version and
						// downloads the full list. Local 0 and latest 5 become 1.
						if (currentVersion >= latestVersion - 1) {
							PlayerRewards.setLatestRewardsVersion(playerID, latestVersion);
						}
						else if (currentVersion <= 0) {
							PlayerRewards.setLatestRewardsVersion(playerID, 1);
						}
					}
					return NetworkResult.NET_ACCEPTED;
				default:
					result = NetworkResult.NET_ACCEPTED;
					break;
			}
			return result;
		}
		catch (Exception e) {
			return NetworkResult.NO_NET_AVAILABLE;
		}
	}

	/**
	 * Returns the server's first int, or -1 for a null reply, a failed reply or an exception. The
	 * gameID parameter is sent instead of the field.
	 */
	public int submitHighScore(Highscore score, int scoreType, int gameID, int playerID) {
		System.out.println("Submitting highscore, " + score.playerName + " - " + score.score);
		try {
			EkapeliRequestPacket packet = new EkapeliRequestPacket(ServerCommands.SUBMIT_HIGHSCORE, authToken);
			packet.addParameter(score.playerName);
			packet.addParameter(score.score);
			packet.addParameter(scoreType);
			packet.addParameter(gameID);
			packet.addParameter(playerID);

			if (encryptionID != 0) {
				packet.setEncryptionParams(encryptionID, encryptionKey, EncryptionTool.generateSecretKey().getEncoded());
			}

			EkapeliResponsePacket response = network.postData(progressListener, packet);
			response = handleExpiredToken(response, packet);
			if (response == null) {
				System.out.println("Could not submit highscore, response is null.");
				return -1;
			}
			if (response.isBrokenOrServerError()) {
				System.err.println("Could not submit highscore! " + response.getErrorMessage());
				return -1;
			}
			return response.getNextParameterI();
		}
		catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * Never returns null: failures give an empty list. A parse error partway through returns the
	 * scores read so far, each a name followed by an int score.
	 */
	public List<Highscore> getHighscores(int startFrom, int count, int scoreType, int gameID, int playerID) {
		System.out.println("Fetching highscores");
		ArrayList<Highscore> highscores = new ArrayList<Highscore>();
		try {
			EkapeliRequestPacket packet = new EkapeliRequestPacket(ServerCommands.GET_HIGHSCORES, authToken);
			packet.addParameter(startFrom);
			packet.addParameter(count);
			packet.addParameter(scoreType);
			packet.addParameter(gameID);
			packet.addParameter(playerID);

			if (encryptionID != 0) {
				packet.setEncryptionParams(encryptionID, encryptionKey, EncryptionTool.generateSecretKey().getEncoded());
			}

			EkapeliResponsePacket response = network.postData(progressListener, packet);
			response = handleExpiredToken(response, packet);
			if (response == null) {
				System.out.println("Could not fetch highscores, response is null.");
				return highscores;
			}
			if (response.isBrokenOrServerError()) {
				System.err.println("Could not fetch highscores! " + response.getErrorMessage());
				return highscores;
			}

			int resultCount = response.getNextParameterI();
			for (int i = 0; i < resultCount; i++) {
				Highscore highscore = new Highscore();
				highscore.playerName = response.getNextParameterS();
				highscore.score = response.getNextParameterI();
				highscores.add(highscore);
			}

			return highscores;
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return highscores;
	}

	/**
	 * Each group is id, name, description and a member count followed by that many player ids. A
	 * partly parsed list is returned after an exception.
	 */
	public List<PlayerGroup> getPlayerGroups() {
		System.out.println("Fetching player groups");
		ArrayList<PlayerGroup> playerGroups = new ArrayList<PlayerGroup>();
		try {
			EkapeliRequestPacket packet = new EkapeliRequestPacket(ServerCommands.GET_PLAYER_GROUPS, authToken);

			if (encryptionID != 0) {
				packet.setEncryptionParams(encryptionID, encryptionKey, EncryptionTool.generateSecretKey().getEncoded());
			}

			EkapeliResponsePacket response = network.postData(progressListener, packet);
			response = handleExpiredToken(response, packet);
			if (response == null || response.isBrokenOrServerError()) {
				System.err.println("Could not fetch player groups! " + ((response != null) ? response.getErrorMessage() : " response is null"));
				return playerGroups;
			}

			int resultCount = response.getNextParameterI();
			for (int i = 0; i < resultCount; i++) {
				PlayerGroup playerGroup = new PlayerGroup();
				playerGroup.setId(response.getNextParameterI());
				playerGroup.setName(response.getNextParameterS());
				playerGroup.setDescription(response.getNextParameterS());

				int playersInGroup = response.getNextParameterI();
				// The member list is created only when the count is positive, so a group with no
				// members keeps whatever getPlayers returned for a new PlayerGroup.
				if (playersInGroup > 0) {
					playerGroup.setPlayers(new ArrayList<Integer>());
				}
				for (int j = 0; j < playersInGroup; j++) {
					playerGroup.getPlayers().add(response.getNextParameterI());
				}
				playerGroups.add(playerGroup);
			}

			System.out.println("Fetched " + playerGroups.size() + " groups");
			return playerGroups;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return playerGroups;
	}

	/**
	 * A group needs a non-empty name and at least one player before anything is sent. The player
	 * ids follow the name and description with no count in front of them.
	 */
	public boolean addPlayerGroup(PlayerGroup playerGroup) {
		System.out.println("Adding player group");
		if (playerGroup == null || playerGroup.getName() == null || playerGroup.getName().length() <= 0 || playerGroup.getPlayers() == null
				|| playerGroup.getPlayers().size() <= 0) {
			System.out.println("Invalid player group, no name or players");
			return false;
		}
		try {
			EkapeliRequestPacket packet = new EkapeliRequestPacket(ServerCommands.ADD_PLAYER_GROUP, authToken);
			packet.addParameter(playerGroup.getName());
			packet.addParameter(playerGroup.getDescription());
			for (Integer playerID : playerGroup.getPlayers()) {
				packet.addParameter(playerID.intValue());
			}

			if (encryptionID != 0) {
				packet.setEncryptionParams(encryptionID, encryptionKey, EncryptionTool.generateSecretKey().getEncoded());
			}

			EkapeliResponsePacket response = network.postData(progressListener, packet);
			response = handleExpiredToken(response, packet);
			if (response == null || response.isBrokenOrServerError()) {
				System.err.println("Could not add player group! " + ((response != null) ? response.getErrorMessage() : " response is null"));
				return false;
			}

			System.out.println("Player group successfully added.");
			return true;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Like addPlayerGroup, but the group id must be positive and is sent first.
	 */
	public boolean editPlayerGroup(int id, PlayerGroup playerGroup) {
		System.out.println("Editing player group");
		if (id <= 0) {
			System.out.println("No group ID");
			return false;
		}
		if (playerGroup == null || playerGroup.getName() == null || playerGroup.getName().length() <= 0 || playerGroup.getPlayers() == null
				|| playerGroup.getPlayers().size() <= 0) {
			System.out.println("Invalid player group, no name or players");
			return false;
		}
		try {
			EkapeliRequestPacket packet = new EkapeliRequestPacket(ServerCommands.EDIT_PLAYER_GROUP, authToken);
			packet.addParameter(id);
			packet.addParameter(playerGroup.getName());
			packet.addParameter(playerGroup.getDescription());
			for (Integer playerID : playerGroup.getPlayers()) {
				packet.addParameter(playerID.intValue());
			}

			if (encryptionID != 0) {
				packet.setEncryptionParams(encryptionID, encryptionKey, EncryptionTool.generateSecretKey().getEncoded());
			}

			EkapeliResponsePacket response = network.postData(progressListener, packet);
			response = handleExpiredToken(response, packet);
			if (response == null || response.isBrokenOrServerError()) {
				System.out.println("Failed.");
				System.err.println("Could not edit player group! " + ((response != null) ? response.getErrorMessage() : " response is null"));
				return false;
			}

			System.out.println("Player group successfully edited.");
			return true;
		}
		catch (Exception e) {
			System.out.println("Failed.");
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Rejects ids of 0 or less locally; any non-broken reply counts as deleted.
	 */
	public boolean deletePlayerGroup(int id) {
		System.out.println("Deleting player group");
		if (id <= 0) {
			System.out.println("No group ID");
			return false;
		}
		try {
			EkapeliRequestPacket packet = new EkapeliRequestPacket(ServerCommands.DELETE_PLAYER_GROUP, authToken);
			packet.addParameter(id);

			if (encryptionID != 0) {
				packet.setEncryptionParams(encryptionID, encryptionKey, EncryptionTool.generateSecretKey().getEncoded());
			}

			EkapeliResponsePacket response = network.postData(progressListener, packet);
			response = handleExpiredToken(response, packet);
			if (response == null || response.isBrokenOrServerError()) {
				System.out.println("Failed.");
				System.err.println("Could not delete player group! " + ((response != null) ? response.getErrorMessage() : " response is null"));
				return false;
			}

			System.out.println("Player group successfully deleteds.");
			return true;
		}
		catch (Exception e) {
			System.out.println("Failed.");
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Creates a multiplayer instance and returns its id. -1 means the request failed, a nonzero
	 * result code throws MultiplayerProtocolException with that code, and any other exception
	 * gives -99. The specific catch comes first so that the protocol error is rethrown rather than
	 * swallowed by the general handler.
	 */
	public int mpCreateInstance(String name, String password, int maxPlayers, int maxPlayerGroups, int sizeX, int sizeY, int secondsAvailableToJoin,
								int lengthSeconds) throws MultiplayerProtocolException {
		System.out.print("Creating multiplayer instance... ");
		try {
			EkapeliRequestPacket packet = new EkapeliRequestPacket(ServerCommands.MP_CREATE_INSTANCE, authToken);
			packet.addParameter(name);
			packet.addParameter(password);
			packet.addParameter(maxPlayers);
			packet.addParameter(maxPlayerGroups);
			packet.addParameter(sizeX);
			packet.addParameter(sizeY);
			packet.addParameter(secondsAvailableToJoin);
			packet.addParameter(lengthSeconds);

			if (encryptionID != 0) {
				packet.setEncryptionParams(encryptionID, encryptionKey, EncryptionTool.generateSecretKey().getEncoded());
			}

			EkapeliResponsePacket response = network.postData(progressListener, packet);
			response = handleExpiredToken(response, packet);
			if (response == null || response.isBrokenOrServerError()) {
				System.out.println("Failed.");
				System.err.println("Could not create multiplayer conquest map! - " + ((response != null) ? response.getErrorMessage() : " response is null"));
				return -1;
			}
			int resultCode = response.getNextParameterI();
			if (resultCode != 0) {
				System.out.println("Failed.");
				throw new MultiplayerProtocolException(new Throwable("Error creating multiplayer instance"), resultCode);
			}
			int instanceID = response.getNextParameterI();
			System.out.println("Done.");
			return instanceID;
		}
		catch (MultiplayerProtocolException e) {
			System.out.println("Failed.");
			throw e;
		}
		catch (Exception e) {
			System.out.println("Failed.");
			e.printStackTrace();
		}
		return -99;
	}

	/**
	 * Sent without encryption parameters. The reply is a result code followed by the instance list
	 * that readInstances parses.
	 */
	public MultiplayerInstance[] mpGetOpenInstances(int playerID, int playerGroupID) throws MultiplayerProtocolException {
		System.out.print("Fetching open multiplayer instances... ");
		try {
			EkapeliRequestPacket packet = new EkapeliRequestPacket(ServerCommands.MP_GET_OPEN_INSTANCES, authToken);
			packet.addParameter(playerID);
			packet.addParameter(playerGroupID);

			EkapeliResponsePacket response = network.postData(progressListener, packet);
			response = handleExpiredToken(response, packet);
			if (response == null || response.isBrokenOrServerError()) {
				System.out.println("Failed.");
				System.err.println("Could not fetch open multiplayer instances! - " + ((response != null) ? response.getErrorMessage() : " response is null"));
				return null;
			}

			int resultCode = response.getNextParameterI();
			if (resultCode != 0) {
				System.out.println("Failed.");
				throw new MultiplayerProtocolException(new Throwable("Error fetching open multiplayer instances"), resultCode);
			}

			MultiplayerInstance[] instances = readInstances(response);
			System.out.println("Done.");
			return instances;
		}
		catch (MultiplayerProtocolException e) {
			System.out.println("Failed.");
			throw e;
		}
		catch (Exception e) {
			System.out.println("Failed.");
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * A count of 0 or less gives null, not an empty array. Each instance has nine values: id,
	 * name, password flag (nonzero means protected), difficulty, max players, current players,
	 * logged players, seconds left to join, seconds of play left.
	 */
	private MultiplayerInstance[] readInstances(EkapeliResponsePacket response) throws Exception {
		int numInstances = response.getNextParameterI();
		if (numInstances <= 0) {
			return null;
		}
		MultiplayerInstance[] instances = new MultiplayerInstance[numInstances];
		for (int i = 0; i < numInstances; i++) {
			MultiplayerInstance instance = new MultiplayerInstance();
			instance.id = response.getNextParameterI();
			instance.name = response.getNextParameterS();
			int pw = response.getNextParameterI();
			instance.passwordProtected = pw != 0;
			instance.difficultyLevel = response.getNextParameterI();
			instance.maxPlayers = response.getNextParameterI();
			instance.currentPlayers = response.getNextParameterI();
			instance.loggedPlayers = response.getNextParameterI();
			instance.secondsAvailableToJoin = response.getNextParameterI();
			instance.lengthSecondsLeft = response.getNextParameterI();
			instances[i] = instance;
		}
		return instances;
	}

	public boolean mpJoinInstance(int instanceID, int playerOrGroupID, String password) throws MultiplayerProtocolException {
		// Ids of 0 or less are rejected locally with a logged stack trace, and no exception is
		// thrown.
		if (playerOrGroupID <= 0) {
			new Exception("playerOrGroupID is " + playerOrGroupID).printStackTrace();
			return false;
		}
		System.out.println("Joining multiplayer instance... ");
		try {
			EkapeliRequestPacket packet = new EkapeliRequestPacket(ServerCommands.MP_JOIN_INSTANCE, authToken);
			packet.addParameter(instanceID);
			packet.addParameter(playerOrGroupID);
			packet.addParameter(password);

			if (encryptionID != 0) {
				packet.setEncryptionParams(encryptionID, encryptionKey, EncryptionTool.generateSecretKey().getEncoded());
			}

			EkapeliResponsePacket response = network.postData(progressListener, packet);
			response = handleExpiredToken(response, packet);
			if (response == null || response.isBrokenOrServerError()) {
				System.out.println("Failed.");
				System.err.println("Could not join multiplayer instance! - " + ((response != null) ? response.getErrorMessage() : " response is null"));
				return false;
			}
			int resultCode = response.getNextParameterI();
			if (resultCode != 0) {
				System.out.println("Failed.");
				throw new MultiplayerProtocolException(new Throwable("Error joining multiplayer instance"), resultCode);
			}
			return true;
		}
		catch (MultiplayerProtocolException e) {
			System.out.println("Failed.");
			throw e;
		}
		catch (Exception e) {
			System.out.println("Failed.");
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns true only for result code 0. Other codes throw, and transport failures return false.
	 */
	public boolean mpLeaveInstance(int instanceID, int playerOrGroupID) throws MultiplayerProtocolException {
		System.out.print("Leaving multiplayer instance... ");
		try {
			EkapeliRequestPacket packet = new EkapeliRequestPacket(ServerCommands.MP_LEAVE_INSTANCE, authToken);
			packet.addParameter(instanceID);
			packet.addParameter(playerOrGroupID);

			EkapeliResponsePacket response = network.postData(progressListener, packet);
			response = handleExpiredToken(response, packet);
			if (response == null || response.isBrokenOrServerError()) {
				System.out.println("Failed.");
				System.err.println("Could not join multiplayer instance! - " + ((response != null) ? response.getErrorMessage() : " response is null"));
				return false;
			}

			int resultCode = response.getNextParameterI();
			if (resultCode != 0) {
				System.out.println("Failed.");
				throw new MultiplayerProtocolException(new Throwable("Error leaving multiplayer instance"), resultCode);
			}
			System.out.println("Done.");

			return true;
		}
		catch (MultiplayerProtocolException e) {
			System.out.println("Failed.");
			throw e;
		}
		catch (Exception e) {
			System.out.println("Failed.");
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Decodes tiles six bytes each: x, y, type ordinal, owner, then the score as a little-endian
	 * unsigned 16-bit value divided by 100. Example: low 0x2C and high 0x01 give 0x012C = 300, so
	 * the score is 3.0. The type byte must be a valid ordinal of TileType, or values() throws.
	 */
	private ConquestTile[] readTiles(byte[] gridData, int numPackets, int columns, int rows) {
		ConquestTile[] tiles = new ConquestTile[numPackets];
		for (int i = 0; i < numPackets; i++) {
			ConquestTile tile = new ConquestTile();
			int index = i * TILE_PCK_SIZE;
			tile.x = gridData[index++];
			tile.y = gridData[index++];
			tile.type = ConquestTile.TileType.values()[gridData[index++]];
			tile.owner = gridData[index++];
			byte scoreLow = gridData[index++];
			byte scoreHigh = gridData[index++];
			int score = scoreHigh & 0xff;
			score = score << 8;
			score |= scoreLow & 0xff;
			tile.score = score / 100F;
			tiles[i] = tile;
		}
		return tiles;
	}

	/**
	 * Shared by the encoder in mpSendTileUpdates and the decoder in readTiles; both must agree
	 * with the server.
	 */
	private final static byte TILE_PCK_SIZE = 6;

	/**
	 * Encodes the tiles in the six-byte layout that readTiles decodes and returns the server's
	 * updated flag (true only for 1). The score is multiplied by 100 and truncated, and only its
	 * low 16 bits are sent, so it survives the round trip only between 0 and 655.35. Example: 1.5
	 * gives 150, sent as bytes 0x96 and 0x00.
	 */
	public boolean mpSendTileUpdates(int instanceID, ConquestTile... tiles) throws MultiplayerProtocolException {
		System.out.print("Sending multiplayer tile updates... ");
		if (tiles == null || tiles.length <= 0) {
			new Throwable("Trying to send empty update!").printStackTrace();
			return false;
		}
		try {
			EkapeliRequestPacket packet = new EkapeliRequestPacket(ServerCommands.MP_INSTANCE_SEND_TILE_UPDATES, authToken);
			packet.addParameter(instanceID);
			packet.addParameter(tiles.length);

			byte[] data = new byte[tiles.length * TILE_PCK_SIZE];
			for (int i = 0; i < tiles.length; i++) {
				ConquestTile tile = tiles[i];
				int index = i * TILE_PCK_SIZE;
				data[index++] = tile.x;
				data[index++] = tile.y;
				data[index++] = (byte) tile.type.ordinal();
				data[index++] = tile.owner;
				int score = (int) (tile.score * 100);
				data[index++] = (byte) (score & 0x00ff);
				data[index++] = (byte) ((score & 0xff00) >> 8);
			}
			packet.addParameter(data);

			EkapeliResponsePacket response = network.postData(progressListener, packet);
			response = handleExpiredToken(response, packet);
			if (response == null || response.isBrokenOrServerError()) {
				System.err.println("Could not load multiplayer conquest map! - " + ((response != null) ? response.getErrorMessage() : " response is null"));
				return false;
			}

			int resultCode = response.getNextParameterI();
			if (resultCode != 0) {
				throw new MultiplayerProtocolException(new Throwable("Error sending tile updates"), resultCode);
			}
			boolean updated = response.getNextParameterI() == 1;
			System.out.println("Done.");
			return updated;
		}
		catch (MultiplayerProtocolException e) {
			throw e;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Same reply layout as mpGetOpenInstances: a result code followed by the instance list.
	 */
	public MultiplayerInstance[] mpGetJoinedInstances(int playerID, int playerGroupID) throws MultiplayerProtocolException {
		System.out.print("Fetching joined multiplayer instances... ");
		try {
			EkapeliRequestPacket packet = new EkapeliRequestPacket(ServerCommands.MP_GET_JOINED_INSTANCES, authToken);
			packet.addParameter(playerID);
			packet.addParameter(playerGroupID);

			EkapeliResponsePacket response = network.postData(progressListener, packet);
			response = handleExpiredToken(response, packet);
			if (response == null || response.isBrokenOrServerError()) {
				System.err.println("Could not fetch joined multiplayer instances! - " + ((response != null) ? response.getErrorMessage() : " response is null"));
				return null;
			}

			int resultCode = response.getNextParameterI();
			if (resultCode != 0) {
				throw new MultiplayerProtocolException(new Throwable("Error fetching joined multiplayer instances"), resultCode);
			}
			MultiplayerInstance[] instances = readInstances(response);
			System.out.println("Done.");
			return instances;
		}
		catch (MultiplayerProtocolException e) {
			throw e;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Logs in to an instance and builds its map. The reply holds, in order: result code, this
	 * player's number, random seed, columns, rows, tile count and the packed tile bytes. The seed
	 * is written into the instance object the caller passed in. An empty grid returns null even
	 * after a success code.
	 */
	public MultiplayerMap mpLoginToInstance(MultiplayerInstance instance, int playerOrGroupID) throws MultiplayerProtocolException {
		System.out.print("Logging in to multiplayer instance " + instance.id + " as " + playerOrGroupID + "... ");
		try {
			EkapeliRequestPacket packet = new EkapeliRequestPacket(ServerCommands.MP_INSTANCE_LOG_IN, authToken);
			packet.addParameter(instance.id);
			packet.addParameter(playerOrGroupID);

			EkapeliResponsePacket response = network.postData(progressListener, packet);
			response = handleExpiredToken(response, packet);
			if (response == null || response.isBrokenOrServerError()) {
				System.err.println("Could not login to multiplayer instance! - " + ((response != null) ? response.getErrorMessage() : " response is null"));
				return null;
			}

			int resultCode = response.getNextParameterI();
			if (resultCode != 0) {
				throw new MultiplayerProtocolException(new Throwable("Error logging in to multiplayer instance"), resultCode);
			}

			MultiplayerMap map = new MultiplayerMap();
			map.instance = instance;
			map.currentPlayerNumber = (byte) response.getNextParameterI();
			map.instance.randomSeed = response.getNextParameterI();
			map.columns = (byte) response.getNextParameterI();
			map.rows = (byte) response.getNextParameterI();
			int numPackets = response.getNextParameterI();
			// Per tile: byte x, byte y, byte type, byte owner, two bytes of
			// score (100 for 1.0)
			byte[] gridData = response.getNextParameterB();

			if (gridData == null || gridData.length <= 0) {
				System.err.println("Could not read grid data! Numpackets: " + numPackets);
				return null;
			}

			ConquestTile[] tiles = readTiles(gridData, numPackets, map.columns, map.rows);
			// Tiles are placed at y * columns + x. Example: with 10 columns, a tile at x 3 and y 2
			// goes to index 23. Cells the server did not send stay null.
			map.tiles = new ConquestTile[map.columns * map.rows];
			for (int i = 0; i < tiles.length; i++) {
				ConquestTile tile = tiles[i];
				map.tiles[tile.y * map.columns + tile.x] = tile;
			}
			System.out.println("Done");
			return map;
		}
		catch (MultiplayerProtocolException e) {
			throw e;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns true only for result code 0; other codes throw.
	 */
	public boolean mpLogoutFromInstance(int instanceID) throws MultiplayerProtocolException {
		System.out.print("Logging out of multiplayer instance... ");
		try {
			EkapeliRequestPacket packet = new EkapeliRequestPacket(ServerCommands.MP_INSTANCE_LOG_OUT, authToken);
			packet.addParameter(instanceID);

			EkapeliResponsePacket response = network.postData(progressListener, packet);
			response = handleExpiredToken(response, packet);
			if (response == null || response.isBrokenOrServerError()) {
				System.err.println("Could not log out of multiplayer instance! - " + ((response != null) ? response.getErrorMessage() : " response is null"));
				return false;
			}

			int resultCode = response.getNextParameterI();
			if (resultCode != 0) {
				throw new MultiplayerProtocolException(new Throwable("Error logging out of multiplayer instance"), resultCode);
			}
			System.out.println("Done.");

			return true;
		}
		catch (MultiplayerProtocolException e) {
			throw e;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns the decoded tiles as a flat array without placing them into map.tiles; the map
	 * supplies only the instance id. Null means failure or an exception.
	 */
	public ConquestTile[] mpGetTileUpdates(MultiplayerMap map) throws MultiplayerProtocolException {
		System.out.print("Fetching multiplayer tile updates... ");
		ConquestTile[] tiles = null;
		try {
			EkapeliRequestPacket packet = new EkapeliRequestPacket(ServerCommands.MP_INSTANCE_GET_TILE_UPDATES, authToken);
			packet.addParameter(map.instance.id);

			EkapeliResponsePacket response = network.postData(progressListener, packet);
			response = handleExpiredToken(response, packet);
			if (response == null || response.isBrokenOrServerError()) {
				System.err.println("Could not load updated multiplayer conquest tiles! - " + ((response != null) ? response.getErrorMessage() : " response is null"));
				return null;
			}

			int resultCode = response.getNextParameterI();
			if (resultCode != 0) {
				throw new MultiplayerProtocolException(new Throwable("Error fetching tile updates"), resultCode);
			}
			int numTiles = response.getNextParameterI();

			// Per tile: byte x, byte y, byte type, byte owner, two bytes of
			// score (100 for 1.0)
			byte[] data = response.getNextParameterB();
			tiles = readTiles(data, numTiles, map.columns, map.rows);
			System.out.println("Done");
		}
		catch (MultiplayerProtocolException e) {
			throw e;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return tiles;
	}

	/**
	 * Returns three flags, each true when the server's int is positive, in the order the server
	 * sends them.
	 */
	public boolean[] mpCheckInstanceUpdates(int instanceID) throws MultiplayerProtocolException {
		System.out.print("Checking multiplayer instance updates... ");
		try {
			EkapeliRequestPacket packet = new EkapeliRequestPacket(ServerCommands.MP_CHECK_INSTANCE_UPDATES, authToken);
			packet.addParameter(instanceID);

			EkapeliResponsePacket response = network.postData(progressListener, packet);
			response = handleExpiredToken(response, packet);
			if (response == null || response.isBrokenOrServerError()) {
				System.err.println("Could not check multiplayer instance updates! - " + ((response != null) ? response.getErrorMessage() : " response was null"));
				return null;
			}

			int resultCode = response.getNextParameterI();
			if (resultCode != 0) {
				throw new MultiplayerProtocolException(new Throwable("Error checking instance updates"), resultCode);
			}
			boolean[] updatesNeeded = new boolean[3];
			updatesNeeded[0] = response.getNextParameterI() > 0;
			updatesNeeded[1] = response.getNextParameterI() > 0;
			updatesNeeded[2] = response.getNextParameterI() > 0;
			System.out.println("Done");
			return updatesNeeded;
		}
		catch (MultiplayerProtocolException e) {
			throw e;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Each player has five values: id, name, player number, played turns and a logged-in flag that
	 * is true only for 1.
	 */
	public ConquestPlayer[] mpGetInstancePlayers(int instanceID) throws MultiplayerProtocolException {
		System.out.print("Fetching multiplayer instance players... ");
		try {
			EkapeliRequestPacket packet = new EkapeliRequestPacket(ServerCommands.MP_GET_INSTANCE_PLAYERS, authToken);
			packet.addParameter(instanceID);

			EkapeliResponsePacket response = network.postData(progressListener, packet);
			response = handleExpiredToken(response, packet);
			if (response == null || response.isBrokenOrServerError()) {
				System.err.println("Could not log out of multiplayer instance! - " + ((response != null) ? response.getErrorMessage() : " response is null"));
				return null;
			}

			int resultCode = response.getNextParameterI();
			if (resultCode != 0) {
				throw new MultiplayerProtocolException(new Throwable("Error fetching instance players"), resultCode);
			}

			int numPlayers = response.getNextParameterI();
			ConquestPlayer[] players = new ConquestPlayer[numPlayers];
			for (int i = 0; i < numPlayers; i++) {
				ConquestPlayer player = new ConquestPlayer();
				player.id = response.getNextParameterI();
				player.name = response.getNextParameterS();
				player.playerNumber = response.getNextParameterI();
				player.playedTurns = response.getNextParameterI();
				player.loggedIn = response.getNextParameterI() == 1;
				players[i] = player;
			}
			System.out.println("Done.");
			return players;
		}
		catch (MultiplayerProtocolException e) {
			throw e;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the server's remaining time value; -1 means the request failed, and protocol errors
	 * throw.
	 */
	public int mpGetInstanceTimeLeft(int instanceID) throws MultiplayerProtocolException {
		System.out.print("Checking game time left in multiplayer instance... ");
		try {
			EkapeliRequestPacket packet = new EkapeliRequestPacket(ServerCommands.MP_GET_INSTANCE_TIME_LEFT, authToken);
			packet.addParameter(instanceID);

			EkapeliResponsePacket response = network.postData(progressListener, packet);
			response = handleExpiredToken(response, packet);
			if (response == null || response.isBrokenOrServerError()) {
				System.err.println("Could not get remaining instance length! - " + ((response != null) ? response.getErrorMessage() : " response is null"));
				return -1;
			}

			int resultCode = response.getNextParameterI();
			if (resultCode != 0) {
				throw new MultiplayerProtocolException(new Throwable("Error getting remaining instance play time"), resultCode);
			}

			int timeLeft = response.getNextParameterI();
			System.out.println("Done.");
			return timeLeft;
		}
		catch (MultiplayerProtocolException e) {
			throw e;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Returns true once the server answers with result code 0.
	 */
	public boolean mpAddBotPlayer(int instanceID) throws MultiplayerProtocolException {
		System.out.print("Adding bot player multiplayer instance... ");
		try {
			EkapeliRequestPacket packet = new EkapeliRequestPacket(ServerCommands.MP_ADD_BOT_PLAYER, authToken);
			packet.addParameter(instanceID);
			EkapeliResponsePacket response = network.postData(progressListener, packet);
			response = handleExpiredToken(response, packet);
			if (response == null || response.isBrokenOrServerError()) {
				System.err.println("Could not add bot player! - " + ((response != null) ? response.getErrorMessage() : " response is null"));
				return false;
			}
			int resultCode = response.getNextParameterI();
			if (resultCode != 0) {
				throw new MultiplayerProtocolException(new Throwable("Error adding bot player to instance"), resultCode);
			}
			System.out.println("Done.");
			return true;
		}
		catch (MultiplayerProtocolException e) {
			throw e;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Registers a new user on the server.
	 * 
	 * @return 0 on success, otherwise the error code sent by the server
	 * @throws Exception if the request could not be completed
	 */
	public int registerUser(int gameID, String researchCode, String email, String password, int type, UserLang lang, String firstName, String lastName, String country,
							String city, String streetAddress, String postCode, String phoneNumber, UserProfession profession, String otherProfession, String workPlace,
							String description) throws Exception {
		// Registration works without a login: the packet carries whatever token is present, which
		// may be null. The field order on the wire differs from the parameter order of this
		// method, starting with game id, type, research code and password. A null profession is
		// sent as 0.
		System.out.print("Registering new user... ");
		try {
			network.setNetworkAvailable(true); // Make sure the network is available at this point
			int responseParam;
			EkapeliRequestPacket packet = new EkapeliRequestPacket(ServerCommands.REGISTER_USER, authToken);
			packet.addParameter(gameID);
			packet.addParameter(type);
			packet.addParameter(researchCode);
			packet.addParameter(password);
			packet.addParameter(lang.toLanguageCode());
			packet.addParameter(country);
			packet.addParameter(firstName);
			packet.addParameter(lastName);
			packet.addParameter(email);
			packet.addParameter(city);
			packet.addParameter(streetAddress);
			packet.addParameter(postCode);
			packet.addParameter(phoneNumber);
			packet.addParameter((profession != null) ? profession.intValue() : 0);
			packet.addParameter(otherProfession);
			packet.addParameter(workPlace);
			packet.addParameter(description);

			if (encryptionID != 0) {
				packet.setEncryptionParams(encryptionID, encryptionKey, EncryptionTool.generateSecretKey().getEncoded());
			}

			EkapeliResponsePacket response = network.postData(progressListener, packet);
			// The same packet is resent once, with no re-login, and only while reconnected is
			// false.
			if (response != null && response.isServerError() && !reconnected) { // retry once on a server error
				response = network.postData(progressListener, packet);
			}
			// Every failure becomes an exception, whose message names the server error, the lack
			// of a response while the connection was available, or the connection status.
			if (response == null || response.isBrokenOrServerError()) {
				System.out.println("Failed.");
				if (response != null) {
					throw new Exception("Could not register user! - " + response.getErrorMessage());
				}
				else {
					if (network.isAvailable()) {
						throw new Exception("Could not register user, no response from server.");
					}
					else {
						throw new Exception("Could not register user, status: " + GraphoConnection.connectionStatus);
					}
				}
			}
			responseParam = response.getNextParameterI();
			if (responseParam == 0) {
				System.out.println("Done.");
			}
			else {
				// Nonzero codes are returned to the caller and printed in hexadecimal. Example:
				// code 26 prints as 1a.
				System.out.println("Failed. (error code " + Integer.toHexString(responseParam) + ")");
			}

			return responseParam;
		}
		catch (Exception e) {
			System.out.println("Failed.");
			throw e;
		}
	}

	public int verifyScientistCode(String code) {
		return 0;
	}

	/**
	 * Marks the user as a parent without touching the token or the connection state.
	 */
	public void setOfflineMode() {
		userIsParent = true;
		userType = "parent";
	}

	/**
	 * Fetches the server's RSA key, sent without a token. The first byte parameter of the reply is
	 * skipped, and the modulus and exponent arrive as decimal strings parsed by BigInteger. The
	 * rebuilt key is checked against those strings, but a mismatch is only logged and the key is
	 * still returned.
	 */
	public RSAPublicKey getPublicRSAKey() {
		System.out.println("Fetching public RSA key... ");
		try {
			EkapeliRequestPacket packet = new EkapeliRequestPacket(ServerCommands.GET_PUBLIC_KEY, null);
			EkapeliResponsePacket response = network.postData(progressListener, packet);
			if (response == null || response.isBrokenOrServerError()) {
				System.out.println("Could not fetch public RSA key - " + ((response != null && response.getErrorMessage() != null) ? response.getErrorMessage() : " response is null"));
				return null;
			}

			response.getNextParameterB();
			String publicRSAKeyModulus = response.getNextParameterS();
			String publicRSAKeyExponent = response.getNextParameterS();

			KeyFactory keyFactory = KeyFactory.getInstance("RSA");

			RSAPublicKeySpec publicKeySpec = new RSAPublicKeySpec(new BigInteger(publicRSAKeyModulus), new BigInteger(publicRSAKeyExponent));
			RSAPublicKey publicKey = (RSAPublicKey) keyFactory.generatePublic(publicKeySpec);

			if (!publicKey.getModulus().toString().equals(publicRSAKeyModulus) || !publicRSAKeyExponent.equals(publicKey.getPublicExponent().toString())) {
				System.err.println("Numbers do not match");
			}
			System.out.println("RSA key fetched.");
			return publicKey;
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Raw encoded bytes of the symmetric key made by establishDataEncryption. Most packet builders
	 * pass them to setEncryptionParams together with encryptionID.
	 */
	private byte[] encryptionKey;

	/**
	 * 0 means no key exchange has succeeded yet, and packet builders then skip the encryption
	 * parameters.
	 */
	private int encryptionID;

	/**
	 * Encrypt symmetric key used for data encryption using RSA and send to
	 * Ekapeli server. The server decypts with its RSA private key and reply
	 * with a successflag, a encryption id value and the test string encrypted
	 * with the encryption key.
	 * 
	 * @param publicRSAKey
	 */
	public boolean establishDataEncryption(RSAPublicKey publicRSAKey) {
		// Must run after getPublicRSAKey and before login when HTTP encryption is required.
		System.out.println("Establishing data encryption... ");
		try {
			EkapeliRequestPacket packet = new EkapeliRequestPacket(ServerCommands.ESTABLISH_DATA_ENCRYPTION, null);

			SecretKey skey = EncryptionTool.generateSecretKey();
			// Stored before the server confirms, so after a failed exchange encryptionKey is set
			// while encryptionID may still be 0.
			encryptionKey = skey.getEncoded();

			// Perform the RSA ciphering
			Cipher cipher = Cipher.getInstance("RSA");

			cipher.init(Cipher.ENCRYPT_MODE, publicRSAKey);
			byte[] rsaCipheredEncryptionKey = cipher.doFinal(encryptionKey);

			// A fixed 1 goes before the RSA-encrypted key.
			packet.addParameter(1);
			packet.addParameter(rsaCipheredEncryptionKey);

			EkapeliResponsePacket response = network.postData(progressListener, packet);
			if (response == null || response.isBrokenOrServerError()) {
				System.err.println("Could not establish data encryption! - " + ((response != null) ? response.getErrorMessage() : " response is null"));
				return false;
			}

			int status = response.getNextParameterI();
			// Only statuses 1 and 2 fail here; any other status, including 0, goes on to read the
			// encryption id.
			switch (status) {
				case 1:
					System.err.println("Key decrypt failure");
					String errorMessage = response.getNextParameterS();
					if (errorMessage != null) {
						System.err.println(errorMessage);
					}
					return false;
				case 2:
					System.err.println("Invalid key");
					return false;
			}

			// Assigned before the test-string check, so a failed check still leaves this id set.
			encryptionID = response.getNextParameterI();
			byte[] iv = response.getNextParameterB();
			byte[] encryptedTestString = response.getNextParameterB();
			// The IV from the reply and the new key decrypt the test string with AES in CBC mode.
			// Only an exact match with the fixed expected text returns true.
			String decryptedTestString = new String(EncryptionTool.decrypt(encryptedTestString, encryptionKey, "AES/CBC/PKCS5Padding", new IvParameterSpec(iv)), "UTF8");
			if (!"ECE0ece1ECE2ece3".equals(decryptedTestString)) {
				System.err.println("Could not decrypt test string");
				return false;
			}
			System.out.println("Data encryption over HTTP established.");
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public byte[] getEncryptionKey() {
		return encryptionKey;
	}

	/**
	 * Non-HTTP gives false. HTTP with useHTTPEncryption off gives true. HTTP with it on needs both
	 * a nonzero encryptionID and a key.
	 */
	public boolean isHTTPEncryptionEnabled() {
		if (!useHTTP) {
			return false;
		}
		if (!useHTTPEncryption) {
			return true;
		}
		if (encryptionID != 0 && encryptionKey != null) {
			return true;
		}
		return false;
	}

	/**
	 * Uploads an Android installer. The start command sends game id, version code, file name,
	 * version name and, only when given, the unity path. The end reply gives the received size, an
	 * MD5 hex string, a base URL and an info file path. A mismatch between bytes sent and the
	 * file's length is only logged, but the server size and the MD5 must both match.
	 */
	public boolean sendAndroidInstaller(File file, int apkGameID, int versionCode, String versionName, String unityPath) {
		try {
			if (!file.exists()) {
				System.err.println("SendFile: Could not find file " + file.toString());
				return false;
			}

			System.out.println("Sending file " + file.getName());

			EkapeliRequestPacket packet = new EkapeliRequestPacket(ServerCommands.ANDROID_START_INSTALLER_SEND, authToken);
			packet.addParameter(apkGameID);
			packet.addParameter(versionCode);
			packet.addParameter(file.getName());
			packet.addParameter(versionName);

			if (unityPath != null) {
				packet.addParameter(unityPath);
			}

			EkapeliResponsePacket response = network.postData(progressListener, packet);
			response = handleExpiredToken(response, packet);
			if (response == null || response.isBrokenOrServerError()) {
				return false;
			}
			int chunkSize = response.getNextParameterI();

			FileInputStream stream = new FileInputStream(file);
			byte[] bytes = new byte[chunkSize];
			int readBytes = stream.read(bytes);
			int filesize = 0;
			while (readBytes >= 0) {
				System.out.println("Sending " + readBytes + " bytes");
				filesize += readBytes;
				byte[] newBytes = bytes;
				if (readBytes < chunkSize) {
					// The last bytes are copied to a smaller array.
					newBytes = new byte[readBytes];
					System.arraycopy(bytes, 0, newBytes, 0, readBytes);
				}
				packet = new EkapeliRequestPacket(ServerCommands.ANDROID_SEND_INSTALLER_CHUNK, authToken);
				packet.addParameter(newBytes);
				response = network.postData(progressListener, packet);
				response = handleExpiredToken(response, packet);
				if (response == null || response.isBrokenOrServerError()) {
					stream.close();
					return false;
				}
				readBytes = stream.read(bytes);
			}
			stream.close();

			packet = new EkapeliRequestPacket(ServerCommands.ANDROID_END_INSTALLER_CHUNK_SEND, authToken);
			response = network.postData(progressListener, packet);
			response = handleExpiredToken(response, packet);
			if (response == null || response.isBrokenOrServerError()) {
				return false;
			}
			int serverReceivedFileSize = response.getNextParameterI();
			String md5digest = response.getNextParameterS();
			String url = response.getNextParameterS();
			String infoFile = response.getNextParameterS();

			if (filesize != file.length()) {
				System.err.println("sendAndroidInstaller: sent size does not match file size " + filesize + " vs " + file.length());
			}
			if (filesize != serverReceivedFileSize) {
				System.err.println("sendAndroidInstaller: server received " + serverReceivedFileSize + " but our file was " + filesize);
				return false;
			}

			System.out.println("Server received " + serverReceivedFileSize + " and we sent " + filesize);
			System.out.println("MD5 digest: " + md5digest);
			String localDigest = Hex.encodeHexString(MD5Checker.getMD5Bytes(file));
			// The local digest is lowercase hex from Hex.encodeHexString, and equals is
			// case-sensitive, so the server's string must also be lowercase.
			if (!localDigest.equals(md5digest)) {
				System.err.println("MD5 digest mismatch!");
				return false;
			}

			System.out.println("Base URL: " + url);
			System.out.println("Info file location: " + infoFile);

			return true;
		}
		catch (Exception e) {
			return false;
		}
	}

	/**
	 * Same upload and checks as sendAndroidInstaller, but the start command carries platform and
	 * channel, and the long game id is cast to an int.
	 */
	public boolean sendUnityPCInstaller(File file, long installerGameID, int versionCode, String versionName, String platform, String channel) {
		try {
			if (!file.exists()) {
				System.err.println("sendUnityPCInstaller: File not found: " + file.toString());
				return false;
			}

			System.out.println("Sending file " + file.getName());

			EkapeliRequestPacket packet = new EkapeliRequestPacket(ServerCommands.UNITY_START_INSTALLER_SEND, authToken);
			packet.addParameter((int) installerGameID);
			packet.addParameter(platform);
			packet.addParameter(channel);
			packet.addParameter(versionCode);
			packet.addParameter(versionName);
			packet.addParameter(file.getName());

			EkapeliResponsePacket response = network.postData(progressListener, packet);
			response = handleExpiredToken(response, packet);
			if (response == null || response.isBrokenOrServerError()) {
				return false;
			}
			int chunkSize = response.getNextParameterI();

			FileInputStream stream = new FileInputStream(file);
			byte[] bytes = new byte[chunkSize];
			int readBytes = stream.read(bytes);
			int filesize = 0;
			while (readBytes >= 0) {
				System.out.println("Sending " + readBytes + " bytes");
				filesize += readBytes;
				byte[] newBytes = bytes;
				if (readBytes < chunkSize) {
					// The last bytes are copied to a smaller array.
					newBytes = new byte[readBytes];
					System.arraycopy(bytes, 0, newBytes, 0, readBytes);
				}
				packet = new EkapeliRequestPacket(ServerCommands.UNITY_SEND_INSTALLER_CHUNK, authToken);
				packet.addParameter(newBytes);
				response = network.postData(progressListener, packet);
				response = handleExpiredToken(response, packet);
				if (response == null || response.isBrokenOrServerError()) {
					stream.close();
					return false;
				}
				readBytes = stream.read(bytes);
			}
			stream.close();

			packet = new EkapeliRequestPacket(ServerCommands.UNITY_END_INSTALLER_CHUNK_SEND, authToken);
			response = network.postData(progressListener, packet);
			response = handleExpiredToken(response, packet);
			if (response == null || response.isBrokenOrServerError()) {
				return false;
			}
			int serverReceivedFileSize = response.getNextParameterI();
			String md5digest = response.getNextParameterS();
			String url = response.getNextParameterS();
			String infoFile = response.getNextParameterS();

			if (filesize != file.length()) {
				System.err.println("sendUnityPCInstaller: sent size does not match file size " + filesize + " vs " + file.length());
			}
			if (filesize != serverReceivedFileSize) {
				System.err.println("sendUnityPCInstaller: server received " + serverReceivedFileSize + " but our file was " + filesize);
				return false;
			}

			System.out.println("Server received " + serverReceivedFileSize + " and we sent " + filesize);
			System.out.println("MD5 digest: " + md5digest);
			String localDigest = Hex.encodeHexString(MD5Checker.getMD5Bytes(file));
			if (!localDigest.equals(md5digest)) {
				System.err.println("MD5 digest mismatch!");
				return false;
			}

			System.out.println("Base URL: " + url);
			System.out.println("Info file location: " + infoFile);

			return true;
		}
		catch (Exception e) {
			return false;
		}
	}
}
