package net.melronex.breakapp.ui.scenes;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.location.LocationComponent;
import com.mapbox.mapboxsdk.location.LocationComponentActivationOptions;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import app.consumer.ConsumerManager;
import app.consumer.ConsumerUsersTask;
import app.delivery.model.Destination;
import app.delivery.model.MapLocation;
import app.delivery.model.Restaurant;
import app.mobile.client.messaging.FcmTokenListener;
import app.ui.handlers.DestinationClickListener;
import app.ui.handlers.DistanceUpdateRunnable;
import app.ui.handlers.LocationSettingsClickListener;
import app.ui.handlers.MainActivityExpandRunnable;
import app.ui.handlers.MapMarkersUpdater;
import app.ui.handlers.DestinationLayerTask;
import app.ui.handlers.MapStyleCallback;
import app.ui.handlers.MapTouchListener;
import app.ui.handlers.RestaurantNameComparator;
import app.ui.handlers.ScaledImageLoadRunnable;
import app.ui.handlers.ScrollTouchListener;
import app.ui.handlers.SearchCallback;
import app.ui.handlers.SearchEditorActionListener;
import app.ui.handlers.SearchFilterTask;
import app.ui.handlers.SearchResultsCallback;
import app.ui.handlers.VenueItemClickListener;
import app.ui.handlers.MenuActivity;
import app.web.request.WebsiteConnector;
import net.melronex.appcore.ui.view.CustomRecyclerView;
import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.utils.BlackoutView;
import net.melronex.breakapp.ui.utils.LoadingView;

/**
 * The main screen: a map of the venues and destinations from the server, the results list of the
 * venues in view, the destination popup, search, the nearby list and the tutorial.
 */
public class MainActivity extends MenuActivity {
    /** Request code of the location permission. */
    public static final int REQUEST_LOCATION = 36335;
    /** Venues listed per results page. */
    public static final int PAGE_SIZE = 20;

    /** Whether a main screen is in the foreground. */
    public static boolean active;

    // Map
    public MapboxMap map;
    public MapView mapView;
    public SymbolLayer markerLayer;
    public SymbolLayer destinationLayer;
    /** Venue markers, by the "index" of their features. */
    public ArrayList<MapLocation> points = new ArrayList<>();
    /** Destination markers, by the "index" of their features. */
    public ArrayList<MapLocation> locations = new ArrayList<>();

    // Destination popup
    public boolean popupHidden = true;
    public boolean popupCollapsed;
    public int popupOffset;
    public LinearLayout popupLayout;
    public ViewGroup.MarginLayoutParams popupParams;
    public View topPointer;
    public View bottomPointer;

    // Views
    public View mainView;
    public View topPanel;
    public View headerView;
    public View previewsView;
    public View nearbyToggle;
    public EditText searchField;
    public CustomRecyclerView destinationsView;
    public CustomRecyclerView resultsView;
    public RecyclerView nearbyScroll;
    public RecyclerView.Adapter nearbyAdapter;
    public LoadingView loadingView;
    public AlertDialog loginPrompt;

    // Data
    public final Object lock = new Object();
    /** Every venue from the server. */
    public ArrayList<Restaurant> places = new ArrayList<>();
    /** The venues on the map. */
    public ArrayList<Restaurant> restaurants = new ArrayList<>();
    /** The venues near the device, nearest first. */
    public ArrayList<Restaurant> nearbyPlaces = new ArrayList<>();
    /** The venues in the results list. */
    public ArrayList<Restaurant> listItems = new ArrayList<>();
    /** The destinations in the popup. */
    public ArrayList<Destination> destinations = new ArrayList<>();
    public ArrayList<Destination> zones = new ArrayList<>();
    /** The destinations a search found. */
    public ArrayList<Destination> visibleZones = new ArrayList<>();
    public ArrayList results;
    public ArrayList searchResults;
    public Destination selectedDestination;
    public Destination pendingDestination;
    /** The venue of extra "go_to_user_id", until the map is ready to go there. */
    public String goToUserId;

