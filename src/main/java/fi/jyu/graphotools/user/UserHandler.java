/*
 * Keeps local user accounts and remembered logins in one process-wide instance, backed by
 * `userdata.xml` in a data directory. `createInstance` loads the file into two maps. Users are
 * keyed by name, and saved logins are keyed by game ID. All later changes stay in memory until
 * `saveToFile` rewrites the whole file from those maps. Most attribute values go through
 * `EncryptionTool` with a seed, taken either from `seedNum` or from a per-user seed built by
 * `getUserSeed`. Loading and saving must pair the same seed with each attribute. Password checks
 * try `PasswordHash` first and fall back to `EncryptionTool`'s hash, re-hashing and saving on a
 * fallback match.
 */
package fi.jyu.graphotools.user;

import fi.jyu.graphotools.encryption.EncryptionTool;
import fi.jyu.graphotools.encryption.PasswordHash;
import fi.jyu.graphotools.string.StringParser;
import fi.jyu.graphotools.xml.XMLHelper;
import fi.jyu.graphotools.xml.XMLReader;
import fi.jyu.graphotools.xml.XMLWriter;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.HashMap;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;

public class UserHandler {

    /**
     * Null until `createInstance` and again after `closeInstance`, so `getInstance` can return
     * null.
     */
    private static UserHandler instance;
    /**
     * Every saved-login getter and setter works only on the entry filed under this game ID.
     */
    private int gameID;

    private static class SavedLogin {
        String userName;
        String authToken;

        SavedLogin(String userName, String authToken) {
            this.userName = userName;
            this.authToken = authToken;
        }
    }

    /**
     * Entries for other game IDs read from the file are kept and written back unchanged by
     * `saveToFile`.
     */
    private final HashMap<Integer, SavedLogin> savedLogins = new HashMap<Integer, SavedLogin>();
    /**
     * Held in memory only; `saveToFile` does not write them.
     */
    private String currentUserName, currentUserPassword;

    private final HashMap<String, UserData> userData = new HashMap<String, UserData>();

    /**
     * Base for every seed used on the file. Each attribute's offset from it must stay identical
     * between `loadFromFile` and `saveToFile`.
     */
    private final static long seedNum = 674529239L;
    private String localDataPath;
    private final static String fileName = "userdata.xml";

    /**
     * `gameID` is set before loading because `loadFromFile` files saved logins without a gid under
     * it.
     */
    private UserHandler (String localDataPath, int gameID) throws Exception {
        this.gameID = gameID;
        loadFromFile(localDataPath);
    }

    /**
     * A second call only prints a warning and keeps the first instance with its original path and
     * game ID. Call `closeInstance` first to load again.
     */
    public static void createInstance(String localDataPath, int gameID) throws Exception {
        if (instance != null) {System.err.println("UserHandler Instance already created"); return;}
        instance = new UserHandler(localDataPath, gameID);
    }

    public static void closeInstance() {
        instance = null;
    }

    public static UserHandler getInstance() {
        return instance;
    }

