/*
 * Robolectric tests for the account screens reached from the main screen's drawer: changing name,
 * phone number and password, and the contact form, covering local form checks and refusals from
 * the server. Each test starts the backend with `TestBackend.start`, completes the messaging token
 * listener and logs in the seed consumer with password "secret". It then builds the main screen,
 * opens its drawer and clicks rows. `started` pulls the next component-bearing intent off the
 * activity's queue, and `open` builds the screen that intent names. Server work runs
 * asynchronously, so results are awaited with `TestBackend.waitFor`, and dialogs are read through
 * the latest `ShadowAlertDialog`.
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
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import app.consumer.ConsumerManager;
import app.mobile.client.messaging.FcmTokenListener;
import net.melronex.breakapp.R;
import net.melronex.breakapp.TestBackend;
import net.melronex.breakapp.ui.scenes.ConfirmationActivity;
import net.melronex.breakapp.ui.scenes.MainActivity;
import net.melronex.breakapp.ui.scenes.login.LoginActivity;
import net.melronex.breakapp.ui.scenes.login.LoginCountriesActivity;
import net.melronex.breakapp.ui.scenes.login.LoginVerificationActivity;
import stubserver.GatewayServer;

/**
 * Account screens opened from the drawer of the main screen, against the server stand-in, logged
 * in as its seed consumer.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuAccountScreensTest {
    /**
     * Started fresh in every `setUp` and stopped in `tearDown`, so no server state carries from
     * one test to the next.
     */
    private GatewayServer server;
    /**
     * Built with `setup()`, so it is created, started and resumed before any drawer row is
     * clicked.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        // Hands the listener an already completed task carrying a token, so a messaging token is
        // in place before login and before the main screen is built.
        FcmTokenListener.INSTANCE.onComplete(Tasks.forResult("token"));
        // Later steps depend on this password: the direct backend queries use "secret", and
        // changing the local copy makes the session stale.
        TestBackend.logInSeedConsumer("secret");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.menu).performClick();
        main.updateMenuState(); // as the drawer's slide does
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The next screen started by the app, past the main screen's permission requests. */
    static Intent started(Activity activity) {
        // `getNextStartedActivity` removes each intent it returns, so intents without a component
        // are consumed and skipped. A later call only sees intents started after this one. When
        // the queue runs dry the loop stops and null is returned, which a test can assert.
        Intent intent;
        do intent = shadowOf(activity).getNextStartedActivity();
        while (intent != null && intent.getComponent() == null);
        return intent;
    }

    /** Clicks a drawer row of the main screen and starts the screen it asks for. */
    private <T extends Activity> T open(int row, Class<T> type) {
        // The row click only queues an intent on the main screen. Nothing runs until the screen is
        // built here from that same intent, so its extras reach the new screen.
        main.findViewById(row).performClick();
        Intent intent = started(main);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String dialogText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns the message of the most recent dialog, even one shown earlier. A test expecting
        // a new message must therefore wait for that exact text, not just for any dialog to exist.
        return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void changedNameIsSavedOnTheServerAndShownInTheDrawer() throws Exception {
        // Clicks the account section row first, before any of its name, number or password rows.
        main.findViewById(R.id.menu_account).performClick();
        MenuAccountNameActivity activity = open(R.id.menu_account_name, MenuAccountNameActivity.class);
        // The form is filled in from the logged-in seed consumer, whose first name is "Mario".
        assertEquals("Mario", activity.nameField.getText().toString());
        activity.nameField.setText("Maria");
        activity.surnameField.setText("Bianchi");
        // The keyboard's done action on the last field submits the form in the same way as the
        // submit button.
        activity.surnameField.onEditorAction(EditorInfo.IME_ACTION_DONE);
        TestBackend.waitFor(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Map<String, String> credentials = new HashMap<>();
        credentials.put("username", "+393331234567");
        credentials.put("password", "secret");
        // Reads the stored user straight from the backend with the seed credentials, so the check
        // covers what the server saved and not just the app's copy.
        assertTrue(server.backend().handle("users", credentials).toString().contains("\"name\":\"Maria\",\"surname\":\"Bianchi\""));
        // The main screen started the account screen for a result. Handing it RESULT_OK by hand is
        // what makes it refresh the name shown in the drawer.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals("Maria", ((TextView) main.findViewById(R.id.menu_account_name_value)).getText().toString());
    }

    @Test
    public void changedNumberIsVerifiedWithTheCodeTheServerSends() throws Exception {
        main.findViewById(R.id.menu_account).performClick();
        MenuAccountNumberActivity activity = open(R.id.menu_account_number, MenuAccountNumberActivity.class);
        activity.findViewById(R.id.prefix).performClick();
        Intent pick = started(activity);
        // The country list is built from the pick intent the number screen queued, so its result
        // can be routed back to that screen below.
        LoginCountriesActivity countries = Robolectric.buildActivity(LoginCountriesActivity.class, pick).setup().get();
        String[][] codes = ConsumerManager.getInstance().countryCodes;
        // Column 1 of each country row holds the dialing prefix, so this finds the row for "+39"
        // and clicks it.
        for (int i = 0; i < codes.length; i++)
            if (codes[i][1].equals("+39")) countries.onItemClick(null, i);
        shadowOf(activity).receiveResult(pick, shadowOf(countries).getResultCode(), shadowOf(countries).getResultIntent());
        assertEquals("+39", activity.prefixField.getText().toString());
        // The space and hyphen are dropped before sending: the code is later awaited under
        // "+393335550000", which is the prefix followed by the digits only.
        activity.numberField.setText("333 555-0000");
        activity.numberField.onEditorAction(EditorInfo.IME_ACTION_GO);
        TestBackend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(activity.getString(R.string.consumer_verificationRequired), dialogText());
        // Once the server asks for verification, the app holds no logged-in consumer until the new
        // number is confirmed.
        assertNull(ConsumerManager.getInstance().consumer);

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the button click posted to the main looper; the verification screen is
        // only queued after that.
        ShadowLooper.idleMainLooper();
        Intent next = started(activity);
        // An installed app is signed; the SMS code request hashes the signature.
        shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).signatures =
                new android.content.pm.Signature[]{new android.content.pm.Signature("0102")};
        assertEquals(LoginVerificationActivity.class.getName(), next.getComponent().getClassName());
        // Built after the signature is in place, because building the screen alone is what sends
        // the SMS code request that the next line waits for.
        LoginVerificationActivity verification = Robolectric.buildActivity(LoginVerificationActivity.class, next).setup().get();
        TestBackend.waitFor(() -> server.backend().lastCode("+393335550000") != null);
        // No submit click follows: entering the code in the field is enough for the screen to
        // verify it and finish.
        verification.codeField.setText(server.backend().lastCode("+393335550000"));
        TestBackend.waitFor(verification::isFinishing);
        assertEquals(ConfirmationActivity.class.getName(), started(verification).getComponent().getClassName());
        assertEquals("+393335550000", ConsumerManager.getInstance().consumer.username);
    }

    @Test
    public void passwordChangeRefusesMismatchAndWrongOldThenTheNewOneLogsIn() throws Exception {
        main.findViewById(R.id.menu_account).performClick();
        MenuAccountPasswordActivity activity = open(R.id.menu_account_password, MenuAccountPasswordActivity.class);
        activity.oldPasswordField.setText("secret");
        activity.newPasswordField.setText("new-pass");
        activity.confirmPasswordField.setText("new-pas");
        // The two new passwords differ by one character. This is checked locally, so the dialog is
        // already shown when the next line reads it and no wait is needed.
        activity.confirmPasswordField.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals(activity.getString(R.string.login_register_passwordsNotEqual), dialogText());

        activity.oldPasswordField.setText("wrong");
        activity.confirmPasswordField.setText("new-pass");
        activity.onSubmitClick(null);
        // Waits on the exact text, because the mismatch dialog is still the latest one until the
        // server's refusal arrives.
        TestBackend.waitFor(() -> "Wrong password".equals(dialogText()));
        assertFalse(activity.isFinishing());

        activity.oldPasswordField.setText("secret");
        activity.onSubmitClick(null);
        TestBackend.waitFor(activity::isFinishing);
        // After a successful change, the app's stored consumer carries the new password.
        assertEquals("new-pass", ConsumerManager.getInstance().consumer.password);

        // Clearing the session and logging in again with the new password shows that the server
        // stored it, not just the app.
        ConsumerManager.getInstance().consumer = null;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.usernameField.setText("+393331234567");
        login.passwordField.setText("new-pass");
        login.onLoginClick(null);
        TestBackend.waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void contactRefusesAnInvalidEmailThenSendsAndConfirms() throws Exception {
        // The contact row sits directly in the drawer, so no account section click comes first.
        MenuContactActivity activity = open(R.id.menu_contact, MenuContactActivity.class);
        activity.nameField.setText("Mario");
        activity.emailField.setText("mario@");
        activity.messageField.setText("Ciao");
        activity.findViewById(R.id.submit).performClick();
        // "mario@" is rejected before any request is made, so the dialog is checked at once.
        assertEquals(activity.getString(R.string.menu_contact_invalidEmail), dialogText());

        activity.emailField.setText("mario@example.com");
        activity.findViewById(R.id.submit).performClick();
        TestBackend.waitFor(activity::isFinishing);
        Intent next = started(activity);
        // After sending, the contact screen finishes and starts a screen whose "text" extra holds
        // the confirmation message.
        assertEquals(activity.getString(R.string.menu_contact_confirm), next.getStringExtra("text"));
    }

    @Test
    public void formsWithAMissingFieldAreRefusedBeforeAnyRequest() throws Exception {
        main.findViewById(R.id.menu_account).performClick();
        MenuAccountNameActivity name = open(R.id.menu_account_name, MenuAccountNameActivity.class);
        // The name form arrives filled in, so clearing the surname leaves exactly one field
        // missing.
        name.surnameField.setText("");
        name.findViewById(R.id.submit).performClick();
        assertEquals(name.getString(R.string.login_register_fillForm), dialogText());
        // The loading view staying hidden shows that no request was started.
        assertFalse(name.loadingView.isShown());

        // The drawer is still open, so each `open` call clicks another row on the same main
        // screen. The old password is left empty here.
        MenuAccountPasswordActivity password = open(R.id.menu_account_password, MenuAccountPasswordActivity.class);
        password.newPasswordField.setText("new-pass");
        password.confirmPasswordField.setText("new-pass");
        password.findViewById(R.id.submit).performClick();
        assertEquals(password.getString(R.string.login_register_fillForm), dialogText());
        assertFalse(password.loadingView.isShown());

        MenuContactActivity contact = open(R.id.menu_contact, MenuContactActivity.class);
        contact.nameField.setText("Mario");
        contact.messageField.setText("Ciao");
        contact.findViewById(R.id.submit).performClick();
        // With no email and no phone, the contact form asks for one of the two.
        assertEquals(contact.getString(R.string.menu_contact_emailOrPhone), dialogText());
        assertFalse(contact.loadingView.isShown());
    }

    @Test
    public void serverRefusalsAreShownAndTheScreenStays() throws Exception {
        main.findViewById(R.id.menu_account).performClick();
        MenuAccountNumberActivity number = open(R.id.menu_account_number, MenuAccountNumberActivity.class);
        // A pasted international number is split into prefix and number.
        number.numberField.setText("+393339876543");
        assertEquals("+39", number.prefixField.getText().toString());
        assertEquals("3339876543", number.numberField.getText().toString());
        number.findViewById(R.id.submit).performClick();
        // The loading view hides when the server's answer arrives, whether it succeeds or fails.
        TestBackend.waitFor(() -> !number.loadingView.isShown());
        assertEquals("This phone number is already registered", dialogText());
        assertFalse(number.isFinishing());
        // A refused number change leaves the logged-in username as it was.
        assertEquals("+393331234567", ConsumerManager.getInstance().consumer.username);

        // The server checks this password on each request, so changing only the local copy makes
        // the next request fail as a stale session.
        ConsumerManager.getInstance().consumer.password = "changed elsewhere";
        MenuAccountNameActivity name = open(R.id.menu_account_name, MenuAccountNameActivity.class);
        // Submits the unchanged, pre-filled name form directly.
        name.onSubmitClick(null);
        TestBackend.waitFor(() -> !name.loadingView.isShown());
        assertEquals("Please sign in again", dialogText());
        assertFalse(name.isFinishing());
    }
}