    // State
    public int page;
    /**
     * This is the index the results list is scrolled back to when it is rebuilt.
     */
    public int position;
    public int tutorialStep;
    public boolean reloading;
    public boolean searchActive;
    public boolean fitCameraPending;
    public boolean nearbyPending;
    public boolean clicksDisabled;
    /**
     * Once this is set, NearbyScrollToTopRunnable stops resetting the nearby list's scroll
     * position.
     */
    public boolean userTouched;


    /**** LIFECYCLE ****/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Mapbox must be set up with the access token before the layout holding the MapView is
        // inflated.
        Mapbox.getInstance(this, getString(R.string.mapbox_access_token));

        setContentView(R.layout.activity_main);

        super.onCreate(savedInstanceState);

        ConsumerManager.getInstance().loadCountries(this);
        // LoginTask and LogoutTask wait until the push token request has completed.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(FcmTokenListener.INSTANCE);

        // This is pixels per dp, handed to the map style callback.
        float density = getResources().getDisplayMetrics().density;

        mainView = findViewById(R.id.mainView);
        topPanel = findViewById(R.id.topPanel);
        headerView = findViewById(R.id.headerView);
        previewsView = findViewById(R.id.previewsView);
        nearbyToggle = findViewById(R.id.nearbyToggle);
        loadingView = findViewById(R.id.loading);

        searchField = findViewById(R.id.searchField);
        searchField.setOnEditorActionListener(new SearchEditorActionListener(this));

        popupLayout = findViewById(R.id.popupLayout);
        // The popup's layout params are kept so setPopupState can apply them again.
        popupParams = (ViewGroup.MarginLayoutParams)popupLayout.getLayoutParams();
        topPointer = findViewById(R.id.topPointer);
        bottomPointer = findViewById(R.id.bottomPointer);

        destinationsView = findViewById(R.id.destinationsView);
        destinationsView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        destinationsView.setAdapter(new DestinationAdapter());
        destinationsView.setOnTouchListener(new MapTouchListener(this));

        resultsView = findViewById(R.id.resultsView);
        resultsView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        resultsView.setAdapter(new ResultsAdapter());
        resultsView.setOnTouchListener(new ScrollTouchListener(this));
        resultsView.setOnItemClickListener(new VenueItemClickListener(this));

        nearbyScroll = findViewById(R.id.nearbyScroll);
        nearbyScroll.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        nearbyAdapter = new NearbyAdapter();
        nearbyScroll.setAdapter(nearbyAdapter);
        nearbyScroll.setOnTouchListener(new ScrollTouchListener(this));

        mapView = findViewById(R.id.mapView);
        mapView.setOnTouchListener(new MapTouchListener(this));
        // The MapView gets onCreate with the saved state before getMapAsync; each lifecycle method
        // below is forwarded to it in turn.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(new MapStyleCallback(this, density));