    /**
     * Fills both maps from the file. A missing file leaves them empty. An unreadable or rootless
     * file is deleted and also leaves them empty, so the next `saveToFile` starts fresh.
     */
    @SuppressWarnings("unchecked")
    private synchronized void loadFromFile(String localDataPath) throws Exception {
        if (localDataPath == null) throw new Exception("localDataPath is null!");
        // Normalises the directory so "data" and "data/" both resolve to "data/userdata.xml".
        if (!localDataPath.endsWith("/")) localDataPath += "/";
        this.localDataPath = localDataPath;
        File file = new File(localDataPath + fileName);
        if (!file.exists()) return;
        XMLReader reader;
        try {
            reader = new XMLReader(file);
            if (reader.getDocument() == null || reader.getRootElement() == null) {
                System.out.println("Corrupted userdata file. Deleting.");
                file.delete();
                return;
            }
        } catch (Exception e) {
            System.out.println("Corrupted userdata file. Deleting.");
            file.delete();
            return;
        }
        Document doc = reader.getJDOMDocument();
        Element root = doc.getRootElement();
        //Read saved logins
        for (Object o : root.getChildren("savedLogin")) {
            Element element = (Element) o;
            try {
                // The gid is optional. It is decrypted only when present, and
                // `StringParser.getInt` gets `gameID` as the default.
                String gid = XMLHelper.getAttrValIC(element, "gid");
                if (gid != null) {
                    gid = EncryptionTool.decrypt(gid, seedNum);
                }
                String savedLoginUser = EncryptionTool.decrypt(XMLHelper.getAttrValIC(element, "username"), seedNum);
                // The token's seed depends on the decrypted user name, so the name must be
                // decrypted first.
                String savedAuthToken = EncryptionTool.decrypt(XMLHelper.getAttrValIC(element, "token"), getUserSeed(savedLoginUser) + 5L);
                SavedLogin savedLogin = new SavedLogin(savedLoginUser, savedAuthToken);
                savedLogins.put(StringParser.getInt(gid, gameID), savedLogin);
            } catch (EncryptionTool.DecryptionException e) {
                System.out.println("Could not decrypt saved login.");
            }
        }
        //Read users
        for (Object o : root.getChildren("user")) {
            try {
                Element element = (Element) o;
                UserData data = new UserData();
                String value = XMLHelper.getAttrValIC(element, "username");
                // User names use `seedNum - 1`, not the `seedNum` used for saved-login names.
                data.userName = EncryptionTool.decrypt(value, seedNum - 1);
                if (data.userName == null) {System.err.println("Could not decrypt saved user name " + value); continue;}
                // The hash is stored without encryption, and `saveToFile` writes it the same way.
                data.passwordHash = XMLHelper.getAttrValIC(element, "hash");
                String parent = EncryptionTool.decrypt(XMLHelper.getAttrValIC(element, "isparent"), getUserSeed(data.userName) - 2L);
                data.isUserParent = StringParser.getBoolean(parent);
                String id = EncryptionTool.decrypt(XMLHelper.getAttrValIC(element, "userid"), getUserSeed(data.userName) - 7L);
                // -1 marks an unreadable ID, the same value `getUserID` returns for an unknown
                // user.
                data.userID = StringParser.getInt(id, -1);
                data.userType = XMLHelper.getAttrValIC(element, "type");
                userData.put(data.userName, data);
            } catch (Exception e) {
                System.out.println("Could not decrypt saved user.");
            }

        }
    }

    /**
     * Hashes with `PasswordHash` and falls back to `EncryptionTool.calculateHash` with `seedNum -
     * 13`. If both fail, `passwordHash` stays null. The user replaces any entry with the same name
     * and is kept in memory until `saveToFile`.
     */
    public void storeUser(String userName, int userID, String password, boolean isParent, String userType) throws NoSuchAlgorithmException, InvalidKeySpecException {
        UserData userData = new UserData();
        userData.userName = userName;
        try {
            userData.passwordHash = PasswordHash.createHash(password); //this is new password hash method
        } catch (Exception e) {
            System.out.println("Could not use new password hash method, reverting to old one.");
            try {
                userData.passwordHash = EncryptionTool.calculateHash(password, seedNum - 13);
            } catch (Exception e1) {
                System.err.println("Failed to create old style password hash");
            }
        }
        userData.isUserParent = isParent;
        userData.userID = userID;
        userData.userType = userType;
        storeUser(userData);
    }

    private void storeUser(UserData userData) {
        this.userData.put(userData.userName, userData);
    }

    /**
     * Remembers the login for the current game ID in memory only.
     */
    public void saveLogin(String username, String authToken) {
        if (username == null || authToken == null) {
            removeSavedLogin();
        }
        savedLogins.put(gameID, new SavedLogin(username, authToken));
    }

    public String getSavedLoginUser() {
        if (!savedLogins.containsKey(gameID)) {
            return null;
        }
        return savedLogins.get(gameID).userName;
    }

    public String getSavedLoginToken() {
        if (!savedLogins.containsKey(gameID)) {
            return null;
        }
        return savedLogins.get(gameID).authToken;
    }

    public void removeSavedLogin() {
        savedLogins.remove(gameID);
    }

    private boolean hasUser(String userName) {
        return userData.containsKey(userName);
    }

    public int getUserID(String userName) {
        if (!hasUser(userName)) return -1;
        return userData.get(userName).userID;
    }

    public void removeUser(String username) {
        if (hasUser(username)) userData.remove(username);
    }

