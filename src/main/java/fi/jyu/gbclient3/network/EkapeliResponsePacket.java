package fi.jyu.gbclient3.network;

import fi.jyu.gbclient3.connection.Connection;
import fi.jyu.graphotools.encryption.EncryptionTool;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.crypto.spec.IvParameterSpec;

/**
 * Class handling EKapeli response-type packets.
 * Contains functionality
 * for parsing the packet, after which the parameters can be retrieved.
 * <br><br>
 * Example use in a game:
 * <pre>
 * EkapeliResponsePacket response = network.postData(token,packet);
 * if(!response.isBrokenOrServerError()){
 * 		String token;
 * 		try{
 * 			if(response==null)
 * 				token = "";
 * 			else
 * 				token = response.getNextParameterS();
 * 		} catch (Exception e) {
 * 			e.printStackTrace();
 * 		}
 * } 
 * </pre>
 *
 */
public class EkapeliResponsePacket {
	
	private int serverCommand;
	
	public static enum ParameterType{
		Integer,
		Float,
		String,
		Error,
		Bytes,
	};
	
	public static class ResponseParameter{
		ParameterType type;
		int ivalue;
		float fvalue;
		String svalue;
		public byte[] cvalue;
		public ResponseParameter(int v) {
			type = ParameterType.Integer;
			ivalue = v;
		}
		public ResponseParameter(float v) {
			type = ParameterType.Float;
			fvalue = v;
		}
		public ResponseParameter(String v,boolean isError) {
			if(isError){
				type = ParameterType.Error;
				svalue = v;
			}
			else{
				type = ParameterType.String;
				svalue = v;
			}
		}
		public ResponseParameter(byte[] v){
			type = ParameterType.Bytes;
			cvalue = v;
		}
	}
	private boolean brokenPacket=false;
	private boolean isErrorMessage=false;
	private int dataPosition=0;
	private int parameterReadIndex=0;
	byte[] fullMessage=null;
	List<ResponseParameter> parameters = new ArrayList<ResponseParameter>();
	private int sentStringBytesUncompressed;
	private int sentStringBytesCompressed;
	private EkapeliRequestPacket request;
	public static long totalBytesReceived=0;

	/**
	 * Initialize a new response packet.
	 * @param inputStream Stream containing the server data.
	 * @param serverCommand The command type of this packet.
	 * @param request The request packet that we sent. Used for additional verbose error messages.
	 */
	public EkapeliResponsePacket(InputStream inputStream,int serverCommand,
			EkapeliRequestPacket request){
		this.request = request;
		this.serverCommand = serverCommand;
		try{
			byte[] protocolVersion = new byte[4];
			readStream(inputStream,protocolVersion);
			int version = bytesToInt(protocolVersion);
			if(version!=EkapeliRequestPacket.protocolVersion)
			{
				IOException e = new IOException("Server responded with wrong protocol version: "+Integer.toHexString(version)+" expected: "+Integer.toHexString(EkapeliRequestPacket.protocolVersion)+" for command: "+Integer.toHexString(serverCommand));
				e.printStackTrace(System.err);
				System.err.println("Request protocol version: "+Integer.toHexString(EkapeliRequestPacket.protocolVersion));
				if(request.data!=null){
					System.err.println("Request length: "+request.data.length);
					System.err.println("We requested: ");
					for(int i=0;i<request.data.length;i++){
						System.err.print(request.data[i]+" ");
					}
					System.err.println("\nEnd Request.");
				}
				else{
					System.err.println("Request was null!");
				}
				System.err.println("Server responded: ");
				BufferedReader in = new BufferedReader(
		                new InputStreamReader(inputStream));
				String line=null;
				while((line = in.readLine())!=null){
					System.err.println(line);
				}
				throw e;
			}
			byte[] lengthBytes = new byte[4];
			readStream(inputStream, lengthBytes);
			int length = bytesToInt(lengthBytes);
			if(length > 10000000){
				new Exception().printStackTrace(System.err);
				throw new IOException("Server response was too long: "+length+" bytes");
			}

			byte[] flagBytes = new byte[4];
			readStream(inputStream, flagBytes);
			int flags = bytesToInt(flagBytes);
			boolean gZippedData = (flags & 1) > 0;
			boolean encrypted = (flags & 2) > 0;
			
			byte[] data = new byte[length];
			
			if(encrypted){
				byte[] encryptionKey = Connection.getConnection().getEncryptionKey();
				if(encryptionKey==null || encryptionKey.length!=16){
					System.err.println("Invalid encryption key");
					this.brokenPacket = true;
					return;
				}
				byte[] iv = new byte[16];
				readStream(inputStream,iv);
				
				readStream(inputStream,data);
				try {
					data = EncryptionTool.decrypt(data, encryptionKey, "AES/CBC/PKCS5Padding",new IvParameterSpec(iv));
				} catch (EncryptionTool.DecryptionException e) {
					e.printStackTrace();
					this.brokenPacket = true;
					return;
				}

			}else{
				readStream(inputStream,data);
			}

			//This reduces the number of bytes until the final packet.
			//It's easier to change all the reading functions to the new position here than have
			//several different length variables
			length = data.length - 5;

			//Read error flag
			byte[] statusBytes = new byte[1];
			System.arraycopy(data, 0, statusBytes, 0, 1);
			int status = statusBytes[0];
			
			//Read parameter count
			byte[] parameterCountBytes = new byte[4];
			System.arraycopy(data, 1, parameterCountBytes, 0, 4);
			int parameterCount = bytesToInt(parameterCountBytes);
			
			fullMessage = new byte[length];
			System.arraycopy(data, 5, fullMessage, 0, length);
			
			if(gZippedData){
				fullMessage = uncompressBytes(fullMessage);
			}
			
			for(int i=0;i<parameterCount;i++){
				readParameter();
			}
			if(dataPosition!=fullMessage.length){
				System.err.println("Packet read wrong size. Read: "+dataPosition+" Packet length: "+length);
				System.err.println("Data was: "+Arrays.toString(fullMessage));
				brokenPacket = true;
				new Exception().printStackTrace(System.out);
			}
			if(status==0){
				isErrorMessage = true;
			}
		}
		catch(IOException e){
			brokenPacket = true;
			e.printStackTrace(System.out);
		}
	}

