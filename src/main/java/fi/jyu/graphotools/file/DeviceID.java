package fi.jyu.graphotools.file;

import java.io.File;
import java.security.SecureRandom;

import org.apache.commons.codec.binary.Base64;

/**
 * Luokka generoida ja lukea laitteen ominaistunnus tiedostosta.
 */
public class DeviceID {

	private static String deviceID;
	
	
	/**
	 * Getter for a device id. 
	 * @return device id 
	 */
	public static String getDeviceID() {
		// Only a successfully read id is cached. The "default" fallback is not stored, so later
		// calls try the file again.
		if(deviceID != null) return deviceID;
		
		try {
			File file = PlayerDataDirectory.getCommonFile("deviceid");			
			
			if( file.exists() )	{
				deviceID = FileOperations.readTextFile(file).trim();
				return deviceID;
			}
							
			// Generate random name
			SecureRandom secureRandom = new SecureRandom();

			// Create five random bytes
			byte randBytes[] = new byte[5];
			secureRandom.nextBytes(randBytes);
			
			// Five bytes encode to eight Base64 characters, the last of which is one "=" pad.
			String str = Base64.encodeBase64String(randBytes);						
			
			FileOperations.writeTextFile(file, str);
			
			// The id is read back from the file, so the cached value is exactly what later runs
			// will read.
			deviceID = FileOperations.readTextFile(file).trim();
			return deviceID;
			
		} catch(Exception e){
			e.printStackTrace();
		}
		return "default";
	}
}