        // Extras are read only after every view exists, because the tutorial posts to headerView.
        readExtras(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // After setIntent, getIntent returns the new intent instead of the first one.
        setIntent(intent);
        readExtras(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is static, so it reflects whichever main screen resumed or paused last.
        active = true;
        mapView.onResume();

        // A login made meanwhile reloaded the manager's destinations, with the consumer's addresses.
        synchronized (lock) {
            // The copy is made under this activity's lock, the same one refreshMap reads zones
            // under; later changes to the manager's list do not reach it.
            zones = new ArrayList<>(ConsumerManager.getInstance().zones);
        }
        // Before the map is ready there is nothing to redraw.
        if (map != null)
            refreshMap();
    }

    @Override
    public void onPause() {
        // The flag is cleared before the map pauses, mirroring onResume.
        active = false;
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        mapView.onStop();
        super.onStop();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onDestroy() {
        // The MapView is destroyed before the superclass, the reverse of creation.
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map state goes into the same bundle that onCreate later passes to mapView.onCreate.
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Extra "tutorial", or a first start, starts the tutorial once the screen is laid out; extra
     * "go_to_user_id" loads the venues and moves the map to that venue once the map has its style
     * and start camera (synchronize).
     */
    private void readExtras(Intent intent) {
        // Either the extra, or a first run where tutorial_1_shown is not yet stored, starts the
        // tutorial at step 1. Showing step 1 stores that flag, so the tutorial then starts again
        // only when asked.
        if (intent.getBooleanExtra("tutorial", false) || !getSharedPreferences("tutorial", MODE_PRIVATE).getBoolean("tutorial_1_shown", false)) {
            tutorialStep = 1;
            // The tutorial is posted so the views have their size and position when the hole is
            // measured.
            headerView.post(new Runnable() {
                @Override
                public void run() {
                    showTutorial(tutorialStep);
                }
            });
        }

        // The id is overwritten on every intent, so a missing extra drops any venue still waiting.
        goToUserId = intent.getStringExtra("go_to_user_id");

        // Without the map and its style the id waits in goToUserId until synchronize.
        if (map != null && map.getStyle() != null)
            goToUser();
    }

    private void goToUser() {
        if (goToUserId != null) {
            loadingView.show();
            // This is a separate venue load, whose SearchCallback carries the id to go to.
            new Thread(new ConsumerUsersTask(ConsumerManager.getInstance(), this, new SearchCallback(this, goToUserId))).start();
            // The id is cleared once its load starts, so each id is gone to only once.
            goToUserId = null;
        }
    }


    /**** DATA ****/

    /**
     * Loads the venues and destinations from the server; ResultsUpdateRunnable shows them. The
     * session-expired dialog is asked for when a consumer was logged in. Then the map goes to the
     * venue of extra "go_to_user_id", if one is waiting.
     */
    public void synchronize(View target) {
        loadingView.show();
        findViewById(R.id.errorView).setVisibility(View.GONE);

        synchronized (lock) {
            // reloading records whether venues had already been loaded; the list is emptied under
            // the lock.
            reloading = !places.isEmpty();
            places.clear();
        }

        ConsumerManager consumerManager = ConsumerManager.getInstance();
        // The session-expired dialog is asked for only when a consumer is logged in at this
        // moment.
        new Thread(new ConsumerUsersTask(consumerManager, this,
                new SearchResultsCallback(this, consumerManager.consumer != null))).start();
        // A waiting go-to-venue load starts next to the full load.
        goToUser();
    }

    /**
     * Puts on the map the venues of the selected destination (all of them when none is selected)
     * and lists those in view.
     */
    public void updatePlaces() {
        synchronized (lock) {
            restaurants.clear();

            // indexOf scans userIds for each venue, so the cost is the number of venues times the
            // number of ids.
            for (Restaurant place : places)
                if (selectedDestination == null || selectedDestination.userIds.indexOf(place.uid) != -1)
                    restaurants.add(place);
        }

        // The results list is rebuilt with the current page count.
        loadResults(page);
    }

    /** Shows the given page of the results list. */
    public void showPage(int page) {
        this.page = page;

        loadResults(page);
    }

    /**
     * Lists the venues of the map inside the visible area, up to the given number of pages, and
     * keeps the list at `position`.
     */
    public void loadResults(int pages) {
        // Without a map there is no visible area, and the list is left as it is.
        if (map == null)
            return;

        LatLngBounds bounds = map.getProjection().getVisibleRegion().latLngBounds;
        ArrayList<Restaurant> visible = new ArrayList<>();

        synchronized (lock) {
            for (Restaurant place : restaurants)
                if (place.latitude <= bounds.getLatNorth() && place.latitude >= bounds.getLatSouth() &&
                        place.longitude <= bounds.getLonEast() && place.longitude >= bounds.getLonWest())
                    visible.add(place);
        }

        // Sorting comes before the cut, so the pages hold the alphabetical start of the visible
        // venues.
        Collections.sort(visible, RestaurantNameComparator.INSTANCE);

        listItems.clear();
        // This shows pages × PAGE_SIZE venues, at least one page. For example, 2 pages of 45
        // visible venues shows the first 40, and 0 pages shows 20.
        listItems.addAll(visible.subList(0, Math.min(visible.size(), Math.max(pages, 1) * PAGE_SIZE)));
        resultsView.getAdapter().notifyDataSetChanged();
        // position is clamped into the list, and an empty list scrolls to 0. For example, position
        // 30 with 20 items goes to 19.
        resultsView.scrollToPosition(Math.min(position, Math.max(listItems.size() - 1, 0)));
        // updateViews also rebuilds every map marker.
        updateViews();
    }

    /**
     * Groups the venues on the map and the destinations (those a search found, while a search is
     * on) by position and rebuilds their markers.
     */
    public void refreshMap() {
        // Markers are rebuilt from nothing on every call.
        ArrayList<MapLocation> venueMarkers = new ArrayList<>();
        ArrayList<MapLocation> destinationMarkers = new ArrayList<>();

        synchronized (lock) {
            // Venues at exactly equal coordinates share one marker; markerAt compares doubles with
            // ==, so nearly equal ones get separate markers.
            for (Restaurant place : restaurants)
                markerAt(venueMarkers, place.latitude, place.longitude).restaurants.add(place);

            for (Destination zone : searchActive ? visibleZones : zones)
                markerAt(destinationMarkers, zone.latitude, zone.longitude).destinations.add(zone);
        }

        // The markers are built on the calling thread and applied on the UI thread.
        runOnUiThread(new MapMarkersUpdater(this, venueMarkers));
        runOnUiThread(new DestinationLayerTask(this, destinationMarkers));
    }

    /** The marker of the list at that position, added when there is none. */
    private static MapLocation markerAt(ArrayList<MapLocation> markers, double latitude, double longitude) {
        // This is a linear search, so grouping n items costs up to n² comparisons.
        for (MapLocation marker : markers)
            if (marker.latLng.getLatitude() == latitude && marker.latLng.getLongitude() == longitude)
                return marker;

        MapLocation marker = new MapLocation();
        marker.latLng = new LatLng(latitude, longitude);
        marker.restaurants = new ArrayList<>();
        marker.destinations = new ArrayList<>();
        markers.add(marker);

        return marker;
    }

    /** Shows the venues of a tapped venue marker in the results list. */
    public void selectPoint(MapLocation point) {
        showResults(point.restaurants);
    }

    /** Shows these venues in the results list, and peeks at it when it is wider than the screen. */
    public void showResults(ArrayList list) {
        listItems.clear();
        listItems.addAll(list);
        // The position resets, so later rebuilds of the list start from the first item.
        position = 0;

        resultsView.getAdapter().notifyDataSetChanged();
        resultsView.scrollToPosition(0);
        updateViews();

        // The peek happens only for more than one venue, and is posted 50 ms later instead of run
        // now.
        if (listItems.size() > 1)
            resultsView.postDelayed(new MainActivityExpandRunnable(this), 50);
    }

    /** Rebuilds the markers and shows each panel as the state asks. */
    public void updateViews() {
        // Every call rebuilds the markers, so each list change redraws the map.
        refreshMap();

        findViewById(R.id.destinationButtonHolder).setVisibility(selectedDestination != null ? View.VISIBLE : View.GONE);
        // An empty list hides the popup, but a non-empty one does not make it visible here.
        if (destinations.isEmpty())
            popupLayout.setVisibility(View.GONE);
        previewsView.setVisibility(listItems.isEmpty() ? View.GONE : View.VISIBLE);
        // The nearby list shows only while the toggle is on and it holds venues.
        nearbyScroll.setVisibility(nearbyToggle.isSelected() && !nearbyPlaces.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** State 3 opens the destination popup at the tapped marker; any other closes it. */
    public void setPopupState(int state) {
        // Any state other than 3 hides the popup and empties its list; callers here pass 2 to
        // close it.
        popupHidden = state != 3;

        if (popupHidden) {
            destinations.clear();
            destinationsView.getAdapter().notifyDataSetChanged();
        }

        // The stored layout params are applied again each time.
        popupLayout.setLayoutParams(popupParams);
        popupLayout.setVisibility(popupHidden ? View.GONE : View.VISIBLE);
    }

    /** Makes this destination the selected one, as chosen in the destination popup. */
    private void selectDestination(Destination destination) {
        selectedDestination = destination;
        setPopupState(2);

        ImageView destinationButton = findViewById(R.id.destinationButton);
        // Unknown types, and a null type, get the office icon.
        destinationButton.setImageResource("school".equals(destination.type) ? R.drawable.map_icon_school :
                "beach".equals(destination.type) ? R.drawable.map_icon_beach :
                "hotel".equals(destination.type) ? R.drawable.map_icon_hotel : R.drawable.map_icon_office);

        // An open nearby list is switched off when a destination is chosen.
        if (nearbyToggle.isSelected())
            onNearbyToggle(nearbyToggle);

        updatePlaces();
        updateViews();
    }

    /** Drops the selected destination: every venue is back on the map. */
    public void clearDestination() {
        selectedDestination = null;
        setPopupState(2);

        updatePlaces();
        updateViews();
    }

    /**
     * Turns location on or off and stores the choice; turning it on asks for the permission when
     * it is missing.
     */
    public void setLocationEnabled(boolean enabled) {
        // The choice is stored before the permission check, so it stays stored even when the
        // permission is then denied.
        getSharedPreferences("Map", MODE_PRIVATE).edit().putBoolean("location_services", enabled).apply();

        boolean granted = ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED;

        // This needs the map and its style; with map still null this throws.
        LocationComponent component = map.getLocationComponent();

        // The component is activated only once; later calls only enable or disable it.
        if (!component.isLocationComponentActivated())
            component.activateLocationComponent(LocationComponentActivationOptions.builder(this, map.getStyle()).build());

        // Either fine or coarse permission counts as granted.
        component.setLocationComponentEnabled(enabled && granted);

        // The answer comes back through onRequestPermissionsResult, which calls this again with
        // true when granted.
        if (enabled && !granted)
            ActivityCompat.requestPermissions(this, new String[] {"android.permission.ACCESS_FINE_LOCATION",
                    "android.permission.ACCESS_COARSE_LOCATION"}, REQUEST_LOCATION);
    }


    /**** TUTORIAL ****/

    /**
     * Shows tutorial step 1 (search), 2 (map) or 3 (nearby) with a hole in the overlay around its
     * subject, and records that the step has been shown; a tap goes on to the next step.
     */
    public void showTutorial(int step) {
        final FrameLayout holder = findViewById(R.id.tutorial_holder);
        BlackoutView blackout = findViewById(R.id.tutorial_blackout);
        // Step n shows texts[n - 1] and hides the others; a step outside 1 to 3 hides them all.
        int[] texts = {R.id.tutorial_1, R.id.tutorial_2, R.id.tutorial_3};

        for (int i = 0; i < texts.length; i++)
            findViewById(texts[i]).setVisibility(i == step - 1 ? View.VISIBLE : View.GONE);

        // Past the last step the overlay closes and taps reach the screen again.
        if (step < 1 || step > texts.length) {
            holder.setVisibility(View.GONE);
            clicksDisabled = false;
            return;
        }

        View subject = step == 1 ? headerView : step == 2 ? mapView : nearbyToggle;
        // This is the subject's top-left corner in the holder's coordinates.
        Point topLeft = offsetPoint(new Point(0, 0), subject, holder);
        // The hole starts as the subject's full bounds. For step 2 on a 1080 × 1500 px map at
        // density 3.0 it is inset by 360 and 570 px, leaving a 360 × 360 square; Math.max keeps a
        // smaller map from being inset.
        Rect hole = new Rect(topLeft.x, topLeft.y, topLeft.x + subject.getWidth(), topLeft.y + subject.getHeight());

        // The map's hole is a 120dp square at its centre.
        if (step == 2)
            hole.inset(Math.max(0, (hole.width() - (int)(120 * getResources().getDisplayMetrics().density)) / 2),
                    Math.max(0, (hole.height() - (int)(120 * getResources().getDisplayMetrics().density)) / 2));

        blackout.holes.clear();
        blackout.holes.add(hole);
        blackout.invalidate();

        // Every shown step is recorded, but only step 1's flag decides whether the tutorial starts
        // on its own.
        SharedPreferences.Editor editor = getSharedPreferences("tutorial", MODE_PRIVATE).edit();
        editor.putBoolean("tutorial_" + step + "_shown", true);
        editor.apply();

        // clicksDisabled stays true until the steps run out.
        clicksDisabled = true;
        holder.setVisibility(View.VISIBLE);
        holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap advances one step; after step 3 the call closes the overlay.
                tutorialStep++;
                showTutorial(tutorialStep);
            }
        });
    }


    /**** ON-CLICK HANDLERS ****/

    /** Searches the venues and destinations for every word typed; an empty search ends it. */
    public void onSearchClick(View target) {
        hideKeyboard();

        // The text is lower-cased with the device locale, then split into words on runs of
        // whitespace.
        String text = searchField.getText().toString().trim().toLowerCase(Locale.getDefault());

        // An empty or all-space query ends any search instead of starting one.
        if (text.isEmpty()) {
            onMainPreviewsClose(null);
            return;
        }

        searchActive = true;
        loadingView.show();

        synchronized (lock) {
            // The search starts from every venue, not only those of the selected destination.
            restaurants.clear();
            restaurants.addAll(places);
        }

        // Filtering runs off the UI thread.
        new Thread(new SearchFilterTask(this, text.split("\\s+"))).start();
    }

    /** Closes the results list; a search ends and the venues in view come back. */
    public void onMainPreviewsClose(View target) {
        // Only an active search brings the destination's venues back; otherwise the list just
        // closes.
        if (searchActive) {
            searchActive = false;
            visibleZones.clear();
            updatePlaces();
        }

        listItems.clear();
        resultsView.getAdapter().notifyDataSetChanged();
        updateViews();
    }

    /**
     * Turns the nearby list on (the venues near the device, worked out on a worker thread) or
     * off; without location services a dialog offers their settings.
     */
    public void onNearbyToggle(View target) {
        // Taps are ignored while a nearby computation runs, so a second one cannot start.
        if (nearbyPending)
            return;

        // Selected means on, so this tap turns the list off.
        if (target.isSelected()) {
            target.setSelected(false);
            nearbyPlaces.clear();
            nearbyAdapter.notifyDataSetChanged();
            updateViews();
            return;
        }

        LocationComponent component = map == null ? null : map.getLocationComponent();

        // A missing map, or a location component that is inactive or disabled, all count as
        // location off.
        if (component == null || !component.isLocationComponentActivated() || !component.isLocationComponentEnabled()) {
            new AlertDialog.Builder(this).setTitle(R.string.app_name).setMessage(R.string.map_locationServicesOff)
                    .setPositiveButton(R.string.label_ok, new LocationSettingsClickListener(this))
                    .setNegativeButton(R.string.label_cancel, null).show();
            return;
        }

        target.setSelected(true);
        // While nearbyPending stays set, every toggle tap is ignored.
        nearbyPending = true;
        nearbyPlaces.clear();
        loadingView.show();

        // The runnable gets 160 dp in pixels; at density 2.0 that is 320.
        new Thread(new DistanceUpdateRunnable(this, (int)(160 * getResources().getDisplayMetrics().density))).start();
    }


    /**** HANDLERS ****/

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 36333: the destination form; 36334: login. On success the destination chosen in the
        // popup becomes the selected one.
        if (requestCode == 36333 || requestCode == 36334) {
            // The destination is taken and cleared first, so a later result cannot reuse it.
            Destination destination = pendingDestination;
            pendingDestination = null;

            // The menu state is refreshed whatever the result.
            updateMenuState();

            // Only RESULT_OK with a pending destination selects it.
            if (resultCode == RESULT_OK && destination != null)
                selectDestination(destination);
        }
        else
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first entry is checked, which is fine location in this activity's request.
        if (requestCode == REQUEST_LOCATION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            setLocationEnabled(true);
    }


    /**** ADAPTERS ****/

    /** The destinations of the popup; a tap goes to DestinationClickListener. */
    public class DestinationAdapter extends CustomRecyclerView.HeaderFooterAdapter {
        /**
         * The adapter reads the activity's lists directly.
         */
        public final MainActivity activity = MainActivity.this;

        @Override
        public int getItemCount() {
            return destinations.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CustomRecyclerView.SimpleViewHolder(LayoutInflater.from(activity).inflate(R.layout.view_main_destinations_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Destination destination = destinations.get(position);
            View view = holder.itemView;

            ((TextView)view.findViewById(R.id.title)).setText(destination.name);
            ((TextView)view.findViewById(R.id.subtitle)).setText(destination.category.name);

            // The row's position is stored as its tag.
            view.setTag(position);
            // Destinations are compared by identity, not by equals.
            view.setSelected(destination == selectedDestination);
            view.setOnClickListener(new DestinationClickListener(this));

            ImageView spinner = view.findViewById(R.id.loading);
            ImageView imageView = view.findViewById(R.id.image);
            // The image is cleared first so a recycled row does not show its previous image.
            imageView.setImageDrawable(null);

            if (destination.category.imageUrl != null && !destination.category.imageUrl.isEmpty()) {
                spinner.setVisibility(View.VISIBLE);
                WebsiteConnector.getInstance().downloadFile(activity, destination.category.imageUrl, destination.category.lastModified,
                        new ImageLoadListener(spinner, imageView));
            }
            else
                spinner.setVisibility(View.GONE);
        }

        /** Shows a downloaded destination image. */
        public class ImageLoadListener implements WebsiteConnector.DownloadListener {
            public final DestinationAdapter outer = DestinationAdapter.this;
            public final ImageView spinner;
            public final ImageView imageView;

            public ImageLoadListener(ImageView spinner, ImageView imageView) {
                this.spinner = spinner;
                this.imageView = imageView;
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(String errorMessage, String path) {
                // The download result moves to the UI thread before any view is touched.
                activity.runOnUiThread(new ScaledImageLoadRunnable(this, spinner, path,
                        activity.getResources().getDisplayMetrics().density, imageView));
            }
        }
    }

    /** The venues of the results list; a tap goes to VenueItemClickListener. */
    public class ResultsAdapter extends CustomRecyclerView.HeaderFooterAdapter {
        public final MainActivity activity = MainActivity.this;

        @Override
        public int getItemCount() {
            return listItems.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CustomRecyclerView.SimpleViewHolder(LayoutInflater.from(activity).inflate(R.layout.view_main_results_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Restaurant place = listItems.get(position);
            View view = holder.itemView;

            ((TextView)view.findViewById(R.id.title)).setText(place.name);
            ((TextView)view.findViewById(R.id.subtitle)).setText(place.subtitle);

            ImageView spinner = view.findViewById(R.id.loading);
            ImageView imageView = view.findViewById(R.id.image);
            // The image is cleared first so a recycled row does not show its previous image.
            imageView.setImageDrawable(null);

            if (place.imageUrl != null && !place.imageUrl.isEmpty()) {
                spinner.setVisibility(View.VISIBLE);
                WebsiteConnector.getInstance().downloadFile(activity, place.imageUrl, place.lastModified,
                        new ImageLoadListener(spinner, imageView));
            }
            else
                spinner.setVisibility(View.GONE);
        }

        /** Shows a downloaded venue image. */
        public class ImageLoadListener implements WebsiteConnector.DownloadListener {
            public final ResultsAdapter outer = ResultsAdapter.this;
            public final ImageView spinner;
            public final ImageView imageView;

            public ImageLoadListener(ImageView spinner, ImageView imageView) {
                this.spinner = spinner;
                this.imageView = imageView;
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(String errorMessage, String path) {
                // The download result moves to the UI thread before any view is touched.
                activity.runOnUiThread(new app.ui.handlers.ImageLoadRunnable(this, spinner, path, imageView));
            }
        }
    }

    /** The venues of the nearby list, with their distance. */
    public class NearbyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public final MainActivity activity = MainActivity.this;

        @Override
        public int getItemCount() {
            return nearbyPlaces.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CustomRecyclerView.SimpleViewHolder(LayoutInflater.from(activity).inflate(R.layout.view_main_nearby_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Restaurant place = nearbyPlaces.get(position);
            View view = holder.itemView;

            ((TextView)view.findViewById(R.id.title)).setText(place.name);
            ((TextView)view.findViewById(R.id.subtitle)).setText(ConsumerManager.getInstance().formatDistance(place.distance));

            ImageView spinner = view.findViewById(R.id.loading);
            ImageView imageView = view.findViewById(R.id.image);
            // The position is kept on the image view and passed to the listener as well.
            imageView.setTag(position);
            imageView.setImageDrawable(null);

            app.ui.handlers.ImageLoadListener listener = new app.ui.handlers.ImageLoadListener(this, spinner, imageView, position);

            // Without an image url the listener is called at once with no error and no path, on
            // the binding thread.
            if (place.imageUrl != null && !place.imageUrl.isEmpty()) {
                spinner.setVisibility(View.VISIBLE);
                WebsiteConnector.getInstance().downloadFile(activity, place.imageUrl, place.lastModified, listener);
            }
            else
                listener.onComplete(null, null);
        }
    }
}
