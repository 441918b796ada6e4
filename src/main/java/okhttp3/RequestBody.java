/*
 * Encodes a string into a byte-array request body, choosing the charset from the content type and
 * falling back to UTF-8.
 */
package okhttp3;

import java.nio.charset.Charset;

import javax.annotation.Nullable;

import okhttp3.internal.Util;
import okio.BufferedSink;

public abstract class RequestBody {

    public abstract long contentLength();

    @Nullable
    public abstract MediaType contentType();

    public abstract void writeTo(BufferedSink sink);

    /** Returns a new request body that transmits {@code content}. */
    public static RequestBody create(@Nullable MediaType contentType, String content) {
        Charset charset = Util.UTF_8;
        // A null type gives UTF-8 and no type; a missing charset, or one the platform cannot name
        // or support (both IllegalArgumentException), gives UTF-8 and appends it to the type, so
        // "text/plain" becomes "text/plain; charset=utf-8".
        if (contentType != null) {
            try {
                String charsetName = contentType.charset;
                if (charsetName != null) {
                    charset = Charset.forName(charsetName);
                } else {
                    charset = null;
                }
            } catch (IllegalArgumentException e) {
                charset = null;
            }
            if (charset == null) {
                charset = Util.UTF_8;
                contentType = MediaType.parse(contentType + "; charset=utf-8");
            }
        }
        byte[] bytes = content.getBytes(charset);
        int byteCount = bytes.length;
        Util.checkOffsetAndCount(bytes.length, 0, byteCount);
        return new ByteArrayRequestBody(contentType, byteCount, bytes, 0);
    }
}
