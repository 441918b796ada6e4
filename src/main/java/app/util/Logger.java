package app.util;

import android.util.Log;

import java.util.HashMap;

import app.consumer.ConsumerManager;
import app.web.request.WebsiteConnector;

/**
 * Small helpers shared by the tasks and models: log messages and request parameter maps.
 */
public final class Logger {

    /**
     * Starts a log message.
     *
     * @param text beginning of the message
     * @return builder holding the text
     */
    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    /**
     * Logs an error, the message being completed with the exception.
     *
     * @param e         exception whose text ends the message
     * @param message   beginning of the message
     * @param tag       log tag
     * @param throwable throwable logged with the message
     */
    public static void logError(Throwable e, StringBuilder message, String tag, Throwable throwable) {
        // The builder is changed in place. Only e's toString text goes into the message, while
        // throwable supplies the logged stack trace.
        Log.e(tag, message.append(e.toString()).toString(), throwable);
    }

    /**
     * Appends a separator and a text to a builder.
     *
     * @return the whole text
     */
    public static String concat(StringBuilder builder, String separator, String text) {
        // This also changes the builder itself, so later use of it keeps the appended text.
        return builder.append(separator).append(text).toString();
    }

    /**
     * Creates a parameter map holding one pair.
     */
    public static HashMap<String, String> newMap(String key, String value) {
        // A new mutable map is made on every call, so callers may add further pairs.
        HashMap<String, String> params = new HashMap<>();
        params.put(key, value);
        return params;
    }

    /**
     * Creates the parameter map of a request made for the consumer.
     */
    public static HashMap<String, String> newParams(ConsumerManager manager, String key, String value) {
        return newMap(key, value);
    }

    /**
     * Puts two pairs in a parameter map.
     *
     * @return the connector that sends the request
     */
    public static WebsiteConnector putPair(HashMap<String, String> params, String key1, String value1,
                                           String key2, String value2) {
        // The pairs go into the given map in place; when key1 equals key2 the second value wins.
        params.put(key1, value1);
        params.put(key2, value2);
        // The shared connector instance is returned so the caller can send the filled map.
        return WebsiteConnector.getInstance();
    }
}
