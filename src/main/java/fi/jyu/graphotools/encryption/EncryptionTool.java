package fi.jyu.graphotools.encryption;

import fi.jyu.graphotools.file.FileOperations;
import fi.jyu.graphotools.random.MersenneTwister;
import fi.jyu.graphotools.random.RandRange;
import fi.jyu.graphotools.string.StringParser;
import fi.jyu.graphotools.xml.XMLSerializer;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;

/**
 * This class is responsible for encryption and decryption. It can encrypt or decrypt a string or byte array, 
 * provide the encryption and decryption between an object and its serialized form,
 * create a SHA-1 hash for a string, calculate a hash for a password with a long seed value,
 * and providing a secret key for the encryption.
 * Encryption is done using the AES algorithm.
 * Encryption and decryption with a seed value derive the key from that seed value.
 */
public final class EncryptionTool{
	/** Length of the salt bytes stored at the start of a hash */
	private static final int randomLength = 8;
	/** Length of the salt bytes derived from the seed and the hashed string */
	private static final int saltLength = 8;
	
	public static final int AESLength = 16;
	
	private static final double iterations = 1000;
	public static final String AES_ECB = "AES"; 		// ECB
	public static final String AES_CBC_PKCS5 = "AES/CBC/PKCS5Padding"; // CBC
	
	private static final String defaultEncoding = "UTF-8";
	
	public static void main(String[] args) {
		int gameID = StringParser.getInt(args[0]);
		System.out.println(Arrays.toString(getKeyBytes(gameID, EncryptionTool.AESLength)));
	}

	public static class EncryptionException extends Exception {
		private static final long serialVersionUID = 6445126247506278829L;

	    private EncryptionException(String string, Exception e) {
			super(string, e);
		}
    }
	
	public static class DecryptionException extends Exception {
		private static final long serialVersionUID = 6445126247506278829L;

	    private DecryptionException(String string, Exception e) {
			super(string, e);
		}
    }
	
	public static class HashCalculationException extends Exception {
		private static final long serialVersionUID = -30499864686933299L;

	    private HashCalculationException(String string, Exception e) {
			super(string, e);
		}
    }
	
	public static String encrypt(String stringToEncrypt, long seedNum) throws EncryptionException {
		byte[] key = getKeyBytes(seedNum, EncryptionTool.AESLength);
		return encrypt(stringToEncrypt, key, EncryptionTool.AES_ECB, null);
	}
	public static String encrypt(String stringToEncrypt, byte[] key, String cihperType, IvParameterSpec ivSpec) throws EncryptionException {
		return encryptStringInternal(stringToEncrypt, key, cihperType, ivSpec);
	}
	
	public static byte[] encrypt(byte[] bytesToEncrypt, long seedNum) throws EncryptionException {
		byte[] key = getKeyBytes(seedNum, EncryptionTool.AESLength);
		return encrypt(bytesToEncrypt, key, EncryptionTool.AES_ECB, null);
	}
	public static byte[] encrypt(byte[] bytesToEncrypt, byte[] key, String cihperType, IvParameterSpec ivSpec) throws EncryptionException {
		return encryptBytesInternal(bytesToEncrypt, key, cihperType, ivSpec);
	}
	
	public static String decrypt(String stringToDecrypt, long seedNum) throws DecryptionException {
		byte[] key = getKeyBytes(seedNum, EncryptionTool.AESLength);
		return decrypt(stringToDecrypt, key, EncryptionTool.AES_ECB, null);
	}
	public static String decrypt(String stringToDecrypt, byte[] key, String cihperType, IvParameterSpec ivSpec) throws DecryptionException {
		return decryptStringInternal(stringToDecrypt, key, cihperType, ivSpec);
	}
	
	
	public static byte[] decrypt(byte[] bytesToDecrypt, long seedNum) throws DecryptionException {
		byte[] key = getKeyBytes(seedNum, EncryptionTool.AESLength);
		return decrypt(bytesToDecrypt, key, EncryptionTool.AES_ECB, null);
	}
	
	public static byte[] getKeyBytes(long seedNum) throws Exception {
		return getKeyBytes(seedNum, EncryptionTool.AESLength);
	}
	
