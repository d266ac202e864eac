/*
 * Holds the integer command codes that tag request packets sent to the server, grouped by purpose
 * into separate number ranges. The constants are public static final ints, so the compiler copies
 * their values into the code that uses them, and classes that use them must be recompiled after
 * any value changes. Each value in this class is currently distinct, but nothing enforces that, so
 * a new code must be checked against every range. Several ranges have gaps: for example, 259, 260
 * and 268 are unused between FETCH_PLAYERS and START_FILE_SEND.
 */
package fi.jyu.gbclient3.network;

public class ServerCommands {


  /**
   * Registration and code checks use 16 and 17, apart from the authentication codes 1 and 2 below.
   */
  public static final int REGISTER_USER = 16;
  public static final int VERIFY_SCIENTIST_CODE = 17;

  public static final int AUTHENTICATION = 1;
  public static final int REFRESH_AUTH_TOKEN = 2;


  /**
   * This range runs from 258 up to 306 and continues in the resource and player-group constants
   * below, not only in this block.
   */
  public static final int FETCH_PLAYERS = 258;
  public static final int SEND_PLAYER_PICTURE = 261;
  public static final int GET_LOGS = 262;
  public static final int GET_UPDATE_URL = 263;
  public static final int SEND_LOG = 264;
  public static final int SEND_ERROR_LOG = 265;
  public static final int CLOSE_CONNECTION = 266;
  public static final int ADD_NEW_PLAYER = 267;
  /**
   * File, webstart, help and installer transfers each use three consecutive codes: one to start,
   * one per chunk and one to end.
   */
  public static final int START_FILE_SEND = 269;
  public static final int SEND_FILE_CHUNK = 270;
  public static final int FILE_END = 271;
  public static final int GET_PLAYED_LEVELS = 272;
  public static final int ADD_PLAYED_LEVELS = 273;
  public static final int GET_PLAYER_REWARDS = 274;
  public static final int SEND_PLAYER_REWARDS = 275;
  public static final int GET_PLAYER_SETTINGS = 276;
  public static final int SEND_PLAYER_SETTINGS = 277;
  public static final int SEND_MODULE_STATS = 278;
  public static final int START_WEBSTART_SEND = 279;
  public static final int SEND_WEBSTART_CHUNK = 280;
  public static final int END_WEBSTART_SEND = 281;
  public static final int UPDATE_WEBSTART_VERSION = 282;
  public static final int IS_PLAYER_HIDDEN = 283;
  public static final int START_HELP_SEND = 284;
  public static final int SEND_HELP_CHUNK = 285;
  public static final int END_HELP_SEND = 286;
  public static final int UPDATE_HELP = 287;
  public static final int SEND_FEEDBACK = 288;

  /**
   * Game, player and raw-data queries sit in their own range, from 513 to 515.
   */
  public static final int GET_GAMES = 513;
  public static final int GET_PLAYERS = 514;
  public static final int GET_RAWDATA = 515;

  //resource commands
  public static final int RES_QUERY_RIGHTS = 289;
  public static final int RES_CREATE = 290;
  public static final int RES_NEW_VERSION_START = 291;
  public static final int RES_NEW_VERSION_CHUNK = 292;
  public static final int RES_NEW_VERSION_END = 293;
  public static final int RES_DELETE = 294;

  public static final int UPDATE_WEBSTART_VERSION_NUMBER = 295;

  public static final int VERIFY_QUESTIONNAIRE_CODE = 296;
  public static final int START_MIDLET_SEND = 297;

  public static final int FETCH_PLAYERS_FOR_AVATAR_IMAGES = 298;
  public static final int GET_VERSION_NUMBER = 299;

  public static final int SUBMIT_HIGHSCORE = 300;
  public static final int GET_HIGHSCORES = 301;

  public static final int GET_PLAYER_GROUPS = 302;
  public static final int ADD_PLAYER_GROUP = 303;
  public static final int EDIT_PLAYER_GROUP = 304;
  public static final int DELETE_PLAYER_GROUP = 305;

  public static final int RES_UPDATE_CACHE = 306;

  /**
   * Belongs with the resource commands, but its value sits in the low range next to the
   * authentication and encryption codes.
   */
  public static final int RES_FETCH_ALL = 3;

  //multiplayer commands
  public static final int MP_CREATE_INSTANCE = 769;
  public static final int MP_GET_OPEN_INSTANCES = 770;
  public static final int MP_JOIN_INSTANCE = 771;
  public static final int MP_LEAVE_INSTANCE = 772;
  public static final int MP_INSTANCE_SEND_TILE_UPDATES = 773;
  public static final int MP_INSTANCE_GET_TILE_UPDATES = 774;
  public static final int MP_INSTANCE_LOG_IN = 775;
  public static final int MP_INSTANCE_LOG_OUT = 776;
  public static final int MP_GET_JOINED_INSTANCES = 777;
  public static final int MP_GET_INSTANCE_PLAYERS = 778;
  public static final int MP_CHECK_INSTANCE_UPDATES = 779;
  public static final int MP_GET_INSTANCE_TIME_LEFT = 780;
  public static final int MP_ADD_BOT_PLAYER = 781;


  //encryption commands
  public static final int GET_PUBLIC_KEY = 5;
  public static final int ESTABLISH_DATA_ENCRYPTION = 6;
  public static final int GET_PUBLIC_KEY_V2 = 7;

  /**
   * Android installer transfer uses 4363 to 4365, and Unity uses 4608 to 4610.
   */
  public static final int ANDROID_START_INSTALLER_SEND = 4363;
  public static final int ANDROID_SEND_INSTALLER_CHUNK = 4364;
  public static final int ANDROID_END_INSTALLER_CHUNK_SEND = 4365;

  public static final int UNITY_START_INSTALLER_SEND = 4608;
  public static final int UNITY_SEND_INSTALLER_CHUNK = 4609;
  public static final int UNITY_END_INSTALLER_CHUNK_SEND = 4610;

}
