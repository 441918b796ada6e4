/*
 * Launches MainActivity from the launcher intent against a GatewayServer prepared by
 * TestBackend.start, waits until the venues and the map style are in place, and compares the
 * screen with the data the app loaded. The names helper maps each GeoJSON feature back to the
 * activity's points or locations through the feature's index property, so marker contents can be
 * compared as sorted name lists. A fresh server is started before the test and stopped after it.
 */
package net.melronex.breakapp.ui.scenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.mapbox.geojson.Feature;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.consumer.ConsumerManager;
import app.delivery.model.Destination;
import app.delivery.model.Restaurant;
import net.melronex.breakapp.R;
import net.melronex.breakapp.TestBackend;
import stubserver.GatewayServer;

/**
 * Starts the app from its launcher intent against the server stand-in: the main screen shows the
 * server's venues and destinations on the map and the venues in its results list.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {
    private GatewayServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Each feature carries an integer index into activity.points for venue markers, or into
     * activity.locations for destination markers. One marker can hold several venues or
     * destinations, so all of their names are added. Sorting makes the result independent of
     * feature order.
     */
    private static List<String> names(List<Feature> features, MainActivity activity, boolean venues) {
        List<String> names = new ArrayList<>();
        for (Feature feature : features) {
            int index = feature.getNumberProperty("index").intValue();
            if (venues)
                for (Restaurant place : activity.points.get(index).restaurants)
                    names.add(place.name);
            else
                for (Destination zone : activity.locations.get(index).destinations)
                    names.add(zone.name);
        }
        Collections.sort(names);
        return names;
    }

    @Test
    public void launcherShowsTheServersVenuesAndDestinations() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // A null here would mean that no activity in the merged manifest answers the launcher
        // intent.
        assertNotNull(launcher);
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();

        // Polls for up to 500 rounds of 20 ms, about 10 s, until the loaded venues, the activity's
        // places, the map, its style and the destination source all exist. If time runs out, the
        // loop ends quietly and the assertions below report what is missing.
        for (int i = 0; i < 500 && (ConsumerManager.getInstance().restaurants == null || activity.places.isEmpty()
                || activity.map == null || activity.map.getStyle() == null
                || activity.map.getStyle().getSource("destination-source") == null); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // One more idle runs any work posted by the last callback before the loop saw its
        // condition hold.
        ShadowLooper.idleMainLooper();

        // the venues the server sent
        List<String> expected = new ArrayList<>();
        for (Restaurant place : ConsumerManager.getInstance().restaurants)
            expected.add(place.name);
        Collections.sort(expected);
        // The server's three venues by sorted name. This list, taken from ConsumerManager, is the
        // reference for the marker checks below.
        assertEquals(List.of("Bar Duomo", "Pizzeria Brera", "Sushi Navigli"), expected);

        // on the map: one venue marker per place, one destination marker per destination
        GeoJsonSource venueSource = (GeoJsonSource) activity.map.getStyle().getSource("main-marker-source");
        // Both sides are sorted lists, so equality means each venue appears exactly once across
        // all venue markers, with none extra.
        assertEquals(expected, names(venueSource.getFeatures(), activity, true));
        GeoJsonSource destinationSource = (GeoJsonSource) activity.map.getStyle().getSource("destination-source");
        List<String> destinations = new ArrayList<>();
        // The reference list of destination names comes from the zones ConsumerManager received.
        for (Destination zone : ConsumerManager.getInstance().zones)
            destinations.add(zone.name);
        Collections.sort(destinations);
        // Four destinations are expected in total, and each must be reachable from some
        // destination marker.
        assertEquals(4, destinations.size());
        // The loop after this checks that every destination feature's icon-image property names an
        // image that was added to the style.
        assertEquals(destinations, names(destinationSource.getFeatures(), activity, false));
        // each with the icon of its type
        for (Feature feature : destinationSource.getFeatures())
            assertNotNull(activity.map.getStyle().getImage(feature.getStringProperty("icon-image")));

        // in the results list, and nothing reported as an error
        assertEquals(3, activity.resultsView.getAdapter().getItemCount());
        // The previews must be showing, and the error view hidden, after a start with no failed
        // requests.
        assertEquals(View.VISIBLE, activity.previewsView.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.errorView).getVisibility());
        assertTrue(ConsumerManager.getInstance().loggedIn);
    }
}