	public static byte[] decrypt(byte[] bytesToDecrypt, byte[] key, String cipherType, IvParameterSpec ivSpec) throws DecryptionException {
		return decryptBytesInternal(bytesToDecrypt, key, cipherType, ivSpec);
	}
	
	/**
	 * Checks if the given string's hash matches the given hash
	 * @param stringToUse string to check
	 * @param hashToUse hash to check
	 * @param seedNum seed number used for the hashing function
	 * @return Whether the hash of the string matches the given hash
	 */
	@Deprecated
	public static boolean checkMatch(String stringToUse, String hashToUse, long seedNum) throws HashCalculationException {
		Base64 base64 = new Base64();

		byte[] hexRandomUsed = base64.decode(hashToUse);
		
		byte[] rand = new byte[randomLength];
		System.arraycopy(hexRandomUsed, 0, rand, 0, randomLength);
		
		String newHash = calculateHash(stringToUse, rand, seedNum);
		return newHash.equals(hashToUse);
	}
	
	/**
	 * Calculates a SHA hash using a combination of the string and a special salt object
	 * @param stringToUse string to use
	 * @param seedNum seed number used for the hashing function
	 * @return The hash of the string
	 */
	@Deprecated
	public static String calculateHash(String stringToUse, long seedNum) throws HashCalculationException {
		return calculateHashInternal(stringToUse, seedNum);		
	}
	
	@Deprecated
	private static String calculateHashInternal(String stringToUse, long seedNum) throws HashCalculationException {
		byte[] rand = getKeyBytes(seedNum, randomLength);
		
		return calculateHash(stringToUse, rand, seedNum);
	}
	
	/**
	 * Calculates a SHA hash using a combination of the string and a special salt object
	 * @param stringToUse string to use
	 * @param rand random bytes used for the "salt"
	 * @param seedNum seed number used for the hashing function
	 * @return The hash of the string
	 */
	@Deprecated
	private static String calculateHash(String stringToUse, byte[] rand, long seedNum) throws HashCalculationException {
		try {
			// add string characters' codes to the seed
			char[] characters = stringToUse.toCharArray();
			for (int i = 0; i < characters.length; i ++) {
				seedNum += characters[i] + (i + 7);
			}
			byte[] seed = getKeyBytes(seedNum, saltLength);
			
			byte[] fromBytes = stringToUse.getBytes(defaultEncoding);
			
			byte[] saltedText = new byte[seed.length + rand.length + fromBytes.length];
			
			// fill new byte array with seed, rand and string
			System.arraycopy(seed, 0, saltedText, 0, seed.length);
			System.arraycopy(rand, 0, saltedText, seed.length, rand.length);
			System.arraycopy(fromBytes, 0, saltedText, seed.length + rand.length, fromBytes.length);
			
			// create the SHA-512 hash for the saltedText
			for (int i = 0; i < iterations; i++) {
				saltedText = DigestUtils.sha512(saltedText);
			}
			
			// prepend the random salt to the digest
			byte[] returnHex = new byte[rand.length + saltedText.length];
			System.arraycopy(rand, 0, returnHex, 0, rand.length);
			System.arraycopy(saltedText, 0, returnHex, rand.length, saltedText.length);
			
			Base64 base64 = new Base64();
			byte[] encodedBytes = base64.encode(returnHex);
			String result = new String(encodedBytes, defaultEncoding);
			
			return result;
		} catch (Exception e) {
		    throw new HashCalculationException("Could not calculate hash", e);
		}
	}
	
	private static String encryptStringInternal(String stringToEncrypt, byte[] subkey, String cihperType, IvParameterSpec ivSpec) throws EncryptionException {
		try {
            byte[] b = stringToEncrypt.getBytes(defaultEncoding);
            byte[] encrypted = encryptBytesInternal(b, subkey, cihperType, ivSpec);
            
            Base64 base64 = new Base64();
            byte[] encodedBytes = base64.encode(encrypted);
            String encryptedString = new String(encodedBytes, defaultEncoding); 
            
	        return encryptedString;
        } catch (Exception e) {
        	throw new EncryptionException("Could not encrypt string", e);
        }
	}
	
