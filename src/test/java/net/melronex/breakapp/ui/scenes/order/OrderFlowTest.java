/*
 * Robolectric tests that drive the order screens against a backend that TestBackend starts fresh
 * for each test, from the venue page through the address, date and summary steps to the menu,
 * cart, payment and the stored order. openOrder reads the venue list from the server and sets
 * ConsumerManager's selectedRestaurant. It then taps order on UserPageActivity and builds
 * OrderTypeActivity from the intent that page started. The steps share the ConsumerManager
 * singleton (selectedRestaurant, cart, zone) and the static LookupGeocoder.found, so address
 * confirm must come before date confirm and date confirm before summary confirm. Activity results
 * are not delivered between separately built activities, so each test passes them on by hand
 * through onActivityResult.
 */
package net.melronex.breakapp.ui.scenes.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.PropertyValue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.consumer.ConsumerManager;
import app.delivery.model.DeliveryAddress;
import app.delivery.model.Destination;
import app.delivery.model.MenuCategory;
import app.delivery.model.MenuItem;
import app.delivery.model.Order;
import app.delivery.model.OrderItem;
import app.delivery.model.Restaurant;
import net.melronex.breakapp.R;
import net.melronex.breakapp.TestBackend;
import net.melronex.breakapp.ui.scenes.MainActivity;
import net.melronex.breakapp.ui.scenes.UserPageActivity;
import net.melronex.breakapp.ui.scenes.login.LoginActivity;
import net.melronex.breakapp.ui.scenes.menu.MenuMyOrdersActivity;
import stubserver.GatewayServer;

