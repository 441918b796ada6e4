package net.melronex.breakapp;

import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.consumer.ConsumerManager;
import app.delivery.model.UserProfile;
import app.web.request.WebsiteConnector;
import stubserver.GatewayServer;

/**
 * Starts the backend stand-in on a free port of 127.0.0.1 for a test, with a fresh app state,
 * and waits for the app's background work.
 */
public final class TestBackend {
    private TestBackend() {
    }

    public static GatewayServer start() throws IOException {
        // Port 0 picks a free port. The connector's base URL is then pointed at it.
        GatewayServer server = GatewayServer.start(0);
        WebsiteConnector.getInstance().baseUrl = "http://127.0.0.1:" + server.port();
        // Drops the singleton so nothing a previous test left in it carries over.
        ConsumerManager.instance = null;
        // the main screen's tutorial, shown at the first start, has been seen
        RuntimeEnvironment.getApplication().getSharedPreferences("tutorial", 0).edit().putBoolean("tutorial_1_shown", true).commit();
        return server;
    }

    /** Logs in the seed consumer Mario Rossi as the saved consumer is restored at start. */
    public static void logInSeedConsumer(String password) throws JSONException {
        ConsumerManager.getInstance().consumer = UserProfile.fromJson(new JSONObject()
                .put("uid", "u1").put("username", "+393331234567").put("password", password)
                .put("name", "Mario").put("surname", "Rossi"));
    }

    /** Idles the main looper until the condition holds, failing after 10 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds of 20 ms cap the wait at about 10 s. The condition is tested before each
        // round, so this returns at once if it already holds.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // The condition is checked once more, so a timeout fails with "timed out" instead of
        // returning silently.
        assertTrue("timed out", condition.getAsBoolean());
    }
}
