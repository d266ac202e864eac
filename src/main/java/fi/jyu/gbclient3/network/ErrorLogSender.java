/*
 * Sends an error log to the server as one request packet and reports whether a usable response
 * came back.
 */
package fi.jyu.gbclient3.network;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JOptionPane;

public class ErrorLogSender {
	public static boolean sendErrorLog(String log,int gameID,String version,String logName,int playerID,
			byte[] plainToken,GraphoConnection network){
		try{
			EkapeliRequestPacket packet = new EkapeliRequestPacket(ServerCommands.SEND_ERROR_LOG,plainToken);
			packet.addParameter(version);
			packet.addParameter(playerID);
			packet.addParameter(log);
			packet.addParameter(logName);
			// The game ID goes last and only when positive, so the packet carries four or five
			// parameters.
			if(gameID>0){
				packet.addParameter(gameID);
			}
			EkapeliResponsePacket response = network.postData(null, packet);
			if(response==null || response.isBrokenOrServerError()){
				return false;
			}
			return true;
		}catch(Exception e){
			StringWriter writer = new StringWriter();
			e.printStackTrace(new PrintWriter(writer));
			JOptionPane.showMessageDialog(null, writer.toString());
			e.printStackTrace();
			return false;
		}
	}
}
