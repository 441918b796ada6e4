/*
 * Holds a response body's content type, length and source as given and returns each unchanged,
 * doing no reading or checks itself; the type may be null.
 */
package okhttp3;

import javax.annotation.Nullable;

import okio.BufferedSource;

/**
 * A {@link ResponseBody} with a fixed content type, length and source.
 */
public class RealResponseBody extends ResponseBody {
    public final @Nullable MediaType contentType;
    public final long contentLength;
    public final BufferedSource source;

    public RealResponseBody(
            @Nullable MediaType contentType, long contentLength, BufferedSource source) {
        this.contentType = contentType;
        this.contentLength = contentLength;
        this.source = source;
    }

    @Nullable @Override
    public MediaType contentType() {
        return contentType;
    }

    @Override
    public long contentLength() {
        return contentLength;
    }

    @Override
    public BufferedSource source() {
        // The same source is returned on each call, so bytes read by one caller are gone for the
        // next.
        return source;
    }
}
