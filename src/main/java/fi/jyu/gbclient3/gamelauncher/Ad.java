/*
 * Holds the name, logo, description, button label and link for one advertisement; the constructor
 * stores its icon argument in launcherlogo.
 */
package fi.jyu.gbclient3.gamelauncher;

public class Ad
{
	public String name;
	public String launcherlogo;
	public String description;
	public String buttonname;
	protected String url;
	
	public Ad(String name, String icon, String description, String url, String buttonname)
	{
		this.name = name;
		this.launcherlogo = icon;
		this.description = description;
		this.url = url;
		this.buttonname = buttonname;
	}
}
