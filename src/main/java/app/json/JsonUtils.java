package app.json;

import okhttp3.HttpUrl;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import app.web.request.WebsiteConnector;

/**
 * Utilities that make it easier to interact with the {@link JSONObject} class.
 */
public final class JsonUtils {

    /**
     * Gets a boolean value from a {@link JSONObject}, returning <code>fallback</code> if no such key
     * or value was present. Unlike <code>JSONObject#getBoolean</code>, this method coerces non-zero
     * integer values to booleans.
     *
     * @param json {@link JSONObject} to perform this action on
     * @param key key to retrieve value from
     * @param fallback value returned when no usable value was found
     * @return value in the form of a boolean
     */
    public static boolean getBoolean(JSONObject json, String key,
                                     boolean fallback) {
        // The json argument must be non-null here, unlike in the numeric getters.
        boolean bool = fallback;

        try {
            if (json.has(key) && !json.isNull(key)) {
                bool = json.getBoolean(key);
            }
        } catch (JSONException e) {
            // Second attempt: a non-zero integer such as 2 means true and 0 means false. If this
            // also fails, the fallback stays.
            try {
                if (json.has(key) && !json.isNull(key)) {
                    int i = json.getInt(key);
                    bool = i != 0;
                }
            } catch (JSONException e2) {
            }
        }

        return bool;
    }

    /**
     * Attempts to get a date value from the specified {@link JSONObject}.
     *
     * @param json JSONObject
     * @param key  key to attempt get date from
     */
    public static Date getDate(JSONObject json, String key) {
        // Returns null when the key is missing, JSON null, not a string, empty, or unparsable by
        // the shared date format.
        Date date = null;

        try {
            String dateString = null;

            if (json.has(key) && !json.isNull(key)) {
                // Only string values are read; a numeric timestamp gives null.
                if (json.get(key) instanceof String) {
                    dateString = json.getString(key);
                }
            }

            if (dateString != null && dateString.length() > 0) {
                date = WebsiteConnector.dateFormat.parse(dateString);
            }
        } catch (JSONException e) {
        } catch (ParseException e) {
        }

        return date;
    }

    /**
     * Gets the {@link Double} value of the JSON key for the provided {@link JSONObject}. This
     * method will return zero if the value of the key is empty as well as if the key could not be
     * found.
     *
     * @param json {@link JSONObject}
     * @param key {@link Double} key
     * @return {@link Double} value of the key or zero if no {@link Double} was found
     */
    public static double getDouble(JSONObject json, String key) {
        double value = 0;

        try {
            // An empty string counts as absent and gives 0 instead of a parse error. Any other
            // unparsable value also ends as 0.
            value = json != null && json.has(key) && !json.isNull(key) &&
                    (!(json.get(key) instanceof String) || !json.getString(key).isEmpty())
                    ? json.getDouble(key) : 0;
        } catch (JSONException e) {
        }

        return value;
    }

    /**
     * Gets the {@link Integer} value of the JSON key for the provided {@link JSONObject}. This
     * method will return zero if the value of the key is empty as well as if the key could not be
     * found.
     *
     * @param json {@link JSONObject}
     * @param key {@link Integer} key
     * @return {@link Integer} value of the key or zero if no {@link Integer} was found
     */
    public static int getInt(JSONObject json, String key) {
        int value = 0;

        try {
            // Same empty-string rule as getDouble. A fractional number such as 2.7 is truncated to
            // 2 by org.json.
            value = json != null && json.has(key) && !json.isNull(key) &&
                    (!(json.get(key) instanceof String) || !json.getString(key).isEmpty())
                    ? json.getInt(key) : 0;
        } catch (JSONException e) {
        }

        return value;
    }

    /**
     * Gets the {@link Long} value of the JSON key for the provided {@link JSONObject}. This
     * method will return zero if the value of the key is empty as well as if the key could not be
     * found.
     *
     * @param json {@link JSONObject}
     * @param key {@link Long} key
     * @return {@link Long} value of the key or zero if no {@link Long} was found
     */
    public static long getLong(JSONObject json, String key) {
        long value = 0;

        try {
            // Same rules as getInt, over the long range.
            value = json != null && json.has(key) && !json.isNull(key) &&
                    (!(json.get(key) instanceof String) || !json.getString(key).isEmpty())
                    ? json.getLong(key) : 0;
        } catch (JSONException e) {
        }

        return value;
    }

    /**
     * Gets the {@link String} value of the JSON key for the provided {@link JSONObject}.
     *
     * @param json {@link JSONObject}
     * @param key {@link String} key
     * @return {@link String} value of the key or <code>null</code> if no {@link String} was found
     */
    public static String getString(JSONObject json, String key) {
        String value = null;

        try {
            // Unlike the numeric getters, an empty string is returned as is. Null means missing,
            // JSON null, or a read failure.
            value = json != null && json.has(key) && !json.isNull(key) ? json.getString(key) : null;
        } catch (JSONException e) {
        }

        return value;
    }

    /**
     * Gets whether or not the http method allows for a request body.
     *
     * @param method HTTP method
     * @return whether or not the http method allows for a request body
     */
    public static boolean allowsBody(String method) {
        // The comparison is case-sensitive, so "get" counts as allowing a body. A null method
        // throws.
        return !(method.equals("GET") || method.equals("HEAD"));
    }

    /**
     * Gets the full URL including the query params based on the request.
     *
     * @param httpUrl URL of the request
     * @return the full url including the query params based on the request
     */
    public static String fullUrl(HttpUrl httpUrl) {
        String path = httpUrl.encodedPath();
        String query = httpUrl.encodedQuery();

        // The separator is added only when query is non-null; "a" with "x=1" gives "a?x=1".
        return query == null ? path : path + "?" + query;
    }

}