    /**
     * Builds a new document from the two maps and overwrites the file, so anything not in memory
     * is lost. Saved logins with a null name or token are left out. An encryption failure skips
     * only that entry. `localDataPath` comes from `loadFromFile`, which the constructor always
     * runs.
     */
    public synchronized void saveToFile() {
        File file = new File(localDataPath + fileName);
        Element root = new Element("users");
        Element element = null;
        //Save saved logins
        for (Map.Entry<Integer, SavedLogin> entry : savedLogins.entrySet()) {
            try {
                SavedLogin savedLogin = entry.getValue();
                if (savedLogin.userName == null || savedLogin.authToken == null) continue;
                element = new Element("savedLogin");
                element.setAttribute("gid", EncryptionTool.encrypt(entry.getKey().toString(), seedNum));
                element.setAttribute("userName", EncryptionTool.encrypt(savedLogin.userName, seedNum));
                // Same seed as on load: the per-user seed plus 5.
                element.setAttribute("token", EncryptionTool.encrypt(savedLogin.authToken, getUserSeed(savedLogin.userName) + 5L));
                root.addContent(element);
            } catch (EncryptionTool.EncryptionException e) {
                System.err.println("Could not store saved login.");
                e.printStackTrace();
            }
        }
        //Save users
        for (Map.Entry<String, UserData> entry : userData.entrySet()) {
            try {
                UserData userData = entry.getValue();
                element = new Element("user");
                //User attributes
                element.setAttribute("userName", EncryptionTool.encrypt(entry.getKey(), seedNum - 1));
                element.setAttribute("hash", userData.passwordHash);
                // The type attribute is written only when set, so a null type is absent from the
                // file.
                if (userData.userType != null) element.setAttribute("type", userData.userType);
                element.setAttribute("isparent", EncryptionTool.encrypt(String.valueOf(userData.isUserParent), getUserSeed(userData.userName) - 2L));
                element.setAttribute("userid", EncryptionTool.encrypt(String.valueOf(userData.userID), getUserSeed(userData.userName) - 7L));
                root.addContent(element);
            } catch (EncryptionTool.EncryptionException e) {
                System.err.println("Could not store user " + entry.getKey());
                e.printStackTrace();
            }
        }

        Document doc = new Document();
        doc.setRootElement(root);
        //Write file
        XMLWriter.write(doc, file, false);
    }

    /**
     * An unknown user gives false. An exception from `PasswordHash.validatePassword` is swallowed
     * so that the old-style check still runs. Exceptions from `EncryptionTool.checkMatch`
     * propagate to the caller.
     */
    public boolean checkPassword(String userName, String password) throws EncryptionTool.HashCalculationException, NoSuchAlgorithmException, InvalidKeySpecException {
        if (!hasUser(userName)) return false;
        UserData user = userData.get(userName);
        boolean savePasswordHash = false;
        try {
            if (PasswordHash.validatePassword(password, user.passwordHash)) { //first try with new method
                return true;
            }
        } catch (Exception e) {/*Fallback might execute*/}
        if (EncryptionTool.checkMatch(password, user.passwordHash, seedNum - 13)) { //if fail, try with old method
            savePasswordHash = true;
        } else {
            return false;
        }
        // After an old-style match the password is re-hashed and the whole file saved. If that
        // fails the old hash is kept, and the result is still true.
        if (savePasswordHash) { //cache new password hash with new method if old one was used
            try {
                String newHash = PasswordHash.createHash(password);
                user.passwordHash = newHash;
                storeUser(user);
                saveToFile();
                System.out.println("Updated password hash.");
            } catch (Exception e) {/*Old hash is kept*/}
        }
        return true;
    }

    /**
     * An unknown user is reported as a parent.
     */
    public boolean isUserParent(String userName) {
        if (!hasUser(userName)) return true;
        return userData.get(userName).isUserParent;
    }

    public String getUserType(String userName) {
        if (!hasUser(userName)) return null;
        try {
            return userData.get(userName).userType;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * True only when a non-empty saved user name is a stored user and has a token. A saved login
     * naming an unknown user is removed in memory as a side effect.
     */
    public boolean hasSavedLogin() {
        String savedUser = getSavedLoginUser();
        if (savedUser == null || savedUser.length() <= 0) return false;
        if (!hasUser(savedUser)) {System.err.println("Saved login user is not among stored users."); removeSavedLogin(); return false;}
        if (getSavedLoginToken() != null) return true;
        return false;
    }

    /**
     * Adds each character's code to `seedNum + 757`; for "ab" that is `seedNum + 757 + 97 + 98`,
     * which is `seedNum + 952`.
     */
    private long getUserSeed(String userName) {
        long userSeed = seedNum + 757;
        for (int i = 0; i < userName.length(); i++) {
            userSeed += userName.charAt(i);
        }
        return userSeed;
    }

    public void removeCurrentUser() {
        currentUserName = currentUserPassword = null;
    }

    public void setCurrentUser(String userName, String password) {
        currentUserName = userName;
        currentUserPassword = password;
    }

    public String getCurrentUserName() {
        return currentUserName;
    }

    public String getCurrentUserPassword() { return currentUserPassword; }

    /**
     * Gives -1 when no current user is set or the name is not stored, because `hasUser` fails for
     * both.
     */
    public int getCurrentUserID() {
        return getUserID(currentUserName);
    }

}