/**
 * The order from the venue page to the server: type and address, date, address editor, cart and
 * submission, with the rules each step checks (reach, hours, lead time, discount, totals).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OrderFlowTest.LookupGeocoder.class)
public class OrderFlowTest {
    /** The geocoder: nothing for a position; {@link #found} for a lookup by name. */
    @Implements(Geocoder.class)
    public static class LookupGeocoder {
        /**
         * Static, so every Geocoder shadow sees the value a test sets; setUp clears it so each
         * test starts with lookups that find nothing.
         */
        static Address found;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            // Any lookup by position finds nothing, so no reverse-geocoded text is ever filled in
            // from a position.
            return Collections.emptyList();
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            // At most one result, whatever max asks for.
            return found == null ? Collections.<Address>emptyList() : Collections.singletonList(found);
        }
    }

    private GatewayServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server, which tearDown stops, so orders and addresses saved in
        // one test do not leak into the next.
        server = TestBackend.start();
        // The field is static and outlives a test, so it is reset here.
        LookupGeocoder.found = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void login() throws Exception {
        // Several helpers below call the backend directly with the same password, "secret".
        TestBackend.logInSeedConsumer("secret");
    }

    private static Map<String, String> params(String... kv) {
        Map<String, String> p = new HashMap<>();
        // Reads the arguments as key, value pairs: params("a", "1", "b", "2") gives {a=1, b=2},
        // and no arguments give an empty map. An odd count makes kv[i + 1] run past the end and
        // throw.
        for (int i = 0; i < kv.length; i += 2) p.put(kv[i], kv[i + 1]);
        return p;
    }

    /** Saves an office address at d4 (v1: 10 % off, 08:00-18:00; v2: 12:00-14:30, 40 min) on the server. */
    private void saveOfficeAddress() throws Exception {
        // The address gives only a name, a destination_id and info fields, with no coordinates.
        JSONObject office = new JSONObject().put("name", "Ufficio").put("destination_id", "d4")
                .put("info_fields", new JSONObject().put("company", "ACME"));
        // The request goes straight to the backend's handler and skips the app, so the address is
        // already on the server when a screen later loads the list.
        server.backend().handle("consumer_address_update", params("username", "+393331234567", "password", "secret", "data", office.toString()));
    }

    private JSONObject lastServerOrder() throws Exception {
        // Takes entry 0 of the returned order array; the first test expects the newest order to
        // come first in the list.
        return server.backend().handle("consumer_orders", params("username", "+393331234567", "password", "secret"))
                .getJSONObject("result").getJSONArray("order").getJSONObject(0);
    }

    /** Opens the page of venue {@code uid} of the server's list, as the main screen does, and taps "order". */
    private OrderTypeActivity openOrder(String uid) throws Exception {
        // The "users" call with no parameters gives the venue list under "user".
        JSONArray venues = server.backend().handle("users", params()).getJSONObject("result").getJSONArray("user");
        // If no venue has this uid, selectedRestaurant keeps whatever it held before.
        for (int i = 0; i < venues.length(); i++)
            if (venues.getJSONObject(i).getString("uid").equals(uid))
                ConsumerManager.getInstance().selectedRestaurant = Restaurant.fromJson(venues.getJSONObject(i));
        UserPageActivity page = Robolectric.buildActivity(UserPageActivity.class).setup().get();
        // The page fetches the venue's details before its order button can be used, so the tap
        // waits until place.venue is set.
        TestBackend.waitFor(() -> page.place.venue != null);
        page.findViewById(R.id.submit).performClick();
        // Building from the started intent hands the order screen whatever extras the page put in
        // it.
        OrderTypeActivity type = Robolectric.buildActivity(OrderTypeActivity.class, lastStarted(page).intent).setup().get();
        // Runs work the order screen posted to the main looper while it was starting.
        ShadowLooper.idleMainLooper();
        return type;
    }

    /** The activity started last (Robolectric keeps all starts in one list), permission requests left out. */
    private static IntentForResult lastStarted(Activity activity) {
        IntentForResult last = null, next;
        // Each call to getNextStartedActivityForResult removes one entry, so this drains the queue
        // and a later call sees only newer starts. Entries with no component, such as permission
        // requests, are skipped. The result is null when nothing was started.
        while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null)
            if (next.intent.getComponent() != null) last = next;
        return last;
    }

    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // getLatestAlertDialog is used as it stands, so a test must make sure a dialog was shown
        // first.
        String message = shadowOf(dialog).getMessage().toString();
        // Closes the dialog so the next step in the screen can go on.
        dialog.dismiss();
        return message;
    }

    private static void clickDialog(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Lets the work posted by the button's click run before the test goes on.
        ShadowLooper.idleMainLooper();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Taps saved address {@code index} (after the locate and add rows). */
    private static void tapAddress(OrderTypeActivity type, int index) {
        // Rows 0 and 1 of the holder are the locate and add rows, so saved address 0 is child 2:
        // tapAddress(type, 1) taps child 3.
        type.deliveryAddressesHolder.getChildAt(index + 2).performClick();
    }

    private static void setTime(OrderTypeActivity type, Calendar when) {
        // DAY_OF_MONTH and MONTH come from the Calendar unchanged; updateDate takes the same
        // zero-based month.
        type.datePicker.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        type.timePicker.setHour(when.get(Calendar.HOUR_OF_DAY));
        // The picker is given the minute divided by 5: 12:35 gives 7, and 12:37 also gives 7, so a
        // minute that is not a multiple of 5 rounds down.
        type.timePicker.setMinute(when.get(Calendar.MINUTE) / 5);
    }

    /** The next {@code weekday} (Calendar.SUNDAY..) at least a day ahead, at {@code hour}:00. */
    private static Calendar next(int weekday, int hour) {
        Calendar c = Calendar.getInstance();
        // Always adds at least one day, so on a Tuesday next(Calendar.TUESDAY, h) gives the
        // Tuesday a week later, and on a Monday it gives the next day.
        do c.add(Calendar.DAY_OF_MONTH, 1); while (c.get(Calendar.DAY_OF_WEEK) != weekday);
        c.set(Calendar.HOUR_OF_DAY, hour);
        // Seconds and milliseconds keep the current time's values, but setTime passes on only the
        // date, the hour and the minute.
        c.set(Calendar.MINUTE, 0);
        return c;
    }

    /** The colour of the line from the venue to the address. */
    private static Object lineColor(OrderTypeActivity type) throws Exception {
        // getPropertyValue is not public on Layer, so it is reached by reflection and made
        // accessible.
        Method get = Layer.class.getDeclaredMethod("getPropertyValue", String.class);
        get.setAccessible(true);
        // Reads "line-color" of the style's "line-layer" and returns the bare value, so tests can
        // compare it with PropertyFactory.lineColor(...).getValue().
        return ((PropertyValue<?>) get.invoke(type.mapController.getStyle().getLayer("line-layer"), "line-color")).getValue();
    }

    /** Address {@code index} (-1: takeaway), then {@code when}, then the summary's confirm; the order carried to the menu. */
    private static Order orderFor(OrderTypeActivity type, int index, Calendar when) {
        // A negative index takes the takeaway path, which skips the address step and its confirm.
        if (index < 0) type.findViewById(R.id.takeAway).performClick();
        else {
            // Taps only when the address is not already the selected one; this helper never taps a
            // selected row.
            if (type.selectedIndex != index) tapAddress(type, index);
            type.onAddressConfirmClick(null);
        }
        setTime(type, when);
        type.onDateConfirmClick(null);
        type.onSummaryConfirmClick(null);
        // Checks that the summary confirm started the menu, then returns ConsumerManager's cart
        // rather than anything read from the intent.
        assertEquals(OrderMenuActivity.class.getName(), lastStarted(type).intent.getComponent().getClassName());
        return ConsumerManager.getInstance().cart;
    }

    private static OrderItem line(String uid, long quantity) {
        OrderItem line = new OrderItem();
        // Searches every category of the selected venue's menu. If the uid is absent, menuItem
        // stays null; if it appears twice, the last match is kept.
        for (MenuCategory category : ConsumerManager.getInstance().selectedRestaurant.menuCategories)
            for (MenuItem item : category.items)
                if (item.uid.equals(uid)) line.menuItem = item;
        line.quantity = quantity;
        return line;
    }

    /** Submit, payment {@code choice}, confirm; waits for the answer: the screen opened, or null. */
    private static Intent submit(OrderCartActivity cart, int choice) throws InterruptedException {
        cart.findViewById(R.id.submit).performClick();
        // A negative choice clicks no list item, and the positive button below is clicked whatever
        // the choice.
        if (choice >= 0) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
        ShadowLooper.idleMainLooper();
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        // The submission runs in the background; the wait ends when loadingView is no longer
        // visible.
        TestBackend.waitFor(() -> cart.loadingView.getVisibility() != View.VISIBLE);
        IntentForResult started = lastStarted(cart);
        // Null means nothing was started, as when the server refuses the order.
        return started == null ? null : started.intent;
    }

    @Test
    public void deliveryOrderGoesFromTheVenueToTheServerAndIntoTheLists() throws Exception {
        // The seed consumer already has the saved address "Casa" on the server.
        login();
        OrderTypeActivity type = openOrder("v1");
        // the saved address, 450 m from v1: on the map with the venue, line green
        assertEquals("Casa", text(type.deliveryAddressesHolder.getChildAt(2), R.id.address_title));
        tapAddress(type, 0);
        // Selecting a reachable address draws the line in this colour; the test that follows
        // checks the colour for an address out of reach.
        assertEquals(PropertyFactory.lineColor(0xff00a000).getValue(), lineColor(type));
        type.onAddressConfirmClick(null);
        // the time proposed is the earliest allowed
        type.onDateConfirmClick(null);
        assertEquals(View.VISIBLE, type.summaryHolder.getVisibility());
        type.onSummaryConfirmClick(null);
        Order order = ConsumerManager.getInstance().cart;
        assertEquals("a1", order.address.uid);
        assertEquals(type.minDate, order.date);

        // The menu is built from the intent the summary confirm started.
        OrderMenuActivity menu = Robolectric.buildActivity(OrderMenuActivity.class, lastStarted(type).intent).setup().get();
        ((ViewGroup) menu.findViewById(R.id.order_menu_menu_items)).getChildAt(0).performClick();
        IntentForResult pick = lastStarted(menu);
        OrderQuantityActivity quantity = Robolectric.buildActivity(OrderQuantityActivity.class, pick.intent).setup().get();
        // One tap on plus takes the quantity from 1 to 2, which the cart shows as "2x Cornetto".
        quantity.findViewById(R.id.order_quantity_plus).performClick();
        quantity.findViewById(R.id.submit).performClick();
        // The quantity screen's result is handed back to the menu by hand, with the request code
        // from the captured start.
        menu.onActivityResult(pick.requestCode, shadowOf(quantity).getResultCode(), shadowOf(quantity).getResultIntent());
        menu.findViewById(R.id.order_menu_cart).performClick();
        OrderCartActivity cart = Robolectric.buildActivity(OrderCartActivity.class, lastStarted(menu).intent).setup().get();
        assertEquals("Casa", text(cart, R.id.order_cart_name));
        assertEquals("2x Cornetto", text(cart.itemsContainer.getChildAt(0), R.id.title));

        // v1 takes credits, cards and cash: pay with credits
        Intent done = submit(cart, 0);
        assertTrue(order.payWithCredits);
        OrderConfirmationActivity confirmation = Robolectric.buildActivity(OrderConfirmationActivity.class, done).setup().get();
        assertEquals(cart.getString(R.string.order_submit_confirmation), text(confirmation, R.id.text));
        confirmation.findViewById(R.id.submit).performClick();
        Intent home = lastStarted(confirmation).intent;
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The confirmation goes home with FLAG_ACTIVITY_CLEAR_TOP set.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // in My orders, and in the courier's day at v1
        MenuMyOrdersActivity orders = Robolectric.buildActivity(MenuMyOrdersActivity.class).setup().get();
        // Waits for the list to load with three orders.
        TestBackend.waitFor(() -> orders.orders.size() == 3); // the seed's two, then this one first
        // Totals are in cents: 2 × 120 for two Cornetti gives 240.
        assertEquals(240, orders.orders.get(0).totals);
        assertEquals("Casa", orders.orders.get(0).address.name);
        // The courier of v1 logs in with its own username and password and sees one order in its
        // first delivery day.
        JSONObject days = server.backend().handle("consumer_user_deliveries", params("username", "+393339876543", "password", "courier", "uuid", "v1"));
        assertEquals(1, days.getJSONObject("result").getJSONArray("user_delivery").getJSONObject(0).getInt("orders_no"));
    }

    @Test
    public void addressStepRefusesNoChoiceAndAnAddressOutOfReach() throws Exception {
        login();
        OrderTypeActivity type = openOrder("v1");
        // Confirming with no address selected shows map_noAddress.
        type.onAddressConfirmClick(null);
        assertEquals(type.getString(R.string.map_noAddress), dialogMessage());

        // 10 km from v1, which reaches 3 km: red line, refused
        DeliveryAddress far = DeliveryAddress.fromJson(new JSONObject().put("name", "Lontano").put("address", "Via Lontana")
                .put("latitude", 45.55).put("longitude", 9.2));
        // An editor result is given directly with request code 9834. The new address is added
        // after "Casa" and selected, so selectedIndex becomes 1.
        type.onActivityResult(9834, Activity.RESULT_OK, new Intent().putExtra("address", far.toJson().toString()));
        assertEquals(1, type.selectedIndex);
        assertEquals(PropertyFactory.lineColor(0xffa00000).getValue(), lineColor(type));
        type.onAddressConfirmClick(null);
        // The error names the venue and its reach, formatted from 3000.0 metres by
        // ConsumerManager.formatDistance.
        assertEquals(type.getString(R.string.order_distanceError, "Bar Duomo", ConsumerManager.getInstance().formatDistance(3000.0)), dialogMessage());
        // A refused address clears the selection and the screen stays on the address step.
        assertNull(type.selectedAddress);
        assertEquals(View.VISIBLE, type.deliveryHolder.getVisibility());
    }

    @Test
    public void dateIsCheckedAgainstVenueHoursAndDestinationHours() throws Exception {
        // v2 delivers 11:30-14:30 and 18:30-22:30, not on Mondays
        login();
        // Saved before the order screen opens, so the office is in the address list the screen
        // loads.
        saveOfficeAddress();
        OrderTypeActivity type = openOrder("v2");
        tapAddress(type, 0);
        type.onAddressConfirmClick(null);
        // Monday at 12:00 falls on a day v2 does not deliver, so errorOff is shown and no time is
        // kept.
        setTime(type, next(Calendar.MONDAY, 12));
        type.onDateConfirmClick(null);
        assertEquals(type.getString(R.string.user_openingHours_errorOff_delivery, "Pizzeria Brera"), dialogMessage());
        assertNull(type.selectedTime);
        // Tuesday at 16:00 falls between v2's two ranges; errorClosed lists both ranges joined by
        // a newline.
        setTime(type, next(Calendar.TUESDAY, 16));
        type.onDateConfirmClick(null);
        assertEquals(type.getString(R.string.user_openingHours_errorClosed_delivery, "Pizzeria Brera", "11:30 - 14:30\n18:30 - 22:30"), dialogMessage());
        // Tuesday at 12:00 is inside 11:30-14:30 and is accepted.
        setTime(type, next(Calendar.TUESDAY, 12));
        type.onDateConfirmClick(null);
        assertEquals(View.VISIBLE, type.summaryHolder.getVisibility());

        // modify address; the office: its own lead time, and closed at 19:00 when the venue is open
        type.onModifyAddressClick(null);
        assertEquals(View.VISIBLE, type.deliveryHolder.getVisibility());
        tapAddress(type, 1);
        assertEquals("Torre Porta Nuova", text(type.deliveryAddressesHolder.getChildAt(3), R.id.address_title));
        type.onAddressConfirmClick(null);
        // The office address brings its destination's lead time of 40 minutes in place of the
        // venue's own.
        assertEquals(40, type.deliveryLeadMinutes);
        setTime(type, next(Calendar.TUESDAY, 19));
        type.onDateConfirmClick(null);
        // 19:00 is inside v2's 18:30-22:30 but outside the destination's 12:00-14:30, so the
        // destination's hours refuse it.
        assertEquals(type.getString(R.string.user_openingHours_userDestinationHours, "Pizzeria Brera", "12:00 - 14:30"), dialogMessage());

        // ordering at the office as the chosen destination, a takeaway keeps v2's takeaway hours
        JSONArray zones = server.backend().handle("users", params()).getJSONObject("result").getJSONArray("destination");
        // Sets the chosen zone to entry 3 of the server's destination list before a new order
        // screen is opened.
        ConsumerManager.getInstance().zone = Destination.fromJson(zones.getJSONObject(3));
        OrderTypeActivity atOffice = openOrder("v2");
        // A takeaway is not held to the zone's hours: 19:00 on a Tuesday passes.
        atOffice.findViewById(R.id.takeAway).performClick();
        setTime(atOffice, next(Calendar.TUESDAY, 19));
        atOffice.onDateConfirmClick(null);
        assertEquals(View.VISIBLE, atOffice.summaryHolder.getVisibility());
    }

    @Test
    public void takeawayProposesTheLeadTimeAndRefusesAnEarlierOne() throws Exception {
        // No login is needed for takeaway.
        OrderTypeActivity type = openOrder("v1");
        type.findViewById(R.id.takeAway).performClick();
        assertEquals(View.VISIBLE, type.dateHolder.getVisibility());
        // now + 15 minutes, rounded up to 5
        long lead = type.minDate.getTime() - System.currentTimeMillis();
        assertTrue(lead > 14 * 60000 && lead <= 20 * 60000);
        type.onDateConfirmClick(null);
        assertEquals(View.VISIBLE, type.summaryHolder.getVisibility());
        // A takeaway summary hides the address row.
        assertEquals(View.GONE, type.findViewById(R.id.summaryAddress).getVisibility());
        type.onModifyDateClick(null);

        Calendar early = Calendar.getInstance();
        early.setTime(type.minDate);
        // Five minutes before minDate, which the date step must refuse.
        early.add(Calendar.MINUTE, -5);
        setTime(type, early);
        type.onDateConfirmClick(null);
        // The refused time is not kept.
        assertNull(type.selectedTime);
        // If the picker moved the day to minDate's day, the dialog text is not checked.
        if (type.datePicker.getDayOfMonth() == early.get(Calendar.DAY_OF_MONTH)) // not clamped to minDate's day
            assertEquals(type.getString(R.string.order_dateError, java.text.DateFormat.getDateTimeInstance(
                    java.text.DateFormat.MEDIUM, java.text.DateFormat.SHORT).format(type.minDate)), dialogMessage());
        assertEquals(View.VISIBLE, type.dateHolder.getVisibility());
        // Cancelling on the date step finishes the whole order screen.
        type.onDateCancelClick(null);
        assertTrue(type.isFinishing());
    }

    @Test
    public void locatingTheDeviceOpensTheEditorAtItsPosition() throws Exception {
        // Grants the permission and turns on the GPS provider before the screen opens, so the
        // locate row can start a fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        OrderTypeActivity type = openOrder("v1");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(9.191);

        // a fix to 30 m: the wait runs its 5 s, then asks; OK opens the editor there
        type.deliveryAddressesHolder.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, type.loadingView.getVisibility());
        // Two rounds: a 30 m fix that needs the 5 s wait and a question, then a 5 m fix that opens
        // the editor at once.
        for (int accuracy : new int[] {30, 5}) {
            // Each round uses a different latitude, so the editor's address shows which fix it was
            // built from.
            fix.setLatitude(accuracy == 30 ? 45.465 : 45.466);
            fix.setAccuracy(accuracy);
            fix.setTime(System.currentTimeMillis());
            // Both timestamps are set to now, so each fix is as recent as the moment it is sent.
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(manager).simulateLocation(fix);
            ShadowLooper.idleMainLooper();
            if (accuracy == 30) {
                assertNull(lastStarted(type));
                // Advancing the clock by 5 s ends the wait, hides loadingView and shows the
                // question, whose positive button opens the editor.
                ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
                assertEquals(View.GONE, type.loadingView.getVisibility());
                clickDialog(AlertDialog.BUTTON_POSITIVE);
            }
            // a fix to 5 m opens it at once
            IntentForResult editor = lastStarted(type);
            // The editor is started with the same request code 9834 that onActivityResult takes
            // for addresses.
            assertEquals(9834, editor.requestCode);
            DeliveryAddress at = DeliveryAddress.fromJson(new JSONObject(editor.intent.getStringExtra("address")));
            assertEquals(fix.getLatitude(), at.latitude, 1e-9);
            assertEquals(9.191, at.longitude, 1e-9);
            // Taps locate again so the next round starts a new wait.
            type.deliveryAddressesHolder.getChildAt(0).performClick();
        }
    }

    private static void drag(MapView map, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = map.getWidth() / 2f, y = map.getHeight() / 2f;
        // All events start from the map's centre. Four moves 10 ms apart and an up at 50 ms carry
        // the touch by dx, dy pixels in equal steps: with dx = 100, the x values are centre + 25,
        // + 50, + 75, + 100.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++)
            map.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 4, y + dy * i / 4, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        // Runs the map's posted camera updates before the test reads the camera.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void addressEditorLooksUpTheAddressAndSavesTheMapCentre() throws Exception {
        OrderTypeActivity type = openOrder("v1");
        // Child 1 is the add row, which opens the editor with request code 9834.
        type.deliveryAddressesHolder.getChildAt(1).performClick();
        IntentForResult started = lastStarted(type);
        assertEquals(9834, started.requestCode);
        // visible() gives the map a size so drags can move it.
        OrderAddressActivity editor = Robolectric.buildActivity(OrderAddressActivity.class, started.intent).setup().visible().get();
        ShadowLooper.idleMainLooper();
        // Confirm stays hidden until a lookup has placed the map.
        assertEquals(View.GONE, editor.findViewById(R.id.confirm).getVisibility());
        ((EditText) editor.findViewById(R.id.name)).setText("Studio");
        ((EditText) editor.findViewById(R.id.address)).setText("Via Dante");
        ((EditText) editor.findViewById(R.id.city)).setText("Milano");

        // nothing found: retry; then found: the map goes there. The lookup runs off the screen's thread.
        editor.findViewById(R.id.lookup).performClick();
        assertEquals(View.VISIBLE, editor.loadingView.getVisibility());
        // The lookup runs in the background, so the test waits for loadingView to hide rather than
        // idling the looper alone.
        TestBackend.waitFor(() -> editor.loadingView.getVisibility() != View.VISIBLE);
        assertEquals(editor.getString(R.string.order_geocodeFailed), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        // From here, a lookup by name returns one address at 45.4655, 9.1865.
        LookupGeocoder.found = new Address(Locale.ITALY);
        LookupGeocoder.found.setLatitude(45.4655);
        LookupGeocoder.found.setLongitude(9.1865);
        editor.findViewById(R.id.lookup).performClick();
        TestBackend.waitFor(() -> editor.loadingView.getVisibility() != View.VISIBLE);
        assertEquals(45.4655, editor.map.getCameraPosition().target.getLatitude(), 1e-6);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.confirm).getVisibility());
        // The reset button stays hidden until the user pans.
        assertEquals(View.GONE, editor.findViewById(R.id.other).getVisibility());

        // a pan shows reset, which recentres; confirm saves the centre after another pan
        MapView mapView = editor.findViewById(R.id.mapView);
        drag(mapView, 100, -80);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.other).getVisibility());
        // Reset moves the camera back to the looked-up point.
        editor.findViewById(R.id.other).performClick();
        assertEquals(45.4655, editor.map.getCameraPosition().target.getLatitude(), 1e-6);
        drag(mapView, 100, -80);
        editor.findViewById(R.id.confirm).performClick();
        DeliveryAddress saved = DeliveryAddress.fromJson(new JSONObject(shadowOf(editor).getResultIntent().getStringExtra("address")));
        assertEquals("Via Dante", saved.address);
        // Confirm saves the camera centre after the second drag, not the looked-up point.
        assertEquals(editor.map.getCameraPosition().target.getLatitude(), saved.latitude, 1e-9);
        assertEquals(editor.map.getCameraPosition().target.getLongitude(), saved.longitude, 1e-9);
        // The assertion expects the upward drag (dy = -80) to move the centre south of 45.4655.
        assertTrue(saved.latitude < 45.4655);

        // back on the order: added and selected
        type.onActivityResult(9834, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertEquals("Studio", type.addresses.get(type.selectedIndex).name);

        // A second editor from the same intent, closed without confirming, finishes with
        // RESULT_CANCELED.
        OrderAddressActivity cancelled = Robolectric.buildActivity(OrderAddressActivity.class, started.intent).setup().get();
        cancelled.findViewById(R.id.close).performClick();
        assertTrue(cancelled.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
    }

    @Test
    public void cartTakesTheDestinationDiscountEditsAndDeletesLinesAndKeepsTheTotals() throws Exception {
        login();
        saveOfficeAddress();
        // Index 1 is the office at d4, which the helper's comment gives 10 % off at v1.
        Order order = orderFor(openOrder("v1"), 1, next(Calendar.TUESDAY, 12));
        // 5 Cornetti at 120 and one m3 make 950 cents before the discount, so m3 costs 350.
        order.items.add(line("m1", 5));
        order.items.add(line("m3", 1));
        OrderCartActivity cart = Robolectric.buildActivity(OrderCartActivity.class).setup().get();
        assertEquals("Torre Porta Nuova", text(cart, R.id.order_cart_name));
        View discount = cart.itemsContainer.getChildAt(2);
        assertEquals(cart.getString(R.string.order_discount, 10), text(discount, R.id.title));
        // 10 % of 950 is 95, shown as "- € 0.95"; 950 - 95 = 855 gives the total € 8.55.
        assertEquals("- \u20ac 0.95", text(discount, R.id.price));
        assertEquals("\u20ac 8.55", text(cart, R.id.order_cart_totals));

        // edit the first line in the quantity screen: 5 -> 4
        cart.findViewById(R.id.other).performClick();
        // The first line's modify starts the quantity screen with request code 4334.
        cart.itemsContainer.getChildAt(0).findViewById(R.id.modify).performClick();
        IntentForResult edit = lastStarted(cart);
        assertEquals(4334, edit.requestCode);
        OrderQuantityActivity quantity = Robolectric.buildActivity(OrderQuantityActivity.class, edit.intent).setup().get();
        // The badge counts the items in the cart, 5 + 1 = 6.
        assertEquals("6", text(quantity, R.id.order_quantity_cart_badge));
        quantity.findViewById(R.id.order_quantity_minus).performClick();
        quantity.findViewById(R.id.submit).performClick();
        cart.onActivityResult(4334, shadowOf(quantity).getResultCode(), shadowOf(quantity).getResultIntent());
        assertEquals("4x Cornetto", text(cart.itemsContainer.getChildAt(0), R.id.title));
        // 4 × 120 + 350 = 830, less 83 (10 %), gives 747.
        assertEquals("\u20ac 7.47", text(cart, R.id.order_cart_totals));

        // 7.47 in credits, 5.00 held: the server refuses, the cart stays
        assertNull(submit(cart, 0));
        // The server's own message is shown in the dialog.
        assertEquals("Not enough credits", dialogMessage());

        // delete asks first; the totals follow
        cart.itemsContainer.getChildAt(1).findViewById(R.id.delete).performClick();
        // Delete asks for confirmation before it removes the line.
        assertEquals(cart.getString(R.string.order_removeItem), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, order.items.size());
        assertEquals("- \u20ac 0.48", text(discount, R.id.price));
        // Only 480 is left: 10 % is 48, and 480 - 48 = 432.
        assertEquals("\u20ac 4.32", text(cart, R.id.order_cart_totals));

        // 4.32 fits within the credits held, so this submission opens the confirmation.
        assertEquals(OrderConfirmationActivity.class.getName(), submit(cart, 0).getComponent().getClassName());
        JSONObject stored = lastServerOrder();
        // The server stores discount and totals in cents, as the cart computed them.
        assertEquals(48, stored.getLong("discount"));
        assertEquals(432, stored.getLong("totals"));
        assertEquals("d4", stored.getJSONObject("address").getString("destination_id"));
    }

    @Test
    public void cartAsksForItemsThenLoginThenPaymentKind() throws Exception {
        // logged out; a new address near v2, which takes cards and meal vouchers
        OrderTypeActivity type = openOrder("v2");
        // With an empty name the cart shows the street and number, "Via Solferino 2".
        DeliveryAddress near = DeliveryAddress.fromJson(new JSONObject().put("name", "").put("address", "Via Solferino")
                .put("number", "2").put("latitude", 45.4725).put("longitude", 9.1875));
        type.onActivityResult(9834, Activity.RESULT_OK, new Intent().putExtra("address", near.toJson().toString()));
        // Logged out, the new address is taken at index 0.
        Order order = orderFor(type, 0, next(Calendar.TUESDAY, 12));
        OrderCartActivity empty = Robolectric.buildActivity(OrderCartActivity.class).setup().get();
        assertEquals("Via Solferino 2", text(empty, R.id.order_cart_name));
        // An empty cart is refused before any login is asked for.
        empty.findViewById(R.id.submit).performClick();
        assertEquals(empty.getString(R.string.order_chooseItemsFirst), dialogMessage());

        order.items.add(line("m10", 1));
        // A new cart screen is built after the line is added.
        OrderCartActivity cart = Robolectric.buildActivity(OrderCartActivity.class).setup().get();
        // Logged out, submit opens login with request code 4333 and a cancel button in place of
        // the payment dialog.
        cart.findViewById(R.id.submit).performClick();
        IntentForResult login = lastStarted(cart);
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(4333, login.requestCode);
        assertTrue(login.intent.getBooleanExtra("show_cancel_button", false));

        // logged in there, the submission goes on: card, meal vouchers, cash
        login();
        cart.onActivityResult(4333, Activity.RESULT_OK, null);
        // Item 1 of v2's payment list is meal vouchers.
        assertEquals(cart.getString(R.string.order_selectPaymentType_foodStamps),
                ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(1));
        assertEquals(OrderConfirmationActivity.class.getName(), submit(cart, 1).getComponent().getClassName());
        assertTrue(order.payWithFoodStamp);
        assertFalse(order.payWithCreditCard);
        // The kind of payment chosen reaches the stored order.
        assertTrue(lastServerOrder().getBoolean("pay_with_food_stamp"));
    }
}
