/*
 * Checks the JSON factories of Venue, Restaurant, Order and Notification. Each factory returns
 * null when a required key is missing. Elements in a list that lack their own required keys are
 * dropped, and the rest is kept.
 */
package app.delivery.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.melronex.breakapp.R;

@RunWith(RobolectricTestRunner.class)
public class ModelsTest {

    @Test
    public void venueReadsBothOpeningHourForms() throws Exception {
        // Delivery hours come as an object keyed by day index. Day 0 holds an array of slots, and
        // day 3 holds a single slot object. Takeaway hours come as an array of seven days, where a
        // day can be an empty array or one object. The second image has no URL, and the second
        // recharge has no title.
        Venue venue = Venue.fromJson(new JSONObject("{\"address\":\"Via Roma 1\","
                + "\"opening_hours_json_delivery\":{\"0\":[{\"from\":\"08:00\",\"to\":\"12:00\"},{\"from\":\"25:00\",\"to\":\"26:00\"}],\"3\":{\"from\":\"09:30\",\"to\":\"18:00\"}},"
                + "\"opening_hours_json_takeaway\":[[],[],[],[],[],[],{\"from\":\"10:00\",\"to\":\"11:00\"}],"
                + "\"image_urls\":[{\"uid\":\"i1\",\"image_url\":\"http://127.0.0.1/a.png\"},{\"uid\":\"i2\"}],"
                + "\"user_recharge\":[{\"uid\":\"r1\",\"title\":\"10\"},{\"uid\":\"r2\"}]}"));
        // Seven days are built even though the delivery object names only days 0 and 3.
        assertEquals(7, venue.deliveryHours.size());
        // Of day 0's two slots, only one is kept; the other starts at 25:00.
        assertEquals(1, venue.deliveryHours.get(0).size());
        assertEquals("09:30", venue.deliveryHours.get(3).get(0).first);
        assertEquals("11:00", venue.takeawayHours.get(6).get(0).second);
        // The image without image_url and the recharge without title are both left out.
        assertEquals(1, venue.images.size());
        assertEquals(1, venue.userRecharges.size());
        // A non-object element in image_urls makes the whole venue null, not just that element.
        assertNull(Venue.fromJson(new JSONObject("{\"image_urls\":[1]}")));
    }

    @Test
    public void requiredKeysDropAnItem() throws Exception {
        // A restaurant without a name is rejected.
        assertNull(Restaurant.fromJson(new JSONObject("{\"uid\":\"v1\"}")));
        // max_distance given as the string "250" is read as the number 250.0.
        assertEquals(250.0, Restaurant.fromJson(new JSONObject("{\"uid\":\"v1\",\"name\":\"Bar\",\"max_distance\":\"250\"}")).maxDistance, 0);
        // An order without a user is rejected. The next one adds a user and one item, so it
        // parses.
        assertNull(Order.fromJson(new JSONObject("{\"uid\":\"o1\",\"totals\":100}")));
        Order order = Order.fromJson(new JSONObject("{\"uid\":\"o1\",\"totals\":100,\"user\":{\"uid\":\"v1\",\"name\":\"Bar\"},"
                + "\"items\":[{\"quantity\":2,\"menu_item\":{\"uid\":\"m1\",\"title\":\"Coffee\",\"price\":120}}]}"));
        assertEquals(1, order.items.size());
        assertEquals(120, order.items.get(0).menuItem.price);
    }

    @Test
    public void notificationsByKind() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A recharge_hint notification replaces the server's message with the app's own string.
        assertEquals(context.getString(R.string.recharge_do), Notification.fromJson(context,
                new JSONObject("{\"uid\":\"n1\",\"message\":\"x\",\"data\":{\"type\":\"recharge_hint\",\"user_id\":\"v1\"}}")).message);
        // A notification that has order_status and no data block is accepted.
        assertNotNull(Notification.fromJson(context, new JSONObject("{\"uid\":\"n2\",\"order_status\":\"done\"}")));
        // An unknown data type and a data block with no type both give null.
        assertNull(Notification.fromJson(context, new JSONObject("{\"uid\":\"n3\",\"data\":{\"type\":\"other\"}}")));
        assertNull(Notification.fromJson(context, new JSONObject("{\"uid\":\"n4\",\"data\":{\"user_id\":\"v1\"}}")));
    }
}
