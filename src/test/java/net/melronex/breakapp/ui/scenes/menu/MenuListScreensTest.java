package net.melronex.breakapp.ui.scenes.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import app.consumer.ConsumerManager;
import app.delivery.model.UserProfile;
import net.melronex.breakapp.R;
import net.melronex.breakapp.TestBackend;
import stubserver.GatewayServer;

/**
 * Menu list screens against the server stand-in, logged in as its seed consumer.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuListScreensTest {
    private GatewayServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        ConsumerManager.getInstance().consumer = UserProfile.fromJson(new JSONObject()
                .put("uid", "u1").put("username", "+393331234567").put("password", "secret")
                .put("name", "Mario").put("surname", "Rossi"));
    }

    @After
    public void tearDown() {
        server.stop();
    }


    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void rechargesListTheConsumersRechargesWithTheirStatus() throws Exception {
        MenuRechargesActivity activity = Robolectric.buildActivity(MenuRechargesActivity.class).setup().get();
        TestBackend.waitFor(() -> activity.adapter.getItemCount() > 0 && !activity.loadingView.isShown());

        assertEquals(1, activity.recharges.size());
        activity.recyclerView.measure(0, 0);
        activity.recyclerView.layout(0, 0, 480, 800);
        View row = activity.recyclerView.getChildAt(0);
        assertEquals("€ 5" + ((java.text.DecimalFormat) java.text.NumberFormat.getInstance()).getDecimalFormatSymbols().getDecimalSeparator(), text(row, R.id.price));
        assertEquals("00", text(row, R.id.cents));
        assertEquals(activity.getString(R.string.recharge_finished), text(row, R.id.status));
    }

    @Test
    public void notificationsListTheConsumersNotificationsAndMarkThemSeen() throws Exception {
        MenuNotificationsActivity activity = Robolectric.buildActivity(MenuNotificationsActivity.class).setup().get();
        TestBackend.waitFor(() -> activity.notifications.size() > 0 && !activity.loadingView.isShown());
        assertEquals("n1", activity.notifications.get(0).uid);
        assertTrue(activity.notifications.get(0).seen);

        // The screen marks it seen on the server.
        Map<String, String> credentials = new HashMap<>();
        credentials.put("username", "+393331234567");
        credentials.put("password", "secret");
        TestBackend.waitFor(() -> server.backend().handle("consumer_notifications", credentials).toString().contains("\"seen\":true"));
    }
}
