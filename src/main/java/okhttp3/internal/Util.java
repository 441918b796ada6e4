package okhttp3.internal;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Helpers shared by the HTTP classes.
 */
public final class Util {
    public static final Charset UTF_8 = StandardCharsets.UTF_8;

    /**
     * Throws if {@code offset} and {@code count} do not describe a range within an array of
     * {@code arrayLength}.
     */
    public static void checkOffsetAndCount(long arrayLength, long offset, long count) {
        // OR-ing keeps the sign bit, so this is negative if either value is. Subtracting avoids
        // the overflow that offset + count could hit. Example: length 10, offset 8, count 3
        // throws.
        if ((offset | count) < 0 || offset > arrayLength || arrayLength - offset < count) {
            throw new ArrayIndexOutOfBoundsException();
        }
    }
}