	/**
	 * Initialize a new response packet with old-system protocol.
	 * @param inputStream Stream containing the server data.
	 */
	public EkapeliResponsePacket(final InputStream inputStream) {
		try {
			try {
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				int nRead;
				byte[] data = new byte[16384];

				while ((nRead = inputStream.read(data, 0, data.length)) != -1) {
					buffer.write(data, 0, nRead);
				}

				buffer.flush();
				fullMessage = uncompressBytes(buffer.toByteArray());
				
				while(dataPosition < fullMessage.length)
				{
					readParameter();
				}
			}catch(Exception e){
				brokenPacket = true;
				e.printStackTrace(System.out);
			}
		}finally{
			try{
				inputStream.close();
			}catch(IOException e){
				// ignored
			}
		}
	}

	/**
	 * Reads the next parameter from the packet. Used only in 
	 * parsing the packet.
	 */
	public void readParameter()
	{
		int type = readInt1();
		int paramLength = readInt4();
		switch(type)
		{
			case 1: //Integer
				parameters.add(new ResponseParameter(readInt4()));
				break;
			case 2: //Float
				System.err.println("Float data type not implemented");
				dataPosition += paramLength;
				break;
			case 3: //String
				parameters.add(new ResponseParameter(this.readString(paramLength),false));
				break;
			case 4: //Server error
				String s = this.readString(paramLength);
				parameters.add(new ResponseParameter(s,true));
				break;
			case 5: //Binary data
				parameters.add(new ResponseParameter(this.readBytes(paramLength)));
				break;
			case 6: //GZIPped string
				parameters.add(new ResponseParameter(this.uncompressString(this.readBytes(paramLength)),false));
				break;
			case 7: //GZIPped binary data
				System.err.println("GZIP binary data type not implemented yet");
				parameters.add(new ResponseParameter(this.uncompressBytes(this.readBytes(paramLength))));
				break;
			default: //Unknown type, skipped
				dataPosition += paramLength;
				break;
		}
	}

