package okhttp3;

import javax.annotation.Nullable;

/**
 * A media type such as {@code text/plain; charset=utf-8}, with its charset parameter.
 */
public final class MediaType {
    public final String mediaType;
    public final @Nullable String charset;

    private MediaType(String mediaType, @Nullable String charset) {
        this.mediaType = mediaType;
        this.charset = charset;
    }

    /**
     * Parses a media type, or returns null if it is not one.
     */
    public static @Nullable MediaType parse(String string) {
        // A null string throws here rather than returning null. An empty one fails the match below
        // and gives null.
        String[] parts = string.split(";");
        // The part before the first ';' must be type/subtype with no spaces or extra '/'. For
        // example "text/plain" passes and "text" gives null.
        if (!parts[0].trim().matches("[^\\s/]+/[^\\s/]+")) {
            return null;
        }
        String charset = null;
        for (int i = 1; i < parts.length; i++) {
            String[] pair = parts[i].trim().split("=", 2);
            if (pair.length == 2 && pair[0].equalsIgnoreCase("charset")) {
                // The last charset parameter wins, and quotes are removed: charset="utf-8" gives
                // utf-8.
                charset = pair[1].replace("\"", "");
            }
        }
        // Keeps the whole trimmed string, parameters included, so toString gives back what was
        // parsed.
        return new MediaType(string.trim(), charset);
    }

    @Override
    public String toString() {
        return mediaType;
    }
}
