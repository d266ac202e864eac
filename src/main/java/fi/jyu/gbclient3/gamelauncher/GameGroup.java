/*
 * Plain holder for one group of games: its name, locale, two icon names, notice URL, ad and game
 * id numbers.
 */
package fi.jyu.gbclient3.gamelauncher;

/** Yksi ryhmä pelejä. */
public class GameGroup {
	public int[] idNumbers;
	public String name;
	public String icon;
	public String icon2;
	public String locale;
	public Ad ad;
	public String noticeURL;

	/**
	 * Calling with no ids stores an empty array.
	 */
	public GameGroup(String name, String locale, String iconName, String icon2Name, String noticeURL, Ad ad, int... ids) {
		idNumbers = ids;
		this.name = name;
		this.icon = iconName;
		this.icon2 = icon2Name;
		this.locale = locale;
		this.ad = ad;
		this.noticeURL = noticeURL;
	}

}
