/*
 * Sends a slice of a byte array as an HTTP request body. contentLength reports the slice length,
 * and writeTo copies that many bytes, starting at offset, into the sink.
 */
package okhttp3;

import java.io.IOException;
import java.io.UncheckedIOException;

import javax.annotation.Nullable;

import okio.BufferedSink;

/**
 * A request body that sends a range of a byte array.
 */
public final class ByteArrayRequestBody extends RequestBody {
    public final @Nullable MediaType contentType;
    public final int byteCount;
    public final byte[] bytes;
    public final int offset;

    public ByteArrayRequestBody(@Nullable MediaType contentType, int byteCount, byte[] bytes, int offset) {
        this.contentType = contentType;
        this.byteCount = byteCount;
        this.bytes = bytes;
        this.offset = offset;
    }

    @Override
    public long contentLength() {
        // The declared length equals the count written in writeTo, so both describe the same
        // bytes.
        return byteCount;
    }

    @Nullable
    @Override
    public MediaType contentType() {
        return contentType;
    }

    @Override
    public void writeTo(BufferedSink sink) {
        try {
            sink.write(bytes, offset, byteCount);
        } catch (IOException e) {
            // writeTo declares no checked exception here, so a failing sink reaches the caller as
            // an UncheckedIOException.
            throw new UncheckedIOException(e);
        }
    }
}
