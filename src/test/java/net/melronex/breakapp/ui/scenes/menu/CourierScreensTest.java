/*
 * Robolectric tests of the courier screens: the workplaces list, a venue's delivery days and one
 * day's orders with their actions. Each test runs against a fresh GatewayServer from TestBackend.
 * setUp submits two orders for venue v1 as the seed consumer, one by card to destination d1 with
 * info fields and one in cash to a street address, then puts a courier profile into
 * ConsumerManager without any request. The screens pass state to each other through that singleton
 * (consumer, workplace, userDelivery, zones), so the helpers open them in order: openDays, then
 * openDay, then startedDay, each building on the last. row forces a layout so list rows exist, tap
 * and confirm drive them, and serverStatuses reads the orders back from the backend to check what
 * the screens changed.
 */
package net.melronex.breakapp.ui.scenes.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import app.consumer.ConsumerManager;
import app.consumer.ConsumerUsersTask;
import app.delivery.model.UserProfile;
import net.melronex.breakapp.R;
import net.melronex.breakapp.TestBackend;
import net.melronex.breakapp.ui.scenes.MainActivity;
import stubserver.GatewayServer;

/**
 * Courier screens (workplaces, delivery days, a day's orders) against the server stand-in, with
 * orders for the courier's venue submitted first by the seed consumer.
 */
@RunWith(RobolectricTestRunner.class)
public class CourierScreensTest {
    /**
     * Replaced in setUp before each test and stopped in tearDown.
     */
    private GatewayServer server;

