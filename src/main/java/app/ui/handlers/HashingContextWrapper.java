/*
 * Wraps a Context and adds a static helper that builds a short hash from a package name and the
 * signature value. The helper takes the SHA-256 digest of both values joined by one space and
 * returns an 11-character Base64 prefix of it.
 */
package app.ui.handlers;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class HashingContextWrapper extends ContextWrapper {

    public static final String TAG = HashingContextWrapper.class
            .getSimpleName();

    public HashingContextWrapper(final Context base) {
        super(base);
    }

    /* Hashes the package name and the second value, joined by a space. */
    public static String computeHash(final String packageName,
            final String signature) {
        final String data = packageName + " " + signature;

        try {
            final MessageDigest messageDigest = MessageDigest
                    .getInstance("SHA-256");
            messageDigest.update(data.getBytes(
                    StandardCharsets.UTF_8));
            // Nine bytes are exactly 72 bits, so Base64 turns them into 12 characters with no
            // padding. NO_WRAP keeps a trailing newline out of the string.
            final byte[] digest = messageDigest.digest();

            // only first 9 bytes are used
            final String hash = Base64.encodeToString(
                    Arrays.copyOfRange(digest, 0, 9),
                    Base64.NO_PADDING | Base64.NO_WRAP);
            // Keeps the first 11 of those 12 characters.
            final String result = hash.substring(0, 11);
            Log.d(TAG, String.format("pkg: %s -- hash: %s",
                    packageName, result));
            return result;
        } catch (final NoSuchAlgorithmException e) {
            Log.e(TAG, "hash:NoSuchAlgorithm", e);
        }

        // Reached only when SHA-256 is unavailable, so callers must handle a null result.
        return null;
    }

}
