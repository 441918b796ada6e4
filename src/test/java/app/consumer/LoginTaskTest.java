/*
 * Runs LoginTask against the stub gateway that TestBackend starts. Each login runs on its own
 * thread, and TestBackend.waitFor blocks until the callback sets done. The callback stores the
 * error and value for the asserts. The tests read the ConsumerManager singleton: a good login
 * fills the consumer, token and restaurants, while a wrong password leaves the consumer null. The
 * last test calls the handlers directly with a reply whose consumer has only a name.
 */
package app.consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.delivery.model.UserProfile;
import app.mobile.client.messaging.FcmTokenListener;
import net.melronex.breakapp.R;
import net.melronex.breakapp.TestBackend;
import stubserver.GatewayServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTaskTest {
    private GatewayServer server;
    /**
     * These three fields are written by the callback on the login thread and read by the test
     * thread after the wait.
     */
    private String error;
    private Object result;
    private boolean done;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        // The token request starts before any login; the first test later expects
        // ConsumerManager.notificationToken to be set.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(FcmTokenListener.INSTANCE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void login(String username, String password) throws InterruptedException {
        // done is reset first, or the wait would end at once because of a previous login.
        done = false;
        Context context = RuntimeEnvironment.getApplication();
        // LoginTask is run as a Runnable on a new thread, not on the test thread.
        new Thread(new LoginTask(ConsumerManager.getInstance(), username, password, context, (errorMessage, value) -> {
            error = errorMessage;
            result = value;
            done = true;
        })).start();
        TestBackend.waitFor(() -> done);
    }

    @Test
    public void loginBringsTheConsumerBackAndChecksThePassword() throws Exception {
        login("+393331234567", "secret");
        assertNull(error);
        UserProfile consumer = ConsumerManager.getInstance().consumer;
        assertEquals("+393331234567", consumer.username);
        assertEquals("secret", consumer.password);
        assertTrue(ConsumerManager.getInstance().notificationToken != null);
        assertTrue(ConsumerManager.getInstance().restaurants.size() > 0);

        // The second login starts from a fresh singleton marked as logged in, so the first login's
        // consumer cannot satisfy the asserts.
        ConsumerManager.instance = null;
        ConsumerManager.getInstance().loggedIn = true;
        login("+393331234567", "wrong");
        // A wrong password must produce an error other than the verification-required message.
        assertTrue(error != null && !error.equals(RuntimeEnvironment.getApplication().getString(R.string.consumer_verificationRequired)));
        assertNull(ConsumerManager.getInstance().consumer);
    }

    @Test
    public void aConsumerThatDoesNotParseIsARequestError() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The reply succeeds, but its consumer has only a name, so it cannot be parsed into a
        // profile.
        JSONObject reply = new JSONObject("{\"success\":true,\"result\":{\"consumer\":{\"name\":\"Mario\"}}}");
        // onResult is called directly with a null error, so no server is involved.
        new ConsumerRefreshHandler(ConsumerManager.getInstance(), "secret", (errorMessage, value) -> error = errorMessage, context).onResult(null, reply);
        assertEquals(context.getString(R.string.connector_requestError), error);

        // A consumer is logged in first, so the next check can show that it survives the bad
        // reply.
        TestBackend.logInSeedConsumer("secret");
        error = null;
        new ConsumerLoginHandler(ConsumerManager.getInstance(), context, (errorMessage, value) -> error = errorMessage).onResult(null, reply);
        assertEquals(context.getString(R.string.connector_requestError), error);
        // The login handler reports the error but keeps the consumer that was already there.
        assertNotNull(ConsumerManager.getInstance().consumer);
    }
}
