/*
 * Checks how JsonUtils coerces the forms a server value can take: numbers, strings, empty strings,
 * null and missing keys. It also checks date parsing, and how fullUrl rebuilds the path-and-query
 * part of a parsed URL.
 */
package app.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.TimeZone;

import okhttp3.HttpUrl;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {

    @Test
    public void coercesTheServersValueForms() throws Exception {
        JSONObject json = new JSONObject("{\"a\":1,\"b\":\"true\",\"c\":0,\"d\":\"12\",\"e\":\"\",\"f\":null,"
                + "\"g\":\"2.5\",\"h\":\"2020-01-02 03:04:05\",\"i\":1577934245}");
        // The number 1 and the string "true" both read as true, and 0 reads as false. A missing
        // key gives the default that is passed in.
        assertTrue(JsonUtils.getBoolean(json, "a", false));
        assertTrue(JsonUtils.getBoolean(json, "b", false));
        assertFalse(JsonUtils.getBoolean(json, "c", true));
        assertTrue(JsonUtils.getBoolean(json, "missing", true));
        // The numeric string "12" gives 12, while an empty string and a JSON null both give 0.
        assertEquals(12, JsonUtils.getInt(json, "d"));
        assertEquals(0, JsonUtils.getLong(json, "e"));
        assertEquals(0, JsonUtils.getInt(json, "f"));
        assertEquals(2.5, JsonUtils.getDouble(json, "g"), 0);
        // For strings, an empty value stays empty, but a JSON null gives null.
        assertEquals("", JsonUtils.getString(json, "e"));
        assertNull(JsonUtils.getString(json, "f"));
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // The text "2020-01-02 03:04:05" is read as UTC, so a UTC calendar shows hour 3.
        utc.setTime(JsonUtils.getDate(json, "h"));
        assertEquals(3, utc.get(Calendar.HOUR_OF_DAY));
        // A number of seconds is not accepted as a date and gives null.
        assertNull(JsonUtils.getDate(json, "i"));
    }

    @Test
    public void fullUrlJoinsPathAndQuery() {
        assertEquals("/app/gateway.php?cmd=users&lang=en",
                JsonUtils.fullUrl(HttpUrl.parse("http://127.0.0.1:18080/app/gateway.php?cmd=users&lang=en")));
        // A URL with no path gives "/", and no "?" is added when there is no query.
        assertEquals("/", JsonUtils.fullUrl(HttpUrl.parse("http://127.0.0.1")));
        assertFalse(JsonUtils.allowsBody("HEAD"));
    }
}
