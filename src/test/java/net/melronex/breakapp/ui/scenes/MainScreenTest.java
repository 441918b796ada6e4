/*
 * Drives MainActivity through its user-facing flows in Robolectric against a fresh GatewayServer
 * for each test, with fine location granted by default. Helpers start the activity and wait until
 * places, the map style and the loading view are done. Others move the camera, send touch events
 * at map coordinates or list rows, pump frames for the drawer, and read or confirm the latest
 * alert dialog. Tests that need an account set ConsumerManager's consumer before starting. Some
 * call the server's backend handler directly or read its private db by reflection to check what
 * the server holds.
 */
package net.melronex.breakapp.ui.scenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.core.view.GravityCompat;

import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;

import org.json.JSONObject;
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

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.consumer.ConsumerManager;
import app.delivery.model.Destination;
import app.delivery.model.MapLocation;
import app.delivery.model.Restaurant;
import app.delivery.model.UserProfile;
import app.ui.handlers.MapMarkersUpdater;
import app.ui.handlers.SearchFilterTask;
import net.melronex.breakapp.R;
import net.melronex.breakapp.TestBackend;
import net.melronex.breakapp.ui.scenes.login.LoginActivity;
import net.melronex.breakapp.ui.scenes.menu.*;
import net.melronex.breakapp.ui.utils.BlackoutView;
import stubserver.Backend;
import stubserver.GatewayServer;

