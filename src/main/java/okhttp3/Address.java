package okhttp3;

import javax.annotation.Nullable;
import javax.net.ssl.SSLSocketFactory;

/**
 * Specification of a connection to a server; HTTPS addresses have an SSL socket factory.
 */
public final class Address {
    /**
     * Null for plain http addresses; non-null only for HTTPS ones.
     */
    public final @Nullable SSLSocketFactory sslSocketFactory;

    public Address(@Nullable SSLSocketFactory sslSocketFactory) {
        this.sslSocketFactory = sslSocketFactory;
    }
}
