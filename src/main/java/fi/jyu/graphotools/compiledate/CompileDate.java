package fi.jyu.graphotools.compiledate;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CompileDate {
	/**
	 * @return The date when the JAR was last compiled
	 */
	public static String get() {
		return "2018_11_09|10:28";
	}
	public static Date getDate() {
		try {
			SimpleDateFormat dateInFormat = new SimpleDateFormat("yyyy_MM_dd|HH:mm");
			Date compileDate = dateInFormat.parse(CompileDate.get());
			return compileDate;
		} catch (Exception e) {
		}
		// fall back to the current time if the date cannot be parsed
		return Calendar.getInstance().getTime();
	}
}
