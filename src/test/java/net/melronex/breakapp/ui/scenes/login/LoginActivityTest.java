/*
 * Robolectric tests that walk the login screens end to end against a GatewayServer that
 * TestBackend starts fresh for each test, with setUp loading the country list and a push token as
 * an app start would. Each test fills fields, fires a click or the field's keyboard action, then
 * polls with TestBackend.waitFor because requests answer off the main thread. It then checks
 * alerts, started intents, activity results and the shared ConsumerManager singleton. The helpers
 * read the newest alert, trigger a field's own action key and open whatever activity a screen just
 * started. The default locale is forced to Italy for each test and put back in tearDown, since it
 * is JVM-wide state.
 */
package net.melronex.breakapp.ui.scenes.login;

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
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.scenes.ConfirmationActivity;
import net.melronex.breakapp.ui.scenes.MainActivity;

import net.melronex.breakapp.TestBackend;
import stubserver.GatewayServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private GatewayServer server;
    /**
     * Default locale from before the test, restored in tearDown so the Italian one set here does
     * not leak into other test classes run in the same JVM.
     */
    private Locale locale;

    @Before
    public void setUp() throws Exception {
        locale = Locale.getDefault();
        // Sets the default country prefix: with Italy a bare number such as 3331234567 is sent as
        // +393331234567, and the register form starts with +39.
        Locale.setDefault(Locale.ITALY);
        // A fresh server per test, so registrations and sessions made by one test are gone in the
        // next.
        server = TestBackend.start();
        // as the app's start does
        ConsumerManager.getInstance().loadCountries(RuntimeEnvironment.getApplication());
        // The app's start requests the push token; LoginTask waits for it.
        FcmTokenListener.INSTANCE.onComplete(Tasks.forResult("token"));
    }

    @After
    public void tearDown() {
        server.stop();
        Locale.setDefault(locale);
    }

    /**
     * Text of the newest alert's message view; it throws a NullPointerException if no alert has
     * been shown yet, so callers wait for one first.
     */
    private static String message() {
        return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** The keyboard's action key of the field, as its layout sets it. */
    private static void imeAction(TextView field) {
        // Masking with IME_MASK_ACTION keeps only the action id, e.g. IME_ACTION_DONE, and drops
        // any flags the layout adds, so the activity's editor listener gets the same id a keyboard
        // would send.
        field.onEditorAction(field.getImeOptions() & EditorInfo.IME_MASK_ACTION);
    }

    /**
     * Alternate arguments pair up as key then value, so params("username", "+393401112233",
     * "password", "pw") gives two entries; an odd count throws on the last key, and a repeated key
     * keeps its last value.
     */
    private static Map<String, String> params(String... keysAndValues) {
        Map<String, String> p = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2)
            p.put(keysAndValues[i], keysAndValues[i + 1]);
        return p;
    }

    /**
     * Takes the next started intent off the shadow's queue, so each call consumes it, checks it
     * names the expected class and runs that activity through setup so its views exist; if nothing
     * was started the intent is null and the call fails.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void loginFromTheDrawerAddsTheCountryPrefix() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.menu_login).performClick();
        // The drawer entry starts login for a result; the request code is kept so the same intent
        // can be handed back to MainActivity at the end.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(43, started.requestCode);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();

        login.usernameField.setText("3331234567");
        login.passwordField.setText("secret");
        // The password field's action key submits the form, with no button press.
        imeAction(login.passwordField);
        // Login runs in the background, so the test polls until the activity finishes itself on
        // success.
        TestBackend.waitFor(login::isFinishing);
        // The field is rewritten with the locale's prefix: 3331234567 becomes +393331234567.
        assertEquals("+393331234567", login.usernameField.getText().toString());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // the server knows the device of the session
        assertEquals(ConsumerManager.getInstance().notificationToken, server.backend().token("+393331234567"));
        // Feeding RESULT_OK back makes MainActivity redraw the drawer's login entry as a greeting
        // with the name the server holds for this account.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals(main.getString(R.string.consumer_welcome, "Mario"), ((TextView) main.findViewById(R.id.menu_login)).getText().toString());
    }

    @Test
    public void unverifiedAccountGoesToVerification() throws Exception {
        // Registers through the backend directly, so the account exists but has not confirmed its
        // SMS code.
        server.backend().handle("consumer_register", params("username", "+393401112233", "password", "pw", "name", "Anna"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.usernameField.setText("+393401112233");
        login.passwordField.setText("pw");
        login.findViewById(R.id.submit).performClick();
        // The refusal comes from a background request, so the test waits until an alert exists.
        TestBackend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(login.getString(R.string.consumer_verificationRequired), message());
        // An unverified login leaves no consumer in memory.
        assertNull(ConsumerManager.getInstance().consumer);

        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the positive button posted to the main thread, which starts verification.
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(LoginVerificationActivity.class.getName(), intent.getComponent().getClassName());
        // The consumer JSON passed on keeps the typed password, which verification needs to log in
        // once the code is accepted.
        assertTrue(intent.getStringExtra("consumer").contains("\"password\":\"pw\""));
        assertTrue(login.isFinishing());
    }

    @Test
    public void registerRefusesIncompleteFormsThenOpensVerification() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.register).performClick();
        LoginRegisterActivity register = next(login, LoginRegisterActivity.class);
        // The prefix field starts with the locale's prefix.
        assertEquals("+39", register.prefixField.getText().toString());

        register.nameField.setText("Anna");
        register.surnameField.setText("Bianchi");
        // Spaces and dashes are dropped and the prefix added: "340 111-2233" reaches the server as
        // +393401112233, as the intent checked below shows.
        register.usernameInputField.setText("340 111-2233");
        register.passwordField.setText("pw");
        register.passwordRepeatField.setText("pw");
        // terms not accepted
        imeAction(register.passwordRepeatField);
        // No waitFor here: incomplete forms are refused locally and the alert shows at once.
        assertEquals(register.getString(R.string.login_register_fillForm), message());
        register.findViewById(R.id.terms).performClick();
        // With the terms now accepted, an empty name alone must still refuse the form.
        register.nameField.setText("");
        register.findViewById(R.id.submit).performClick();
        assertEquals(register.getString(R.string.login_register_fillForm), message());
        register.nameField.setText("Anna");
        // Both passwords filled but different.
        register.passwordRepeatField.setText("px");
        register.findViewById(R.id.submit).performClick();
        assertEquals(register.getString(R.string.login_register_passwordsNotEqual), message());

        register.passwordRepeatField.setText("pw");
        // Once the form is valid, the repeat field's action key submits like the button.
        imeAction(register.passwordRepeatField);
        TestBackend.waitFor(register::isFinishing);
        Intent intent = shadowOf(register).getNextStartedActivity();
        assertEquals(LoginVerificationActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringExtra("consumer").contains("\"username\":\"+393401112233\""));

        // a number already registered gets the server's refusal
        register = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        register.nameField.setText("Mario");
        register.surnameField.setText("Rossi");
        // This number already belongs to the seed account on the server.
        register.usernameInputField.setText("3331234567");
        register.passwordField.setText("x");
        register.passwordRepeatField.setText("x");
        register.findViewById(R.id.terms).performClick();
        register.findViewById(R.id.submit).performClick();
        // Waits on the text rather than on any alert, because the form alerts above are still the
        // newest and would end a plain non-null wait at once.
        TestBackend.waitFor(() -> message().equals("This phone number is already registered"));
    }

    @Test
    public void countriesListGivesThePickedPrefix() throws Exception {
        LoginRegisterActivity register = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        register.nameField.setText("Anna");
        // Next on the surname opens the countries
        imeAction(register.surnameField);
        // Request code 90 is checked so the picked country can be handed back through
        // receiveResult.
        ShadowActivity.IntentForResult started = shadowOf(register).getNextStartedActivityForResult();
        assertEquals(90, started.requestCode);
        LoginCountriesActivity countries = Robolectric.buildActivity(LoginCountriesActivity.class, started.intent).setup().get();
        // Rows of the list loaded in setUp, with the country name at index 0; the search below
        // assumes Qatar is present and would run past the end otherwise.
        String[][] codes = ConsumerManager.getInstance().countryCodes;
        int qatar = 0;
        while (!codes[qatar][0].equals("Qatar"))
            qatar++;
        // Scrolling and then idling lays the row out, so it is among the list's attached children.
        countries.list.scrollToPosition(qatar);
        ShadowLooper.idleMainLooper();
        View row = null;
        for (int i = 0; i < countries.list.getChildCount(); i++)
            if ("Qatar".contentEquals(((TextView) countries.list.getChildAt(i).findViewById(R.id.title)).getText()))
                row = countries.list.getChildAt(i);
        // A down and an up at the row's vertical centre, 50 ms apart, make a tap the list treats
        // as a click on that row; if the row was not laid out, row is null and this fails.
        long t = SystemClock.uptimeMillis();
        float y = (row.getTop() + row.getBottom()) / 2f;
        countries.list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        countries.list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
        assertTrue(countries.isFinishing());
        // Robolectric does not route results between activities built separately, so the countries
        // screen's result is handed to the register screen by hand.
        shadowOf(register).receiveResult(started.intent, shadowOf(countries).getResultCode(), shadowOf(countries).getResultIntent());
        // The picked country's prefix replaces +39.
        assertEquals("+974", register.prefixField.getText().toString());
    }

    @Test
    public void recoverSendsTheNumberAndShowsTheConfirmation() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.usernameField.setText("3339999999");
        // The recover screen gets the number typed on login, since it is sent below without being
        // typed again.
        login.findViewById(R.id.recover).performClick();
        LoginRecoverActivity recover = next(login, LoginRecoverActivity.class);
        imeAction(recover.usernameField);
        TestBackend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The server's own message for an unknown number.
        assertEquals("No account with this phone number", message());

        recover.usernameField.setText("3331234567");
        recover.findViewById(R.id.submit).performClick();
        TestBackend.waitFor(recover::isFinishing);
        // lastSms gives the text the server sent to that number, here a new password.
        assertTrue(server.lastSms("+393331234567").startsWith("your new password is "));
        ConfirmationActivity confirmation = next(recover, ConfirmationActivity.class);
        assertEquals(recover.getString(R.string.login_recoverPassword_confirmation),
                ((TextView) confirmation.findViewById(R.id.text)).getText().toString());
        // The confirmation's button only closes it.
        confirmation.findViewById(R.id.submit).performClick();
        assertTrue(confirmation.isFinishing());
    }

    @Test
    public void logoutFromTheDrawerEndsTheServersSession() throws Exception {
        // Logs the seed account in on the server with the token "token", so the logout can be seen
        // by that token disappearing.
        server.backend().handle("consumer_login", params("username", "+393331234567", "password", "secret", "remote_notification_token", "token"));
        // the consumer a previous login saved
        RuntimeEnvironment.getApplication().getSharedPreferences("app", Context.MODE_PRIVATE).edit()
                .putString("consumer", "{\"uid\":\"u1\",\"username\":\"+393331234567\",\"password\":\"secret\",\"name\":\"Mario\"}").commit();
        // Drops the singleton so the next getInstance builds a new manager from the saved
        // preferences, as an app start would.
        ConsumerManager.instance = null;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Opens the drawer; one second of looper time lets the slide animation run out.
        main.findViewById(R.id.menu).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // a frame drawn after the slide's time has run moves the drawer in
        View decor = main.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        // The logout entry shows only because the saved consumer was loaded.
        assertEquals(View.VISIBLE, main.findViewById(R.id.menu_logout).getVisibility());
        main.findViewById(R.id.menu_logout).performClick();
        // the logout clears the saved consumer once its request has been answered
        TestBackend.waitFor(() -> server.backend().token("+393331234567") == null
                && !RuntimeEnvironment.getApplication().getSharedPreferences("app", Context.MODE_PRIVATE).contains("consumer"));
        // The in-memory consumer is cleared as well as the saved one.
        assertNull(ConsumerManager.getInstance().consumer);
    }


    @Test
    public void wrongPasswordShowsTheServersErrorThenTheRightOneSavesTheConsumer() throws Exception {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = controller.get();

        activity.usernameField.setText("+393331234567");
        activity.passwordField.setText("wrong");
        // Calls the submit handler directly instead of clicking the button.
        activity.onLoginClick(null);
        TestBackend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Wrong phone number or password", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertNull(ConsumerManager.getInstance().consumer);
        // A refused login keeps the screen open for another try.
        assertFalse(activity.isFinishing());
        // Closed as a user would before retrying.
        dialog.dismiss();

        activity.passwordField.setText("secret");
        activity.onLoginClick(null);
        TestBackend.waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The consumer is now held in memory under the full number.
        assertEquals("+393331234567", ConsumerManager.getInstance().consumer.username);

        // A new start finds the consumer saved
        ConsumerManager.instance = null;
        // Rebuilding the manager and loading as setUp does restores the consumer from what the
        // successful login saved.
        ConsumerManager.getInstance().loadCountries(RuntimeEnvironment.getApplication());
        assertNotNull(ConsumerManager.getInstance().consumer);
        assertEquals("+393331234567", ConsumerManager.getInstance().consumer.username);
    }
}
