package fi.jyu.graphotools.compiledate;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Informaatio viimeisen käännöksen päivämäärästä
 * @example
 * {@snippet :
 * String cstr = CompileDate.get();
 * Date cdate = CompileDate.getDate();
 * }
 */
public class CompileDate {
    public static String get() {
        return "2018_11_09|10:28";
    }
    
    public static Date getDate() {
        try {
            // The pattern must match get() exactly; "|" is literal, HH is 24-hour.
            return new SimpleDateFormat("yyyy_MM_dd|HH:mm").parse(get());
        } catch (Exception ex) {
            // A parse failure returns the current time, never null.
            return Calendar.getInstance().getTime();
        }
    }
}