	//Read bytes from stream
	private void readStream(InputStream is, byte[] bytes)
			throws IOException {
	    	int i=0;
	    	//the read value is checked before storing it, so that end of stream can be detected
	    	while(i < bytes.length)
			{
	    		int j = is.read();
	    		totalBytesReceived++;
				if(j==-1)
					throw new IOException("Connection closed after "+i+" of "+bytes.length+" bytes");
				bytes[i] = (byte) j;
				i++;
				if(GraphoConnection.simulatingSlow){
					try {
						Thread.sleep(1L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					System.out.println("Read "+i+"/"+bytes.length);
				}
			}
	}

	/**
	 * Uncompresses a byte array that was compressed with gzip.
	 * @param data The compressed data.
	 * @return The uncompressed data.
	 */
	private byte[] uncompressBytes(byte[] data){
		try{
		    ByteArrayOutputStream out = new ByteArrayOutputStream();
		    GZIPInputStream stream = new GZIPInputStream(new ByteArrayInputStream(data));
		    byte[] buf = new byte[1024];
		    int len;
		    while ((len = stream.read(buf)) > 0)
		    {
		        out.write(buf, 0, len);
		    }
		    stream.close();
		    byte[] unCompressedData = out.toByteArray();
		    return unCompressedData;
		}catch(Exception e){
			return data;
		}
	}

	/**
	 * Uncompresses a string that was compressed with gzip.
	 * @param bytes The compressed string.
	 * @return The uncompressed string.
	 */
	private String uncompressString(byte[] bytes){
		try{
			byte[] unCompressedData = this.uncompressBytes(bytes);
			sentStringBytesCompressed += bytes.length;
			sentStringBytesUncompressed += unCompressedData.length;
			return new String(unCompressedData,"UTF-8");
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * Reads bytes from the remaining unparsed part of the packet.
	 * @param paramLength Number of bytes to read. 
	 * @return The read part of the packet.
	 */
	private byte[] readBytes(int paramLength) {
		byte[] bytes = new byte[paramLength];
		System.arraycopy(fullMessage, dataPosition, bytes, 0, paramLength);
		dataPosition += paramLength;
		return bytes;
	}
	private String readString(int paramLength)
	{
		try
		{
			byte[] bytes = new byte[paramLength];
			System.arraycopy(fullMessage, dataPosition, bytes, 0, paramLength);
			String s = new String(bytes,"UTF-8");
			dataPosition += paramLength;
			return s;
		}catch(UnsupportedEncodingException e){
			e.printStackTrace();
			return null;
		}
	}
	private int readInt1()
	{
		int value = fullMessage[dataPosition];
		dataPosition++;
		return value;
	}
	private int readInt4()
	{
		byte[] bytes = new byte[4];
		bytes[0] = fullMessage[dataPosition];
		bytes[1] = fullMessage[dataPosition+1];
		bytes[2] = fullMessage[dataPosition+2];
		bytes[3] = fullMessage[dataPosition+3];
		dataPosition += 4;
		int ret = bytesToInt(bytes);
		return ret;
	}

	/**
	 * Returns true if the packet was sent by the server or returned by the client. 
	 * @return is error message?
	 */
	public boolean isServerError(){
		return this.isErrorMessage;
	}
	
	/**
	 * Get the error message sent by the server or returned by the client. 
	 * @return Error message.
	 */
	public String getErrorMessage(){
		if(!this.isErrorMessage)
			return null;
		return parameters.get(0).svalue;
	}

	/**
	 * Is this packet broken? If it is, it cannot be used.
	 * @return Is packet broken?
	 */
	public boolean isBroken() {
		return brokenPacket;
	}
	/**
	 * Is this packet broken or did the server return an error? 
	 * If true, the data cannot be used and an error should be reported.
	 * @return true if packet is broken or server error.
	 */
	public boolean isBrokenOrServerError(){
		if(brokenPacket||isErrorMessage)
			return true;
		return false;
	}
	private int bytesToInt(byte[] bytes){
		  int i=0;
		  i|=(bytes[3])&0xFF;                
		  i<<=8; 
		  i|=(bytes[2])&0xFF;                
		  i<<=8;                             
		  i|=(bytes[1])&0xFF;                
		  i<<=8;                             
		  i|=(bytes[0])&0xFF;                
		  return i;
	}
	private int bytesToInt2(byte[] bytes){
		
		  int i=0;
		  i|=(bytes[1])&0xFF;                
		  i<<=8;                             
		  i|=(bytes[0])&0xFF;                
		  return i;
	}

	/**
	 * Reads the next string parameter from the packet.
	 * @return The string value read. If no values remain, returns null.
	 * @throws Exception If the type of the next parameter is not a string.
	 */
	public String getNextParameterS()throws Exception {
		if(!areMoreParameters())
			return null;
		ResponseParameter param = parameters.get(parameterReadIndex);
		if(param.type==ParameterType.String){
			parameterReadIndex++;
			return param.svalue;
		}
		else{
			Exception e = new Exception("Trying to read wrong type of parameter. Was "+param.type+" but we tried to read "+ParameterType.String);
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Reads the next integer parameter from the packet.
	 * @return The integer value read. If no values remain, returns 0.
	 * @throws Exception If the type of the next parameter is not an integer.
	 */
	public int getNextParameterI()throws Exception {
		if(!areMoreParameters())
			return 0;
		ResponseParameter param = parameters.get(parameterReadIndex);
		if(param.type==ParameterType.Integer){
			parameterReadIndex++;
			return param.ivalue;
		}
		else{
			Exception e = new Exception("Trying to read wrong type of parameter. Was "+param.type+" but we tried to read "+ParameterType.Integer);
			e.printStackTrace();
			throw e;
		}
	}
	public byte[] getNextParameterB()throws Exception{
		if(!areMoreParameters())
			return null;
		ResponseParameter param = parameters.get(parameterReadIndex);
		if(param.type==ParameterType.Bytes){
			parameterReadIndex++;
			return param.cvalue;
		}
		else{
			Exception e = new Exception("Trying to read wrong type of parameter. Was "+param.type+" but we tried to read "+ParameterType.Bytes);
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Are there any more parameters to read.
	 * @return More parameters to read?
	 */
	public boolean areMoreParameters() {
		if(this.parameterReadIndex < this.parameters.size()){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Gets the type of the command.
	 * @return Command type.
	 */
	public int getCommandType()
	{
		return serverCommand;
	}

	EkapeliRequestPacket getRequest() {
		return request;
	}
}
