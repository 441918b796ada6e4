/*
 * Robolectric tests that drive the destinations list, the destination form, the my-addresses
 * screen and its locate-me row, checking both what the screens show and what the GatewayServer
 * ends up storing. Each test gets a fresh server from TestBackend in setUp, which also clears the
 * shared Geocoder results, and the server is stopped in tearDown. The tests build activities
 * directly, wait through TestBackend.waitFor until loadingView hides, and tap RecyclerView rows
 * with synthetic touch events. Results of started activities are handed back by hand with
 * receiveResult. The call helper reaches the backend handler directly, without the app, to seed or
 * read the stored addresses.
 */
package net.melronex.breakapp.ui.scenes.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.android.gms.tasks.Tasks;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.consumer.ConsumerManager;
import app.mobile.client.messaging.FcmTokenListener;
import net.melronex.appcore.ui.view.CustomRecyclerView;
import net.melronex.breakapp.R;
import net.melronex.breakapp.TestBackend;
import net.melronex.breakapp.ui.scenes.MainActivity;
import net.melronex.breakapp.ui.scenes.login.LoginActivity;
import net.melronex.breakapp.ui.scenes.order.OrderAddressActivity;
import stubserver.GatewayServer;

/**
 * Destinations, the destination form, my addresses and locate-me, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DestinationsAddressesTest.GeocoderShadow.class)
public class DestinationsAddressesTest {
    /** Android's Geocoder with results a test sets (Robolectric's keeps them per instance). */
    @Implements(Geocoder.class)
    public static class GeocoderShadow {
        /**
         * Static, so every Geocoder instance returns the same list; a test sets it before the app
         * geocodes, and setUp replaces it so one test's address never reaches the next.
         */
        static List<Address> results = new ArrayList<>();

        /**
         * Ignores the coordinates and max, so the whole list comes back even if it is longer than
         * max, and an empty list means nothing was found.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            return results;
        }
    }

    /**
     * Set in setUp and stopped in tearDown, so no server outlives its test.
     */
    private GatewayServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        // Tasks.forResult gives a task that has already succeeded, so the listener is completed
        // with the value "token" before any screen starts.
        FcmTokenListener.INSTANCE.onComplete(Tasks.forResult("token"));
        GeocoderShadow.results = new ArrayList<>();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void login() throws Exception {
        // Same password that call sends, so the app session and the direct backend calls act as
        // the same consumer.
        TestBackend.logInSeedConsumer("secret");
    }

    /**
     * Sends the seed consumer's credentials with every command and returns the handler's JSON as
     * it is, with no app session involved.
     */
    private JSONObject call(String cmd, String data) {
        Map<String, String> p = new HashMap<>();
        p.put("username", "+393331234567");
        p.put("password", "secret");
        // JSON text goes as "data" and anything else as "uid": "{\"destination_id\":...}" becomes
        // data, while "a1" becomes uid=a1; null sends only the credentials.
        if (data != null) p.put(data.startsWith("{") ? "data" : "uid", data);
        return server.backend().handle(cmd, p);
    }

    private JSONArray serverAddresses() throws Exception {
        // Positions follow the server's order, so the tests read getJSONObject(1) as the address
        // stored after the first.
        return call("consumer_addresses", null).getJSONObject("result").getJSONArray("consumer_address");
    }

    private static String text(View v, int id) {
        // Throws if the id is missing (findViewById returns null) or the view is not a TextView,
        // which also fails the test.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void layout(View v) {
        // Exact 480 by 4000 specs force a full pass; the height is large enough that the few rows
        // here are all laid out, which the getChildCount checks rely on.
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 4000);
    }

    private static View row(CustomRecyclerView list, int position) {
        // Lays out first so findViewByPosition finds the row; it returns null for a position that
        // is not laid out.
        layout(list);
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static void tap(CustomRecyclerView list, int position) {
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS); // no double tap with the last one
        View row = row(list, position);
        // Touches at x=10 and the row's vertical centre, e.g. top 120 and bottom 240 give y=180.
        float y = (row.getTop() + row.getBottom()) / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart, with no move between, so the list sees a
        // plain short tap.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
    }

    /** The next activity the app started of that class (others before it are passed over). */
    private static Intent next(Activity from, Class<?> type) {
        // getNextStartedActivity removes each intent it returns, so the intents passed over here
        // are gone for later calls; intents without a component are skipped, and null means none
        // of that class is left.
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; )
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) return i;
        return null;
    }

    private static String dialogMessage() {
        // Reads the most recent dialog, so it must be called after the dialog is shown; with none
        // shown it throws.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling after the click runs work the button handler posted, such as a request or a
        // finish.
        ShadowLooper.idleMainLooper();
    }

    private MenuDestinationsActivity destinations() throws Exception {
        MenuDestinationsActivity list = Robolectric.buildActivity(MenuDestinationsActivity.class).setup().get();
        // The list loads asynchronously, so rows exist only once loadingView is hidden.
        TestBackend.waitFor(() -> !list.loadingView.isShown());
        return list;
    }

    private static MenuDestinationActivity form(Intent intent) throws Exception {
        MenuDestinationActivity form = Robolectric.buildActivity(MenuDestinationActivity.class, intent).setup().get();
        // Waits the same way as destinations, so fields built from loaded data are present on
        // return.
        TestBackend.waitFor(() -> !form.loadingView.isShown());
        return form;
    }

    private static TextView field(MenuDestinationActivity form, int index) {
        // The index counts children of formHolder, one per field that has a key, so index 0 is the
        // first keyed field.
        return ((LinearLayout) form.findViewById(R.id.formHolder)).getChildAt(index).findViewById(R.id.field);
    }

    private static void fix(float accuracy) {
        // Same coordinates as the Address built in the locate-me test, and 45.4642 is the latitude
        // checked when nothing is geocoded.
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(45.4642);
        l.setLongitude(9.19);
        // Accuracy is in metres; the tests use 8 for a fix that is taken at once and 35 for one
        // that needs confirming.
        l.setAccuracy(accuracy);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        // Idling delivers the simulated location to any listener registered with the
        // LocationManager.
        ShadowLooper.idleMainLooper();
    }

    /** My addresses, logged in, with the GPS on and permitted, after a tap on "locate me". */
    private MenuMyAddressesActivity locate() throws Exception {
        login();
        // Both permissions granted up front, so the screen requests no permission and goes
        // straight to locating.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MenuMyAddressesActivity screen = Robolectric.buildActivity(MenuMyAddressesActivity.class).setup().get();
        TestBackend.waitFor(() -> !screen.loadingView.isShown());
        // Edit mode adds two rows after the addresses: the new-address row at index size() and
        // locate-me at size() + 1, e.g. rows 2 and 3 with two addresses.
        screen.modifyButton.performClick();
        tap(screen.recyclerView, screen.addresses.size() + 1);
        // The loading view showing means a location request is pending and waiting for fix.
        assertTrue(screen.loadingView.isShown());
        return screen;
    }

    @Test
    public void destinationsListByCategoryFilterAndOpenTheFormAfterLogin() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Starting from MainActivity checks the menu entry really launches the list; the intent is
        // then used to build it.
        main.onMenuDestinationsClick(null);
        MenuDestinationsActivity list = Robolectric.buildActivity(MenuDestinationsActivity.class,
                next(main, MenuDestinationsActivity.class)).setup().get();
        TestBackend.waitFor(() -> !list.loadingView.isShown());
        layout(list.recyclerView);
        // Four seed destinations, all laid out within the 4000-pixel height.
        assertEquals(4, list.recyclerView.getChildCount());
        assertEquals("Liceo Manzoni", text(row(list.recyclerView, 0), R.id.title));
        assertEquals("Scuole - Milano", text(row(list.recyclerView, 0), R.id.subtitle));
        assertEquals("Spiagge - Segrate", text(row(list.recyclerView, 1), R.id.subtitle));
        for (int i = 0; i < 4; i++) {
            View row = row(list.recyclerView, i);
            // Each row's image loads asynchronously; once it has a drawable its loading spinner
            // must be gone.
            TestBackend.waitFor(() -> ((ImageView) row.findViewById(R.id.image)).getDrawable() != null);
            assertEquals(View.GONE, row.findViewById(R.id.loading).getVisibility());
        }

        // A category and a city, separated as the filter allows
        list.searchField.setText("spiagge,segrate");
        assertEquals(1, list.destinations.size());
        assertEquals("Spiaggia dell'Idroscalo", text(row(list.recyclerView, 0), R.id.title));

        // Logged out: login first, then the tapped destination's form
        tap(list.recyclerView, 0);
        Intent toLogin = next(list, LoginActivity.class);
        assertNotNull(toLogin);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        login.usernameField.setText("+393331234567");
        login.passwordField.setText("secret");
        login.onLoginClick(null);
        TestBackend.waitFor(login::isFinishing);
        shadowOf(list).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        Intent toForm = next(list, MenuDestinationActivity.class);
        // Index 1 is the destination's place in the full list, where it was row 1 with "Spiagge -
        // Segrate", not its filtered row 0.
        assertEquals(1, toForm.getIntExtra("index", -1));
        assertEquals("Spiaggia dell'Idroscalo", text(form(toForm), R.id.title));
    }

    @Test
    public void destinationFormChecksSavesReloadsAndDisconnects() throws Exception {
        login();
        MenuDestinationsActivity list = destinations();
        // Narrows the list so the hotel is row 0 for the tap.
        list.searchField.setText("hotel");
        tap(list.recyclerView, 0);
        Intent open = next(list, MenuDestinationActivity.class);
        MenuDestinationActivity form = form(open);
        TestBackend.waitFor(() -> ((ImageView) form.findViewById(R.id.image)).getDrawable() != null);
        // The seed's keyless note between "room" and "guest" gets no field
        LinearLayout holder = form.findViewById(R.id.formHolder);
        assertEquals(2, holder.getChildCount());
        assertEquals("Camera*", text(holder.getChildAt(0), R.id.label));
        assertEquals("Ospite", text(holder.getChildAt(1), R.id.label));
        // Hidden because no address is linked to this destination yet.
        assertEquals(View.GONE, form.findViewById(R.id.disconnect).getVisibility());

        // Only the second field is filled, so the required "Camera*" field blocks the submit.
        field(form, 1).setText("Rossi");
        form.findViewById(R.id.submit).performClick();
        assertEquals(form.getString(R.string.destinations_fillForm), dialogMessage());
        // The refused submit stored nothing; the seed address is still the only one.
        assertEquals(1, serverAddresses().length());

        field(form, 0).setText("101");
        form.findViewById(R.id.submit).performClick();
        TestBackend.waitFor(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        JSONObject returned = new JSONObject(shadowOf(form).getResultIntent().getStringExtra("address"));
        // Index 1 is the address just created, after the seed's.
        JSONObject saved = serverAddresses().getJSONObject(1);
        assertEquals(saved.getString("uid"), returned.getString("uid"));
        assertEquals("d3", saved.getString("destination_id"));
        // info_fields keeps the form's field order, room then guest.
        assertEquals("{\"room\":\"101\",\"guest\":\"Rossi\"}", saved.getJSONObject("info_fields").toString());

        shadowOf(list).receiveResult(open, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        // Feeding the form's result back marks the destination's row as linked.
        assertTrue(row(list.recyclerView, 0).findViewById(R.id.linkButton).isSelected());

        // Open again: the saved address is loaded into the form
        tap(list.recyclerView, 0);
        Intent reopen = next(list, MenuDestinationActivity.class);
        MenuDestinationActivity again = form(reopen);
        assertEquals("101", field(again, 0).getText().toString());
        assertEquals("Rossi", field(again, 1).getText().toString());
        assertEquals(View.VISIBLE, again.findViewById(R.id.disconnect).getVisibility());

        again.findViewById(R.id.disconnect).performClick();
        // Disconnecting first asks for confirmation; only the positive button deletes.
        assertEquals(again.getString(R.string.destinations_deleteConfirm), dialogMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        TestBackend.waitFor(again::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertEquals(1, serverAddresses().length());
        // After disconnecting, the ConsumerManager zone at index 2 holds no address id.
        assertNull(ConsumerManager.getInstance().zones.get(2).addressId);
    }

    @Test
    public void destinationFormPickerKeepsItsChoiceAndDoneSubmits() throws Exception {
        login();
        MenuDestinationsActivity list = destinations();
        // With no filter, row 0 is the first seed destination, whose first field is a picker.
        tap(list.recyclerView, 0);
        MenuDestinationActivity form = form(next(list, MenuDestinationActivity.class));
        TextView classField = field(form, 0);
        // A plain TextView that opens a NumberPicker dialog instead of taking typed text.
        assertFalse(classField instanceof EditText);

        classField.performClick();
        NumberPicker picker = (NumberPicker) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // Max value 4 means five choices, 0 to 4; value 2 shows as "3A".
        assertEquals(4, picker.getMaxValue());
        picker.setValue(2);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("3A", classField.getText().toString());
        classField.performClick();
        // Reopening starts at the stored choice 2; the negative button then closes without a
        // change.
        assertEquals(2, ((NumberPicker) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getValue());
        press(DialogInterface.BUTTON_NEGATIVE);

        // The keyboard's Done on the last field submits
        field(form, 1).setText("Bianchi");
        field(form, 1).onEditorAction(EditorInfo.IME_ACTION_DONE);
        TestBackend.waitFor(form::isFinishing);
        // The Done action stored both values, class first and student second, as the form orders
        // them.
        assertEquals("{\"class\":\"3A\",\"student\":\"Bianchi\"}",
                serverAddresses().getJSONObject(1).getJSONObject("info_fields").toString());
    }

    @Test
    public void myAddressesEditInTheirEditorsAndDelete() throws Exception {
        login();
        // Seeded directly on the server so the screen finds a destination-linked address at load.
        call("consumer_address_update", "{\"destination_id\":\"d4\",\"info_fields\":{\"floor\":\"3\",\"company\":\"Acme\"}}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onMenuMyAddressesClick(null);
        MenuMyAddressesActivity screen = Robolectric.buildActivity(MenuMyAddressesActivity.class,
                next(main, MenuMyAddressesActivity.class)).setup().get();
        TestBackend.waitFor(() -> !screen.loadingView.isShown());
        layout(screen.recyclerView);
        assertEquals(2, screen.recyclerView.getChildCount());
        assertEquals("Casa", text(row(screen.recyclerView, 0), R.id.title));
        assertEquals("Torre Porta Nuova", text(row(screen.recyclerView, 1), R.id.title));
        // Rows for destination addresses end with a blank line and one "label: value" line per
        // info field.
        assertTrue(text(row(screen.recyclerView, 1), R.id.subtitle).endsWith("\n\nPiano: 3\nAzienda: Acme"));
        // Edit buttons stay hidden until modifyButton turns on edit mode.
        assertEquals(View.GONE, row(screen.recyclerView, 0).findViewById(R.id.edit).getVisibility());

        screen.modifyButton.performClick();
        layout(screen.recyclerView);
        assertEquals(4, screen.recyclerView.getChildCount());
        assertEquals(screen.getString(R.string.menu_myAddresses_newAddress), text(row(screen.recyclerView, 2), R.id.title));
        assertEquals(screen.getString(R.string.menu_myAddresses_localizeUser), text(row(screen.recyclerView, 3), R.id.title));

        // A plain address goes to the address editor
        row(screen.recyclerView, 0).findViewById(R.id.edit).performClick();
        Intent toEditor = next(screen, OrderAddressActivity.class);
        OrderAddressActivity editor = Robolectric.buildActivity(OrderAddressActivity.class, toEditor).setup().get();
        assertEquals("Via Torino", text(editor, R.id.address));
        ((EditText) editor.findViewById(R.id.notes)).setText("Suonare due volte");
        editor.findViewById(R.id.confirm).performClick();
        // The screen saves the edited address once it gets the editor's result, shown by the
        // loading view.
        shadowOf(screen).receiveResult(toEditor, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        TestBackend.waitFor(() -> !screen.loadingView.isShown());
        assertEquals("Suonare due volte", serverAddresses().getJSONObject(0).getString("notes"));
        assertTrue(text(row(screen.recyclerView, 0), R.id.subtitle).endsWith("Suonare due volte"));

        // A destination's address goes to the destination form
        row(screen.recyclerView, 1).findViewById(R.id.edit).performClick();
        Intent toForm = next(screen, MenuDestinationActivity.class);
        MenuDestinationActivity form = form(toForm);
        assertEquals("3", field(form, 0).getText().toString());
        field(form, 1).setText("Beta");
        form.findViewById(R.id.submit).performClick();
        TestBackend.waitFor(form::isFinishing);
        shadowOf(screen).receiveResult(toForm, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        assertTrue(text(row(screen.recyclerView, 1), R.id.subtitle).endsWith("Azienda: Beta"));
        assertEquals("Beta", serverAddresses().getJSONObject(1).getJSONObject("info_fields").getString("company"));

        row(screen.recyclerView, 0).findViewById(R.id.delete).performClick();
        assertEquals(screen.getString(R.string.user_deleteAddress), dialogMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        TestBackend.waitFor(() -> !screen.loadingView.isShown());
        // Deleting "Casa" leaves only the destination's address, now at row 0.
        assertEquals(1, screen.addresses.size());
        assertEquals("Torre Porta Nuova", text(row(screen.recyclerView, 0), R.id.title));
        assertEquals(1, serverAddresses().length());

        // Disconnecting in the destination form takes the row away too
        row(screen.recyclerView, 0).findViewById(R.id.edit).performClick();
        Intent toForm2 = next(screen, MenuDestinationActivity.class);
        MenuDestinationActivity form2 = form(toForm2);
        // The form was opened from an address, so its disconnect button is available.
        form2.findViewById(R.id.disconnect).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        TestBackend.waitFor(form2::isFinishing);
        shadowOf(screen).receiveResult(toForm2, shadowOf(form2).getResultCode(), shadowOf(form2).getResultIntent());
        // The form's result alone removes the row; both the screen and the server are now empty.
        assertEquals(0, screen.addresses.size());
        assertEquals(0, serverAddresses().length());
    }

    @Test
    public void locateMeWithAnAccurateFixOpensTheEditorFilledAndSavesTheAddress() throws Exception {
        Address found = new Address(Locale.ITALY);
        found.setLatitude(45.4642);
        found.setLongitude(9.19);
        found.setThoroughfare("Piazza del Duomo");
        found.setSubThoroughfare("1");
        found.setLocality("Milano");
        found.setPostalCode("20121");
        // Set before locate so the geocoding done after the fix finds this address.
        GeocoderShadow.results = Collections.singletonList(found);
        MenuMyAddressesActivity screen = locate();

        fix(8);
        // An accuracy of 8 is taken at once: the loading hides and the editor opens without
        // asking.
        assertFalse(screen.loadingView.isShown());
        Intent toEditor = next(screen, OrderAddressActivity.class);
        OrderAddressActivity editor = Robolectric.buildActivity(OrderAddressActivity.class, toEditor).setup().get();
        assertEquals("Piazza del Duomo", text(editor, R.id.address));
        assertEquals("1", text(editor, R.id.number));
        assertEquals("20121", text(editor, R.id.zipCode));
        editor.findViewById(R.id.confirm).performClick();
        shadowOf(screen).receiveResult(toEditor, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        TestBackend.waitFor(() -> !screen.loadingView.isShown());
        // The seed address plus the one just saved from the editor.
        assertEquals(2, screen.addresses.size());
        assertEquals("Piazza del Duomo", serverAddresses().getJSONObject(1).getString("address"));
    }

    @Test
    public void locateMeAsksOnAnInaccurateFixAndFailsWithoutOne() throws Exception {
        // setUp left the geocoder results empty, so the position geocodes to nothing here.
        MenuMyAddressesActivity screen = locate();
        fix(35);
        // At 35 metres no editor opens straight away; the screen keeps waiting.
        assertNull(next(screen, OrderAddressActivity.class));
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertFalse(screen.loadingView.isShown());
        // After the wait the screen asks whether to use the fix, with its accuracy of 35 in the
        // message.
        assertEquals(screen.getString(R.string.order_localizeInaccurate, 35f), dialogMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        // Nothing found for the position: the editor gets its coordinates
        JSONObject position = new JSONObject(next(screen, OrderAddressActivity.class).getStringExtra("address"));
        assertEquals(45.4642, position.getDouble("latitude"), 1e-9);

        // Second round: the same inaccurate fix, this time refused with the negative button.
        tap(screen.recyclerView, screen.addresses.size() + 1);
        fix(35);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        press(DialogInterface.BUTTON_NEGATIVE);
        // Refusing drops the stored location and opens no editor.
        assertNull(screen.lastLocation);
        assertNull(next(screen, OrderAddressActivity.class));

        // Third round with no new fix: after the wait the failure message is shown and no editor
        // opens.
        tap(screen.recyclerView, screen.addresses.size() + 1);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertFalse(screen.loadingView.isShown());
        assertEquals(screen.getString(R.string.order_localizeFailed), dialogMessage());
        assertNull(next(screen, OrderAddressActivity.class));
    }

    @Test
    public void aDeniedLocationIsNotAskedForAgain() throws Exception {
        login();
        for (Class<? extends Activity> type : List.of(MenuMyAddressesActivity.class, OrderAddressActivity.class)) {
            // Both screens ask for location permission on setup without it being granted.
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type).setup();
            PermissionsRequest asked = shadowOf(screen.get()).getLastRequestedPermission();
            assertNotNull(asked);
            // Both requested permissions are denied, with 9837 passed as the request code.
            screen.get().onRequestPermissionsResult(9837, asked.requestedPermissions,
                    new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
            screen.pause().resume(); // as the permission dialog leaves it
            // Same request object after pause and resume means no new request was made; the type
            // name labels a failure.
            assertSame(type.getName(), asked, shadowOf(screen.get()).getLastRequestedPermission());
        }
    }

    @Test
    public void refusedRequestsShowTheServersMessageAndKeepTheData() throws Exception {
        login();
        // A destination-linked address is stored first, so the destination list shows it as linked
        // when loaded.
        String uid = call("consumer_address_update", "{\"destination_id\":\"d2\",\"info_fields\":{\"umbrella\":\"12\"}}")
                .getJSONObject("result").getJSONObject("consumer_address").getString("uid");
        MenuDestinationsActivity list = destinations();
        MenuMyAddressesActivity screen = Robolectric.buildActivity(MenuMyAddressesActivity.class).setup().get();
        TestBackend.waitFor(() -> !screen.loadingView.isShown());
        // Both addresses are removed on the server after the screens loaded, so their data is now
        // stale.
        call("consumer_address_delete", uid);
        call("consumer_address_delete", "a1");

        // The form cannot load the address it was linked to: the message, and OK closes it
        tap(list.recyclerView, 1);
        MenuDestinationActivity form = form(next(list, MenuDestinationActivity.class));
        // The linked address no longer exists, so the form shows the server's own message.
        assertEquals("Unknown address", dialogMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(form.isFinishing());

        screen.modifyButton.performClick();
        row(screen.recyclerView, 0).findViewById(R.id.delete).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        TestBackend.waitFor(() -> !screen.loadingView.isShown());
        // The server refuses to delete the already removed address; its message is shown and both
        // rows stay.
        assertEquals("Unknown address", dialogMessage());
        assertEquals(2, screen.addresses.size());
    }
}
