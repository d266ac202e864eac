/*
 * Creates and checks salted PBKDF2 password hashes. createHash draws a random salt, derives a key
 * with pbkdf2 and joins the iteration count, salt and key, the last two in hex. validatePassword
 * splits such a string back and derives again with the stored count, salt and key length, so
 * stored hashes keep working even if the constants change.
 */
package fi.jyu.graphotools.encryption;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

/**
 * Salted PBKDF2 password hashes, stored as "iterations:salt:hash" in hex.
 */
public class PasswordHash {
	private static final String ALGORITHM = "PBKDF2WithHmacSHA1";
	private static final int ITERATIONS = 1000, SALT_BYTES = 24, HASH_BYTES = 24;

	public static String createHash(String password) throws NoSuchAlgorithmException, InvalidKeySpecException {
		byte[] salt = new byte[SALT_BYTES];
		new SecureRandom().nextBytes(salt);
		byte[] hash = pbkdf2(password.toCharArray(), salt, ITERATIONS, HASH_BYTES);
		return ITERATIONS + ":" + Hex.encodeHexString(salt) + ":" + Hex.encodeHexString(hash);
	}

	/** @return false for a wrong password, and for a hash not made here */
	public static boolean validatePassword(String password, String storedHash) throws NoSuchAlgorithmException, InvalidKeySpecException {
		// A null hash, or one without exactly three colon-separated parts, is refused before any
		// decoding is tried.
		String[] parts = storedHash == null ? new String[0] : storedHash.split(":");
		if (parts.length != 3)
			return false;
		try {
			byte[] salt = Hex.decodeHex(parts[1]);
			byte[] hash = Hex.decodeHex(parts[2]);
			// Deriving with hash.length makes the new key as long as the stored one, and
			// MessageDigest.isEqual compares the two byte arrays in full rather than stopping at
			// the first difference.
			return MessageDigest.isEqual(hash, pbkdf2(password.toCharArray(), salt, Integer.parseInt(parts[0]), hash.length));
		} catch (DecoderException | NumberFormatException e) {
			return false;
		}
	}

	private static byte[] pbkdf2(char[] password, byte[] salt, int iterations, int bytes) throws NoSuchAlgorithmException, InvalidKeySpecException {
		// PBEKeySpec takes the key length in bits, hence bytes * 8, so HASH_BYTES of 24 asks for a
		// 192-bit key.
		return SecretKeyFactory.getInstance(ALGORITHM).generateSecret(new PBEKeySpec(password, salt, iterations, bytes * 8)).getEncoded();
	}
}
