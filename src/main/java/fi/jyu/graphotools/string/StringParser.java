package fi.jyu.graphotools.string;

/**
 * Muuttaa Stringin ihan oikeaksi tietotyypin muuttujaksi helposti. Jos muutos ei
 * onnistu, palautetaan oletusarvo (yleensä 0). Boolean palauttaa true ainoastaan kun pätee "true"
 */
public class StringParser {
	/**
	 * Hakee merkkijonosta parametrin jos se voidaan puukottaa byteksi
	 * @param s merkkijono
	 * @param arvoJolla luku korvataan jos ei voida pistä byteksi
	 * @return mahdollisesti puukotettu byte
	 */
	public static byte getByte(String s, byte arvoJolla) {
		// Input is trimmed, so " 12 " parses as 12. Empty or out-of-range text such as "200"
		// throws inside parseByte and yields arvoJolla.
		if (s == null || s.trim().length() == 0) return arvoJolla;
		try {return Byte.parseByte(s.trim());} catch (NumberFormatException e) {return arvoJolla;}
	}
	
	/**
	 * Hakee merkkijonosta parametrin ja muuttaa byteksi ilman virhemahdollisuutta
	 * @param s merkkijono
	 * @return luku stringistä byte muodossa tai 0 jos virhe
	 */
	public static byte getByte(String s) { return getByte(s,(byte)0); }
	
	/**
	 * Hakee merkkijonosta parametrin jos se voidaan puukottaa numeeriseksi.
	 * @param s merkkijono
	 * @param arvoJolla luku korvataan jos ei voida pistä numeroksi
	 * @return mahdollisesti puukotettu luku
	 */
	public static int getInt(String s, int arvoJolla) {
		if (s == null || s.trim().length() == 0) return arvoJolla;
		// Same rules as getByte; "2147483648" overflows int and yields arvoJolla.
		try {return Integer.parseInt(s.trim());} catch (NumberFormatException e) {return arvoJolla;}
	}
	/**
	 * Hakee merkkijonosta parametrin ja muuttaa numeeriseksi ilman virhemahdollisuutta
	 * @param s merkkijono
	 * @return luku stringistä muodossa int tai 0 jos virhe
	 */
	public static int getInt(String s) { return getInt(s,0); }
	
	/**
	 * Hakee merkkijonosta parametrin jos se voidaan puukottaa long-numeroksi
	 * @param s merkkijono
	 * @param arvoJolla luku korvataan jos ei voida pistä numeroksi
	 * @return mahdollisesti puukotettu luku
	 */
	private static long getLong(String s, long arvoJolla) {
		// Reachable only through getLong(String), which always passes 0.
		if (s == null || s.trim().length() == 0) return arvoJolla;
		try {return Long.parseLong(s.trim());} catch (NumberFormatException e) {return arvoJolla;}
	}

	/**
	 * Hakee merkkijonosta parametrin ja muuttaa numeeriseksi ilman virhemahdollisuutta
	 * @param s merkkijono
	 * @return luku stringistä muodossa long tai 0 jos virhe
	 */
	public static long getLong(String s) { return getLong(s,0); }
	
	/**
	 * Hakee merkkijonosta parametrin jos se voidaan puukottaa double tai int
	 * @param s merkkijono
	 * @param arvoJolla luku korvataan jos ei voida pistä double tai int
	 * @return mahdollisesti puukotettu luku
	 */
	public static double getDouble(String s, double arvoJolla) {
		if (s == null || s.trim().length() == 0) return arvoJolla;
		// Also accepts forms like "1e3" and "NaN"; "1,5" with a comma fails and yields arvoJolla.
		try {return Double.parseDouble(s.trim());} catch (NumberFormatException e) {return arvoJolla;}
	}
	/**
	 * Hakee merkkijonosta parametrin ja muuttaa numeeriseksi ilman virhemahdollisuutta
	 * @param s merkkijono
	 * @return luku stringistä muodossa double tai 0.0 jos virhe
	 */
	public static double getDouble(String s) { return getDouble(s,0.0); }

	/**
	 * Hakee merkkijonosta parametrin jos se on boolean
	 * @param s merkkijono
	 * @param arvoJolla jos merkkijono on null
	 * @return true jos merkkijono on "true", muuten false; arvoJolla jos merkkijono on null
	 */
	public static boolean getBoolean(String s, boolean arvoJolla) {
		if (s == null || s.trim().length() == 0) return arvoJolla;
		// parseBoolean ignores case, so " TRUE " gives true, while "yes" and "1" give false. Only
		// null or blank input yields arvoJolla.
		if (Boolean.parseBoolean(s.trim())) return true;
		return false;
	}
	
	/**
	 * Haetaan stringistä booleaniarvo, joka onko "true" vai ei
	 * @param s parseroitava string
	 * @return palauttaa true jos string on "true" ja muuten false
	 */
	public static boolean getBoolean(String s) { return getBoolean(s,false); }

	/**
	 * Liittää merkkijonot yhteen
	 * @param arr taulukko stringejä
	 * @param separator erotin merkkijonojen väliin
	 * @return yhteen liitetyt merkkijonot
	 */
	public static String join(String[]arr, String separator ) {
		   // An empty array gives "". The separator goes only between elements, and null elements
		   // are appended as "null".
		   StringBuffer result=new StringBuffer("");
		   for (int i=0; i<arr.length;i++) {
			   
		      result.append(arr[i]);
		      if (i<arr.length-1)
		         result.append(separator);
		   }
		   return result.toString();
		}
	
	/**
	 * Muuttaa tavuja heksaluvuksi
	 * @param bytes tavut
	 * @return heksatavut
	 */
	public static String bytesToString(byte[] bytes){
	    StringBuilder sb = new StringBuilder();
	    for(byte b : bytes){
	      // Masking turns negative bytes into 0..255, e.g. -1 gives "ff". There is no zero
	      // padding, so {0x12, 0x03} and {0x01, 0x23} both give "123".
	      sb.append(Integer.toHexString(0xFF & b));
	    }
	    return sb.toString();
	}
}
