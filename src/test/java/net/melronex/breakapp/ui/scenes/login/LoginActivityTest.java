package net.melronex.breakapp.ui.scenes.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

import com.google.android.gms.tasks.Tasks;


import app.consumer.ConsumerManager;
import app.mobile.client.messaging.FcmTokenListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import net.melronex.breakapp.TestBackend;
import stubserver.GatewayServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private GatewayServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        // The app's start requests the push token; LoginTask waits for it.
        FcmTokenListener.INSTANCE.onComplete(Tasks.forResult("token"));
    }

    @After
    public void tearDown() {
        server.stop();
    }


    @Test
    public void wrongPasswordShowsTheServersErrorThenTheRightOneSavesTheConsumer() throws Exception {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = controller.get();

        activity.usernameField.setText("+393331234567");
        activity.passwordField.setText("wrong");
        activity.onLoginClick(null);
        TestBackend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Wrong phone number or password", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertNull(ConsumerManager.getInstance().consumer);
        assertFalse(activity.isFinishing());
        dialog.dismiss();

        activity.passwordField.setText("secret");
        activity.onLoginClick(null);
        TestBackend.waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("+393331234567", ConsumerManager.getInstance().consumer.username);

        // A new start finds the consumer saved
        ConsumerManager.instance = null;
        ConsumerManager.getInstance().loadCountries(RuntimeEnvironment.getApplication());
        assertNotNull(ConsumerManager.getInstance().consumer);
        assertEquals("+393331234567", ConsumerManager.getInstance().consumer.username);
    }
}
