package fi.jyu.graphotools.numbers;

/**
 * A file created for commonly used time mappings to milliseconds and for other useful values for general use.
 * 
 */
public class ConstantValues {
	/**
	 * The long literals keep every product in long arithmetic. ONE_WEEK_MS is 604800000.
	 */
	public static final long ONE_SECOND_MS = 1000l;
	public static final long ONE_MINUTE_MS = 60l * ONE_SECOND_MS;
	public static final long ONE_HOUR_MS = 60l * ONE_MINUTE_MS;
	public static final long ONE_DAY_MS = 24l * ONE_HOUR_MS;
	public static final long ONE_WEEK_MS = 7l * ONE_DAY_MS;
}
