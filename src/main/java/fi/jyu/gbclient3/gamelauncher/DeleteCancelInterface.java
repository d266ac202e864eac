package fi.jyu.gbclient3.gamelauncher;

/**
 * 
 * Implement this interface to keep track if the user has pressed cancel
 * when old unneeded files are deleted
 *
 */
public interface DeleteCancelInterface
{
	/**
	 * Returning true requests that deletion of old files stop.
	 */
	public boolean shouldStopDelete();
	
}
