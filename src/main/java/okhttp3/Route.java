package okhttp3;

import java.net.InetSocketAddress;
import java.net.Proxy;

import javax.annotation.Nullable;

/**
 * Route to a server: its address, proxy and socket address.
 */
public final class Route {
  public final Address address;
  public final Proxy proxy;
  public final InetSocketAddress inetSocketAddress;

  public Route(Address address, Proxy proxy, InetSocketAddress inetSocketAddress) {
    if (address == null) {
      throw new NullPointerException("address == null");
    }
    if (inetSocketAddress == null) {
      throw new NullPointerException("inetSocketAddress == null");
    }

    this.address = address;
    this.proxy = proxy;
    this.inetSocketAddress = inetSocketAddress;
  }

  /**
   * Returns true if the route must send an HTTP CONNECT command to create an
   * SSL session by connecting to the origin server via a proxy.
   */
  public boolean requiresTunnel() {
    // True only when the address has an SSL socket factory and the proxy is an HTTP proxy.
    return address.sslSocketFactory != null && proxy.type() == Proxy.Type.HTTP;
  }

  /**
   * Two routes are equal only when the address, the proxy and the socket address are all equal.
   */
  @Override public boolean equals(@Nullable Object obj) {
    if (obj instanceof Route) {
      Route other = (Route) obj;
      return other.address.equals(address)
          && other.proxy.equals(proxy)
          && other.inetSocketAddress.equals(inetSocketAddress);
    }
    return false;
  }

  /**
   * This uses the same three fields as equals, so equal routes hash alike.
   */
  @Override public int hashCode() {
    int result = 17;
    result = 31 * result + address.hashCode();
    result = 31 * result + proxy.hashCode();
    result = 31 * result + inetSocketAddress.hashCode();
    return result;
  }

  /**
   * Only the socket address is shown. Routes that differ by proxy or address can print the same.
   */
  @Override public String toString() {
    return "Route{" + inetSocketAddress + "}";
  }
}
