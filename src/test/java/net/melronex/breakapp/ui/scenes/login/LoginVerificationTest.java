/*
 * Robolectric tests of the SMS verification screen and of the PDF viewer screen, run against a
 * GatewayServer from TestBackend. openVerification registers NUMBER through the backend, starts
 * LoginVerificationActivity with the returned consumer plus its password, and waits until the
 * server has issued a code and loading has ended. The tests then take that code from
 * server.lastCode and enter it by typing, by an SMS Retriever broadcast, or after letting it
 * expire and asking for a new one. assertVerified checks the confirmation intent and the saved
 * consumer. The viewer tests read the URL the WebView loaded, then fetch the page, its script and
 * the PDF over HTTP.
 */
package net.melronex.breakapp.ui.scenes.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.Signature;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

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

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.concurrent.TimeUnit;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import app.consumer.ConsumerManager;
import app.delivery.model.Order;
import app.delivery.model.Restaurant;
import app.web.request.WebsiteConnector;
import net.melronex.breakapp.R;
import net.melronex.breakapp.TestBackend;
import net.melronex.breakapp.ui.scenes.ConfirmationActivity;
import net.melronex.breakapp.ui.scenes.order.OrderMenuActivity;
import stubserver.GatewayServer;

/**
 * SMS code verification of a newly registered number, and the terms / allergens PDF viewer,
 * against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginVerificationTest {
    /**
     * Registered afresh by openVerification in each test, since setUp gives each test a new
     * server.
     */
    private static final String NUMBER = "+393401112233";
    private GatewayServer server;
    /**
     * Set by the fetchUserPage callback on whichever thread replies, and polled by waitFor.
     */
    private boolean loaded;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        // On a device the app is always signed; the SMS app hash is made from the signature.
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Written into Robolectric's own package record, so the activity's signature lookup finds
        // this fixed signature and the hash comes out the same every run.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("3082016a30820113a003020102")};
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Registers NUMBER on the server and opens verification as registration does. */
    private LoginVerificationActivity openVerification() throws Exception {
        Map<String, String> p = new HashMap<>();
        p.put("username", NUMBER);
        p.put("password", "pw");
        p.put("name", "Anna");
        // The registration reply's result.consumer object, the shape the register screen hands on.
        JSONObject consumer = server.backend().handle("consumer_register", p).getJSONObject("result").getJSONObject("consumer");
        // The password is added to the object as registration's intent carries it; the activity
        // later logs in with it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginVerificationActivity.class)
                .putExtra("consumer", consumer.put("password", "pw").toString());
        LoginVerificationActivity activity = Robolectric.buildActivity(LoginVerificationActivity.class, intent).setup().get();
        // Waits both for the code the activity's start requested and for loading to end, so each
        // test begins with the screen ready.
        TestBackend.waitFor(() -> server.lastCode(NUMBER) != null && !activity.loadingView.isShown());
        return activity;
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private void assertVerified(LoginVerificationActivity activity) throws Exception {
        // Verification finishes the screen once the code is accepted by a background request.
        TestBackend.waitFor(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConfirmationActivity.class.getName(), next.getComponent().getClassName());
        // The confirmation screen gets its text through the "text" extra.
        assertEquals(activity.getString(R.string.login_verification_confirmation), next.getStringExtra("text"));
        // The verified consumer is logged in with the username and password from the extra.
        assertEquals(NUMBER, ConsumerManager.getInstance().consumer.username);
        assertEquals("pw", ConsumerManager.getInstance().consumer.password);
    }

    @Test
    public void typedCodeVerifiesTheNumberAndLogsIn() throws Exception {
        LoginVerificationActivity activity = openVerification();
        assertEquals(activity.getString(R.string.login_verification_intro, NUMBER),
                ((TextView) activity.findViewById(R.id.intro)).getText().toString());
        assertEquals(View.VISIBLE, activity.countdownView.getVisibility());
        // Counts down from under five minutes, matching the expiry reached after 300 seconds in
        // expiredCodeLetsANewOneBeAsked.
        assertTrue(activity.countdownView.getText().toString().startsWith("04:"));
        // This button asks for a new code and stays off while the current one is valid.
        assertFalse(activity.submitButton.isEnabled());

        // a wrong code is refused with the server's message
        activity.codeField.setText("xxxxx");
        TestBackend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Wrong code", message(ShadowAlertDialog.getLatestAlertDialog()));
        assertFalse(activity.isFinishing());

        // The right code, read from the server, verifies the number.
        activity.codeField.setText(server.lastCode(NUMBER));
        assertVerified(activity);
    }

    @Test
    public void smsBroadcastFillsAndSubmitsTheCode() throws Exception {
        LoginVerificationActivity activity = openVerification();
        String code = server.lastCode(NUMBER);
        // A successful retrieval whose message holds the app's code prefix, the code, then a
        // second line as such messages carry.
        Intent sms = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, activity.getString(R.string.sms_verification_code) + " " + code + "\nFA+9qCX9VSu");
        // The receiver the activity registered gets the broadcast when the looper runs; it fills
        // the field, and that submits.
        activity.sendBroadcast(sms);
        ShadowLooper.idleMainLooper();
        assertEquals(code, activity.codeField.getText().toString());
        assertVerified(activity);
        // submitted once: no second, failing submission of the used code
        Thread.sleep(300);
        // Runs anything a second submission would have posted, so its alert would show up.
        ShadowLooper.idleMainLooper();
        // Robolectric resets its shadows between tests, so null means no alert at all was shown in
        // this test.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void expiredCodeLetsANewOneBeAsked() throws Exception {
        LoginVerificationActivity activity = openVerification();
        String first = server.lastCode(NUMBER);

        // Advances the paused looper's clock by 300 seconds with no real wait, firing the expiry
        // timer.
        ShadowLooper.idleMainLooper(300, TimeUnit.SECONDS);
        AlertDialog expired = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.login_verification_expired), message(expired));
        assertFalse(activity.codeField.isEnabled());
        assertFalse(activity.submitButton.isEnabled());
        // Dismissing the expiry alert starts the one-minute wait.
        expired.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // a one-minute wait, then a new code may be asked
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertFalse(activity.submitButton.isEnabled());
        // About 30 of the 60 seconds remain, so the countdown reads 00:3x.
        assertTrue(activity.countdownView.getText().toString().startsWith("00:3"));
        ShadowLooper.idleMainLooper(32, TimeUnit.SECONDS);
        // 30 + 32 = 62 seconds have passed, more than the minute, so a new code may be asked for.
        assertTrue(activity.submitButton.isEnabled());
        activity.submitButton.performClick();
        // The field is enabled again once the request for a new code is answered.
        TestBackend.waitFor(() -> activity.codeField.isEnabled());
        // The new code differs from the expired one.
        assertNotEquals(first, server.lastCode(NUMBER));
        activity.codeField.setText(server.lastCode(NUMBER));
        assertVerified(activity);
    }

    private static byte[] get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // The URL is the failure message, so a failing fetch names its address.
        assertEquals(url, 200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads the whole body; transferTo needs Java 9 or later.
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    /** The viewer page the WebView loaded, and the PDF its {@code file} parameter reaches, are served. */
    private static void assertViewerShowsPdf(TermsActivity terms) throws Exception {
        // The shadow keeps the last URL given to loadUrl.
        String loaded = shadowOf((WebView) terms.findViewById(R.id.webview)).getLastLoadedUrl();
        String base = WebsiteConnector.getInstance().baseUrl;
        assertTrue(loaded, loaded.startsWith(base + "/pdfviewer/index.html?file="));
        // The page loads whatever its file parameter names.
        assertTrue(new String(get(loaded), "UTF-8").contains("PDFJS.getDocument(file)"));
        get(base + "/pdfviewer/pdf.js");
        // The regex keeps the file parameter's value up to the next ampersand, then URL-decodes
        // it; e.g. ...index.html?file=%2Fdoc.pdf gives /doc.pdf.
        String file = URLDecoder.decode(loaded.replaceAll(".*[?&]file=([^&]*).*", "$1"), "UTF-8");
        // Resolving against the viewer URL handles relative and absolute values alike; ISO-8859-1
        // maps each byte to one char, so the %PDF header of the binary body reads intact.
        assertTrue(new String(get(new URL(new URL(loaded), file).toString()), "ISO-8859-1").startsWith("%PDF"));
    }

    @Test
    public void termsAndAllergensOpenInThePdfViewerAndClose() throws Exception {
        Restaurant venue = new Restaurant();
        // Only the uid is set; fetchUserPage loads the rest of the venue.
        venue.uid = "v1";
        LoginRegisterActivity register = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        // the "read the terms" link
        register.onTermsClick(null);
        // The terms link starts TermsActivity with the file it shows.
        Intent intent = shadowOf(register).getNextStartedActivity();
        TermsActivity terms = Robolectric.buildActivity(TermsActivity.class, intent).setup().get();
        assertViewerShowsPdf(terms);
        // Cancel closes the viewer.
        terms.findViewById(R.id.cancel).performClick();
        assertTrue(terms.isFinishing());

        // the menu screen's allergens link opens the venue's file
        ConsumerManager.getInstance().fetchUserPage(RuntimeEnvironment.getApplication(), venue, (e, v) -> loaded = true);
        // Waits for the callback, which does nothing but set the flag.
        TestBackend.waitFor(() -> loaded);
        // The menu screen reads the venue and the cart from the singleton, so they are set before
        // it is built.
        ConsumerManager.getInstance().selectedRestaurant = venue;
        Order order = new Order();
        order.user = venue;
        order.date = new Date();
        ConsumerManager.getInstance().cart = order;
        OrderMenuActivity menu = Robolectric.buildActivity(OrderMenuActivity.class).setup().get();
        menu.findViewById(R.id.order_menu_allergens).performClick();
        intent = shadowOf(menu).getNextStartedActivity();
        terms = Robolectric.buildActivity(TermsActivity.class, intent).setup().get();
        // The venue's allergens file is the one loaded.
        assertTrue(shadowOf((WebView) terms.findViewById(R.id.webview)).getLastLoadedUrl().contains("allergens.pdf"));
        assertViewerShowsPdf(terms);
    }
}
