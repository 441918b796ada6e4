/*
 * Robolectric tests for the menu and quantity screens of venue v1, against a backend started for
 * each test. loadVenue fetches the venue's page through ConsumerManager and stores it as the
 * selected venue along with a new empty Order as the cart; both screens read that shared state.
 * takeItem opens the quantity screen from a menu row and returns its result intent. The test then
 * hands that intent back to menu.onActivityResult by hand, since results are not delivered between
 * separately built activities. The cart, its lines and the badge counts are then checked against
 * ConsumerManager's cart.
 */
package net.melronex.breakapp.ui.scenes.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import app.consumer.ConsumerManager;
import app.delivery.model.Order;
import app.delivery.model.OrderItem;
import app.delivery.model.Restaurant;
import net.melronex.breakapp.R;
import net.melronex.breakapp.TestBackend;
import net.melronex.breakapp.ui.scenes.login.TermsActivity;
import stubserver.GatewayServer;

/**
 * Menu and quantity screens against the server stand-in: venue v1's menu shows its pages and
 * categories, and an item taken through the quantity screen lands in the cart, equal lines merged.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderMenuQuantityTest {
    private GatewayServer server;
    /**
     * Set by fetchUserPage's callback; loaded ends the wait in loadVenue, and error keeps the
     * message it was given.
     */
    private boolean loaded;
    private String error;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Loads venue v1 the way the venue page does and starts an order with it. */
    private Restaurant loadVenue() throws InterruptedException {
        Restaurant venue = new Restaurant();
        // as the venue list gives it
        venue.uid = "v1";
        venue.name = "Bar Duomo";
        venue.distance = 0.0;
        ConsumerManager.getInstance().fetchUserPage(RuntimeEnvironment.getApplication(), venue, (errorMessage, value) -> {
            error = errorMessage;
            loaded = true;
        });
        // Up to 500 rounds of 20 ms, about 10 s, idling the main looper each time so a callback
        // posted there can run.
        for (int i = 0; i < 500 && !loaded; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(loaded);
        // A null message means the fetch succeeded.
        assertNull(error);
        ConsumerManager.getInstance().selectedRestaurant = venue;
        // A new Order with no items, dated now, replaces any earlier cart in the shared manager.
        Order order = new Order();
        order.user = venue;
        order.date = new Date();
        ConsumerManager.getInstance().cart = order;
        return venue;
    }

    /** Takes the row titled {@code title} on the menu through the quantity screen, returns its result. */
    private Intent takeItem(OrderMenuActivity menu, String title, int plusClicks, String notes) {
        LinearLayout rows = menu.findViewById(R.id.order_menu_menu_items);
        View row = null;
        // Scans every row, so if two rows share the title the last one is taken.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView rowTitle = rows.getChildAt(i).findViewById(R.id.title);
            if (title.contentEquals(rowTitle.getText()))
                row = rows.getChildAt(i);
        }
        assertNotNull(title, row);
        row.performClick();
        ShadowActivity.IntentForResult started = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(OrderQuantityActivity.class.getName(), started.intent.getComponent().getClassName());
        // The menu starts the quantity screen with request code 3094, which the tests pass back to
        // onActivityResult.
        assertEquals(3094, started.requestCode);

        OrderQuantityActivity quantity = Robolectric.buildActivity(OrderQuantityActivity.class, started.intent).setup().get();
        assertEquals(title, ((TextView) quantity.findViewById(R.id.order_quantity_title)).getText().toString());
        // The count starts at 1, so plusClicks = 1 gives a quantity of 2.
        for (int i = 0; i < plusClicks; i++)
            quantity.findViewById(R.id.order_quantity_plus).performClick();
        ((EditText) quantity.findViewById(R.id.order_quantity_notes)).setText(notes);
        quantity.findViewById(R.id.submit).performClick();
        // Submit finishes the quantity screen with RESULT_OK and the chosen line in its result
        // intent.
        assertTrue(quantity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(quantity).getResultCode());
        return shadowOf(quantity).getResultIntent();
    }

    @Test
    public void menuShowsTheVenueAndTheQuantityScreenFillsTheCart() throws Exception {
        loadVenue();
        OrderMenuActivity menu = Robolectric.buildActivity(OrderMenuActivity.class).setup().get();

        assertEquals("Bar Duomo", ((TextView) menu.findViewById(R.id.order_menu_title)).getText().toString());
        assertEquals("Piazza del Duomo 1, 20122 Milano (MI)", ((TextView) menu.findViewById(R.id.order_menu_address)).getText().toString());
        // pages are the top-level categories; the first one is open
        assertEquals(3, menu.menuPages.size());
        assertEquals(0, menu.selectedPageIndex);
        // the second page holds its items and its child category
        menu.selectPage(1);
        // Page 1 has two entries: an item, then its child category "Caffetteria".
        assertEquals(2, menu.menuItems.size());
        assertEquals("Caffetteria", ((app.delivery.model.MenuCategory) menu.menuItems.get(1)).title);
        menu.selectPage(0);
        // With an empty cart the badge is hidden.
        assertEquals(View.GONE, menu.findViewById(R.id.order_menu_cart_badge).getVisibility());

        // two of one item, then one more with the same (empty) notes: one line of three
        Intent first = takeItem(menu, "Cornetto", 1, "");
        // Same item with the same empty notes merges: 2 + 1 gives one line of 3.
        menu.onActivityResult(3094, Activity.RESULT_OK, first);
        Intent second = takeItem(menu, "Cornetto", 0, "");
        menu.onActivityResult(3094, Activity.RESULT_OK, second);
        // other notes make their own line
        Intent third = takeItem(menu, "Cornetto", 0, "senza zucchero");
        // Different notes start a second line of 1.
        menu.onActivityResult(3094, Activity.RESULT_OK, third);

        Order cart = ConsumerManager.getInstance().cart;
        assertEquals(2, cart.items.size());
        OrderItem line = cart.items.get(0);
        assertEquals("m1", line.menuItem.uid);
        assertEquals(3, line.quantity);
        assertEquals("senza zucchero", cart.items.get(1).notes);
        // Totals are in cents: 4 Cornetti at 120 give 480.
        assertEquals(4 * 120, cart.totals);
        TextView badge = menu.findViewById(R.id.order_menu_cart_badge);
        // The badge counts quantities, 3 + 1 = 4, not lines.
        assertEquals("4", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
    }

    @Test
    public void menuOpensAllergensShowsTutorialFourOnceAndTheQuantityScreenOpensTheCart() throws Exception {
        loadVenue();
        OrderMenuActivity menu = Robolectric.buildActivity(OrderMenuActivity.class).setup().visible().get();
        menu.findViewById(R.id.order_menu_allergens).performClick();
        Intent terms = shadowOf(menu).getNextStartedActivityForResult().intent;
        assertEquals(TermsActivity.class.getName(), terms.getComponent().getClassName());
        // The allergens link is built on the local server's address and port.
        assertEquals("http://127.0.0.1:" + server.port() + "/files/allergens.pdf", terms.getStringExtra("filename"));

        // the first line added shows the cart tutorial, once
        menu.onActivityResult(3094, Activity.RESULT_OK, takeItem(menu, "Cornetto", 0, ""));
        // Advancing the clock by 2 s lets the delayed tutorial appear.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.tutorial_holder).getVisibility());
        menu.findViewById(R.id.tutorial_holder).performClick();
        assertEquals(View.GONE, menu.findViewById(R.id.tutorial_holder).getVisibility());
        // A new menu on the same cart shows the badge at 1, and after the next line the tutorial
        // stays hidden, so the first menu's display is remembered beyond that instance.
        OrderMenuActivity again = Robolectric.buildActivity(OrderMenuActivity.class).setup().visible().get();
        assertEquals("1", ((TextView) again.findViewById(R.id.order_menu_cart_badge)).getText().toString());
        again.onActivityResult(3094, Activity.RESULT_OK, takeItem(again, "Cornetto", 0, ""));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.GONE, again.findViewById(R.id.tutorial_holder).getVisibility());

        // the quantity screen's cart button: no line, the menu opens the cart
        ((LinearLayout) again.findViewById(R.id.order_menu_menu_items)).getChildAt(0).performClick();
        ShadowActivity.IntentForResult started = shadowOf(again).getNextStartedActivityForResult();
        OrderQuantityActivity quantity = Robolectric.buildActivity(OrderQuantityActivity.class, started.intent).setup().get();
        // The quantity screen's badge shows the cart's current count, 2.
        assertEquals("2", ((TextView) quantity.findViewById(R.id.order_quantity_cart_badge)).getText().toString());
        quantity.findViewById(R.id.order_quantity_minus).performClick();
        assertEquals("1", ((TextView) quantity.findViewById(R.id.order_quantity_count)).getText().toString());
        // The cart button ends the quantity screen without adding its line of 1.
        quantity.findViewById(R.id.order_quantity_cart).performClick();
        again.onActivityResult(3094, shadowOf(quantity).getResultCode(), shadowOf(quantity).getResultIntent());
        ShadowActivity.IntentForResult cart = shadowOf(again).getNextStartedActivityForResult();
        assertEquals(OrderCartActivity.class.getName(), cart.intent.getComponent().getClassName());
        // The menu then opens the cart with its CART_REQUEST code.
        assertEquals(OrderMenuActivity.CART_REQUEST, cart.requestCode);
        // back from the cart, emptied there: the badge recounts
        ConsumerManager.getInstance().cart.items.clear();
        // Even a cancelled cart result makes the menu recount, so an emptied cart hides the badge.
        again.onActivityResult(OrderMenuActivity.CART_REQUEST, Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, again.findViewById(R.id.order_menu_cart_badge).getVisibility());
    }
}
