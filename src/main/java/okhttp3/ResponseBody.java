package okhttp3;

import javax.annotation.Nullable;

import okio.BufferedSource;

/**
 * The body of a response: its media type, length and the source to read it from.
 */
public abstract class ResponseBody {
    /**
     * Null when the response declares no media type.
     */
    public abstract @Nullable MediaType contentType();

    public abstract long contentLength();

    public abstract BufferedSource source();
}
