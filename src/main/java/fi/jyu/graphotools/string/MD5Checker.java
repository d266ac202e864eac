package fi.jyu.graphotools.string;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * Tiedoston MD5-tarkistussumma.
 */
public class MD5Checker {
	/**
	 * @param file tiedosto
	 * @return tiedoston sisallon 16-tavuinen MD5, tai null jos tiedostoa ei voi lukea
	 */
	public static byte[] getMD5Bytes(File file) {
		try (InputStream in = new FileInputStream(file)) {
			return DigestUtils.md5(in);
		} catch (Exception e) {
			return null;
		}
	}
}
