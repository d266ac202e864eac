/*
 * Holds one stored user's name, numeric ID, password hash, parent flag and type.
 */
package fi.jyu.graphotools.user;

public class UserData {

    protected String userName;
    protected int userID;
    protected String passwordHash;
    protected boolean isUserParent;
    protected String userType;
}
