package fi.jyu.graphotools.compiledate;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CompileDate {

    /**
     * Compile timestamp in the form yyyy_MM_dd|HH:mm.
     */
    public static String get() {
        String s = "2018_09_11|10:57";
        return s;
    }

    public static Date getDate() {
        Date dt = null;
        try {
            // Pattern must match the form returned by get(), and parses in the default time zone.
            DateFormat format = new SimpleDateFormat("yyyy_MM_dd|HH:mm");
            dt = format.parse(get());
        } catch (Exception e) {
            // A timestamp that fails to parse yields the current time instead of an error.
            return Calendar.getInstance().getTime();
        }
        return dt;
    }

}
