/*
 * Sends batches of request packets to one server as HTTP POST bodies and reads one response packet
 * per request back from the same stream. The scheme is HTTP when the port is 80 and HTTPS
 * otherwise. initProxy and the constructor change JVM-wide state (proxy system properties, the
 * default proxy selector, the default HTTPS socket factory and hostname verifier) before any post
 * is made. Every postData overload funnels into the synchronized Vector version, which runs the
 * exchange on a worker thread while the caller polls it. The worker hands back its results through
 * the responses field, the static connectionStatus and the networkAvailable flag.
 */
package fi.jyu.gbclient3.network;

import fi.jyu.graphoengine.rendering.displaysettings.ProxySettings;
import fi.jyu.graphoengine.rendering.displaysettings.UserSettingsManager;
import fi.jyu.graphotools.listener.ProgressListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class GraphoConnection {

  /**
   * Static, so it covers every instance: when false, isAvailable returns false and the worker
   * thread returns without sending, so postData yields null.
   */
  static public boolean NETWORK_ENABLED = true;
  private URL url;
  /**
   * createConnection reads this on each call, so a change affects only connections opened
   * afterwards; 20000 allows twenty seconds to connect, and READ_TIME_OUT allows as long for each
   * read.
   */
  static public int CONNECT_TIME_OUT = 20000; //milliseconds
  static public int READ_TIME_OUT = 20000; //milliseconds
  public static boolean simulatingSlow = true;
  /**
   * The worker thread clears this after any caught exception, and only setNetworkAvailable sets it
   * again, so one failure makes every later postData on this instance return null until then.
   */
  private boolean networkAvailable = true;

  /**
   * Static running total of request bytes written by all instances, summed as they are written
   * rather than when the server answers.
   */
  public static long totalBytesSent;

  //ok, timed out, unknown host or exception string.
  public static String connectionStatus = "OK";


  /**
   * Only sets system properties and the default selector, so it affects every later connection in
   * the JVM, not just one instance.
   */
  public static void initProxy(ProxySettings proxySettings, String serverAddress, int serverPort) {
    if (UserSettingsManager.getProxySettings() != null) {
      System.out.println("Using proxy settings " + UserSettingsManager.getProxySettings().toString());
      // Proxy settings from UserSettingsManager take priority over detection, and the same host
      // and port go to both the http and https properties.
      System.setProperty("https.proxyHost", UserSettingsManager.getProxySettings().host);
      System.setProperty("https.proxyPort", UserSettingsManager.getProxySettings().port );
      System.setProperty("http.proxyHost", UserSettingsManager.getProxySettings().host);
      System.setProperty("http.proxyPort", UserSettingsManager.getProxySettings().port );
    } else {

      try {
        System.setProperty("java.net.useSystemProxies", "true");

        URI serverURI = null;
        // Uses the constructor's port-80 rule, so the selector is asked about the scheme that
        // posts will actually use.
        if (serverPort == 80)
          serverURI = new URI("http://" + serverAddress);
        else
          serverURI = new URI("https://" + serverAddress);


        // use the detected system proxies
        List l = ProxySelector.getDefault().select(serverURI);
        if (l != null) {
          Iterator iter = l.iterator();
          while (iter.hasNext()) {
            Proxy proxy = (Proxy) iter.next();
            InetSocketAddress addr = (InetSocketAddress) proxy.address();

            // A DIRECT proxy has a null address and is skipped; when several proxies have
            // addresses, the last one's host and port are what remain in the properties.
            if (addr != null) {
              System.out.println("proxy hostname : " + addr.getHostName());
              System.setProperty("http.proxyHost", addr.getHostName());
              System.setProperty("https.proxyHost", addr.getHostName());
              System.out.println("proxy port : " + addr.getPort());
              System.setProperty("http.proxyPort", Integer.toString(addr.getPort()));
              System.setProperty("https.proxyPort", Integer.toString(addr.getPort()));
            }

          }
        }
        // Installed after the lookup, so the select call above still goes to the plain default
        // selector.
        FailsafeProxySelector ps = new FailsafeProxySelector(ProxySelector.getDefault());
        ProxySelector.setDefault(ps);


      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }
  /**
   * Builds the URL for every later post; for any port other than 80 it also replaces the JVM-wide
   * HTTPS defaults.
   */
  public GraphoConnection(String serverAddress, int serverPort, String serverPath) {
    this.serverAddress = serverAddress;
    this.serverPort = serverPort;
    simulatingSlow = false;
    if (simulatingSlow) {
      System.err.println("Running simulated slow connection.");
    }
    if (serverPort == 80) {
      try {
        // If URL construction fails, url stays null, so the sender thread's createConnection fails
        // later and is handled by its catch-all.
        url = new URL("HTTP", serverAddress, serverPort, serverPath);
      } catch (MalformedURLException e) {
        e.printStackTrace();
      }
    } else {
      TrustManager[] trustManager = null;
      try {
        url = new URL("HTTPS", serverAddress, serverPort, serverPath);

        trustManager = new TrustManager[] { new ClientTrustManager() };

        // asked only when the host name is not in the server's certificate: such a host is refused.
        HostnameVerifier hv = new HostnameVerifier() {
          public boolean verify(String urlHostName, SSLSession session) {
            return false;
          }
        };

        // Static setter: it applies to every HttpsURLConnection opened later in the JVM, not only
        // those of this instance.
        HttpsURLConnection.setDefaultHostnameVerifier(hv);
        SecureRandom secureRandom = new java.security.SecureRandom();

        SSLContext sslcontext = SSLContext.getInstance("SSL");
        sslcontext.init(null, trustManager, secureRandom);
        SSLSocketFactory factory = sslcontext.getSocketFactory();
        // Also static, so the socket factory built from this context becomes the default for all
        // later HTTPS connections.
        HttpsURLConnection.setDefaultSSLSocketFactory(factory);


      } catch (Exception e) {
        e.printStackTrace();
      }



    }

  }

  /**
   * Each post gets a fresh POST connection with both output and input enabled, because the request
   * packets go in the body and the response packets are read from the reply.
   */
  private final static HttpURLConnection createConnection(URL url)
    throws UnsupportedEncodingException, ProtocolException, IOException {

    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
    conn.setConnectTimeout(CONNECT_TIME_OUT);
    conn.setReadTimeout(READ_TIME_OUT);

    conn.setDoOutput(true);
    conn.setDoInput(true);
    conn.setRequestMethod("POST");

    return conn;
  }

  /**
   * Also resets the shared status text, so an earlier failure message does not outlive the reset.
   */
  public void setNetworkAvailable(boolean value) {
    connectionStatus = "OK";
    networkAvailable = value;
  }

  public boolean isAvailable() {
    if (!networkAvailable) {
      return false;
    }

    if (!NETWORK_ENABLED) {
      return false;
    }
    return true;
  }


  /**
   * Wraps one packet in a one-element batch, so result[0] is the reply to that packet; null passes
   * through unchanged.
   */
  public EkapeliResponsePacket postData(final ProgressListener progressListener, EkapeliRequestPacket e) {
    Vector<EkapeliRequestPacket> request = new Vector<EkapeliRequestPacket>();
    request.add(e);
    EkapeliResponsePacket result[] = postData(progressListener, request);

    if (result == null) {
      return null;
    }
    return result[0];
  }

  public EkapeliResponsePacket[] postData(final ProgressListener progressListener, final EkapeliRequestPacket... requests) {
    Vector<EkapeliRequestPacket> request = new Vector<EkapeliRequestPacket>();
    for (EkapeliRequestPacket r:requests) {
      request.add(r);
    }
    return postData(progressListener, request);
  }




  /**
   * The worker thread writes this and the caller reads it after the wait loop; it stays null
   * unless a response stream was obtained.
   */
  protected EkapeliResponsePacket responses[] = null;

  private boolean senderThreadStarted = false;


  /**
   * Synchronized because responses and senderThreadStarted are instance fields that each call
   * reuses, so a concurrent call on the same instance waits for this one to finish.
   */
  public synchronized EkapeliResponsePacket[] postData(final ProgressListener progressListener, final Vector<EkapeliRequestPacket> requests) {
    responses = null;
    senderThreadStarted = false;

    //Send the packets in a separate thread.
    Thread t = new Thread(new Runnable() {
      public void run() {
        // Set before any early return, so the caller's wait loop can end even when nothing is
        // sent.
        senderThreadStarted = true;
        if (!networkAvailable) {
          return;
        }

        if (!NETWORK_ENABLED) {
          return;
        }

        // An empty batch returns without clearing networkAvailable, so the caller gets null but
        // later posts still go out.
        if (requests.size() == 0) {
          System.err.println("postData: trying to send empty line");
          new Exception().printStackTrace();
          return;
        }

        HttpURLConnection server = null;
        OutputStream outputStream = null;
        try {

          server = createConnection(url);

          server.setRequestProperty("Content-Type", "binary/octet-stream");

          //Try to establish the connection; errors met while
          //sending or receiving the data are handled below.
          try {
            // Only these two exceptions are swallowed; any IOException from connect goes to the
            // outer handlers below.
            server.connect();
          } catch (NullPointerException npe) {
            System.err.println("NPE in server.connect()");
            npe.printStackTrace();
          } catch (IllegalArgumentException iae) {
          }

          // getOutputStream connects on its own if the connect call above did not.
          outputStream = server.getOutputStream();
          // Write the request packets
          for (EkapeliRequestPacket request : requests) {

            // Packets are joined into one body with no separator; for example, packets of 10 and
            // 30 bytes make a 40-byte body and add 40 to totalBytesSent.
            byte bytes[] = request.getPacket();
            outputStream.write(bytes);

            totalBytesSent += bytes.length;
          }



          outputStream.flush();

          InputStream inputStream = null;
          try {


            inputStream = server.getInputStream();

            if (inputStream != null) {
              // Replies are read in request order from the one stream, each parsed with its
              // request's command type; if a parse throws, this already-assigned array is returned
              // with that entry and later ones null.
              responses = new EkapeliResponsePacket[requests.size()];

              for (int i = 0; i < requests.size(); ++i) {
                responses[i] = new EkapeliResponsePacket(inputStream, requests.get(i).getCommandType(), requests.get(i));
              }
            }

          } finally {
            if (inputStream != null) {
              inputStream.close();
            }
          }
          // the network stays available after a successful post
          return;
        } catch (SocketTimeoutException e) {
          System.out.println("Server connection timed out.");
          // Timeouts, unknown hosts and all other exceptions each get their own status text; for
          // the last kind it is the full stack trace.
          connectionStatus = "TIMED OUT";

        } catch (UnknownHostException ex) {
          connectionStatus = "UNKNOWN HOST";
        } catch (Exception ex) {
          ex.printStackTrace(System.out);
          StringWriter sw = new StringWriter();
          PrintWriter pw = new PrintWriter(sw);
          ex.printStackTrace(pw);
          connectionStatus = sw.toString();
        } finally {
          try {
            if (outputStream != null) {
              outputStream.close();
            }



          } catch (IOException e) {
          }
        }

        // Reached only after a caught exception, since the success path returns inside the try.
        networkAvailable = false;

      }
    });


    // The caller stays blocked here, waking every 20 ms to call the listener, so a one-second
    // exchange produces about 50 updates.
    t.start();
    //Wait until the sender thread has started and then ended.
    while (t.isAlive() || !senderThreadStarted) {
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      if (progressListener!=null)
        progressListener.update();
    }



    // Null when the network was off, the batch was empty, or no response stream was obtained.
    return responses;

  }

  public String getServerAddress() {
    return serverAddress;
  }

  private String serverAddress;
  private int serverPort;
}