/**
 * The main screen's jobs from the launcher against the server stand-in: map moves, marker taps,
 * destinations, search, nearby, tutorial, go_to_user_id, the drawer and the expired session.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Replaced in setUp for each test. TestBackend.start also points WebsiteConnector at this
     * server and clears ConsumerManager.instance, so no app state carries over between tests.
     */
    private GatewayServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        // Granted here so the nearby tests can read a position;
        // nearbyWithLocationOffOffersTheSettings revokes it again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The saved consumer, as ConsumerManager restores it at the start. */
    private static void login(String username, String password) throws Exception {
        // Only the fields the screen reads are set, and the uid is arbitrary.
        // expiredSessionOffersLogin passes a password the server rejects and expects the
        // session-expired dialog.
        ConsumerManager.getInstance().consumer = UserProfile.fromJson(new JSONObject()
                .put("uid", "u").put("username", username).put("password", password).put("name", "Mario"));
    }

    private static MainActivity start(Intent intent) throws Exception {
        // Robolectric's setup runs create, start, postCreate, resume and visible in order.
        MainActivity a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Start-up counts as done once places are loaded, the style exists and the loading view is
        // hidden. The extra idle after it runs callbacks posted in that same pass.
        TestBackend.waitFor(() -> !a.places.isEmpty() && a.map.getStyle() != null && !a.loadingView.isShown());
        ShadowLooper.idleMainLooper();
        return a;
    }

    /** The camera stops there, as after a drag. */
    private static void moveTo(MainActivity a, double lat, double lng, double zoom) {
        // moveCamera jumps without animation, so the new position is already set when the
        // following idle runs the screen's reaction to it.
        a.map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), zoom));
        ShadowLooper.idleMainLooper();
    }

    private static void tap(View view, float x, float y) {
        // Both events share down time t and are 50 ms apart, well under the long-press timeout, so
        // they form a tap. They are dispatched straight to the view, not through the window.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Taps the map just above that place (venue icons stand on their point). */
    private static void tapMap(MainActivity a, double lat, double lng) {
        PointF p = a.map.getProjection().toScreenLocation(new LatLng(lat, lng));
        // Screen y grows downward, so subtracting 8 moves the touch up onto the icon body rather
        // than its foot.
        tap(a.mapView, p.x, p.y - 8);
    }

    private static void tapRow(ViewGroup list, int index) {
        View row = list.getChildAt(index);
        // The point is the row's centre in the list's own coordinates, so the tap goes through the
        // list's touch handling the way a real tap would.
        tap(list, row.getLeft() + row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f);
    }

    /** Robolectric draws no frames, and DrawerLayout slides its drawer in computeScroll, during draw. */
    private static void frames(Activity a) {
        // The 320×470 bitmap only needs to be something to draw into. Ten 50 ms steps advance the
        // clock by 500 ms, with a draw after each so the drawer's slide can progress.
        Bitmap bitmap = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            a.getWindow().getDecorView().draw(new Canvas(bitmap));
        }
    }

    private static List<String> names(List<Restaurant> places) {
        List<String> names = new ArrayList<>();
        for (Restaurant place : places)
            names.add(place.name);
        return names;
    }

    private static String dialogMessage() {
        // Reads the message of the most recent alert dialog only; an earlier one left open is not
        // seen.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void dialogOk() {
        // Clicks the positive button, then idles so whatever the click posts has run before the
        // next assertion.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Linear search by uid over the loaded zones, returning null when the uid is absent. Callers
     * pass uids the server is known to send.
     */
    private static Destination zone(String uid) {
        for (Destination zone : ConsumerManager.getInstance().zones)
            if (zone.uid.equals(uid))
                return zone;
        return null;
    }

    /** Opens the popup of the destination marker of that zone and taps its first row. */
    private static void chooseDestination(MainActivity a, String uid) {
        chooseDestination(a, zone(uid));
    }

    private static void chooseDestination(MainActivity a, Destination zone) {
        // Taps at the zone's latitude, 0.0001 east of its longitude. The popup must open with this
        // zone as its first destination before row 0 of the destinations list is tapped.
        tapMap(a, zone.latitude, zone.longitude + 0.0001);
        assertEquals(View.VISIBLE, a.popupLayout.getVisibility());
        assertEquals(zone.name, a.destinations.get(0).name);
        tapRow(a.destinationsView, 0);
    }

    @Test
    public void nothingLoadedShowsTheErrorView() throws Exception {
        // Stopping the server first makes every start-up request fail, so the activity receives no
        // data.
        server.stop();
        // Built without the start helper, whose wait for places would never end; the test waits
        // for the error view instead.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestBackend.waitFor(() -> a.findViewById(R.id.errorView).getVisibility() == View.VISIBLE);
        assertTrue(a.places.isEmpty());
    }

    @Test
    public void mapMovesListTheVenuesInView() throws Exception {
        MainActivity a = start(new Intent());
        // At zoom 14 around this centre, two of the three venues are in view. At zoom 16, slightly
        // south-west of it, only one is.
        moveTo(a, 45.468, 9.19, 14);
        assertEquals(List.of("Bar Duomo", "Pizzeria Brera"), names(a.listItems));
        moveTo(a, 45.452, 9.176, 16);
        assertEquals(List.of("Sushi Navigli"), names(a.listItems));
    }

    @Test
    public void venueMarkerIsPreviewedAndItsResultOpensTheVenuePage() throws Exception {
        MainActivity a = start(new Intent());
        moveTo(a, 45.468, 9.19, 14);
        // A tap at a venue's position narrows listItems to that marker's venue. Its result row
        // then opens the venue page and records it as selectedRestaurant with uid v2.
        tapMap(a, 45.4719, 9.188);
        assertEquals(List.of("Pizzeria Brera"), names(a.listItems));
        assertEquals(View.VISIBLE, a.previewsView.getVisibility());

        tapRow(a.resultsView, 0);
        // getNextStartedActivity removes the intent it returns, so each started activity is
        // checked only once.
        assertEquals(UserPageActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("v2", ConsumerManager.getInstance().selectedRestaurant.uid);
    }

    @Test
    public void destinationLoggedOutOpensLoginAndItsResultSelectsIt() throws Exception {
        MainActivity a = start(new Intent());
        // This centre and zoom bring the d3 marker into view so that the tap in chooseDestination
        // lands on it.
        moveTo(a, 45.475, 9.2, 14);
        chooseDestination(a, "d3");
        ShadowActivity.IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // Logged out, choosing a destination starts login for a result with request code 36334 and
        // a cancel button, and selects nothing until that result arrives.
        assertEquals(36334, login.requestCode);
        assertTrue(login.intent.getBooleanExtra("show_cancel_button", false));
        assertNull(a.selectedDestination);

        // Delivering RESULT_OK for the login intent selects d3 on its own, with no second tap, and
        // filters the venue list to the venues serving d3.
        shadowOf(a).receiveResult(login.intent, Activity.RESULT_OK, null);
        assertEquals("d3", a.selectedDestination.uid);
        // Hotel Centrale is served by Bar Duomo and Sushi Navigli only
        assertEquals(List.of("Bar Duomo", "Sushi Navigli"), names(a.restaurants));
    }

    @Test
    public void destinationLoggedInWithoutAddressOpensTheFormAndItsResultSelectsIt() throws Exception {
        // The account is logged in, but the server holds no address at d3 for it, so choosing d3
        // opens the address form instead of login.
        login("+393331234567", "secret");
        MainActivity a = start(new Intent());
        moveTo(a, 45.475, 9.2, 14);
        chooseDestination(a, "d3");
        ShadowActivity.IntentForResult form = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MenuDestinationActivity.class.getName(), form.intent.getComponent().getClassName());
        // The form gets the zone's position in ConsumerManager.zones as its index extra, and that
        // position must resolve back to d3.
        assertEquals(36333, form.requestCode);
        assertEquals("d3", ConsumerManager.getInstance().zones.get(form.intent.getIntExtra("index", -1)).uid);

        // A cancelled form selects nothing; a saved one selects the destination
        shadowOf(a).receiveResult(form.intent, Activity.RESULT_CANCELED, null);
        assertNull(a.selectedDestination);
        // After a cancelled form, the popup still works: a second choice starts the form again,
        // and its RESULT_OK selects d3.
        chooseDestination(a, "d3");
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals("d3", a.selectedDestination.uid);
        assertEquals(View.VISIBLE, a.findViewById(R.id.destinationButtonHolder).getVisibility());
    }

    /** The seed consumer's address at Hotel Centrale, saved on the server. */
    private void saveHotelAddress() throws Exception {
        // Calls the backend's consumer_address_update handler directly with the same credentials
        // the tests log in with. The data is a JSON string naming destination d3 and a room info
        // field.
        Map<String, String> p = new HashMap<>();
        p.put("username", "+393331234567");
        p.put("password", "secret");
        p.put("data", new JSONObject().put("name", "Hotel").put("destination_id", "d3")
                .put("info_fields", new JSONObject().put("room", "12")).toString());
        assertTrue(server.backend().handle("consumer_address_update", p).getBoolean("success"));
    }

    @Test
    public void destinationLoggedInWithAnAddressThereIsSelectedInPlace() throws Exception {
        saveHotelAddress();
        login("+393331234567", "secret");
        MainActivity a = start(new Intent());
        moveTo(a, 45.475, 9.2, 14);
        // Clears the intents started during start-up, so the null check below sees only what
        // choosing d3 starts.
        shadowOf(a).clearNextStartedActivities();

        chooseDestination(a, "d3");
        // With an address already saved at d3, nothing is started: the popup closes with d3
        // selected and the venue list filtered.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("d3", a.selectedDestination.uid);
        assertEquals(View.VISIBLE, a.findViewById(R.id.destinationButtonHolder).getVisibility());
        assertEquals(View.GONE, a.popupLayout.getVisibility());
        assertEquals(List.of("Bar Duomo", "Sushi Navigli"), names(a.restaurants));

        // Tapped again in the popup, the selected destination is dropped
        chooseDestination(a, "d3");
        assertNull(a.selectedDestination);
        // Dropping the selection brings back all three venues.
        assertEquals(3, a.restaurants.size());
    }

    @Test
    public void destinationWithAnAddressIsSelectedInPlaceAfterALoginFromTheDrawer() throws Exception {
        saveHotelAddress();
        // Kept as a controller so the main activity can be paused while LoginActivity runs and
        // resumed afterwards, in the order of a real login from the drawer.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = controller.get();
        // Unlike the start helper, this does not wait for the map style, because the login comes
        // first.
        TestBackend.waitFor(() -> !a.places.isEmpty() && !a.loadingView.isShown());
        a.findViewById(R.id.menu_login).performClick();
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        controller.pause();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
        login.usernameField.setText("+393331234567");
        login.passwordField.setText("secret");
        // Submits with a null view. waitFor then idles until the login request completes and the
        // login activity finishes itself.
        login.onLoginClick(null);
        TestBackend.waitFor(login::isFinishing);
        // The result is delivered before resume, the order in which Android calls onActivityResult
        // and onResume.
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, null);
        controller.resume();
        shadowOf(a).clearNextStartedActivities();

        moveTo(a, 45.475, 9.2, 14);
        chooseDestination(a, "d3");
        // The address saved before the login is found after it, so neither a form nor a login is
        // started.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("d3", a.selectedDestination.uid);
        assertEquals(List.of("Bar Duomo", "Sushi Navigli"), names(a.restaurants));
    }

    @Test
    public void destinationTheServerNoLongerListsOpensNoForm() throws Exception {
        login("+393331234567", "secret");
        MainActivity a = start(new Intent());
        moveTo(a, 45.475, 9.2, 14);
        // A later users answer (another screen's) no longer has Hotel Centrale
        Destination hotel = zone("d3");
        // The Destination object is removed from zones but kept here, so the marker popup still
        // offers it. Choosing it must then start no activity.
        ConsumerManager.getInstance().zones.remove(hotel);
        chooseDestination(a, hotel);
        assertNull(shadowOf(a).getNextStartedActivityForResult());
    }

    @Test
    public void searchFiltersVenuesAndDestinationsAndFitsTheMap() throws Exception {
        MainActivity a = start(new Intent());
        a.searchField.setText("Pizza");
        // onEditorAction with IME_ACTION_SEARCH acts as the keyboard's search key; the second
        // search below uses the search button instead.
        a.searchField.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestBackend.waitFor(() -> !a.loadingView.isShown());
        assertEquals(List.of("Pizzeria Brera"), names(a.listItems));
        // The term matches no destination, so no zone markers remain, and the camera centres on
        // the latitude of the one matching venue.
        assertEquals(0, a.visibleZones.size());
        assertEquals(45.4719, a.map.getCameraPosition().target.getLatitude(), 1e-6);

        // "milano" is in no venue, and in the city of three destinations: their markers only
        a.searchField.setText("milano");
        a.findViewById(R.id.search).performClick();
        TestBackend.waitFor(() -> !a.loadingView.isShown());
        assertEquals(0, a.restaurants.size());
        assertEquals(3, a.visibleZones.size());
        assertEquals(3, a.locations.size());
        // the earlier search's venue is no longer listed
        assertTrue(a.listItems.isEmpty());
        assertEquals(View.GONE, a.previewsView.getVisibility());
        // The camera must end up closer than zoom 10 around the three matching destinations.
        assertTrue(a.map.getCameraPosition().zoom > 10);

        a.searchField.setText("zzz");
        a.findViewById(R.id.search).performClick();
        TestBackend.waitFor(() -> !a.loadingView.isShown());
        // A term matching nothing shows the no-results dialog instead of an empty map.
        assertEquals(a.getString(R.string.map_noSearchResults), dialogMessage());
    }

    @Test
    public void searchWhileTheVenuesArriveFiltersThoseThatArrived() throws Exception {
        MainActivity a = start(new Intent());
        Thread search;
        // Holding the activity's lock, the test empties restaurants and starts a SearchFilterTask.
        // Once that thread is BLOCKED waiting for the same lock, updatePlaces runs before the
        // search can go on. The search must therefore filter the venues that have just arrived.
        synchronized (a.lock) {
            // searched during a reload, before the venues are back
            a.restaurants.clear();
            search = new Thread(new SearchFilterTask(a, new String[] {"pizza"}));
            search.start();
            // Polling the thread's state is the only sign that the task has reached the lock; 5 ms
            // steps keep the wait short.
            while (search.getState() != Thread.State.BLOCKED)
                Thread.sleep(5);
            a.updatePlaces();
        }
        // join waits for the search to end and makes its writes visible to this thread before the
        // assertion.
        search.join();
        assertEquals(List.of("Pizzeria Brera"), names(a.restaurants));
    }

    @Test
    public void nearbyListsTheVenuesInReachNearestFirst() throws Exception {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // The position is set as the GPS provider's last known location on the shadow
        // LocationManager, and the nearby search runs from it.
        here.setLatitude(45.452);
        here.setLongitude(9.177);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        MainActivity a = start(new Intent());

        a.nearbyToggle.performClick();
        TestBackend.waitFor(() -> !a.loadingView.isShown());
        // Pizzeria Brera is 2.4 km away, beyond its 2 km reach
        assertEquals(List.of("Sushi Navigli", "Bar Duomo"), names(a.nearbyPlaces));
        assertEquals(View.VISIBLE, a.nearbyScroll.getVisibility());
        // A second click on the toggle hides the nearby row.
        a.nearbyToggle.performClick();
        assertEquals(View.GONE, a.nearbyScroll.getVisibility());

        // From Rome nothing is in reach: the dialog's OK turns nearby off
        here.setLatitude(41.9);
        here.setLongitude(12.5);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // The same toggle, this time from a position far from every venue.
        a.nearbyToggle.performClick();
        TestBackend.waitFor(() -> !a.loadingView.isShown());
        assertEquals(a.getString(R.string.map_noNearbyPlaces), dialogMessage());
        dialogOk();
        // After the dialog's OK, the toggle must no longer be selected.
        assertFalse(a.nearbyToggle.isSelected());
    }

    @Test
    public void nearbyWithLocationOffOffersTheSettings() throws Exception {
        // Revoking the permission granted in setUp leaves the screen without a usable location.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions("android.permission.ACCESS_FINE_LOCATION");
        MainActivity a = start(new Intent());
        shadowOf(a).clearNextStartedActivities();
        a.nearbyToggle.performClick();
        assertEquals(a.getString(R.string.map_locationServicesOff), dialogMessage());
        dialogOk();
        // Confirming the dialog opens the system location settings screen.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
    }

    @Test
    public void firstStartShowsTutorialStepOneByItself() throws Exception {
        // Clearing the tutorial preferences undoes TestBackend.start's mark that step 1 was seen,
        // so this start counts as the first.
        RuntimeEnvironment.getApplication().getSharedPreferences("tutorial", 0).edit().clear().commit();
        MainActivity a = start(new Intent());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tutorial_holder).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tutorial_1).getVisibility());
        // a later start shows it no more
        MainActivity later = start(new Intent());
        assertEquals(View.GONE, later.findViewById(R.id.tutorial_holder).getVisibility());
    }

    @Test
    public void tutorialFromTheDrawerShowsStepsOneToThreeOnce() throws Exception {
        MainActivity a = start(new Intent());
        // The drawer is opened, then its tutorial entry is clicked, each followed by frames so the
        // drawer's slide actually runs.
        a.findViewById(R.id.menu).performClick();
        frames(a);
        a.findViewById(R.id.menu_tutorial).performClick();
        frames(a);
        // Choosing the tutorial entry must close the drawer before the first step shows.
        assertFalse(a.drawerLayout.isDrawerOpen(GravityCompat.END));

        View holder = a.findViewById(R.id.tutorial_holder);
        int[] texts = {R.id.tutorial_1, R.id.tutorial_2, R.id.tutorial_3};
        for (int step = 1; step <= 3; step++) {
            assertEquals(View.VISIBLE, holder.getVisibility());
            assertEquals(View.VISIBLE, a.findViewById(texts[step - 1]).getVisibility());
            // Each step is recorded as shown in the tutorial preferences while it is visible, and
            // a tap on the holder moves on to the next step.
            assertTrue(a.getSharedPreferences("tutorial", 0).getBoolean("tutorial_" + step + "_shown", false));
            holder.performClick();
        }
        assertEquals(View.GONE, holder.getVisibility());
        // Once the last step is dismissed, clicks are enabled again.
        assertFalse(a.clicksDisabled);
    }

    @Test
    public void tutorialExtraOpensStepOneAroundTheSearchBar() throws Exception {
        MainActivity a = start(new Intent().putExtra("tutorial", true));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tutorial_1).getVisibility());
        // The first hole cut in the blackout must be exactly as tall as the search header. The
        // next check rules out both heights being 0.
        Rect hole = ((BlackoutView) a.findViewById(R.id.tutorial_blackout)).holes.get(0);
        assertEquals(a.headerView.getHeight(), hole.height());
        assertTrue(hole.height() > 0);
        // While it shows, results ignore taps
        moveTo(a, 45.468, 9.19, 14);
        // Calls the results list's item listener directly for row 0, bypassing touch handling;
        // nothing may start while the tutorial shows.
        a.resultsView.itemClickListener.onItemClick(a.resultsView.getChildAt(0), 0);
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void venuePageMarkerButtonMovesTheMapToTheVenue() throws Exception {
        // The venue page works from the venue selected in ConsumerManager. Its marker button
        // starts an intent whose go_to_user_id extra is that venue's uid.
        ConsumerManager.getInstance().selectedRestaurant = Restaurant.fromJson(new JSONObject().put("uid", "v3").put("name", "Sushi Navigli"));
        UserPageActivity page = Robolectric.buildActivity(UserPageActivity.class).setup().get();
        page.onMarkerClick(null);
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals("v3", intent.getStringExtra("go_to_user_id"));

        // The map and its style come late, after the venues may have arrived
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).create();
        Thread.sleep(1000);
        MainActivity a = controller.start().postCreate(null).resume().visible().get();
        TestBackend.waitFor(() -> a.searchField.length() > 0 && !a.places.isEmpty() && !a.loadingView.isShown());
        ShadowLooper.idleMainLooper();
        // The search field is filled from venue v3, and the camera lands on its position at zoom
        // 13.
        assertEquals("Sushi Navigli - Cucina giapponese", a.searchField.getText().toString());
        assertEquals(45.452, a.map.getCameraPosition().target.getLatitude(), 1e-6);
        assertEquals(9.176, a.map.getCameraPosition().target.getLongitude(), 1e-6);
        assertEquals(13, a.map.getCameraPosition().zoom, 1e-6);
    }

    @Test
    public void goingToAMarkerOfTwoVenuesCentresOnIt() throws Exception {
        MainActivity a = start(new Intent());
        // A hand-built marker holding the first two places at one position. With fitCameraPending
        // set, the updater must centre on it at zoom 13.
        MapLocation both = new MapLocation();
        both.latLng = new LatLng(45.4719, 9.188);
        both.restaurants = new ArrayList<>(a.places.subList(0, 2));
        a.fitCameraPending = true;
        // run is called on the test thread rather than posted; the idle after it runs whatever it
        // posted to the main looper.
        new MapMarkersUpdater(a, new ArrayList<>(List.of(both))).run();
        ShadowLooper.idleMainLooper();
        assertEquals(45.4719, a.map.getCameraPosition().target.getLatitude(), 1e-6);
        assertEquals(13, a.map.getCameraPosition().zoom, 1e-6);
    }

    @Test
    public void drawerLoggedOutOffersLoginAndCloses() throws Exception {
        MainActivity a = start(new Intent());
        a.findViewById(R.id.menu).performClick();
        frames(a);
        assertTrue(a.drawerLayout.isDrawerOpen(GravityCompat.END));
        assertEquals(a.getString(R.string.login_login), ((TextView) a.findViewById(R.id.menu_login)).getText().toString());
        for (int id : new int[] {R.id.menu_account, R.id.menu_credits, R.id.menu_deliveryMode, R.id.menu_logout})
            assertEquals(View.GONE, a.findViewById(id).getVisibility());
        // The version row must read as some text, then " v", a version, and a number in
        // parentheses.
        assertTrue(((TextView) a.findViewById(R.id.menu_version)).getText().toString().matches(".+ v.+ \\(\\d+\\)"));

        a.findViewById(R.id.menu_login).performClick();
        ShadowActivity.IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // A login from the drawer uses request code 43, not the 36334 used when a destination or
        // an expired session needs a login.
        assertEquals(43, login.requestCode);

        // Back with the drawer open closes the drawer, and frames then lets the close animation
        // finish.
        a.onBackPressed();
        frames(a);
        assertFalse(a.drawerLayout.isDrawerOpen(GravityCompat.END));
    }

    @Test
    public void drawerLoggedInOpensEachEntryAndLogsOut() throws Exception {
        login("+393331234567", "secret");
        // Logs the account in on the server with a notification token, so the final check can see
        // logout remove that token from the server's record.
        assertTrue(server.backend().handle("consumer_login", Map.of("username", "+393331234567", "password", "secret",
                "remote_notification_token", "token")).getBoolean("success"));
        MainActivity a = start(new Intent());
        a.findViewById(R.id.menu).performClick();
        frames(a);
        assertEquals(a.getString(R.string.consumer_welcome, "Mario"), ((TextView) a.findViewById(R.id.menu_login)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.menu_deliveryMode).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.menu_account_name).getVisibility());
        // The account entry expands its sub-rows, which start hidden.
        a.findViewById(R.id.menu_account).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.menu_account_name).getVisibility());
        assertEquals("+393331234567", ((TextView) a.findViewById(R.id.menu_account_number_value)).getText().toString());

        // Pairs of a drawer row id and the activity class its click must start, checked in this
        // order.
        Object[][] entries = {{R.id.menu_account_name, MenuAccountNameActivity.class}, {R.id.menu_account_number, MenuAccountNumberActivity.class},
                {R.id.menu_account_password, MenuAccountPasswordActivity.class}, {R.id.menu_credits, MenuRechargesActivity.class},
                {R.id.menu_preferredPlaces, MenuPreferredPlacesActivity.class}, {R.id.menu_myOrders, MenuMyOrdersActivity.class},
                {R.id.menu_myAddresses, MenuMyAddressesActivity.class}, {R.id.menu_notifications, MenuNotificationsActivity.class},
                {R.id.menu_deliveryMode, MenuWorkplacesActivity.class}, {R.id.menu_destinations, MenuDestinationsActivity.class},
                {R.id.menu_contact, MenuContactActivity.class}};
        // Clears earlier starts so that each getNextStartedActivity returns the intent of the
        // click just made.
        shadowOf(a).clearNextStartedActivities();
        for (Object[] entry : entries) {
            a.findViewById((Integer) entry[0]).performClick();
            assertEquals(((Class<?>) entry[1]).getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }

        a.findViewById(R.id.menu_logout).performClick();
        TestBackend.waitFor(() -> a.findViewById(R.id.menu_logout).getVisibility() == View.GONE);
        assertNull(ConsumerManager.getInstance().consumer);
        assertEquals(a.getString(R.string.login_login), ((TextView) a.findViewById(R.id.menu_login)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.menu_account).getVisibility());
        // Logout reaches the server asynchronously, so the test polls the server's record until
        // its token field is gone.
        TestBackend.waitFor(() -> !serverAccount("+393331234567").has("token"));
    }

    @Test
    public void drawerShowsTheCourierRowToCouriers() throws Exception {
        // This account is the courier account on the server, and for it the drawer shows the
        // delivery mode row.
        login("+393339876543", "courier");
        MainActivity a = start(new Intent());
        a.findViewById(R.id.menu).performClick();
        frames(a);
        assertEquals(View.VISIBLE, a.findViewById(R.id.menu_deliveryMode).getVisibility());
    }

    @Test
    public void expiredSessionOffersLogin() throws Exception {
        // The server rejects this password for the account. Start-up must then show the
        // session-expired dialog and clear the saved consumer.
        login("+393331234567", "changed-elsewhere");
        MainActivity a = start(new Intent());
        assertEquals(a.getString(R.string.user_sessionExpired), dialogMessage());
        assertNull(ConsumerManager.getInstance().consumer);
        dialogOk();
        ShadowActivity.IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // The same request code as the login started when a logged-out user chooses a destination.
        assertEquals(36334, login.requestCode);
    }

    /** The server's record of an account (the stand-in keeps it private). */
    private JSONObject serverAccount(String username) {
        try {
            // Backend keeps its data in the private field db. Reflection returns the object that
            // field refers to, so the consumers array reflects changes made by the app's requests.
            Field db = Backend.class.getDeclaredField("db");
            db.setAccessible(true);
            org.json.JSONArray consumers = ((JSONObject) db.get(server.backend())).getJSONArray("consumers");
            for (int i = 0; i < consumers.length(); i++)
                if (consumers.getJSONObject(i).getString("username").equals(username))
                    return consumers.getJSONObject(i);
            // null when no consumer has that username.
            return null;
        } catch (ReflectiveOperationException | org.json.JSONException e) {
            // Reflection and JSON errors are rethrown unchecked, so callers such as a waitFor
            // lambda, a BooleanSupplier, need no throws clause.
            throw new IllegalStateException(e);
        }
    }
}
