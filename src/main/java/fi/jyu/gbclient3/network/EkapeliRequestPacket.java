package fi.jyu.gbclient3.network;

import fi.jyu.graphotools.encryption.EncryptionTool;

import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.spec.IvParameterSpec;

/**
 * Class handling EKapeli request-type packets. Contains functionality
 * for adding various kinds of parameters to the packet, as well as encryption and 
 * compression.
 * <br><br>
 * Example use:
 * <pre>
 * EkapeliRequestPacket packet = new EkapeliRequestPacket(commandType, null);
 * //uncompressed string
 * packet.addParameter(newToken);
 * //gzip compressed string
 * packet.addParameter("This is a very long parameter. Actually not really. We need GZIP for parameters longer than 50 characters.");
 * //Integer (4 btes)
 * packet.addParameter(5);
 * //Float (4 bytes)
 * packet.addParameter(1.5f);
 * //Binary data
 * packet.addParameter(code.toBytes());
 * packet.setEncryptionParams(encryptionID, encryptionKey, initializationVector);
 * </pre>
 *
 */
public class EkapeliRequestPacket{
	private static final byte dataTypeInteger=1;
	private static final byte dataTypeFloat=2;
	private static final byte dataTypeString=3;
	private static final byte dataTypeBinary=5;
	private static final byte dataTypeGZipString=6;
	protected static final int protocolVersion=0xdb0c0012;
	private int paramCount=0;
	protected byte[] data;
	private final int commandType;
	private byte[] authToken;
	private int sentStringBytesUncompressed;
	private int sentStringBytesCompressed;
	private int encryptionID;
	private byte[] iv;
	private byte[] encryptionKey;

	/**
	 * Initialize a new request packet.
	 * @param commandType Type of the command.
	 * @param authToken Token to use for authentication.
	 */
	public EkapeliRequestPacket(int commandType,byte[] authToken){
		this.commandType=commandType;
		this.authToken=authToken;
	}
	
	/**
	 * Returns the command type of this packet
	 * @return
	 */
	public int getCommandType(){
		return commandType;
	}
	
	/**
	 * Gets the packet. If encryption was set, will return an encrypted packet.
	 * Otherwise returns an uncrypted packet. An encryption that cannot be done throws an
	 * IllegalStateException, so the packet is never sent uncrypted instead.
	 * @return Packet as an byte array.
	 */
	public byte[] getPacket(){
		if(encryptionID!=0){
			return getEncryptedPacket();
		}
		else{
			return getUnencryptedPacket();
		}
	}

	/**
	 * Returns the packet in uncrypted format.
	 * @return
	 */
	private byte[] getUnencryptedPacket(){
		if(data==null)
			data = new byte[0];
		byte[] finalData = new byte[4+4+4+2+4+16+data.length];
		int pos = 0;
		byte[] protocolVersion = intToByteArray4(EkapeliRequestPacket.protocolVersion);
		System.arraycopy(protocolVersion, 0, finalData, pos, protocolVersion.length);
		pos += protocolVersion.length;
		byte[] packetLength = intToByteArray4(2+4+16+data.length);
		System.arraycopy(packetLength, 0, finalData, pos, packetLength.length);
		pos += packetLength.length;
		System.arraycopy(intToByteArray4(0), 0, finalData, pos, 4);
		pos += 4;
		byte[] commandType = intToByteArray2(this.commandType);
		System.arraycopy(commandType, 0, finalData, pos, commandType.length);
		pos += commandType.length;
		byte[] paramCount = intToByteArray4(this.paramCount);
		System.arraycopy(paramCount, 0, finalData, pos, paramCount.length);
		pos += paramCount.length;
		if(authToken != null)
			System.arraycopy(authToken, 0, finalData, pos, authToken.length);
		pos += 16;
		System.arraycopy(data, 0, finalData, pos, data.length);
		return finalData;
	}

