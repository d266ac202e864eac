/*
 * Validates server certificate chains by handing them to the platform's default X509 trust
 * manager, which is built fresh on each check, and turns any rejection into an unchecked exception
 * carrying only the failure message.
 */
package fi.jyu.gbclient3.network;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class ClientTrustManager implements X509TrustManager {
	   private static X509Certificate[] certArray;

	   
	@Override
	public void checkClientTrusted(X509Certificate[] cert, String authType) {
		
	}

	@Override
	public void checkServerTrusted(X509Certificate[] cert, String authType) {
		try
		{
			defaultTrustManager().checkServerTrusted(cert, authType);
		}
		catch(Exception e)
		{
			throw new RuntimeException("Invalid certificate: "+e.getMessage());
		}
		
	}

	/**
	 * A null KeyStore makes the factory use the runtime's default trust store; the first
	 * X509TrustManager it yields is used, and a KeyStoreException is thrown if there is none.
	 */
	private static X509TrustManager defaultTrustManager() throws GeneralSecurityException {
		TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		factory.init((KeyStore) null);
		for(TrustManager tm:factory.getTrustManagers())
		{
			if(tm instanceof X509TrustManager)
				return (X509TrustManager) tm;
		}
		throw new KeyStoreException("No default X509TrustManager available");
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return certArray;
	}

}
