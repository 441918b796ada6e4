/*
 * Robolectric tests that drive the venue page the way a user reaches it: the main screen is
 * launched, a venue row is tapped, and the page is built from the intent that tap started. Each
 * test gets its own server through TestBackend, so likes, credits and the password changed by one
 * test never reach another. The helpers that open screens wait on the main looper until loading
 * ends. The dialog helpers check the newest AlertDialog's message and reset the shadow after a
 * click. Server-side effects are read back by calling the backend's handler directly with MARIO's
 * credentials, beside the page's own network requests.
 */
package net.melronex.breakapp.ui.scenes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.consumer.ConsumerManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.melronex.breakapp.R;
import net.melronex.breakapp.TestBackend;
import net.melronex.breakapp.ui.scenes.login.LoginActivity;
import net.melronex.breakapp.ui.scenes.order.OrderTypeActivity;
import net.melronex.breakapp.ui.utils.BlackoutView;
import net.melronex.breakapp.ui.utils.CustomPictureSliderActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

import stubserver.GatewayServer;

/**
 * The venue page, opened as the app opens it (the main screen's results list, a venue tapped),
 * against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UserPageActivityTest {
    /**
     * Credentials for the direct backend calls in serverPage and changePassword; the password
     * equals the one tests pass to login, and after changePassword they no longer match, so
     * serverPage is only called before a password change.
     */
    private static final Map<String, String> MARIO = Map.of("username", "+393331234567", "password", "secret");

    /**
     * Created in setUp and stopped in tearDown; one test also stops it early to make the page's
     * requests fail.
     */
    private GatewayServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The seed consumer, as the saved one is restored. */
    private static void login(String password) throws Exception {
        TestBackend.logInSeedConsumer(password);
    }

    /**
     * Clicks a list row through real touch dispatch, so the list's own click handling runs. The
     * view holder may not exist until layout after the scroll, hence the wait. Row edges are
     * relative to the RecyclerView, so the centre is already in the coordinates dispatchTouchEvent
     * expects: a row spanning 0–400 horizontally and 100–200 vertically is tapped at (200, 150).
     */
    private static void tapRow(RecyclerView list, int position) throws Exception {
        list.scrollToPosition(position);
        TestBackend.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        float x = (row.getLeft() + row.getRight()) / 2f, y = (row.getTop() + row.getBottom()) / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // UP at the same point 50 ms after DOWN, short enough to count as a tap rather than a
        // scroll or long press.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Starts MainActivity with the launcher intent, as the system would. setup() runs create,
     * start and resume, then the helper waits until the results list holds exactly three venues,
     * the ones the tests open by name.
     */
    private static MainActivity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        TestBackend.waitFor(() -> main.listItems.size() == 3);
        return main;
    }

    /** Taps the venue among the main screen's results and opens the page it starts. */
    private static UserPageActivity open(MainActivity main, String name) throws Exception {
        // Cleared so the intent read after the tap is the one the tap started and not an earlier
        // one.
        shadowOf(main).clearNextStartedActivities();
        int i = 0;
        while (!main.listItems.get(i).name.equals(name)) i++;
        tapRow(main.resultsView, i);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(UserPageActivity.class.getName(), intent.getComponent().getClassName());
        // Building the page from the captured intent gives it exactly the extras the main screen
        // put there.
        UserPageActivity page = Robolectric.buildActivity(UserPageActivity.class, intent).setup().get();
        // Returns once loading is over and one of three outcomes holds: the page is closing, a
        // dialog is up, or the title is filled. Error cases therefore return instead of timing
        // out.
        TestBackend.waitFor(() -> !page.loadingView.isShown() && (page.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != null
                || text(page, R.id.user_page_title).length() > 0));
        // Anything the page started while loading is dropped, so a test's getNextStartedActivity
        // sees only what its own actions start.
        shadowOf(page).clearNextStartedActivities();
        return page;
    }

    /**
     * Opens the venue from a freshly launched main screen.
     */
    private static UserPageActivity open(String name) throws Exception {
        return open(launch(), name);
    }

    /**
     * The cast throws ClassCastException if the id is not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The message of the dialog shown last, once it is up. */
    private static AlertDialog dialog(String message) throws Exception {
        // getLatestAlertDialog keeps the last dialog created until ShadowAlertDialog.reset, so it
        // must also be showing before its message is compared.
        TestBackend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, text(dialog.getWindow().getDecorView(), android.R.id.message));
        return dialog;
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Reset so the next dialog() call waits for a new dialog instead of matching the one just
        // clicked.
        ShadowAlertDialog.reset();
        // Runs the work the click posted to the main looper, such as a request or a dismissal,
        // before the test continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the button showing the string. */
    private static void clickButton(Activity activity, int string) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the string, ignoring case, and
        // the first match is clicked. If nothing matches, get(0) throws IndexOutOfBoundsException.
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(string), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /**
     * Reads each row's title in child order. With visibleOnly set, rows that are not VISIBLE, such
     * as the items of a collapsed sub-section, are skipped; otherwise every row counts.
     */
    private static List<String> titles(ViewGroup rows, boolean visibleOnly) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++)
            if (!visibleOnly || rows.getChildAt(i).getVisibility() == View.VISIBLE) out.add(text(rows.getChildAt(i), R.id.title));
        return out;
    }

    private JSONObject serverPage(String uid) {
        Map<String, String> p = new java.util.HashMap<>(MARIO);
        p.put("uid", uid);
        // Asks the backend in-process, without HTTP, for the page as MARIO sees it. A response
        // without a result object makes optJSONObject return null, and the chained call then
        // throws NullPointerException.
        return server.backend().handle("user_page", p).optJSONObject("result").optJSONObject("user_page");
    }

    /** The consumer's password changes on another device. */
    private void changePassword() {
        Map<String, String> p = new java.util.HashMap<>(MARIO);
        p.put("value", "changed");
        // After this the session the app holds is rejected, which the session-expired and
        // sign-in-again tests depend on.
        server.backend().handle("consumer_password", p);
    }

    @Test
    public void openVenueShowsHeaderImageDistanceAndMenu() throws Exception {
        // The distance is the main screen's, from the device position (about 100 m from Bar Duomo)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(45.4650);
        here.setLongitude(9.1900);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        MainActivity main = launch();
        // Switching to nearby results makes the main screen fetch places around the simulated fix;
        // the page shows that distance.
        main.findViewById(R.id.nearbyToggle).performClick();
        TestBackend.waitFor(() -> !main.nearbyPlaces.isEmpty());
        UserPageActivity page = open(main, "Bar Duomo");

        assertEquals("Bar Duomo", text(page, R.id.user_page_title));
        assertEquals("Piazza del Duomo 1, 20122 Milano (MI)", text(page, R.id.user_page_address));
        assertEquals("Tutti i giorni 00:00-23:59", text(page, R.id.user_page_hours));
        assertEquals("100m", text(page, R.id.user_page_distance));
        // The header image loads asynchronously; the overlay turning visible is the sign it has
        // arrived.
        TestBackend.waitFor(() -> page.findViewById(R.id.user_page_image_overlay).getVisibility() == View.VISIBLE);
        assertTrue(((ImageView) page.findViewById(R.id.user_page_image)).getDrawable() instanceof BitmapDrawable);
        // Logged out: no credits box
        assertEquals(View.GONE, page.findViewById(R.id.user_page_credits).getVisibility());

        // Sections Colazione, Bevande, Pranzo; the first is open
        RecyclerView sections = page.findViewById(R.id.user_page_menu);
        // Three sections; the first one's items are shown without a tap.
        assertEquals(3, sections.getAdapter().getItemCount());
        ViewGroup items = page.findViewById(R.id.user_page_menu_items);
        assertEquals(List.of("Cornetto", "Cornetto integrale"), titles(items, false));

        // Bevande: its item, then the sub-section Caffetteria, whose items open on a tap
        tapRow(sections, 1);
        // Bevande's sub-section header is visible but its items are not until the header is
        // clicked.
        assertEquals(List.of("Spremuta d'arancia", "Caffetteria"), titles(items, true));
        items.getChildAt(1).performClick();
        assertEquals(List.of("Spremuta d'arancia", "Caffetteria", "Espresso", "Cappuccino"), titles(items, true));

        // Tapping an item only shows the Order hint, for a top-level item and for one inside a
        // sub-section alike.
        items.getChildAt(0).performClick();
        click(dialog("Tap Order to start your order."), AlertDialog.BUTTON_POSITIVE);
        items.getChildAt(2).performClick();
        dialog("Tap Order to start your order.");
    }

    @Test
    public void sectionPlacesSubSectionsAmongItemsBySortingId() throws Exception {
        UserPageActivity page = open("Sushi Navigli");
        // Row 1 is the Roll section. titles(false) counts hidden rows, so the order is checked
        // whatever the expand state.
        tapRow(page.findViewById(R.id.user_page_menu), 1);
        // Roll: California roll (1), sub-section Special roll (3) with Dragon roll, Uramaki tempura (4)
        assertEquals(List.of("California roll", "Special roll", "Dragon roll", "Uramaki tempura"),
                titles(page.findViewById(R.id.user_page_menu_items), false));
    }

    @Test
    public void likeLoggedOutLogsInFirstThenLikesAndUnlikes() throws Exception {
        UserPageActivity page = open("Pizzeria Brera");
        View favorite = page.findViewById(R.id.user_page_favorite);
        favorite.performClick();
        // Logged out, the heart does not like anything; it starts LoginActivity for a result.
        ShadowActivity.IntentForResult login = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        login("secret");
        // A successful login result makes the page send the like it was asked for; the server
        // confirms it.
        shadowOf(page).receiveResult(login.intent, Activity.RESULT_OK, null);
        TestBackend.waitFor(favorite::isSelected);
        assertTrue(serverPage("v2").optBoolean("is_liked"));

        // Logged in now, a second tap unlikes without asking to log in.
        favorite.performClick();
        TestBackend.waitFor(() -> !favorite.isSelected());
        assertFalse(serverPage("v2").optBoolean("is_liked"));
    }

    @Test
    public void rechargeAsksThenRequestsAndConfirms() throws Exception {
        login("secret");
        UserPageActivity page = open("Bar Duomo");
        // The credits box is only present with a consumer logged in.
        assertEquals(View.VISIBLE, page.findViewById(R.id.user_page_credits).getVisibility());
        assertEquals("5.00 €", text(page, R.id.user_page_credits_current));
        ViewGroup buttons = page.findViewById(R.id.user_page_credits_holder);
        // Children 0 and 2 are the recharge buttons checked here; child 1 is not examined.
        assertEquals("Ricarica 10 €", ((TextView) buttons.getChildAt(0)).getText().toString());
        assertEquals("Ricarica 20 € (+2 € in omaggio)", ((TextView) buttons.getChildAt(2)).getText().toString());

        buttons.getChildAt(0).performClick();
        click(dialog("Request the recharge \"Ricarica 10 €\" (Bar Duomo)?"), AlertDialog.BUTTON_POSITIVE);
        dialog("Your recharge request has been sent.");
        // 1500 matches the 5.00 € shown plus the 10 € recharge, counted in hundredths.
        assertEquals(1500, serverPage("v1").optLong("credits"));
    }

    @Test
    public void shareSendsTheImageAndTheLinkThroughTheChooser() throws Exception {
        UserPageActivity page = open("Bar Duomo");
        // Sharing sends the picture, so the test waits until it has loaded.
        TestBackend.waitFor(() -> page.findViewById(R.id.user_page_image_overlay).getVisibility() == View.VISIBLE);
        clickButton(page, R.string.label_share);
        // On the test's default SDK no permission dialog comes before the chooser.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        ShadowActivity.IntentForResult chooser = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // The chooser wraps the actual send intent, which carries the picture and the text.
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        // The picture, put in the media store
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(image.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
        assertEquals(image, page.shareImageUri);
        assertEquals("Have a look at Bar Duomo\nhttps://www.venues.example/app/qr/?v1&lang=en", send.getStringExtra(Intent.EXTRA_TEXT));

        // Back from the chooser, the picture is removed
        shadowOf(page).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        List<ShadowContentResolver.DeleteStatement> deleted = shadowOf(page.getContentResolver()).getDeleteStatements();
        assertEquals(image, deleted.get(deleted.size() - 1).getUri());
        assertNull(page.shareImageUri);
    }

    @Test
    public void shareUpToApi28AsksForTheStoragePermissionFirst() throws Exception {
        UserPageActivity page = open("Bar Duomo");
        int sdk = Build.VERSION.SDK_INT;
        // The SDK level is forced to 28 via reflection and restored in finally, since it is a
        // static field shared with every later test.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            clickButton(page, R.string.label_share);
            // An explanation dialog comes first; the permission is only requested after the
            // positive button.
            click(dialog("To share the picture the app needs access to your storage."), AlertDialog.BUTTON_POSITIVE);
            assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    shadowOf(page).getLastRequestedPermission().requestedPermissions);
            assertEquals(5432, shadowOf(page).getLastRequestedPermission().requestCode);
            shadowOf(page).clearNextStartedActivities();
            // A denial starts nothing.
            page.onRequestPermissionsResult(5432, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
            assertNull(shadowOf(page).getNextStartedActivity());

            shadowOf(page).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // After a grant, the share continues straight to the chooser.
            page.onRequestPermissionsResult(5432, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
            assertEquals(Intent.ACTION_CHOOSER, shadowOf(page).getNextStartedActivity().getAction());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void galleryOpensTheSliderOnTheVenuesImages() throws Exception {
        UserPageActivity page = open("Bar Duomo");
        page.findViewById(R.id.user_page_image).performClick();
        ShadowActivity.IntentForResult slider = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(CustomPictureSliderActivity.class.getName(), slider.intent.getComponent().getClassName());
        // Image URLs point at this test's server port.
        String base = "http://127.0.0.1:" + server.port() + "/images/";
        assertArrayEquals(new String[]{base + "venue-1.png", base + "gallery-1.png", base + "gallery-2.png"},
                slider.intent.getStringArrayExtra("urls"));
        // Tapping the header opens the slider at index 0, the venue's own picture, followed by the
        // gallery images.
        assertEquals(0, slider.intent.getIntExtra("index", -1));
    }

    @Test
    public void showOnMapGoesBackToTheMainScreenOnThisVenue() throws Exception {
        UserPageActivity page = open("Sushi Navigli");
        clickButton(page, R.string.page_map);
        // The page closes and hands the main screen the venue's uid, v3 for Sushi Navigli.
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(page.isFinishing());
        assertEquals("v3", intent.getStringExtra("go_to_user_id"));
    }

    @Test
    public void orderOpensTheOrderingFlowForThisVenue() throws Exception {
        UserPageActivity page = open("Pizzeria Brera");
        page.findViewById(R.id.submit).performClick();
        assertEquals(OrderTypeActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // Ordering puts this venue (v2) on the shared cart before starting the flow.
        assertEquals("v2", ConsumerManager.getInstance().cart.user.uid);
    }

    @Test
    public void drawerClosedAfterLoginReloadsThePageForTheConsumer() throws Exception {
        UserPageActivity page = open("Bar Duomo");
        // Opened and closed with nobody logged in: nothing changes
        page.drawerLayout.openDrawer(GravityCompat.END, false);
        // Closing the drawer with nobody logged in does not reload the page.
        page.drawerLayout.closeDrawer(GravityCompat.END, false);
        assertFalse(page.loadingView.isShown());

        page.drawerLayout.openDrawer(GravityCompat.END, false);
        login("secret");
        // A login that happened while the drawer was open makes closing it reload at once; the
        // drawer moves without animation, so the loading overlay is already up.
        page.drawerLayout.closeDrawer(GravityCompat.END, false);
        assertTrue(page.loadingView.isShown());
        TestBackend.waitFor(() -> page.findViewById(R.id.user_page_credits).getVisibility() == View.VISIBLE);
        assertEquals("5.00 €", text(page, R.id.user_page_credits_current));
        // The seed consumer's page shows credits and Bar Duomo as liked.
        assertTrue(page.findViewById(R.id.user_page_favorite).isSelected());
    }

    @Test
    public void serverErrorsShowTheirMessageAndCloseThePage() throws Exception {
        // The main screen is launched before the server stops, because launch waits for its
        // results.
        MainActivity main = launch();
        UserPageActivity page = open(main, "Bar Duomo");
        server.stop();
        String error = page.getString(R.string.connector_requestError);

        // Reload after the drawer closed with another consumer
        page.drawerLayout.openDrawer(GravityCompat.END, false);
        login("secret");
        page.drawerLayout.closeDrawer(GravityCompat.END, false);
        // With the server down, the reload fails, the connector's error string is shown, and
        // confirming it closes the page.
        click(dialog(error), AlertDialog.BUTTON_POSITIVE);
        assertTrue(page.isFinishing());

        // Opening a page
        UserPageActivity other = open(main, "Pizzeria Brera");
        click(dialog(error), AlertDialog.BUTTON_POSITIVE);
        assertTrue(other.isFinishing());
    }

    @Test
    public void expiredSessionOffersLoginThenReloads() throws Exception {
        login("secret");
        MainActivity main = launch();
        // The password changes after launch but before the page loads, so the page's request uses
        // a stale session.
        changePassword();
        UserPageActivity page = open(main, "Bar Duomo");
        // The expired session logs the consumer out locally, and the page falls back to its
        // logged-out look.
        assertNull(ConsumerManager.getInstance().consumer);
        assertEquals(View.GONE, page.findViewById(R.id.user_page_credits).getVisibility());
        click(dialog("Your session has expired. Please log in again."), AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult login = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // The login offered after the expiry uses request code 5555.
        assertEquals(5555, login.requestCode);

        login("changed");
        // Logging in with the new password and returning OK reloads the page for the consumer.
        shadowOf(page).receiveResult(login.intent, Activity.RESULT_OK, null);
        TestBackend.waitFor(() -> page.findViewById(R.id.user_page_credits).getVisibility() == View.VISIBLE);
    }

    @Test
    public void likeAndRechargeFailuresShowTheServersMessage() throws Exception {
        login("secret");
        UserPageActivity page = open("Bar Duomo");
        // The session goes stale with the page already loaded as logged in.
        changePassword();

        View favorite = page.findViewById(R.id.user_page_favorite);
        favorite.performClick();
        click(dialog("Please sign in again"), AlertDialog.BUTTON_POSITIVE);
        // The failed like leaves the heart as it was: selected, since Bar Duomo is liked for this
        // consumer.
        assertTrue(favorite.isSelected());

        ((ViewGroup) page.findViewById(R.id.user_page_credits_holder)).getChildAt(2).performClick();
        // The recharge is still confirmed first; only the request fails, and no loading overlay is
        // left behind.
        click(dialog("Request the recharge \"Ricarica 20 € (+2 € in omaggio)\" (Bar Duomo)?"), AlertDialog.BUTTON_POSITIVE);
        dialog("Please sign in again");
        assertFalse(page.loadingView.isShown());
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void tutorialStepFiveShownOnce() throws Exception {
        login("secret");
        MainActivity main = launch();
        UserPageActivity page = open(main, "Bar Duomo");
        View tutorial = page.findViewById(R.id.tutorial_holder);
        // The tutorial appears after a delay; 600 ms of main-looper time is enough for it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.VISIBLE, tutorial.getVisibility());
        // On a screen this tall the page is not scrolled: the hole is 50dp below the credits
        View credits = page.findViewById(R.id.user_page_credits_current);
        // The expected hole centre is 50 units below the credits' vertical middle, mapped from the
        // credits' parent into the tutorial's coordinates by the page's own offsetPoint.
        Point p = page.offsetPoint(new Point(0, (credits.getTop() + credits.getBottom()) / 2 + 50), (View) credits.getParent(), tutorial);
        assertEquals(p.y, ((BlackoutView) page.findViewById(R.id.tutorial_blackout)).holes.get(0).centerY());
        tutorial.performClick();
        // Tapping the tutorial dismisses it.
        assertEquals(View.GONE, tutorial.getVisibility());

        UserPageActivity again = open(main, "Bar Duomo");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // A second page for the same venue does not show step five again; the seen state outlives
        // the first activity.
        assertEquals(View.GONE, again.findViewById(R.id.tutorial_holder).getVisibility());
    }
}