    @Before
    public void setUp() throws Exception {
        // The orders are submitted before any screen opens, so today's day of v1 already holds two
        // orders.
        server = TestBackend.start();
        // to the school Liceo Manzoni, by card; then to a street address, in cash
        submit(new JSONObject().put("pay_with_credit_card", true).put("totals", 360).put("items", items("m1", 120, 3))
                .put("address", new JSONObject().put("destination_id", "d1")
                        .put("info_fields", new JSONObject().put("class", "2A").put("student", "Mario"))));
        // A cash order to a street address with its own coordinates; totals are in cents, 150 for
        // one item at 150.
        submit(new JSONObject().put("totals", 150).put("items", items("m2", 150, 1))
                .put("address", new JSONObject().put("address", "Via Torino").put("number", "10").put("city", "Milano")
                        .put("zip_code", "20123").put("province", "MI").put("floor", "2")
                        .put("latitude", 45.4612).put("longitude", 9.1858)));
        // The courier is set only in memory; its username and password must match the server's
        // account for its requests to pass.
        login("u2", "+393339876543", "courier");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * One order line: a quantity of a menu item given by uid and unit price.
     */
    private static JSONArray items(String uid, int price, int quantity) throws Exception {
        return new JSONArray().put(new JSONObject().put("quantity", quantity)
                .put("menu_item", new JSONObject().put("uid", uid).put("price", price)));
    }

    /**
     * Submits as the seed consumer for venue v1; the reply is the assertion message, so a refusal
     * shows why.
     */
    private JSONObject submit(JSONObject data) throws Exception {
        JSONObject reply = server.backend().handle("order_submission",
                params("+393331234567", "secret", "data", data.put("user_id", "v1").toString()));
        assertTrue(reply.toString(), reply.getBoolean("success"));
        return reply;
    }

    private static Map<String, String> params(String username, String password, String key, String value) {
        Map<String, String> p = new HashMap<>();
        p.put("username", username);
        p.put("password", password);
        p.put(key, value);
        return p;
    }

    /**
     * Puts a profile straight into the singleton with is_courier set and sends no request, so the
     * server may still refuse it, as aConsumerWhoIsNoCourierGetsTheServersErrorAndNoWorkplaces
     * shows.
     */
    private static void login(String uid, String username, String password) throws Exception {
        ConsumerManager.getInstance().consumer = UserProfile.fromJson(new JSONObject().put("uid", uid)
                .put("username", username).put("password", password).put("is_courier", true));
    }

    /** Server-side status of the seed consumer's orders, newest first. */
    private String serverStatuses() throws Exception {
        // The key "x" only fills params' third pair.
        JSONArray orders = server.backend().handle("consumer_orders", params("+393331234567", "secret", "x", ""))
                .getJSONObject("result").getJSONArray("order");
        StringBuilder out = new StringBuilder();
        // matches tests the whole uid, so only o1 and o2 are skipped; the statuses join newest
        // first, e.g. "preparing delivery".
        for (int i = 0; i < orders.length(); i++)
            if (!orders.getJSONObject(i).getString("uid").matches("o[12]")) // not the seed's past orders
                out.append(orders.getJSONObject(i).getString("status")).append(' ');
        return out.toString().trim();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // visible() attaches the window, so isShown on a loading view can turn true or false as
        // the screen changes it.
        return Robolectric.buildActivity(type, intent).setup().visible().get();
    }

    private static Intent next(Activity activity) {
        // Consumes the shadow's queue and returns null when nothing more was started, which the
        // drain loops rely on.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static View row(androidx.recyclerview.widget.RecyclerView list, int index) {
        // Without an item animator, redrawn rows are replaced at once instead of staying around
        // mid-animation.
        list.setItemAnimator(null);
        // An exact 480 by 2400 measure and layout binds the rows without a real screen; index
        // counts attached children, which match adapter positions while every row fits.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2400);
        return list.getChildAt(index);
    }

    private static void tap(androidx.recyclerview.widget.RecyclerView list, int index) {
        View row = row(list, index);
        long t = SystemClock.uptimeMillis();
        // A down and an up 5 pixels into the row, 50 ms apart, read as a tap on that row.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, row.getTop() + 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, row.getTop() + 5, 0));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static AlertDialog dialog() {
        // The newest dialog of any kind, so the action lists count too.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** Presses the latest dialog's positive button and waits for the reply the screen waits for. */
    private static void confirm(MenuDeliveryActivity day) throws Exception {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the click's posted work; if no request was started, the loading view is already
        // hidden and the wait ends at once.
        ShadowLooper.idleMainLooper();
        TestBackend.waitFor(() -> !day.loadingView.isShown());
    }

    /** Workplaces (a single one is chosen by itself), then its delivery days, loaded. */
    private static MenuDeliveriesActivity openDays() throws Exception {
        MenuWorkplacesActivity workplaces = Robolectric.buildActivity(MenuWorkplacesActivity.class).setup().get();
        // With a single workplace the screen picks it and finishes itself.
        TestBackend.waitFor(workplaces::isFinishing);
        MenuDeliveriesActivity days = open(MenuDeliveriesActivity.class, next(workplaces));
        // Waits for the days request to end.
        TestBackend.waitFor(() -> !days.loadingView.isShown());
        return days;
    }

    /** Today's delivery day of the courier's venue, opened from its list, with zones loaded as at start. */
    private static MenuDeliveryActivity openDay() throws Exception {
        ConsumerManager manager = ConsumerManager.getInstance();
        // Runs ConsumerUsersTask on its own thread with a no-op callback, as an app start does,
        // and waits until zones arrive.
        new Thread(new ConsumerUsersTask(manager, RuntimeEnvironment.getApplication(), (m, r) -> { })).start();
        TestBackend.waitFor(() -> !manager.zones.isEmpty());
        MenuDeliveriesActivity days = openDays();
        // Row 0 is today's day, the one holding the orders submitted in setUp.
        tap(days.recyclerView, 0);
        MenuDeliveryActivity day = open(MenuDeliveryActivity.class, next(days));
        // Waits until both setUp orders are listed.
        TestBackend.waitFor(() -> !day.loadingView.isShown() && day.deliveries.size() == 2);
        return day;
    }

    private static MenuDeliveryActivity startedDay() throws Exception {
        MenuDeliveryActivity day = openDay();
        // While the day is prepared, R.id.other is its start button.
        day.findViewById(R.id.other).performClick();
        confirm(day);
        assertEquals("running", ConsumerManager.getInstance().userDelivery.status);
        return day;
    }

    /** Opens an order's action list and picks the entry at {@code which}. */
    private static void action(MenuDeliveryActivity day, int order, int which) {
        row(day.recyclerView, order).findViewById(R.id.delivery).performClick();
        // clickOnItem picks an entry of the action list by index; which entry does what shifts
        // with the order's state.
        shadowOf(dialog()).clickOnItem(which);
    }

    private static int tint(MenuDeliveryActivity day, int order) {
        // The delivery button's tint shows the order's state.
        return ((ImageButton) row(day.recyclerView, order).findViewById(R.id.delivery)).getImageTintList().getDefaultColor();
    }

    @Test
    public void drawerDeliveryModeOpensTheCouriersOnlyWorkplaceDays() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity's start logs in the courier set in setUp.
        TestBackend.waitFor(() -> ConsumerManager.getInstance().loggedIn);
        // Redraws the drawer now that loggedIn is set.
        main.updateMenuState();
        View deliveryMode = main.findViewById(R.id.menu_deliveryMode);
        assertEquals(View.VISIBLE, deliveryMode.getVisibility());
        while (next(main) != null) ;
        // The loop above drained the intents from MainActivity's own start, so the next one is the
        // delivery mode's.
        deliveryMode.performClick();

        MenuWorkplacesActivity workplaces = open(MenuWorkplacesActivity.class, next(main));
        TestBackend.waitFor(workplaces::isFinishing);
        // The courier's only workplace was chosen without a tap.
        assertEquals("v1", ConsumerManager.getInstance().workplace.uid);
        open(MenuDeliveriesActivity.class, next(workplaces));

        // a consumer who is no courier has no delivery mode
        ConsumerManager.getInstance().consumer.courier = false;
        // The drawer reads the courier flag each time it is redrawn.
        main.updateMenuState();
        assertEquals(View.GONE, deliveryMode.getVisibility());
    }

    @Test
    public void workplacesListEachVenueAndATapOpensItsDays() throws Exception {
        // A courier with two venues, so none is picked automatically.
        login("u3", "+393335550011", "courier2");
        MenuWorkplacesActivity workplaces = Robolectric.buildActivity(MenuWorkplacesActivity.class).setup().visible().get();
        TestBackend.waitFor(() -> !workplaces.loadingView.isShown());
        // Rows follow the server's order of venues; the subtitle starts with the venue's address.
        assertEquals("Bar Duomo", text(row(workplaces.recyclerView, 0), R.id.title));
        assertEquals("Pizzeria Brera", text(row(workplaces.recyclerView, 1), R.id.title));
        assertTrue(text(row(workplaces.recyclerView, 0), R.id.subtitle).startsWith("Piazza del Duomo 1"));

        tap(workplaces.recyclerView, 1);
        // A tap stores the venue before its days open.
        assertEquals("v2", ConsumerManager.getInstance().workplace.uid);
        MenuDeliveriesActivity days = open(MenuDeliveriesActivity.class, next(workplaces));
        // With a choice to make, the list stays open behind the days.
        assertFalse(workplaces.isFinishing());
        TestBackend.waitFor(() -> !days.loadingView.isShown());
        // The second venue has no delivery days, so the empty view shows.
        assertEquals(View.VISIBLE, days.emptyView.getVisibility());
    }

    @Test
    public void aConsumerWhoIsNoCourierGetsTheServersErrorAndNoWorkplaces() throws Exception {
        // Flagged as a courier locally, but the server refuses it, so the error text comes from
        // the server.
        login("u1", "+393331234567", "secret");
        MenuWorkplacesActivity workplaces = Robolectric.buildActivity(MenuWorkplacesActivity.class).setup().get();
        TestBackend.waitFor(() -> !workplaces.loadingView.isShown());
        assertEquals("This account is not a courier", shadowOf(dialog()).getMessage().toString());
        assertEquals(View.VISIBLE, workplaces.emptyView.getVisibility());
        assertFalse(workplaces.isFinishing());
        // No days screen is started.
        assertNull(next(workplaces));
    }

    @Test
    public void deliveryDaysShowStatusOrdersAndTotalsRefreshAndOpenTheDay() throws Exception {
        MenuDeliveriesActivity days = openDays();
        // The day's title carries its date in UTC, so the expected date is formatted in UTC too; a
        // local date could differ near midnight.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        View row = row(days.recyclerView, 0);
        assertTrue(text(row, R.id.title).endsWith("(" + utc.format(new Date()) + ")"));
        // A day not yet started reads as prepared.
        assertEquals(days.getString(R.string.deliveries_status_prepared), text(row, R.id.status));
        assertEquals(days.getString(R.string.deliveries_orders, 2), text(row, R.id.orders));
        // The two setUp orders total 360 + 150 = 510 cents, shown as 5.10.
        assertEquals(days.getString(R.string.deliveries_totals, 5.10f), text(row, R.id.totals));

        // A third order for the same venue today, 2 × 120 = 240 cents.
        submit(new JSONObject().put("totals", 240).put("items", items("m1", 120, 2))
                .put("address", new JSONObject().put("address", "Via Torino").put("number", "12")));
        // On the days list, R.id.other reloads the days.
        days.findViewById(R.id.other).performClick();
        TestBackend.waitFor(() -> !days.loadingView.isShown());
        assertEquals(days.getString(R.string.deliveries_orders, 3), text(row(days.recyclerView, 0), R.id.orders));

        tap(days.recyclerView, 0);
        open(MenuDeliveryActivity.class, next(days));
        // Tapping a day stores it as the current userDelivery before its screen opens.
        assertEquals(days.deliveries.get(0), ConsumerManager.getInstance().userDelivery);

        // opened with no workplace chosen: the days of all the courier's workplaces
        ConsumerManager.getInstance().workplace = null;
        // Built with no workplace chosen and no intent.
        MenuDeliveriesActivity all = Robolectric.buildActivity(MenuDeliveriesActivity.class).setup().get();
        // It neither finishes nor redirects without a workplace.
        assertFalse(all.isFinishing());
        TestBackend.waitFor(() -> !all.loadingView.isShown());
        // Two days, today's and the seed's past one, since this courier has a single workplace.
        assertEquals(2, all.deliveries.size());
    }

    @Test
    public void aTakeAwayOrderOfTheDayHasNoAddressAndItsButtonShowsItsDialog() throws Exception {
        MenuDeliveriesActivity days = openDays();
        tap(days.recyclerView, 1); // the seed's past day, with a take-away order
        MenuDeliveryActivity day = open(MenuDeliveryActivity.class, next(days));
        // The past day holds one order.
        TestBackend.waitFor(() -> !day.loadingView.isShown() && day.deliveries.size() == 1);
        // A take-away order shows its type in place of an address.
        assertEquals(day.getString(R.string.order_type_takeAway), text(row(day.recyclerView, 0), R.id.address));
        row(day.recyclerView, 0).findViewById(R.id.delivery).performClick();
        // On a day not started, its button only shows this dialog.
        assertEquals(day.getString(R.string.deliveries_action_deliveredDialog), shadowOf(dialog()).getMessage().toString());
    }

    @Test
    public void aDayListsItsOrdersAndStartsAfterConfirmation() throws Exception {
        MenuDeliveryActivity day = openDay();
        View school = row(day.recyclerView, 0);
        // The title is the consumer's full name, and the number is the username.
        assertEquals("Mario Rossi", text(school, R.id.title));
        assertEquals("+393331234567", text(school, R.id.number));
        // The destination's name and address, a blank line, then each info field on its own
        // labelled line.
        assertEquals("Liceo Manzoni\nVia Orazio 3, 20122 Milano (MI)\n\nClasse: 2A\nStudente: Mario", text(school, R.id.address));
        // Cents part of the 360 total: 3.60 shows 60 here.
        assertEquals("60", text(school, R.id.cents));
        // The item line is the quantity, then the menu item's name.
        assertEquals("3x Cornetto", text(school.findViewById(R.id.item_holder), R.id.title));
        assertEquals(day.getString(R.string.deliveries_creditCardPayment), text(school, R.id.ccPayment));
        assertEquals(View.VISIBLE, school.findViewById(R.id.ccPayment).getVisibility());
        View street = row(day.recyclerView, 1);
        assertTrue(text(street, R.id.address).startsWith("Via Torino 10, 20123 Milano (MI)\n\n"));
        // A cash order hides the card-payment label.
        assertEquals(View.GONE, street.findViewById(R.id.ccPayment).getVisibility());
        // a prepared day offers no order action yet, only its start
        assertEquals(View.INVISIBLE, school.findViewById(R.id.delivery).getVisibility());
        // The day's button reads as start while the day is prepared.
        assertEquals(day.getString(R.string.deliveries_start), text(day.getWindow().getDecorView(), R.id.other));

        day.findViewById(R.id.other).performClick();
        // With a card-paid order in the day, the start dialog uses the card-payment wording.
        assertEquals(day.getString(R.string.deliveries_startDialog_ccPayment), shadowOf(dialog()).getMessage().toString());
        confirm(day);
        assertEquals("running", ConsumerManager.getInstance().userDelivery.status);
        // A running day hides start and shows the order actions.
        assertEquals(View.GONE, day.findViewById(R.id.other).getVisibility());
        assertEquals(View.VISIBLE, row(day.recyclerView, 0).findViewById(R.id.delivery).getVisibility());
        // Starting sets both orders to preparing on the server.
        assertEquals("preparing preparing", serverStatuses());

        // reopened, a running day offers a refresh, not a start
        MenuDeliveryActivity again = Robolectric.buildActivity(MenuDeliveryActivity.class).setup().get();
        // Built without an intent, it shows the day still held as userDelivery.
        TestBackend.waitFor(() -> !again.loadingView.isShown() && again.deliveries.size() == 2);
        assertEquals(day.getString(R.string.label_refresh), text(again.getWindow().getDecorView(), R.id.other));
    }

    @Test
    public void aFailedStartShowsTheErrorAndKeepsStartForARetry() throws Exception {
        MenuDeliveryActivity day = openDay();
        // Changes the courier's password on the server, so the one held locally now fails and the
        // start is refused.
        server.backend().handle("consumer_password", params("+393339876543", "courier", "value", "changed"));
        day.findViewById(R.id.other).performClick();
        confirm(day);
        // Any error text will do.
        assertNotNull(shadowOf(dialog()).getMessage());
        // The day stays prepared, and start stays offered.
        assertEquals("prepared", ConsumerManager.getInstance().userDelivery.status);
        assertEquals(View.VISIBLE, day.findViewById(R.id.other).getVisibility());

        // Puts the password back, so the retry succeeds.
        server.backend().handle("consumer_password", params("+393339876543", "changed", "value", "courier"));
        day.findViewById(R.id.other).performClick();
        confirm(day);
        assertEquals("running", ConsumerManager.getInstance().userDelivery.status);
    }

    @Test
    public void orderActionsChangeTheStatusOnTheServerAndRedrawTheRow() throws Exception {
        MenuDeliveryActivity day = startedDay();
        // The first entry on a preparing order sends it into delivery.
        action(day, 0, 0);
        assertEquals(day.getString(R.string.deliveries_action_deliveryConfirm), shadowOf(dialog()).getMessage().toString());
        confirm(day);
        // Rows list oldest first but serverStatuses lists newest first, so row 0's new status is
        // the second word.
        assertEquals("preparing delivery", serverStatuses());
        // The tint of an order in delivery.
        assertEquals(0xFFDD6600, tint(day, 0));

        // in delivery, the first entry is "delivered"
        action(day, 0, 0);
        // In delivery, the first entry marks the order delivered.
        assertEquals(day.getString(R.string.deliveries_action_deliveredConfirm), shadowOf(dialog()).getMessage().toString());
        confirm(day);
        assertEquals(0xFF00DD00, tint(day, 0));

        // Entry 3 on a preparing order rejects it.
        action(day, 1, 3);
        assertEquals(day.getString(R.string.deliveries_action_rejectedConfirm), shadowOf(dialog()).getMessage().toString());
        confirm(day);
        assertEquals(0xFFDD0000, tint(day, 1));
        // The newest order, row 1, was rejected; the older one, row 0, was delivered.
        assertEquals("rejected delivered", serverStatuses());
        // With no order left open, the day is completed.
        assertEquals("completed", ConsumerManager.getInstance().userDelivery.status);

        // a delivered order only tells so
        row(day.recyclerView, 0).findViewById(R.id.delivery).performClick();
        // A delivered row only gets the info dialog.
        assertEquals(day.getString(R.string.deliveries_action_deliveredDialog), shadowOf(dialog()).getMessage().toString());
    }

    @Test
    public void directionsOpenTheNavigatorAndTheNumberTheDialer() throws Exception {
        // Drains the intents so next(day) sees only those started below.
        MenuDeliveryActivity day = startedDay();
        while (next(day) != null) ;
        // to a destination: its coordinates
        action(day, 0, 2);
        // Confirms the directions dialog opened by entry 2 of a preparing order.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent navigate = next(day);
        assertEquals(Intent.ACTION_VIEW, navigate.getAction());
        // The destination's coordinates from the server's data, written with six decimals.
        assertEquals("google.navigation:q=45.466800,9.198500", navigate.getDataString());

        // an order in delivery has one entry less before directions; a street address: its own coordinates
        action(day, 1, 0);
        // Confirms sending order 1 into delivery, so its list loses an entry.
        confirm(day);
        // Entry 1 is now directions.
        action(day, 1, 1);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The street order's own coordinates from setUp, 45.4612 and 9.1858, written with six
        // decimals.
        assertEquals("google.navigation:q=45.461200,9.185800", next(day).getDataString());

        row(day.recyclerView, 1).findViewById(R.id.number).performClick();
        // Tapping the number opens a call prompt that names it.
        assertEquals(day.getString(R.string.deliveries_call, "+393331234567"), shadowOf(dialog()).getMessage().toString());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent dial = next(day);
        // ACTION_DIAL opens the dialer with the number filled in; no call is placed directly.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+393331234567", dial.getDataString());
    }
}
