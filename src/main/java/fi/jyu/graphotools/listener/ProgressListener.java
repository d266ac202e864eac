package fi.jyu.graphotools.listener;

/**
 * Setting a task or changing progress is not shown until update is called.
 */
public interface ProgressListener {

	/**
	 * Starts a new progress action with the given title.
	 * 
	 * @param title
	 *            progress action title
	 */
	public void startTask(String title);

	/**
	 * Hides the progress panel and clears the shown progress and title.
	 */
	public void hideAndClear();

	/**
	 * Removes this listener
	 */
	public void dispose();

	/**
	 * The method should be called after changing the task by calling startTask
	 * or updating the progress
	 */
	public void update();
}