	private static byte[] encryptBytesInternal(byte[] b, byte[] subkey, String cihperType, IvParameterSpec ivSpec) throws EncryptionException {
		try {
	        SecretKeySpec skeySpec = new SecretKeySpec(subkey, "AES");
			
	        Cipher cipher = Cipher.getInstance(cihperType);
	        
	        if(ivSpec != null) {
		        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivSpec);
	        } else {
	        	cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
	        }
	        
	        byte[] encrypted = cipher.doFinal(b);

			return encrypted;
        } catch (Exception e) {
        	throw new EncryptionException("Could not encrypt bytes", e);
        }
	}
	
	private static String decryptStringInternal(String stringToDecrypt, byte[] subkey, String cihperType, IvParameterSpec ivSpec) throws DecryptionException {
		try {
            byte[] encrypted = stringToDecrypt.getBytes(defaultEncoding);
            
            // decodes the base64 encoding
            Base64 base64 = new Base64();
            byte[] cyphered = base64.decode(encrypted);
            
            byte[] unciphered = decryptBytesInternal(cyphered, subkey, cihperType, ivSpec);
            return new String(unciphered, defaultEncoding);
        } catch (Exception e) {
        	throw new DecryptionException("Could not decrypt string", e);
        }
	}
	
	private static byte[] decryptBytesInternal(byte[] cyphered, byte[] subkey, String cihperType, IvParameterSpec ivSpec) throws DecryptionException {
		try {
			SecretKeySpec skeySpec = new SecretKeySpec(subkey, "AES");
			
	        Cipher cipher = Cipher.getInstance(cihperType);
	        
	        if(ivSpec != null) {
		        cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivSpec);
	        } else {
	        	cipher.init(Cipher.DECRYPT_MODE, skeySpec);
	        }
	        
	        byte[] unciphered = cipher.doFinal(cyphered);
			return unciphered;
        } catch (Exception e) {
        	throw new DecryptionException("Could not decrypt bytes", e);
        } 
	}

	/**
	 * Calculates the seed's bytes
	 * @param seedNum seed number to use
	 * @param maxProgressionIndex the length of the returned array
	 * @return byte array
	 */
	private static byte[] getKeyBytes(long seedNum, int maxProgressionIndex) {
		MersenneTwister rand = new MersenneTwister(seedNum);
		byte[] seed = new byte[maxProgressionIndex];
		for (int randIndex = 0; randIndex < seed.length; randIndex++) {
			seed[randIndex] = (byte)RandRange.randInt(rand, 0, 128);
		}
		
		return seed;
	}

	/**
	 * Writes an Object encrypted into a file with UTF-8 encoding 
	 * @param toWrite Object to write
	 * @param saveFile File to put the data
	 */
	public static void toEncryptedFile(Object toWrite, File saveFile, int seed) throws EncryptionException {
		String resultXml = XMLSerializer.toXML(toWrite);
		
		String encryptedXml = encrypt(resultXml, seed);
		
        try {
			FileOperations.writeBinaryFile(saveFile, encryptedXml.getBytes(defaultEncoding));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 
	 * @param toRead Encrypted file from which to to read
	 * @param seed Seed number
	 * @return Object in the file
	 * @throws Exception 
	 */
	public static Object fromEncryptedFile(File toRead, int seed, boolean deleteOnFileError) throws DecryptionException, Exception {
		if (toRead == null || !toRead.exists()) return null;
        
		byte[] resultBytes = FileOperations.readBinaryFile(toRead, false);
		if (resultBytes == null || resultBytes.length <= 0) throw new IOException("Binary data does not exist");
        String readResult = new String(resultBytes, defaultEncoding);
        
        String decryptedString = decrypt(readResult, seed);
        
        Object result = XMLSerializer.fromXML(decryptedString);
		
		return result;
	}
	
	/** @return A secret key for the AES encryption */
	public static SecretKey generateSecretKey() {
		try {
			KeyGenerator kgen = KeyGenerator.getInstance("AES");
			kgen.init(128);
			return kgen.generateKey();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Returns SHA 1 hash code for the string, encoded with hexadecimal format.
	 * @param string - string to be used when creating SHA hash 
	 * @return String - hashcode in hex format
	 */
	public static String sha1(String string){
		return DigestUtils.shaHex(string);
	}
}
