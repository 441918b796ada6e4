package okhttp3;

import java.net.URI;
import java.net.URISyntaxException;

import javax.annotation.Nullable;

/**
 * An http or https URL, read as its encoded path and query.
 */
public final class HttpUrl {
    private final URI uri;

    private HttpUrl(URI uri) {
        this.uri = uri;
    }

    /**
     * Parses an http or https URL, or returns null if it is not one.
     */
    public static @Nullable HttpUrl parse(String url) {
        try {
            URI uri = new URI(url);
            String scheme = uri.getScheme();
            // equalsIgnoreCase(null) is false, so relative URLs give null. So do other schemes and
            // URIs with no host, such as "mailto:x".
            return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) && uri.getHost() != null
                    ? new HttpUrl(uri) : null;
        } catch (URISyntaxException e) {
            return null;
        }
    }

    /** The path, percent-encoded, starting with '/'. */
    public String encodedPath() {
        String path = uri.getRawPath();
        return path == null || path.isEmpty() ? "/" : path;
    }

    /** The query, percent-encoded, or null if the URL has none. */
    public @Nullable String encodedQuery() {
        // Raw form, so escapes such as %2B stay encoded.
        return uri.getRawQuery();
    }
}
