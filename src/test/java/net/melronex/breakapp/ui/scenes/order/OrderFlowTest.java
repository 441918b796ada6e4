package net.melronex.breakapp.ui.scenes.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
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
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import app.consumer.ConsumerManager;
import app.delivery.model.DeliveryAddress;
import app.delivery.model.Order;
import app.delivery.model.OrderItem;
import app.delivery.model.UserProfile;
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
    /** The geocoder's answer to a lookup by name; null finds nothing. */
    @Implements(android.location.Geocoder.class)
    public static class LookupGeocoder {
        static android.location.Address found;

        @Implementation
        protected java.util.List<android.location.Address> getFromLocation(double latitude, double longitude, int max) {
            return java.util.Collections.emptyList();
        }

        @Implementation
        protected java.util.List<android.location.Address> getFromLocationName(String name, int max) {
            return found == null ? java.util.Collections.emptyList() : java.util.Collections.singletonList(found);
        }
    }

    private GatewayServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        LookupGeocoder.found = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void login() throws Exception {
        ConsumerManager.getInstance().consumer = UserProfile.fromJson(new JSONObject()
                .put("uid", "u1").put("username", "+393331234567").put("password", "secret")
                .put("name", "Mario").put("surname", "Rossi"));
    }

    /** Opens venue {@code uid}'s page as the main screen does and taps "order"; returns the order type screen. */
    private OrderTypeActivity openOrder(String uid) throws Exception {
        org.json.JSONArray venues = server.backend().handle("users", params()).getJSONObject("result").getJSONArray("user");
        for (int i = 0; i < venues.length(); i++)
            if (venues.getJSONObject(i).getString("uid").equals(uid))
                ConsumerManager.getInstance().startDelivery = app.delivery.model.Restaurant.fromJson(venues.getJSONObject(i));
        UserPageActivity page = Robolectric.buildActivity(UserPageActivity.class).setup().get();
        TestBackend.waitFor(() -> page.place.schedule != null);
        page.findViewById(R.id.submit).performClick();
        Intent next = lastStarted(page).intent;
        assertEquals(OrderTypeActivity.class.getName(), next.getComponent().getClassName());
        OrderTypeActivity type = Robolectric.buildActivity(OrderTypeActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        return type;
    }

    /** The activity started last (Robolectric keeps every start of the run in one list), permission requests left out. */
    private static ShadowActivity.IntentForResult lastStarted(Activity activity) {
        ShadowActivity.IntentForResult last = null, next;
        while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null)
            if (next.intent.getComponent() != null) last = next;
        return last;
    }

    /** Waits for the submission's answer; the screen it opened, or null after an error dialog. */
    private static Intent submitted(OrderCartActivity cart) throws InterruptedException {
        ShadowLooper.idleMainLooper();
        TestBackend.waitFor(() -> cart.loadingView.getVisibility() != View.VISIBLE);
        ShadowActivity.IntentForResult started = lastStarted(cart);
        return started == null ? null : started.intent;
    }

    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        String message = shadowOf(dialog).getMessage().toString();
        dialog.dismiss();
        return message;
    }

    /** Taps the address row {@code index} (after the locate and add rows). */
    private static void tapAddress(OrderTypeActivity type, int index) {
        type.deliveryAddressesHolder.getChildAt(index + 2).performClick();
    }

    private static void setTime(OrderTypeActivity type, Calendar when) {
        type.datePicker.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        type.timePicker.setHour(when.get(Calendar.HOUR_OF_DAY));
        type.timePicker.setMinute(when.get(Calendar.MINUTE) / 5);
    }

    /** The next day of the week {@code weekday} (Calendar.SUNDAY..) at hh:mm, at least one day ahead. */
    private static Calendar next(int weekday, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 1);
        while (c.get(Calendar.DAY_OF_WEEK) != weekday) c.add(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        return c;
    }

    /** The colour of the line from the venue to the address on the order type map. */
    private static Object lineColor(OrderTypeActivity type) throws Exception {
        java.lang.reflect.Method get = Layer.class.getDeclaredMethod("getPropertyValue", String.class);
        get.setAccessible(true);
        return ((com.mapbox.mapboxsdk.style.layers.PropertyValue<?>) get.invoke(type.mapController.getStyle().getLayer("line-layer"), "line-color")).getValue();
    }

    private static Map<String, String> params(String... kv) {
        Map<String, String> p = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) p.put(kv[i], kv[i + 1]);
        return p;
    }

    @Test
    public void deliveryOrderGoesFromTheVenueToTheServerAndIntoTheLists() throws Exception {
        login();
        OrderTypeActivity type = openOrder("v1");
        // the saved address "Casa" is offered and shown on the map with the venue, line green
        assertEquals("Casa", ((TextView) type.deliveryAddressesHolder.getChildAt(2).findViewById(R.id.address_title)).getText().toString());
        tapAddress(type, 0);
        assertEquals(0, type.selectedIndex);
        assertEquals(2, ((GeoJsonSource) type.mapController.getStyle().getSource("marker-source")).getFeatures().size());
        assertEquals(PropertyFactory.lineColor(0xff00a000).getValue(), lineColor(type));
        type.onAddressConfirmClick(null);
        assertEquals(View.VISIBLE, type.dateHolder.getVisibility());
        // the proposed time is the earliest one: accepted, summary shown
        type.onDateConfirmClick(null);
        assertEquals(View.VISIBLE, type.summaryHolder.getVisibility());
        type.onSummaryConfirmClick(null);
        Order order = ConsumerManager.getInstance().delivery;
        assertEquals("a1", order.address.uid);
        assertEquals(type.minDate, order.date);

        Intent next = lastStarted(type).intent;
        OrderMenuActivity menu = Robolectric.buildActivity(OrderMenuActivity.class, next).setup().get();
        ((ViewGroup) menu.findViewById(R.id.order_menu_menu_items)).getChildAt(0).performClick();
        ShadowActivity.IntentForResult pick = lastStarted(menu);
        OrderQuantityActivity quantity = Robolectric.buildActivity(OrderQuantityActivity.class, pick.intent).setup().get();
        quantity.findViewById(R.id.order_quantity_plus).performClick();
        quantity.findViewById(R.id.submit).performClick();
        menu.onActivityResult(pick.requestCode, shadowOf(quantity).getResultCode(), shadowOf(quantity).getResultIntent());

        menu.findViewById(R.id.order_menu_cart).performClick();
        ShadowActivity.IntentForResult cartIntent = lastStarted(menu);
        assertEquals(OrderMenuActivity.CART_REQUEST, cartIntent.requestCode);
        OrderCartActivity cart = Robolectric.buildActivity(OrderCartActivity.class, cartIntent.intent).setup().get();
        assertEquals("Casa", ((TextView) cart.findViewById(R.id.order_cart_name)).getText().toString());
        assertEquals("2x Cornetto", ((TextView) cart.itemsContainer.getChildAt(0).findViewById(R.id.title)).getText().toString());

        // delivery at a venue taking credits and cards: asks how to pay (credits, card, cash)
        cart.findViewById(R.id.submit).performClick();
        AlertDialog payment = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(3, payment.getListView().getAdapter().getCount());
        shadowOf(payment).clickOnItem(0);
        assertTrue(order.payWithCredits);
        ShadowLooper.idleMainLooper();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent done = submitted(cart);
        assertEquals(OrderConfirmationActivity.class.getName(), done.getComponent().getClassName());
        OrderConfirmationActivity confirmation = Robolectric.buildActivity(OrderConfirmationActivity.class, done).setup().get();
        assertEquals(cart.getString(R.string.order_submit_confirmation), ((TextView) confirmation.findViewById(R.id.text)).getText().toString());
        confirmation.findViewById(R.id.submit).performClick();
        Intent home = lastStarted(confirmation).intent;
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // My orders lists it; the courier's day of v1 holds it; credits paid 240 of 500
        MenuMyOrdersActivity orders = Robolectric.buildActivity(MenuMyOrdersActivity.class).setup().get();
        TestBackend.waitFor(() -> orders.orders.size() == 1);
        assertEquals(240, orders.orders.get(0).totals);
        assertEquals("v1", orders.orders.get(0).user.uid);
        JSONObject days = server.backend().handle("consumer_user_deliveries", params("username", "+393339876543", "password", "courier", "uuid", "v1"));
        assertEquals(1, days.getJSONObject("result").getJSONArray("user_delivery").getJSONObject(0).getInt("orders_no"));
    }

    @Test
    public void addressStepRefusesNoChoiceAndAnAddressOutOfReach() throws Exception {
        login();
        OrderTypeActivity type = openOrder("v1");
        type.onAddressConfirmClick(null);
        assertEquals(type.getString(R.string.map_noAddress), dialogMessage());

        // an address 10 km away from v1 (reach 3 km): red line, refused
        DeliveryAddress far = DeliveryAddress.fromJson(new JSONObject().put("name", "Lontano").put("address", "Via Lontana")
                .put("number", "1").put("city", "Monza").put("latitude", 45.55).put("longitude", 9.2));
        Intent result = new Intent().putExtra("address", far.toJson().toString());
        type.onActivityResult(9834, Activity.RESULT_OK, result);
        assertEquals(1, type.selectedIndex);
        assertEquals(PropertyFactory.lineColor(0xffa00000).getValue(), lineColor(type));
        type.onAddressConfirmClick(null);
        assertEquals(type.getString(R.string.order_distanceError, "Bar Duomo", ConsumerManager.getInstance().formatDistance(3000.0)), dialogMessage());
        assertNull(type.selectedAddress);
        assertEquals(View.VISIBLE, type.deliveryHolder.getVisibility());

        // modify address from the summary goes back to the address step
        tapAddress(type, 0);
        type.onAddressConfirmClick(null);
        type.onDateConfirmClick(null);
        type.onModifyAddressClick(null);
        assertEquals(View.VISIBLE, type.deliveryHolder.getVisibility());
    }

    /** Saves an office address at destination d4 (v1 discount 10 %, hours 08:00-18:00; v2 12:00-14:30) on the server. */
    private void saveOfficeAddress() throws Exception {
        JSONObject office = new JSONObject().put("name", "Ufficio").put("destination_id", "d4")
                .put("info_fields", new JSONObject().put("company", "ACME"));
        assertTrue(server.backend().handle("consumer_address_update", params("username", "+393331234567",
                "password", "secret", "data", office.toString())).getBoolean("success"));
    }

    @Test
    public void dateIsCheckedAgainstVenueHoursDestinationHoursAndLeadTime() throws Exception {
        // v2 delivers 11:30-14:30 and 18:30-22:30, not on Mondays; d4 takes v2's orders 12:00-14:30
        login();
        saveOfficeAddress();
        OrderTypeActivity type = openOrder("v2");
        tapAddress(type, 0);
        type.onAddressConfirmClick(null);
        setTime(type, next(Calendar.MONDAY, 12, 0));
        type.onDateConfirmClick(null);
        assertEquals(type.getString(R.string.user_openingHours_errorOff_delivery, "Pizzeria Brera"), dialogMessage());
        assertNull(type.selectedTime);
        setTime(type, next(Calendar.TUESDAY, 16, 0));
        type.onDateConfirmClick(null);
        assertEquals(type.getString(R.string.user_openingHours_errorClosed_delivery, "Pizzeria Brera", "11:30 - 14:30\n18:30 - 22:30"), dialogMessage());
        setTime(type, next(Calendar.TUESDAY, 12, 0));
        type.onDateConfirmClick(null);
        assertEquals(View.VISIBLE, type.summaryHolder.getVisibility());

        // the office: the venue is open at 19:00 but the destination is not
        type.onModifyAddressClick(null);
        tapAddress(type, 1);
        assertEquals("Torre Porta Nuova", ((TextView) type.deliveryAddressesHolder.getChildAt(3).findViewById(R.id.address_title)).getText().toString());
        type.onAddressConfirmClick(null);
        assertEquals(40, type.deliveryLeadMinutes);
        setTime(type, next(Calendar.TUESDAY, 19, 0));
        type.onDateConfirmClick(null);
        assertEquals(type.getString(R.string.user_openingHours_userDestinationHours, "Pizzeria Brera", "12:00 - 14:30"), dialogMessage());
    }

    @Test
    public void takeawayGoesToTheDateAndSummaryAndRefusesATimeBeforeTheLeadTime() throws Exception {
        OrderTypeActivity type = openOrder("v1");
        type.findViewById(R.id.takeAway).performClick();
        assertEquals(View.VISIBLE, type.dateHolder.getVisibility());
        assertNull(type.selectedAddress);
        // the proposed time is now + 15 minutes, rounded up to 5
        long lead = type.minDate.getTime() - System.currentTimeMillis();
        assertTrue(lead > 14 * 60000 && lead <= 20 * 60000);
        type.onDateConfirmClick(null);
        assertEquals(View.VISIBLE, type.summaryHolder.getVisibility());
        type.onModifyDateClick(null);
        assertEquals(View.VISIBLE, type.dateHolder.getVisibility());

        Calendar early = Calendar.getInstance();
        early.setTime(type.minDate);
        early.add(Calendar.MINUTE, -5);
        setTime(type, early);
        type.onDateConfirmClick(null);
        java.text.DateFormat format = java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.MEDIUM, java.text.DateFormat.SHORT);
        if (type.datePicker.getDayOfMonth() == early.get(Calendar.DAY_OF_MONTH)) // the picker cannot go before minDate's day
            assertEquals(type.getString(R.string.order_dateError, format.format(type.minDate)), dialogMessage());
        assertEquals(View.VISIBLE, type.dateHolder.getVisibility());
        // cancel on the takeaway date closes the screen
        type.onDateCancelClick(null);
        assertTrue(type.isFinishing());
    }

    @Test
    public void locatingTheDeviceOpensTheEditorAtItsPosition() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        OrderTypeActivity type = openOrder("v1");
        // the locate row
        type.deliveryAddressesHolder.getChildAt(0).performClick();
        assertTrue(type.loadingView.isShown());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.465);
        fix.setLongitude(9.191);
        fix.setAccuracy(30f);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
        // an inaccurate fix: no editor before the time runs out, then a question
        assertNull(lastStarted(type));
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(type.loadingView.isShown());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult editor = lastStarted(type);
        assertEquals(9834, editor.requestCode);
        JSONObject address = new JSONObject(editor.intent.getStringExtra("address"));
        assertEquals(45.465, address.getDouble("latitude"), 1e-9);
        assertEquals(9.191, address.getDouble("longitude"), 1e-9);

        // an accurate fix opens the editor at once
        type.deliveryAddressesHolder.getChildAt(0).performClick();
        fix.setAccuracy(5f);
        fix.setLatitude(45.466);
        fix.setTime(System.currentTimeMillis() + 6000);
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
        assertEquals(45.466, new JSONObject(lastStarted(type).intent.getStringExtra("address")).getDouble("latitude"), 1e-9);
    }

    private static void drag(MapView map, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = map.getWidth() / 2f, y = map.getHeight() / 2f;
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++)
            map.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 4, y + dy * i / 4, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    @Test
    public void addressEditorLooksUpTheAddressAndSavesTheMapCentre() throws Exception {
        OrderTypeActivity type = openOrder("v1");
        // the "add address" row
        type.deliveryAddressesHolder.getChildAt(1).performClick();
        ShadowActivity.IntentForResult started = lastStarted(type);
        assertEquals(9834, started.requestCode);
        assertFalse(started.intent.hasExtra("address"));
        ActivityController<OrderAddressActivity> controller = Robolectric.buildActivity(OrderAddressActivity.class, started.intent).setup().visible();
        OrderAddressActivity editor = controller.get();
        ShadowLooper.idleMainLooper();
        assertNotNull(editor.address);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.lookup).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.confirm).getVisibility());

        ((EditText) editor.findViewById(R.id.name)).setText("Studio");
        ((EditText) editor.findViewById(R.id.address)).setText("Via Dante");
        ((EditText) editor.findViewById(R.id.number)).setText("4");
        ((EditText) editor.findViewById(R.id.city)).setText("Milano");
        // nothing found: retry or cancel; cancel lets the user confirm anyway
        editor.findViewById(R.id.lookup).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(editor.getString(R.string.order_geocodeFailed), shadowOf(failed).getMessage().toString());
        failed.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.confirm).getVisibility());

        // found: the map moves there
        LookupGeocoder.found = new android.location.Address(java.util.Locale.ITALY);
        LookupGeocoder.found.setLatitude(45.4655);
        LookupGeocoder.found.setLongitude(9.1865);
        editor.findViewById(R.id.lookup).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(45.4655, editor.map.getCameraPosition().target.getLatitude(), 1e-6);
        assertEquals(View.GONE, editor.findViewById(R.id.other).getVisibility());

        // a pan moves the centre away, which the reset button brings back
        MapView mapView = editor.findViewById(R.id.mapView);
        drag(mapView, 100, -80);
        ShadowLooper.idleMainLooper();
        double panned = editor.map.getCameraPosition().target.getLatitude();
        assertTrue(panned < 45.4655);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.other).getVisibility());
        editor.findViewById(R.id.other).performClick();
        assertEquals(45.4655, editor.map.getCameraPosition().target.getLatitude(), 1e-6);
        drag(mapView, 100, -80);
        ShadowLooper.idleMainLooper();

        // confirm: the fields and the map's centre
        editor.findViewById(R.id.confirm).performClick();
        assertTrue(editor.isFinishing());
        DeliveryAddress saved = DeliveryAddress.fromJson(new JSONObject(shadowOf(editor).getResultIntent().getStringExtra("address")));
        assertEquals("Studio", saved.name);
        assertEquals("Via Dante", saved.address);
        assertEquals(editor.map.getCameraPosition().target.getLatitude(), saved.latitude, 1e-9);
        assertEquals(editor.map.getCameraPosition().target.getLongitude(), saved.longitude, 1e-9);
        assertTrue(saved.latitude < 45.4655);

        // back on the order: added and selected
        type.onActivityResult(9834, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertEquals("Studio", type.addresses.get(type.selectedIndex).name);
        assertTrue(ConsumerManager.getInstance().orders.contains(type.addresses.get(type.selectedIndex)));

        // cancel closes without a result
        OrderAddressActivity other = Robolectric.buildActivity(OrderAddressActivity.class, started.intent).setup().get();
        other.findViewById(R.id.close).performClick();
        assertTrue(other.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(other).getResultCode());
    }

    /** Goes from the order type screen to the menu for address {@code index} (or takeaway when -1) at {@code when}. */
    private static Order orderFor(OrderTypeActivity type, int index, Calendar when) {
        if (index < 0) type.findViewById(R.id.takeAway).performClick();
        else {
            tapAddress(type, index);
            type.onAddressConfirmClick(null);
        }
        setTime(type, when);
        type.onDateConfirmClick(null);
        type.onSummaryConfirmClick(null);
        assertEquals(OrderMenuActivity.class.getName(), lastStarted(type).intent.getComponent().getClassName());
        return ConsumerManager.getInstance().delivery;
    }

    /** A line of {@code quantity} of the venue's menu item {@code uid}. */
    private static OrderItem line(String uid, long quantity) {
        for (app.delivery.model.MenuCategory category : ConsumerManager.getInstance().startDelivery.menuCategories)
            for (app.delivery.model.MenuItem2 item : category.items)
                if (item.uid.equals(uid)) {
                    OrderItem line = new OrderItem();
                    line.menuItem = item;
                    line.quantity = quantity;
                    return line;
                }
        throw new AssertionError(uid);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Submits, choosing payment {@code choice} of the dialog; returns what the submission opened. */
    private static Intent submit(OrderCartActivity cart, int choice) throws InterruptedException {
        cart.findViewById(R.id.submit).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
        ShadowLooper.idleMainLooper();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return submitted(cart);
    }

    @Test
    public void cartTakesTheDestinationDiscountEditsAndDeletesLinesAndKeepsTheTotals() throws Exception {
        // the office at d4: v1 gives 10 % off there
        login();
        saveOfficeAddress();
        Order order = orderFor(openOrder("v1"), 1, next(Calendar.TUESDAY, 12, 0));
        order.items.add(line("m1", 5));
        order.items.add(line("m3", 1));
        OrderCartActivity cart = Robolectric.buildActivity(OrderCartActivity.class).setup().get();
        assertEquals("Torre Porta Nuova", text(cart, R.id.order_cart_name));
        View discount = cart.itemsContainer.getChildAt(2);
        assertEquals(View.VISIBLE, discount.getVisibility());
        assertEquals(cart.getString(R.string.order_discount, 10), text(discount, R.id.title));
        assertEquals("- \u20ac 0.95", text(discount, R.id.price));
        assertEquals("\u20ac 8.55", text(cart, R.id.order_cart_totals));

        // edit: the first line through the quantity screen, 5 -> 4
        cart.findViewById(R.id.other).performClick();
        cart.itemsContainer.getChildAt(0).findViewById(R.id.modify).performClick();
        ShadowActivity.IntentForResult edit = lastStarted(cart);
        assertEquals(4334, edit.requestCode);
        OrderQuantityActivity quantity = Robolectric.buildActivity(OrderQuantityActivity.class, edit.intent).setup().get();
        assertEquals("6", text(quantity, R.id.order_quantity_cart_badge));
        quantity.findViewById(R.id.order_quantity_minus).performClick();
        quantity.findViewById(R.id.submit).performClick();
        cart.onActivityResult(4334, shadowOf(quantity).getResultCode(), shadowOf(quantity).getResultIntent());
        assertEquals("4x Cornetto", text(cart.itemsContainer.getChildAt(0), R.id.title));
        assertEquals(83, order.discount);
        assertEquals("\u20ac 7.47", text(cart, R.id.order_cart_totals));

        // 7.47 in credits is more than the 5.00 held: the server refuses, the cart stays
        assertNull(submit(cart, 0));
        assertEquals("Not enough credits", dialogMessage());

        // delete asks first; the totals follow
        cart.itemsContainer.getChildAt(1).findViewById(R.id.delete).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(cart.getString(R.string.order_removeItem), shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, order.items.size());
        assertEquals(48, order.discount);
        assertEquals(432, order.totals);
        assertEquals("\u20ac 4.32", text(cart, R.id.order_cart_totals));

        assertEquals(OrderConfirmationActivity.class.getName(), submit(cart, 0).getComponent().getClassName());
        JSONObject stored = server.backend().handle("consumer_orders", params("username", "+393331234567", "password", "secret"))
                .getJSONObject("result").getJSONArray("order").getJSONObject(0);
        assertEquals(48, stored.getLong("discount"));
        assertEquals(432, stored.getLong("totals"));
        assertEquals("d4", stored.getJSONObject("address").getString("destination_id"));
    }

    @Test
    public void cartAsksForItemsThenLoginThenPaymentKind() throws Exception {
        // logged out, a new address near v2, which takes cards and meal vouchers
        OrderTypeActivity type = openOrder("v2");
        DeliveryAddress near = DeliveryAddress.fromJson(new JSONObject().put("name", "").put("address", "Via Solferino")
                .put("number", "2").put("city", "Milano").put("latitude", 45.4725).put("longitude", 9.1875));
        type.onActivityResult(9834, Activity.RESULT_OK, new Intent().putExtra("address", near.toJson().toString()));
        type.selectedIndex = -1;
        Order order = orderFor(type, 0, next(Calendar.TUESDAY, 12, 0));
        OrderCartActivity empty = Robolectric.buildActivity(OrderCartActivity.class).setup().get();
        assertEquals("Via Solferino 2", text(empty, R.id.order_cart_name));
        empty.findViewById(R.id.submit).performClick();
        assertEquals(empty.getString(R.string.order_chooseItemsFirst), dialogMessage());
        assertNull(lastStarted(empty));

        order.items.add(line("m10", 1));
        OrderCartActivity cart = Robolectric.buildActivity(OrderCartActivity.class).setup().get();
        cart.findViewById(R.id.submit).performClick();
        ShadowActivity.IntentForResult login = lastStarted(cart);
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(4333, login.requestCode);
        assertTrue(login.intent.getBooleanExtra("show_cancel_button", false));

        // logged in there: the submission goes on with the payment kinds v2 takes
        login();
        cart.onActivityResult(4333, Activity.RESULT_OK, null);
        AlertDialog payment = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(cart.getString(R.string.order_selectPaymentType_foodStamps), payment.getListView().getAdapter().getItem(1));
        shadowOf(payment).clickOnItem(1);
        ShadowLooper.idleMainLooper();
        assertTrue(order.payWithFoodStamp);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(OrderConfirmationActivity.class.getName(), submitted(cart).getComponent().getClassName());
        JSONObject stored = server.backend().handle("consumer_orders", params("username", "+393331234567", "password", "secret"))
                .getJSONObject("result").getJSONArray("order").getJSONObject(0);
        assertTrue(stored.getBoolean("pay_with_food_stamp"));
        assertEquals("Via Solferino", stored.getJSONObject("address").getString("address"));
    }
}
