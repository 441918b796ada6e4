package net.melronex.breakapp.ui.scenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import app.consumer.ConsumerManager;
import app.delivery.model.Restaurant;

import net.melronex.breakapp.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.melronex.breakapp.TestBackend;
import stubserver.GatewayServer;

@RunWith(RobolectricTestRunner.class)
public class UserPageActivityTest {
    private GatewayServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }


    private static String title(ViewGroup list, int i) {
        return ((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void venuePageFillsHeaderAndMenuSections() throws Exception {
        // As the main screen does when a venue of the server's list is tapped
        ConsumerManager.getInstance().startDelivery = Restaurant.fromJson(new JSONObject(
                "{\"uid\":\"v1\",\"name\":\"Bar Duomo\",\"image_url\":\"http://127.0.0.1:" + server.port() + "/images/venue-1.png\"}"));

        UserPageActivity activity = Robolectric.buildActivity(UserPageActivity.class).setup().get();
        TextView title = activity.findViewById(R.id.user_page_title);
        TestBackend.waitFor(() -> title.getText().length() > 0);

        assertEquals("Bar Duomo", title.getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.user_page_address)).getText().toString().contains("Piazza del Duomo 1"));
        // The header image arrives from the server
        TestBackend.waitFor(() -> activity.findViewById(R.id.user_page_image_overlay).getVisibility() == View.VISIBLE);
        assertTrue(((ImageView) activity.findViewById(R.id.user_page_image)).getDrawable() instanceof BitmapDrawable);
        // Logged out: no credits box
        assertEquals(View.GONE, activity.findViewById(R.id.user_page_credits).getVisibility());

        // Top-level sections Colazione, Bevande, Pranzo; the first is open
        RecyclerView sections = activity.findViewById(R.id.user_page_menu);
        assertEquals(3, sections.getAdapter().getItemCount());
        ViewGroup items = activity.findViewById(R.id.user_page_menu_items);
        assertEquals(2, items.getChildCount());
        assertEquals("Cornetto", title(items, 0));
        assertEquals("Cornetto integrale", title(items, 1));

        // Bevande: its item, then the sub-section Caffetteria with its hidden items
        activity.selectMenu(1);
        assertEquals(4, items.getChildCount());
        assertEquals("Spremuta d'arancia", title(items, 0));
        assertEquals("Caffetteria", title(items, 1));
        assertEquals("Espresso", title(items, 2));
        assertEquals(View.GONE, items.getChildAt(2).getVisibility());
    }
}
