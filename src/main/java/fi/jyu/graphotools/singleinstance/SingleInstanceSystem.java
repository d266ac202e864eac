package fi.jyu.graphotools.singleinstance;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * SingleInstanceSystem voidaan käyttää avaamaan ja tarkistamaan ettei
 * ohjelmaa ole jo käynnissä. Käynnistettäessä ohjelma kuuntelee
 * tiettyä porttia, ja jos se on varattu niin ohjelma on jo käynnissä.
 */
public class SingleInstanceSystem extends Thread {
	private static final int PORT = 48971;

	/**
	 * Kuunteleva palvelinsoketti
	 */
	private ServerSocket serverSocket = null;
	
	/**
	 * Viimeksi hyväksytty asiakassoketti
	 */
	private Socket clientSocket = null;
	
	/**
	 * Onko avoin palvelin vielä kuuntelemassa.
	 */
	private volatile boolean running = true;
	
	/**
	 * SingleInstanceSystem-olio-ilmentymä
	 */
	private static SingleInstanceSystem sds;
	
	/**
	 * Rekisteröi ainoaksi käynnissä olevaksi tältä koneelta Graphotoolsiksi.
	 * Ellei ole jo käynnissä, käynnistää oman palvelimensa.
	 * Jos on jo käynnissä, jättää sen pyörimään.
	 * @return palauttaa true, jos ohjelma on jo käynnissä,
	 * false, jos ohjelman suoritus voi jatkua
	 */
	public static boolean registerSingleInstance() {
		try {
			// A successful connection means another instance is listening; any failure to connect
			// is taken as none running.
			Socket clientSocket = new Socket("localhost", PORT);
			clientSocket.close();
			System.out.println("*** Already running!");
			return true;
		} catch (Exception ex) {
			sds = new SingleInstanceSystem();
			// As a daemon, the listener never keeps the JVM alive. The port is bound on this
			// thread after start, so the method returns before it is listening.
			sds.setDaemon(true);
			sds.start();
			return false;
		}
	}
	
	/**
	 * Sulkee palvelimen.
	 */
	public static void shutDown() {
		if (sds != null) {
			sds.close();
		}
	}

	@Override
	public void run() {
		try {
			// Backlog 1, bound to the loopback address only. If binding fails, the exception is
			// swallowed and the thread ends without listening.
			serverSocket = new ServerSocket(PORT, 1, InetAddress.getByName(null));
			while (running) {
				clientSocket = serverSocket.accept();
				// The connection itself is the signal; no data is exchanged.
				clientSocket.close();
			}
			serverSocket.close();
		} catch (IOException ex) {
		}
	}
	
	/**
	 * Sulkee kuuntelun ja palvelinliitännän.
	 */
	private void close() {
		// Clearing the flag alone would not end a blocked accept(). Closing the socket makes
		// accept() throw, and the thread then exits.
		running = false;
		try {
			if (this.serverSocket != null) this.serverSocket.close();
		} catch (IOException ex) {
		}
	}
}