	/**
	 * Returns the packet in an encrypted format.
	 * @return
	 */
	private byte[] getEncryptedPacket(){
		if(this.encryptionID==0){
			System.err.println("No encryption ID - reverting to uncrypted packet");
			return getUnencryptedPacket();
		}
		if(this.encryptionKey==null || this.encryptionKey.length!=16){
			throw new IllegalStateException("Invalid encryption key - packet not sent");
		}
		if(this.iv==null || this.iv.length!=16){
			throw new IllegalStateException("Invalid initialization vector - packet not sent");
		}
		
		if(data==null)
			data = new byte[0];
		byte[] encryptedData = new byte[2+4+16+data.length];
		int pos = 0;
		byte[] commandType = intToByteArray2(this.commandType);
		System.arraycopy(commandType, 0, encryptedData, pos, commandType.length);
		pos += commandType.length;
		byte[] paramCount = intToByteArray4(this.paramCount);
		System.arraycopy(paramCount, 0, encryptedData, pos, paramCount.length);
		pos += paramCount.length;
		if(authToken != null)
			System.arraycopy(authToken, 0, encryptedData, pos, authToken.length);
		pos += 16;
		System.arraycopy(data, 0, encryptedData, pos, data.length);
		
		try {
			encryptedData = EncryptionTool.encrypt(encryptedData,encryptionKey,"AES/CBC/PKCS5Padding",new IvParameterSpec(iv));
		} catch (EncryptionTool.EncryptionException e) {
			throw new IllegalStateException("Could not encrypt request packet - packet not sent", e);
		}
		
		byte[] mainHeader = new byte[4+4+16+4];
		byte[] protocolVersion = intToByteArray4(EkapeliRequestPacket.protocolVersion);
		System.arraycopy(protocolVersion, 0, mainHeader, 0, protocolVersion.length);
		byte[] packetLength = intToByteArray4(encryptedData.length);
		System.arraycopy(packetLength, 0, mainHeader, 4, packetLength.length);
		byte[] encryptionID = intToByteArray4(this.encryptionID);
		System.arraycopy(encryptionID, 0, mainHeader, 8, encryptionID.length);
		System.arraycopy(iv, 0, mainHeader, 12, iv.length);
		byte[] finalData = new byte[mainHeader.length+encryptedData.length];
		
		System.arraycopy(mainHeader, 0, finalData, 0, mainHeader.length);
		System.arraycopy(encryptedData, 0, finalData, mainHeader.length, encryptedData.length);
		return finalData;
	}

	/**
	 * Adds new data bytes to the internal packet byte array.
	 * @param bytes
	 */
	private void addDataBytes(byte... bytes) {
		if(data==null){
			data=bytes;
		}
		else{
			byte[] newData = new byte[data.length+bytes.length];
			System.arraycopy(data, 0, newData, 0, data.length);
			System.arraycopy(bytes, 0, newData, data.length, bytes.length);
			data = newData;
		}
	}
	
	/**
	 * Converts an integer to a byte array.
	 * @param i
	 * @return
	 */
	private byte[] intToByteArray4(int i) {  
        byte[] bytes = new byte[4];  
        bytes[3] = (byte) ((i & 0xFF000000) >> 24);
        bytes[2] = (byte) ((i & 0x00FF0000) >> 16);
        bytes[1] = (byte) ((i & 0x0000FF00) >> 8);
        bytes[0] = (byte) ((i & 0x000000FF));  
        return bytes;  
    } 
	//TODO write common methods for this functionality
	private byte[] intToByteArray2(int i) {  
        byte[] bytes = new byte[2];  
        bytes[1] = (byte) ((i & 0x0000FF00) >> 8);
        bytes[0] = (byte) ((i & 0x000000FF));  
        return bytes;  
    } 
	
	/**
	 * Adds a string parameter to this packet. Strings over 50 characters in length will be gzipped.
	 * @param value Value to send.
	 */
	public void addParameter(String value){
		if(value==null)
			value="";
		try{
			byte[] dataBytes = null;
			if(value.length() > 50) {
				byte[] stringBytes = value.getBytes("UTF-8");
				ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
				GZIPOutputStream gzip = new GZIPOutputStream(byteOut);
				
				gzip.write(stringBytes);
				gzip.finish();
				dataBytes = byteOut.toByteArray();
				addDataBytes(dataTypeGZipString);
				sentStringBytesUncompressed += stringBytes.length;
				sentStringBytesCompressed += dataBytes.length;
			}
			else {
				dataBytes = value.getBytes("UTF-8");
				addDataBytes(dataTypeString);
			}

			addDataBytes(intToByteArray4(dataBytes.length));
			addDataBytes(dataBytes);
			
			paramCount++;
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Adds a integer parameter to this packet.
	 * @param value The value to send.
	 */
	public void addParameter(int value) {
		try {
			
			byte[] dataBytes = intToByteArray4(value);
			addDataBytes(dataTypeInteger);
			addDataBytes(intToByteArray4(dataBytes.length));
			addDataBytes(dataBytes);
			paramCount++;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds a float parameter to this packet.
	 * @param value The value to send.
	 */
	public void addParameter(float value) {
		try {
			byte[] dataBytes = intToByteArray4(Float.floatToIntBits(value));
			addDataBytes(dataTypeFloat);
			addDataBytes(intToByteArray4(dataBytes.length));
			addDataBytes(dataBytes);
			paramCount++;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Adds binary data to this packet. 
	 * @param value The data to send.
	 */
	public void addParameter(byte[] value) {
		try {
			addDataBytes(dataTypeBinary);
			addDataBytes(intToByteArray4(value.length));
			addDataBytes(value);
			paramCount++;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the authentication token of this packet.
	 * @param token The authentication token, a byte array.
	 */
	public void setAuthToken(byte[] token)
	{
		this.authToken = token;
	}

	/**
	 * Sets the encryption parameters of this packet.
	 * @param encryptionID ID of the chosen encryption key.
	 * @param encryptionKey The encryption key.
	 * @param initializationVector
	 */
	public void setEncryptionParams(int encryptionID, byte[] encryptionKey,byte[] initializationVector) {
		this.encryptionID=encryptionID;
		this.encryptionKey=encryptionKey;
		this.iv=initializationVector;
	}
}
