/*
 * Robolectric tests for the list screens reached from the main screen's drawer: recharges,
 * preferred places, past orders and notifications. Each test logs in the seed consumer against a
 * freshly started backend and waits for the main screen's venue load. It then opens a list, waits
 * for its loading view to hide and checks the rows the adapter laid out. `row` reads a laid-out
 * child by index, which matches the adapter position only while every row is on screen. The
 * tall-screen qualifier on the class gives the lists that room. Other cases cover redo and reorder
 * actions, which choose a venue or rebuild the cart, a stale session, and the logged-out
 * notifications screen.
 */
package net.melronex.breakapp.ui.scenes.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Tasks;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;

import app.consumer.ConsumerManager;
import app.delivery.model.Order;
import app.delivery.model.OrderItem;
import app.mobile.client.messaging.FcmTokenListener;
import net.melronex.breakapp.R;
import net.melronex.breakapp.TestBackend;
import net.melronex.breakapp.ui.scenes.MainActivity;
import net.melronex.breakapp.ui.scenes.UserPageActivity;
import net.melronex.breakapp.ui.scenes.login.LoginActivity;
import net.melronex.breakapp.ui.scenes.order.OrderTypeActivity;
import stubserver.GatewayServer;

/**
 * Menu list screens opened from the main screen's drawer, against the server stand-in, logged in
 * as its seed consumer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class MenuListScreensTest {
    private GatewayServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        FcmTokenListener.INSTANCE.onComplete(Tasks.forResult("token"));
        TestBackend.logInSeedConsumer("secret");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The main screen loads venues asynchronously. Waiting here means every test starts with
        // `ConsumerManager.restaurants` set and without that request still in flight.
        TestBackend.waitFor(() -> ConsumerManager.getInstance().restaurants != null);
        main.findViewById(R.id.menu).performClick();
        main.updateMenuState(); // as the drawer's slide does
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Clicks a drawer row of the main screen and starts the screen it asks for. */
    private <T extends Activity> T open(int row, Class<T> type) {
        main.findViewById(row).performClick();
        // Uses the other test class's `started`, so permission intents queued by the main screen
        // are skipped here too.
        Intent intent = MenuAccountScreensTest.started(main);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The list's row at a position, as the screen shows it. */
    private static View row(RecyclerView list, int position) {
        // Runs pending adapter updates and layout first; without this, a freshly filled list may
        // have no child at the position yet.
        ShadowLooper.idleMainLooper();
        return list.getChildAt(position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String separator() {
        // Prices are shown as a whole part ending in the locale's decimal separator, plus a
        // separate cents view. Under an Italian locale €22.00 reads "€ 22," and "00"; under a US
        // locale it reads "€ 22." and "00".
        return "" + ((java.text.DecimalFormat) java.text.NumberFormat.getInstance()).getDecimalFormatSymbols().getDecimalSeparator();
    }

    /**
     * The seed consumer's login, used to query the backend directly rather than through the app.
     */
    private Map<String, String> credentials() {
        Map<String, String> credentials = new HashMap<>();
        credentials.put("username", "+393331234567");
        credentials.put("password", "secret");
        return credentials;
    }

    @Test
    public void rechargesListTheConsumersRechargesWithTheirStatusAndRedoOpensTheVenue() throws Exception {
        MenuRechargesActivity activity = open(R.id.menu_credits, MenuRechargesActivity.class);
        // Waits for both conditions, since the loading view can hide before the adapter has been
        // given its rows.
        TestBackend.waitFor(() -> activity.adapter.getItemCount() > 0 && !activity.loadingView.isShown());

        assertEquals(3, activity.recharges.size());
        // The three recharges come back in this order: active, rejected, finished.
        String[] statuses = {activity.getString(R.string.recharge_active), activity.getString(R.string.recharge_rejected), activity.getString(R.string.recharge_finished)};
        for (int i = 0; i < 3; i++)
            assertEquals(statuses[i], text(row(activity.recyclerView, i), R.id.status));
        View first = row(activity.recyclerView, 0);
        assertEquals("Bar Duomo", text(first, R.id.title));
        assertEquals("€ 22" + separator(), text(first, R.id.price));
        assertEquals("00", text(first, R.id.cents));

        // Redo on a recharge selects that recharge's venue, here "v1", and opens its page.
        first.findViewById(R.id.redo).performClick();
        assertEquals(UserPageActivity.class.getName(), MenuAccountScreensTest.started(activity).getComponent().getClassName());
        assertEquals("v1", ConsumerManager.getInstance().selectedRestaurant.uid);
    }

    @Test
    public void preferredPlacesListTheLikedVenuesAndATapOpensItsPage() throws Exception {
        MenuPreferredPlacesActivity activity = open(R.id.menu_preferredPlaces, MenuPreferredPlacesActivity.class);
        TestBackend.waitFor(() -> !activity.loadingView.isShown());

        assertEquals(1, activity.places.size());
        View first = row(activity.recyclerView, 0);
        assertEquals("Bar Duomo", text(first, R.id.title));
        assertEquals("Piazza del Duomo 1, 20122 Milano (MI)", text(first, R.id.subtitle));

        // A tap starts the venue page for a result and makes the tapped place the selected venue.
        activity.onItemClick(first, 0);
        assertEquals(UserPageActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertEquals("Bar Duomo", ConsumerManager.getInstance().selectedRestaurant.name);
    }

    @Test
    public void myOrdersShowItemsAndTotalsAndReorderRebuildsTheCartFromTheCurrentMenu() throws Exception {
        MenuMyOrdersActivity activity = open(R.id.menu_myOrders, MenuMyOrdersActivity.class);
        TestBackend.waitFor(() -> !activity.loadingView.isShown());

        assertEquals(2, activity.orders.size());
        View pizza = row(activity.recyclerView, 0);
        assertEquals("Pizzeria Brera", text(pizza, R.id.title));
        assertEquals("Casa", text(pizza, R.id.address));
        assertEquals("€ 9" + separator(), text(pizza, R.id.price));
        assertEquals("00", text(pizza, R.id.cents));
        // The item holder has one child per order line plus a discount line. Here child 1 is the
        // water line and child 2 is the 5 discount.
        ViewGroup items = pizza.findViewById(R.id.item_holder);
        assertEquals(3, items.getChildCount());
        assertEquals("2x Acqua naturale", text(items.getChildAt(1), R.id.title));
        assertEquals(activity.getString(R.string.order_discount, 5), text(items.getChildAt(2), R.id.title));

        // The espresso costs more now and the brioche is off the menu.
        View bar = row(activity.recyclerView, 1);
        assertEquals(activity.getString(R.string.order_type_takeAway), text(bar, R.id.address));
        bar.findViewById(R.id.redo).performClick();
        // The reorder rebuilds the cart from the venue's current menu before asking; the dialog
        // appears only because prices or items changed.
        TestBackend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.order_redoChanges), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        Order cart = ConsumerManager.getInstance().cart;
        assertEquals(2, cart.items.size());
        OrderItem espresso = cart.items.get(1);
        assertEquals("Espresso", espresso.menuItem.title);
        assertEquals(110, espresso.menuItem.price);
        // Totals use the current espresso price, not the old one: 2 × 120 + 110 = 350. The removed
        // brioche leaves two lines in the cart.
        assertEquals(2 * 120 + 110, cart.totals);

        // Confirming only continues to ordering; the cart was already rebuilt before the dialog
        // was shown.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent ordering = MenuAccountScreensTest.started(activity);
        assertEquals(OrderTypeActivity.class.getName(), ordering.getComponent().getClassName());
        assertEquals("v1", ConsumerManager.getInstance().selectedRestaurant.uid);
        // No delivery zone is set when reordering from a take-away order.
        assertNull(ConsumerManager.getInstance().zone);
        OrderTypeActivity type = Robolectric.buildActivity(OrderTypeActivity.class, ordering).setup().get();
        // Building the ordering screen with this cart must neither finish it nor replace the cart
        // object.
        assertFalse(type.isFinishing());
        assertEquals(cart, ConsumerManager.getInstance().cart);
        assertEquals(2, cart.items.size());
    }

    @Test
    public void reorderWithNothingChangedOpensOrderingAtOnce() throws Exception {
        MenuMyOrdersActivity activity = open(R.id.menu_myOrders, MenuMyOrdersActivity.class);
        TestBackend.waitFor(() -> !activity.loadingView.isShown());
        // Row 0 is the pizzeria order, whose prices and items still match the menu.
        row(activity.recyclerView, 0).findViewById(R.id.redo).performClick();
        TestBackend.waitFor(() -> ConsumerManager.getInstance().selectedRestaurant != null);

        // With nothing changed, no dialog is shown and ordering starts directly.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(OrderTypeActivity.class.getName(), MenuAccountScreensTest.started(activity).getComponent().getClassName());
        Order cart = ConsumerManager.getInstance().cart;
        assertEquals("v2", cart.user.uid);
        // 650 + 2 × 150 = 950, the pizzeria order's total recomputed from the current menu, for
        // venue "v2".
        assertEquals(650 + 2 * 150, cart.totals);
    }

    @Test
    public void listsShowTheServersErrorWhenTheSessionIsStale() throws Exception {
        // Only the local copy of the password changes, so every request the lists make fails as a
        // stale session.
        ConsumerManager.getInstance().consumer.password = "changed elsewhere";
        MenuRechargesActivity recharges = open(R.id.menu_credits, MenuRechargesActivity.class);
        TestBackend.waitFor(() -> !recharges.loadingView.isShown());
        assertEquals("Please sign in again", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());
        // On a server error the list stays empty and the empty view is shown instead.
        assertEquals(0, recharges.adapter.getItemCount());
        assertEquals(View.VISIBLE, recharges.emptyView.getVisibility());

        // The stale password still holds, so the second list fails in the same way.
        MenuNotificationsActivity notifications = open(R.id.menu_notifications, MenuNotificationsActivity.class);
        TestBackend.waitFor(() -> !notifications.loadingView.isShown());
        assertEquals("Please sign in again", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());
        assertTrue(notifications.notifications.isEmpty());
        assertEquals(View.VISIBLE, notifications.emptyView.getVisibility());
    }

    @Test
    public void notificationsOfEveryKindAreListedAndMarkedSeenAndAHintOpensTheVenue() throws Exception {
        MenuNotificationsActivity activity = open(R.id.menu_notifications, MenuNotificationsActivity.class);
        TestBackend.waitFor(() -> activity.notifications.size() > 0 && !activity.loadingView.isShown());

        assertEquals(3, activity.notifications.size());
        assertEquals(activity.getString(R.string.recharge_active), text(row(activity.recyclerView, 0), R.id.status));
        // For a recharge notification, the date view carries the notification's text instead of a
        // date.
        assertEquals(activity.getString(R.string.notification_recharge_active), text(row(activity.recyclerView, 0), R.id.date));
        assertEquals(activity.getString(R.string.order_status_delivered), text(row(activity.recyclerView, 1), R.id.status));
        assertEquals(activity.getString(R.string.notification_recharge_finishing), text(row(activity.recyclerView, 2), R.id.date));
        assertEquals(activity.getString(R.string.recharge_do), text(row(activity.recyclerView, 2), R.id.message));
        // Opening the list marks the notifications as seen locally. The server copy is updated
        // asynchronously, so the following line waits until no unseen entry remains.
        assertTrue(activity.notifications.get(0).seen);
        TestBackend.waitFor(() -> !server.backend().handle("consumer_notifications", credentials()).toString().contains("\"seen\":false"));

        // Tapping the order notification does nothing; the hint opens its venue.
        activity.recyclerView.itemClickListener.onItemClick(row(activity.recyclerView, 1), 1);
        // Only queued intents are checked, and a null result shows the order notification started
        // nothing.
        assertNull(MenuAccountScreensTest.started(activity));
        activity.recyclerView.itemClickListener.onItemClick(row(activity.recyclerView, 2), 2);
        assertEquals(UserPageActivity.class.getName(), MenuAccountScreensTest.started(activity).getComponent().getClassName());
        assertEquals("v1", ConsumerManager.getInstance().selectedRestaurant.uid);
    }

    @Test
    public void notificationsLoggedOutOfferLoginAndReloadAfterIt() throws Exception {
        // Cleared before the screen is built, so it comes up in its logged-out state.
        ConsumerManager.getInstance().consumer = null;
        // Built directly, not from the drawer, since the drawer setup assumes a logged-in
        // consumer.
        MenuNotificationsActivity activity = Robolectric.buildActivity(MenuNotificationsActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.loginView.getVisibility());
        assertTrue(activity.notifications.isEmpty());

        activity.findViewById(R.id.login).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        login.usernameField.setText("+393331234567");
        login.passwordField.setText("secret");
        login.onLoginClick(null);
        TestBackend.waitFor(login::isFinishing);
        // Hands the login result back to the notifications screen by hand, which hides the login
        // view and reloads the list.
        shadowOf(activity).receiveResult(intent, shadowOf(login).getResultCode(), null);

        assertEquals(View.GONE, activity.loginView.getVisibility());
        // After reloading, the list should hold all three seed notifications.
        TestBackend.waitFor(() -> activity.notifications.size() == 3 && !activity.loadingView.isShown());
        assertFalse(activity.emptyView.isShown());
    }
}
