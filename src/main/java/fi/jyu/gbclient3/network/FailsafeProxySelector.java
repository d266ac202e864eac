/*
 * Wraps another ProxySelector so that proxy lookup cannot fail. select passes on the delegate's
 * answer when it is a non-empty list and otherwise returns a direct connection. connectFailed
 * forwards failure reports and prints any exception the delegate throws instead of passing it on.
 */
package fi.jyu.gbclient3.network;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

/**
 * Asks the given selector, and connects directly when it fails or gives nothing.
 */
public class FailsafeProxySelector extends ProxySelector {
  private final ProxySelector delegate;

  public FailsafeProxySelector(ProxySelector delegate) {
    this.delegate = delegate;
  }

  @Override
  public List<Proxy> select(URI uri) {
    try {
      List<Proxy> l = delegate.select(uri);
      if (l != null && !l.isEmpty())
        return l;
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    // Reached on a null or empty list and after any exception from the delegate, so the caller
    // always gets exactly one entry.
    return Collections.singletonList(Proxy.NO_PROXY);
  }

  @Override
  public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
    try {
      // An exception here is only printed, so a failing delegate cannot break the caller's
      // connection error handling.
      delegate.connectFailed(uri, sa, ioe);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
}
