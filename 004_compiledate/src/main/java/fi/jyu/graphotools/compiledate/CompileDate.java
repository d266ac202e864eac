package fi.jyu.graphotools.compiledate;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CompileDate {
	
    /**
     * @return Kääntämisen päivämäärä ja aika, esim. "2012_05_24|13:25"
     */
    public static String get() { return "2018_09_11|09:45"; }
    
    /** 
     * @return Kääntämisen päivämäärä ja aika 
     */
    public static Date getDate() {
    	try {
    		// Pattern must match the format of get(); the "|" is not a pattern letter, so it is
    		// literal.
    		SimpleDateFormat sf = new SimpleDateFormat("yyyy_MM_dd|HH:mm");
    		return sf.parse(get());
    	} catch (Exception e) {
    		// If parsing fails, the current time is returned instead.
    		return Calendar.getInstance().getTime();
    	}
    }

}
