/*
 * Runs the order-setup screen: the customer picks delivery or takeaway, a delivery address and a
 * date and time, and the choice is written into the shared ConsumerManager cart before
 * OrderMenuActivity opens. onTypeClick is the hub, and after every change it reads
 * selectedAddress, selectedTime and which type button is selected to show one of three panels:
 * address list, date pickers or summary. InitializeCalendar derives the earliest slot from lead
 * minutes, venue opening hours and per-destination hours, and minDate keeps that slot for the
 * checks in onDateConfirmClick. Location updates run from onResume to onPause; a localize tap sets
 * awaitingLocation, the callback records fixes, loadingCancel ends the wait, and
 * openAddressForLocation geocodes the fix into OrderAddressActivity under request code 9834, whose
 * result onActivityResult appends to the list. showAddressOnMap draws the restaurant and address
 * markers with an animated connecting line.
 */
package net.melronex.breakapp.ui.scenes.order;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.Task;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import app.consumer.ConsumerManager;
import app.delivery.model.DeliveryAddress;
import app.delivery.model.Destination;
import app.delivery.model.Order;
import app.delivery.model.Restaurant;
import app.delivery.model.Venue;
import app.ui.handlers.MenuActivity;
import app.ui.order.listeners.AddAddressClickListener;
import app.ui.order.listeners.AddressClickListener;
import app.ui.order.listeners.CancelLoadingRunnable;
import app.ui.order.listeners.ClearSelectionListener;
import app.ui.order.listeners.LocalizeClickListener;
import app.ui.order.listeners.ResolvableFailureListener;
import app.ui.order.listeners.ScrollStickyListener;
import app.ui.order.listeners.TypeDialogClickListener;
import app.ui.order.listeners.TypeMapResizer;
import app.ui.order.listeners.TypeStyleLoadedCallback;
import app.ui.order.listeners.TypeSuccessListener;
import app.json.JsonUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.scenes.menu.MenuMyAddressesActivity;
import net.melronex.breakapp.ui.utils.CustomToolbar;
import net.melronex.breakapp.ui.utils.LoadingView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Scegli le opzioni di ordine (inserimento info consegna / ritiro).
 */
public class OrderTypeActivity extends MenuActivity {
    /**
     * Restaurant taken from ConsumerManager.selectedRestaurant in onCreate. It supplies the venue
     * hours, coordinates, maxDistance and default lead times, and it is dereferenced without a
     * null check, so it must be set before this screen opens.
     */
    public Restaurant user;
    /**
     * Zone from ConsumerManager. When it is non-null, only addresses whose destinationId matches
     * its uid are listed and the two fixed rows (localize, add) are not created, so the child
     * offset in deliveryAddressesHolder becomes 0 instead of 2.
     */
    public Destination destination;

    /**
     * Each type has two buttons, and every path that selects or clears one member of a pair does
     * the same to the other, so either member counts as the same choice.
     */
    public Button deliveryButton, deliveryButton2;
    public Button takeAwayButton, takeAwayButton2;
    /**
     * Only one of these three panels is made visible by each onTypeClick call.
     */
    public LinearLayout deliveryHolder, dateHolder, summaryHolder;
    public DatePicker datePicker;
    public TimePicker timePicker;
    // Minutes per time picker step: 5 once its minute spinner shows 00, 05, …, 55, else 1.
    public int minuteStep = 1;
    /**
     * Both holders start null and are filled with an inflated address row the first time
     * onTypeClick reaches the summary; later summaries reuse those rows.
     */
    public ViewGroup summaryAddressHolder, summaryDateHolder;

    /**
     * When destination is null, children 0 and 1 are the localize and add rows, and child i + 2
     * shows addresses.get(i); otherwise child i shows addresses.get(i) directly.
     */
    public LinearLayout deliveryAddressesHolder;
    /**
     * Addresses shown in this screen, in row order. New entries from onActivityResult are appended
     * here and to ConsumerManager's list, so both stay aligned with the rows rebuilt by
     * refreshAddressList.
     */
    public ArrayList<DeliveryAddress> addresses = new ArrayList<>();
    /**
     * Index into addresses of the highlighted row, or -1 for none. Highlighting alone does not
     * choose an address; onAddressConfirmClick copies the row into selectedAddress.
     */
    public int selectedIndex = -1;
    /**
     * Confirmed delivery address. Null is read as takeaway by onDateConfirmClick and as "still
     * choosing" by onTypeClick while delivery is selected.
     */
    public DeliveryAddress selectedAddress;
    /**
     * Time accepted by onDateConfirmClick. It is reset to null whenever that check fails or the
     * user goes back to change the date.
     */
    public Date selectedTime;
    /**
     * Earliest allowed moment from the latest InitializeCalendar call. It bounds the date picker
     * and rejects earlier times in onDateConfirmClick and onTypeClick.
     */
    public Date minDate;

    // Minuti aggiuntivi per consegna e takeaway.
    public long deliveryLeadMinutes;
    /**
     * Starts from the restaurant's preparation time. Unlike deliveryLeadMinutes, no destination
     * data overrides it.
     */
    public long takeAwayLeadMinutes;

    // Orari della destinazione (per fasce orario di consegna).
    public ArrayList<Pair<String, String>> destinationHours;

    // Mappa
    public MapView mapView;
    /**
     * Used by showAddressOnMap to read the style and move the camera, so it must be assigned
     * before any address click reaches that method.
     */
    public MapboxMap mapController;
    /**
     * Token for the running line animation. Each animation step reposts itself only while this
     * field still holds its own handler, so assigning null or a new handler stops an older
     * animation at its next step.
     */
    public Handler animationHandler;

    // Location / localizzazione
    public FusedLocationProviderClient locationClient;
    /**
     * Asks for high-accuracy fixes every 5 s, never faster than 1 s. The same request is used for
     * the settings check and for the updates themselves.
     */
    public LocationRequest locationRequest;
    /**
     * Ignores every result unless awaitingLocation is true, so updates that arrive between
     * localize attempts leave deviceLocation untouched.
     */
    public LocationCallback locationCallback;
    /**
     * Set once the permission dialog returns without any grant. From then on startLocationUpdates
     * neither asks again nor starts updates for this activity instance.
     */
    public boolean permissionDenied = false;
    public LoadingView loadingView;
    /**
     * True from onAddressLocalizeClick until loadingCancel runs. loadingCancel checks it first, so
     * only the first of the accurate-fix path and the timeout path does anything.
     */
    public boolean awaitingLocation;
    /**
     * Most recent fix recorded while awaitingLocation was true. loadingCancel reads its accuracy
     * to choose between opening the address form and showing a warning.
     */
    public Location deviceLocation;

    /**
     * Wires every view and listener, fills the address list, starts in delivery mode and sets up
     * the location request. onResume runs after this, so locationCallback exists before the first
     * startLocationUpdates.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so MenuActivity's onCreate already finds these
        // views in place.
        setContentView(R.layout.activity_order_type);

        super.onCreate(savedInstanceState);

        // Both values are read once here; later changes in ConsumerManager are not seen by this
        // screen.
        user = ConsumerManager.getInstance().selectedRestaurant;
        destination = ConsumerManager.getInstance().zone;

        setupToolbar(false);

        // Pixels per dp, reused for the close-button margin and passed to TypeMapResizer.
        float density = getResources().getDisplayMetrics().density;
        ConstraintLayout.LayoutParams closeParams = (ConstraintLayout.LayoutParams) findViewById(R.id.close).getLayoutParams();
        // Places the close button 5 dp below the status bar; for example density 2.0 and a 48 px
        // status bar give a 58 px top margin.
        closeParams.topMargin = (int) (5 * density + getStatusBarHeight());

        final ScrollView scrollView = findViewById(R.id.stretchTopView);
        final CustomToolbar toolbar = findViewById(R.id.toolbar);
        final View statusBarBg = findViewById(R.id.statusbar_bg);
        loadingView = findViewById(R.id.loading);
        mapView = findViewById(R.id.mapView);
        // MapView must receive onCreate with the saved state before its other lifecycle calls,
        // which the overrides below forward one by one.
        mapView.onCreate(savedInstanceState);
        mapView.setEnabled(false);
        toolbar.setVisibility(View.GONE);

        final View topBar1 = findViewById(R.id.topBar1);
        final View topBar2 = findViewById(R.id.topBar2);

        // Height in pixels of the theme's action bar, or 0 when the attribute doesn't resolve;
        // ScrollStickyListener receives it.
        TypedValue tv = new TypedValue();
        int actionBarHeight = 0;
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());

        // Receives every scroll change of scrollView along with the bars, the toolbar and the
        // status-bar background it works on.
        ViewTreeObserver.OnScrollChangedListener listener = new ScrollStickyListener(
                this,
                scrollView,
                topBar1,
                topBar2,
                toolbar,
                statusBarBg,
                actionBarHeight
        );

        scrollView.getViewTreeObserver().addOnScrollChangedListener(listener);

        deliveryButton = findViewById(R.id.delivery);
        deliveryButton2 = findViewById(R.id.delivery2);
        takeAwayButton = findViewById(R.id.takeAway);
        takeAwayButton2 = findViewById(R.id.takeAway2);
        TextView userAddress = findViewById(R.id.userAddress);
        userAddress.setText(user.venue.address);
        TextView userCity = findViewById(R.id.userCity);
        userCity.setText(getString(R.string.order_cityFormat, user.venue.city, user.venue.zipCode, user.venue.province));

        deliveryHolder = findViewById(R.id.deliveryHolder);
        deliveryAddressesHolder = findViewById(R.id.deliveryAddressesHolder);
        dateHolder = findViewById(R.id.dateHolder);
        summaryHolder = findViewById(R.id.summaryHolder);

        datePicker = findViewById(R.id.datePicker);
        timePicker = findViewById(R.id.timePicker);

        // Twelve labels "00", "05", … "55"; label i stands for i * 5 minutes.
        String[] minutes = new String[12];
        for (int i = 0, b = minutes.length; i < b; i++) {
            minutes[i] = String.format(Locale.getDefault(), "%02d", i * 5);
        }

        // Looks up the framework's internal minute spinner by id. When it isn't found or isn't a
        // NumberPicker, the picker keeps its own range untouched, and minuteStep stays 1.
        int timePickerMinuteId = Resources.getSystem().getIdentifier("minute", "id", "android");
        // getIdentifier returns 0 when no such id exists, and findViewById then finds nothing,
        // which the null check below handles.
        View timePickerMinute = timePicker.findViewById(timePickerMinuteId);
        if (timePickerMinute != null && timePickerMinute instanceof NumberPicker) {
            NumberPicker picker = (NumberPicker) timePickerMinute;
            picker.setMinValue(0);
            // Values run 0 to 11 so that each index lines up with one label, and a value times
            // minuteStep gives the real minutes.
            picker.setMaxValue(minutes.length - 1);
            picker.setDisplayedValues(minutes);
            minuteStep = 5;
        }

        // Defaults come from the restaurant; a zone that lists this restaurant among its userIds
        // overrides delivery minutes and hours below.
        destinationHours = null;
        deliveryLeadMinutes = user.minDeliveryTime;
        takeAwayLeadMinutes = user.minPreparationTime;
        if (destination != null) {
            if (destination.userMinDeliveryTimes != null) {
                // The restaurant's position in userIds selects the entries in userMinDeliveryTimes
                // and userHours; for example userIds [a, b] with user.uid b uses index 1 in both
                // lists.
                int userIndex = destination.userIds.indexOf(user.uid);
                if (userIndex != -1 && userIndex < destination.userMinDeliveryTimes.size()) {
                    deliveryLeadMinutes = destination.userMinDeliveryTimes.get(userIndex);
                    // When userHours is missing or too short for that index, destinationHours
                    // stays null and only the venue hours limit delivery times.
                    destinationHours = destination.userHours != null && destination.userHours.size() > userIndex ? destination.userHours.get(userIndex) : null;
                }
            }
        }

        // Earliest delivery slot, since the screen starts in delivery mode;
        // onTypeClick(deliveryButton) below computes it again.
        Calendar calendar = InitializeCalendar(true);
        minDate = calendar.getTime();

        // Dates before minDate can't be picked, and the picker opens on minDate's day.
        datePicker.setMinDate(minDate.getTime());
        datePicker.updateDate(
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        );

        // Uses setHour and setMinute from API 23 and the deprecated setters before that; both
        // receive the same values.
        int sdk = Build.VERSION.SDK_INT;

        if (sdk >= Build.VERSION_CODES.M) {
            timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
            // The picker index is minutes / minuteStep because of the display set up above.
            timePicker.setMinute(calendar.get(Calendar.MINUTE) / minuteStep);
        } else {
            //noinspection deprecation
            timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
            //noinspection deprecation
            timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE) / minuteStep);
        }

        // Sets 24-hour mode from the device setting and then assigns hour and minute again after
        // the mode change; in 12-hour mode the hour comes from Calendar.HOUR (0 to 11).
        if (sdk >= Build.VERSION_CODES.M) {
            timePicker.setIs24HourView(DateFormat.is24HourFormat(this));
            timePicker.setHour(calendar.get(DateFormat.is24HourFormat(this) ? Calendar.HOUR_OF_DAY : Calendar.HOUR));
            timePicker.setMinute(calendar.get(Calendar.MINUTE) / minuteStep);
        } else {
            timePicker.setIs24HourView(DateFormat.is24HourFormat(this));
            //noinspection deprecation
            timePicker.setCurrentHour(calendar.get(DateFormat.is24HourFormat(this) ? Calendar.HOUR_OF_DAY : Calendar.HOUR));
            //noinspection deprecation
            timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE) / minuteStep);
        }

        final View topView = findViewById(R.id.topView);

        // The map loads asynchronously; TypeStyleLoadedCallback receives this activity and the
        // scroll view once it is ready.
        mapView.getMapAsync(new TypeStyleLoadedCallback(this, scrollView));

        // A detached View used only to hold a changing value in its tag for TypeMapResizer.
        // getWidth is read during onCreate, before any layout pass, so the starting tag is 0.
        final View mapViewWidthHolder = new View(this);
        mapViewWidthHolder.setTag(mapView.getWidth());
        final ViewGroup.LayoutParams topViewParams = topView.getLayoutParams();

        ViewTreeObserver vto = topView.getViewTreeObserver();
        // A global layout listener runs on every layout pass of topView, not only the first.
        vto.addOnGlobalLayoutListener(new TypeMapResizer(
            this,
                mapViewWidthHolder,
                density,
                scrollView,
                topView,
                topViewParams
        ));

        // Colleziona gli indirizzi di consegna.
        if (destination == null) {
            // Without a zone, addresses with no destination are always listed, and
            // destination-bound ones only when their destination lists this restaurant's uid.
            for (DeliveryAddress address : ConsumerManager.getInstance().addresses) {
                if (address.destination != null && address.destination.userIds.indexOf(user.uid) == -1)
                    continue;

                addresses.add(address);
            }

            // Consenti l'individuazione da parte del dispositivo.
            ViewGroup localizeHolder = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.view_order_address, deliveryAddressesHolder, false);
            // The action button is hidden, so the whole row is the tap target for
            // LocalizeClickListener.
            localizeHolder.findViewById(R.id.address_button).setVisibility(View.GONE);
            ((ImageView) localizeHolder.findViewById(R.id.address_icon)).setImageResource(R.drawable.icon_marker);
            ((TextView) localizeHolder.findViewById(R.id.address_title)).setText(R.string.order_localizeUser);
            ((TextView) localizeHolder.findViewById(R.id.address_subtitle)).setText(R.string.order_localizeUserHint);
            localizeHolder.setOnClickListener(new LocalizeClickListener(this));
            // Added first, so it becomes child 0 of the holder.
            deliveryAddressesHolder.addView(localizeHolder);

            // Consenti l'aggiunta avanzata dell'indirizzo.
            ViewGroup addAddressHolder = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.view_order_address, deliveryAddressesHolder, false);
            // Same row layout as the localize entry, reused as an "add address" action.
            addAddressHolder.findViewById(R.id.address_button).setVisibility(View.GONE);
            ((ImageView) addAddressHolder.findViewById(R.id.address_icon)).setImageResource(R.drawable.icon_add);
            ((TextView) addAddressHolder.findViewById(R.id.address_title)).setText(R.string.order_addAddress);
            ((TextView) addAddressHolder.findViewById(R.id.address_subtitle)).setText(R.string.order_addAddressHint);
            addAddressHolder.setOnClickListener(new AddAddressClickListener(this));
            // Added second, so it becomes child 1; refreshAddressList keeps children 0 and 1 when
            // it rebuilds the list.
            deliveryAddressesHolder.addView(addAddressHolder);
        } else {
            for (DeliveryAddress address : ConsumerManager.getInstance().addresses) {
                // Addresses without a destinationId, or with one that differs from the zone's uid,
                // are skipped, so a zone screen lists only that zone's addresses.
                if (address.destinationId == null || address.destinationId.compareTo(destination.uid) != 0)
                    continue;

                addresses.add(address);
            }
        }

        // Must run after the two fixed rows are added, because it keeps the first 2 children when
        // destination is null.
        refreshAddressList();

        // Opens in delivery mode: this recomputes the delivery minimum date and shows the address
        // panel.
        onTypeClick(deliveryButton);

        // Recupera le informazioni di localizzazione.
        locationClient = LocationServices.getFusedLocationProviderClient(this);

        Task<LocationSettingsResponse> task;
        // Built before the callback below and before onResume, because startLocationUpdates passes
        // it to the client.
        locationRequest = LocationRequest.create();
        locationRequest.setInterval(5000L);
        locationRequest.setFastestInterval(1000L);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        ArrayList<LocationRequest> requests = new ArrayList<>();
        if (locationRequest != null) requests.add(locationRequest);

        // Checks whether the device's location settings can satisfy the request.
        // setAlwaysShow(false) leaves the "never" option in any resolution dialog the system
        // shows.
        task = LocationServices.getSettingsClient(this).checkLocationSettings(new LocationSettingsRequest.Builder().addAllLocationRequests(requests).setAlwaysShow(false).build());

        // Listeners registered with an Activity are removed by Play services when the activity
        // stops, so a late result can't reach a stopped screen.
        task.addOnSuccessListener(this, new TypeSuccessListener(this));
        task.addOnFailureListener(this, new ResolvableFailureListener(this));

        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null) {
                    return;
                }

                // Only the first location of each batch counts, because the loop breaks after one
                // pass.
                if (awaitingLocation) {
                    for (Location location : locationResult.getLocations()) {
                        deviceLocation = location;

                        // An accuracy of 10 m or better ends the wait at once through
                        // loadingCancel; a coarser fix is stored and the wait continues.
                        if (location.hasAccuracy() && location.getAccuracy() <= 10.0f) {
                            // Il dispositivo ha individuato la posizione accurata, termina.
                            loadingCancel(null);
                        }

                        break;
                    }
                }
            }
        };
    }

    /**
     * Calcola la prima data/ora disponibile, controllando gli orari di apertura.
     * @param forDelivery Indica se l'ordine è per consegna (ritiro se false).
     */
    public Calendar InitializeCalendar(boolean forDelivery) {
        // Rounds now + lead time up to the next 5-minute mark, then moves it into opening hours:
        // venue hours for the chosen type, then destination hours for delivery. Neither pass
        // changes the date, so a time after the day's last range keeps its value.
        final Date now = new Date();

        // Epoch minutes are divided by 5 and rounded up, then multiplied back to milliseconds. For
        // example now 12:03:20 with 30 lead minutes gives 12:33:20, which becomes 12:35:00; a sum
        // already on a 5-minute mark stays unchanged.
        long addingTime =
                (long)Math.ceil(
                        ((now.getTime() + 60000 * (forDelivery ? deliveryLeadMinutes : takeAwayLeadMinutes)) / 60000.0) / 5.0
                ) * 60000 * 5;

        Date availableDate = new Date(addingTime);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(availableDate);
        // Rounding already leaves whole minutes; zeroing the fields keeps the result exact for
        // later millisecond comparisons with selectedTime.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // Zero-padded "HH:mm" strings sort the same way as times of day, so plain string
        // comparison works: "09:30" sorts before "12:00".
        String hourString = String.format(Locale.getDefault(), "%02d:%02d",
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE)
        );

        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so the hours lists are indexed from
        // Sunday as 0.
        int day = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        final Venue schedule = user.venue;
        ArrayList<ArrayList<Pair<String, String>>> hours = forDelivery ? schedule.deliveryHours : schedule.takeawayHours;
        // With no hour list, or one shorter than the day index, the rounded time is used
        // unchanged.
        if (hours != null && hours.size() > day) {
            // Ranges are checked in list order, and only those whose bounds are both 5 characters
            // long. The first range that contains the time keeps it, the first range that starts
            // later moves the time to its opening, and ranges that already ended are passed over.
            // With [11:00–14:00, 18:00–22:00], 15:10 becomes 18:00 and 12:00 stays; 23:00 matches
            // nothing and stays.
            for (Pair<String, String> pair : hours.get(day)) {
                if (pair.first.length() == 5 && pair.second.length() == 5) {
                    if (
                            hourString.compareTo(pair.first) >= 0  &&
                            hourString.compareTo(pair.second) <= 0
                    ) {
                        // Ora attuale nel range, usa l'ora così com'è.
                        break;
                    }

                    if (hourString.compareTo(pair.first) < 0) {
                        // Ora pre-lancio, salta all'apertura.
                        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(pair.first.substring(0, 2)));
                        calendar.set(Calendar.MINUTE, Integer.parseInt(pair.first.substring(3, 5)));
                        calendar.set(Calendar.SECOND, 0);
                        break;
                    }
                }
            }
        }

        // This second pass runs on the time already moved to a venue opening. It applies only to
        // delivery, because destinationHours comes from the delivery destination.
        if (forDelivery) {
            // A null or empty list adds no limit, and the venue-adjusted time is returned as is.
            if (destinationHours != null && !destinationHours.isEmpty()) {
                // Controlla se l'orario attuale è disponibile.
                hourString = String.format(Locale.getDefault(), "%02d:%02d",
                        calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE)
                );

                // Same rule as the venue pass, but it returns as soon as a range contains or
                // follows the time; when every range has already ended, the method falls through
                // with the current value.
                for (Pair<String, String> pair : destinationHours) {
                    String startTime = pair.first;
                    String endTime = pair.second;

                    if (startTime.length() == 5 && endTime.length() == 5) {
                        if (
                                hourString.compareTo(startTime) >= 0 &&
                                        hourString.compareTo(endTime) <= 0
                        ) {
                            // Ora attuale nel range, usa l'ora così com'è.
                            return calendar;
                        }

                        if (hourString.compareTo(startTime) < 0) {
                            // Ora pre-lancio, salta all'apertura.
                            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(startTime.substring(0, 2)));
                            calendar.set(Calendar.MINUTE, Integer.parseInt(startTime.substring(3, 5)));
                            calendar.set(Calendar.SECOND, 0);
                            return calendar;
                        }
                    }
                }
            }
        }

        // Reached when no destination range applied, or for takeaway; the value is the
        // venue-adjusted time.
        return calendar;
    }

    /**
     * Aggiorna l'elenco degli indirizzi di consegna e posizioni disponibili.
     */
    public void refreshAddressList() {
        // Ri-inizializza l'elenco degli indirizzi disponibili
        while (deliveryAddressesHolder.getChildCount() > (destination != null ? 0 : 2)) {
            // Removing at the first index past the fixed rows each time drops every address row
            // while keeping the localize and add rows when destination is null.
            deliveryAddressesHolder.removeViewAt(destination != null ? 0 : 2);
        }

        // Aggiungi gli indirizzi esistenti
        int itemIndex = 0;
        // One row per address in list order; the tag set below equals the address's index in
        // addresses, which onAddressClick and selectedIndex rely on.
        for (DeliveryAddress address : addresses) {
            ViewGroup addressHolder = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.view_order_address, deliveryAddressesHolder, false);
            addressHolder.findViewById(R.id.address_button).setVisibility(View.GONE);

            // Destination-bound addresses show the destination's name and address, then after a
            // blank line one "label: value" line per destination field with a non-empty key.
            if (address.destination != null && address.destination.uid != null) {
                StringBuilder info = new StringBuilder();
                if (address.destination.infoFields != null) {
                    for (JSONObject field : address.destination.infoFields) {
                        String key = JsonUtils.getString(field, "key");
                        if (key != null && !key.isEmpty()) {
                            String value;
                            if (info.length() > 0) info.append("\n");
                            // The value is looked up under the field's key in the address's own
                            // infoFields; when the address has none, "-" is shown.
                            value = address.infoFields != null ? JsonUtils.getString(address.infoFields, key) : "-";
                            info.append(String.format(Locale.getDefault(), "%s: %s", JsonUtils.getString(field, "label"), value));
                        }
                    }
                }

                //noinspection ConstantConditions
                ((TextView) addressHolder.findViewById(R.id.address_title)).setText(address.destination.name);
                ((TextView) addressHolder.findViewById(R.id.address_subtitle)).setText(
                        String.format(
                                Locale.getDefault(),
                                "%s%s%s",
                                getString(R.string.map_addressNoNumber, address.destination.address, address.destination.city, address.destination.zipCode, address.destination.province),
                                info.length() > 0 ? "\n\n" : "",
                                info
                        )
                );
            } else {
                // name is dereferenced here, so it must be non-null. A named address uses the name
                // as title and the full street line as subtitle; an unnamed one puts street and
                // number in the title and the city line below.
                if (!address.name.isEmpty()) {
                    ((TextView) addressHolder.findViewById(R.id.address_title)).setText(address.name);
                    StringBuilder info = new StringBuilder();
                    if (address.floor != null && !address.floor.isEmpty()) {
                        // Every extra line starts with a newline, and the format below adds one
                        // more in front of a non-empty block, so a blank line separates the
                        // address from floor, stairs and notes.
                        info.append("\n");
                        info.append(getString(R.string.order_address_floor)).append(": ").append(address.floor);
                    }

                    if (address.stairs != null && !address.stairs.isEmpty()) {
                        info.append("\n");
                        info.append(getString(R.string.order_address_stairs)).append(": ").append(address.stairs);
                    }

                    if (address.notes != null && !address.notes.isEmpty()) {
                        info.append("\n");
                        info.append(getString(R.string.order_address_notes)).append(":\n").append(address.notes);
                    }

                    ((TextView) addressHolder.findViewById(R.id.address_subtitle)).setText(
                            String.format(
                                    Locale.getDefault(),
                                    "%s%s%s",
                                    getString(R.string.map_address, address.address, address.number, address.city, address.zipCode, address.province),
                                    info.length() != 0 ? "\n" : "",
                                    info
                            )
                    );
                } else {
                    ((TextView) addressHolder.findViewById(R.id.address_title)).setText(getString(R.string.order_addressFormat, address.address, address.number));

                    StringBuilder info = new StringBuilder();
                    if (address.floor != null && !address.floor.isEmpty()) {
                        info.append("\n");
                        info.append(getString(R.string.order_address_floor)).append(": ").append(address.floor);
                    }

                    if (address.stairs != null && !address.stairs.isEmpty()) {
                        info.append("\n");
                        info.append(getString(R.string.order_address_stairs)).append(": ").append(address.stairs);
                    }

                    if (address.notes != null && !address.notes.isEmpty()) {
                        info.append("\n");
                        info.append(getString(R.string.order_address_notes)).append(":\n").append(address.notes);
                    }

                    ((TextView) addressHolder.findViewById(R.id.address_subtitle)).setText(
                            String.format(
                                    Locale.getDefault(),
                                    "%s%s%s",
                                    getString(R.string.order_cityFormat, address.city, address.zipCode, address.province),
                                    info.length() != 0 ? "\n" : "",
                                    info
                            )
                    );
                }
            }

            // AddressClickListener gets the row itself, and clicks on it reach this activity
            // through that listener.
            addressHolder.setOnClickListener(new AddressClickListener(this, addressHolder));
            // Position in addresses, not in the holder; the child index adds the 0 or 2 offset.
            addressHolder.setTag(itemIndex++);
            deliveryAddressesHolder.addView(addressHolder);
        }
    }

    /**
     * Avvia la procedura di localizzazione del dispositivo.
     */
    public void startLocationUpdates() {
        // Either location permission is enough to start updates; fine accuracy isn't required.
        if (locationClient != null &&
            (
                    ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
            )) {
            // With a null Looper, results are delivered on the calling thread's looper, here the
            // main thread, so the callback can touch fields and views directly.
            locationClient.requestLocationUpdates(locationRequest, locationCallback, null);
        }
        else if (!permissionDenied) {
            // Request code 9837 is matched in onRequestPermissionsResult, which starts updates
            // again when anything is granted.
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
            }, 9837);
        }
    }

    /**
     * Interrompe forzosamente la procedura di localizzazione.
     */
    public void loadingCancel(View view) {
        // Called both by the accurate-fix path and from the loading view, and the flag lets only
        // the first call act.
        if (awaitingLocation) {
            awaitingLocation = false;
            loadingView.hide();

            // An accurate fix opens the address form; a coarse fix shows its accuracy in metres
            // with OK and cancel choices; no fix at all gives a failure message with only OK.
            if (deviceLocation != null) {
                if (deviceLocation.hasAccuracy() && deviceLocation.getAccuracy() <= 10.0f) {
                    openAddressForLocation();
                } else {
                    new AlertDialog.Builder(this)
                        .setTitle(R.string.app_name)
                        .setMessage(getString(R.string.order_localizeInaccurate, deviceLocation.getAccuracy()))
                        .setPositiveButton(R.string.label_ok, new TypeDialogClickListener(this))
                        .setNegativeButton(R.string.label_cancel, new ClearSelectionListener(this))
                        .show();
                }
            } else {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.order_localizeFailed)
                        .setPositiveButton(R.string.label_ok, null)
                        .show();
            }
        }
    }

    /**
     * Apre l'indirizzo della posizione individuata.
     */
    public void openAddressForLocation() {
        // Does nothing without a fix. Otherwise it opens OrderAddressActivity with request code
        // 9834, prefilled from the geocoded address or, when geocoding gives nothing, from raw
        // coordinates.
        if (deviceLocation != null) {
            DeliveryAddress address = null;

            try {
                // getFromLocation can throw IOException when the geocoding service is unreachable;
                // the catch below logs it and falls back to raw coordinates.
                Geocoder geocoder = new Geocoder(this);
                // Asks for at most one result; a null or empty list also leads to the
                // coordinates-only form.
                List<Address> addresses = geocoder.getFromLocation(deviceLocation.getLatitude(), deviceLocation.getLongitude(), 1);

                if (addresses != null) {
                    if (addresses.size() > 0) {
                        Address result = addresses.get(0);
                        address = new DeliveryAddress();
                        // The coordinates come from the geocoder's result, not the device fix. Any
                        // of the street parts may be null when the geocoder lacks them.
                        address.latitude = result.getLatitude();
                        address.longitude = result.getLongitude();
                        address.address = result.getThoroughfare();
                        address.number = result.getSubThoroughfare();
                        address.city = result.getLocality();
                        address.country = result.getCountryName();
                        address.province = result.getAdminArea();
                        address.zipCode = result.getPostalCode();
                    }
                }
            } catch (IOException e) {
                Log.e(MenuMyAddressesActivity.class.getName(), "Unable to geocode location: " + e.toString(), e);
            }

            // Used when geocoding failed or returned nothing.
            if (address == null) {
                double latitude = deviceLocation.getLatitude();
                double longitude = deviceLocation.getLongitude();

                // Apri l'attività di inserimento dell'indirizzo, impostando il
                // valore della posizione del dispositivo.
                Intent intent = new Intent(this, OrderAddressActivity.class);

                JSONObject addressJson = new JSONObject();
                try {
                    addressJson.put("latitude", latitude);
                    addressJson.put("longitude", longitude);
                    // With org.json, put with a null value removes the name, so the object ends up
                    // holding only latitude and longitude.
                    addressJson.put("address", null);
                    addressJson.put("city", null);
                    addressJson.put("country", null);
                    addressJson.put("destination_id", null);
                    addressJson.put("floor", null);
                    addressJson.put("info_fields", null);
                    addressJson.put("name", null);
                    addressJson.put("notes", null);
                    addressJson.put("number", null);
                    addressJson.put("province", null);
                    addressJson.put("stairs", null);
                    addressJson.put("zip_code", null);
                    addressJson.put("uid", null);
                } catch (JSONException e) {
                    Log.e(DeliveryAddress.class.getName(), "Unable to encode information: " + e.toString(), e);
                    addressJson = null;
                }

                intent.putExtra("address", addressJson.toString());
                // The new address comes back through onActivityResult under the same request code
                // 9834.
                startActivityForResult(intent, 9834);
            } else {
                // Apri l'attività di inserimento dell'indirizzo, impostando il
                // valore corrente come indirizzo iniziale.
                Intent intent = new Intent(this, OrderAddressActivity.class);
                // The geocoded address is serialised with toJson and passed under "address" for
                // the form to prefill.
                intent.putExtra("address", address.toJson().toString());
                startActivityForResult(intent, 9834);
            }
        }
    }

    /**
     * Mostra un indirizzo sulla mappa.
     * @param address DeliveryAddress da mostrare (rimuovi se null e imposta il centro sul ristorante).
     */
    public void showAddressOnMap(final DeliveryAddress address) {
        // A null address clears the address marker and frames the restaurant alone. Otherwise both
        // markers are shown, the line is coloured by the delivery-radius check, the camera fits
        // both points, and the line grows from the restaurant to the address over 200 steps.
        Location addressLocation = null;
        final ArrayList<Feature> points = new ArrayList<>();
        final ArrayList<Feature> lines = new ArrayList<>();
        Layer lineLayer;
        GeoJsonSource lineSource;

        if (address != null) {
            // These Location objects only hold coordinates for distanceTo and for building LatLng
            // values.
            addressLocation = new Location("");
            // For a destination-bound address the destination's coordinates are used in place of
            // the address's own.
            addressLocation.setLatitude(address.destination != null ? address.destination.latitude : address.latitude);
            addressLocation.setLongitude(address.destination != null ? address.destination.longitude : address.longitude);
        }

        // Mostra sulla mappa la distanza tra l'utente e il ristorante.
        Location userLocation = new Location("");
        userLocation.setLatitude(user.latitude);
        userLocation.setLongitude(user.longitude);

        // The "icon-image" property is what the layer's "{icon-image}" token reads, which ties
        // each feature to an image registered below.
        Feature restaurantMarker = Feature.fromGeometry(Point.fromLngLat(user.longitude, user.latitude), null, "m0");
        restaurantMarker.addStringProperty("icon-image", "marker_red");
        points.add(restaurantMarker);

        // Stays 0 when there is no address; it is only applied when the line layer is drawn.
        int lineColor = 0;
        if (addressLocation != null) {
            // distanceTo returns metres. Beyond maxDistance an address without a destination gets
            // a red line, otherwise green; for example maxDistance 3000 and a distance of 4200
            // give red, while destination-bound addresses are always green.
            float distance = userLocation.distanceTo(addressLocation);
            if (!(distance <= user.maxDistance) && address.destination == null)
                lineColor = 0xffa00000;
            else lineColor = 0xff00a000;

            Feature addressMarker = Feature.fromGeometry(Point.fromLngLat(addressLocation.getLongitude(), addressLocation.getLatitude()), null, "m1");
            addressMarker.addStringProperty("icon-image", "marker_blue");
            points.add(addressMarker);
        }

        // Without a loaded style, no source or layer is touched, lineLayer stays null, and the
        // camera code below frames the restaurant only.
        Style style = mapController.getStyle();
        if (style != null) {
            // The first call creates the marker and line sources and layers; later calls find them
            // by id and only replace their data.
            if (style.getLayer("marker-layer") == null) {
                style.addSource(new GeoJsonSource("marker-source", FeatureCollection.fromFeatures(points)));
                // iconAllowOverlap and iconIgnorePlacement keep both markers visible even when
                // they sit on top of each other.
                Layer markerLayer = new SymbolLayer("marker-layer", "marker-source");
                markerLayer.setProperties(
                        PropertyFactory.iconAllowOverlap(true),
                        PropertyFactory.iconIgnorePlacement(true),
                        PropertyFactory.iconImage("{icon-image}"),
                        PropertyFactory.iconSize(1.0f),
                        PropertyFactory.textField("{title}"),
                        PropertyFactory.textSize(11.5f),
                        PropertyFactory.textColor(0xff555555),
                        PropertyFactory.textFont(new String[] { "Gill Sans Regular" }),
                        PropertyFactory.textOffset(new Float[] { 0.0f, -1.95f })
                );
                style.addLayer(markerLayer);

                Resources resources = getResources();

                // Substitute image
                style.removeImage("marker_blue");
                style.removeImage("marker_red");
                style.addImage("marker_blue", BitmapFactory.decodeResource(resources, R.drawable.map_icon_blue), false);
                style.addImage("marker_red", BitmapFactory.decodeResource(resources, R.drawable.map_icon_red), false);

                // Path line
                lineSource = new GeoJsonSource("line-source", FeatureCollection.fromFeatures(lines));
                lineLayer = new LineLayer("line-layer", "line-source");
                lineLayer.setProperties(
                        PropertyFactory.lineWidth(3.0f)
                );

                style.addSource(lineSource);
                style.addLayer(lineLayer);
            } else {
                SymbolLayer markerLayer = (SymbolLayer) style.getLayer("marker-layer");
                GeoJsonSource markerSource = (GeoJsonSource) style.getSource("marker-source");

                if (markerSource != null)
                    markerSource.setGeoJson(FeatureCollection.fromFeatures(points));

                // Looked up again so the colour and the animation work on the existing layer and
                // source.
                lineLayer = (LineLayer) style.getLayer("line-layer");
                lineSource = (GeoJsonSource) style.getSource("line-source");
                if (lineSource != null)
                    lineSource.setGeoJson(FeatureCollection.fromFeatures(lines));
            }
        } else {
            lineLayer = null;
            lineSource = null;
        }

        // Interrompi eventuale animazione
        if (animationHandler != null) {
            // Clearing the token stops any animation from an earlier call, since its next step
            // finds the field changed.
            animationHandler = null;
        }

        // Needs both an address and a line layer; otherwise the else branch frames only the
        // restaurant.
        if (addressLocation != null && lineLayer != null) {
            lineLayer.setProperties(PropertyFactory.lineColor(lineColor));

            List<LatLng> geo = new ArrayList<>();
            geo.add(new LatLng(userLocation.getLatitude(), userLocation.getLongitude()));
            geo.add(new LatLng(addressLocation.getLatitude(), addressLocation.getLongitude()));

            // 10 dp in pixels, for example 30 px at density 3.
            int padding = (int) (getResources().getDisplayMetrics().density * 10);

            // Calcola i limiti che contengono tutti i punti.
            LatLngBounds bounds = new LatLngBounds.Builder().includes(geo).build();

            // The top padding clears the top bar, and the bottom padding clears the restaurant
            // address block, so both points stay in the visible part of the map.
            int top = findViewById(R.id.topBar1).getTop();
            mapController.animateCamera(
                CameraUpdateFactory.newLatLngBounds(
                    bounds,
                    padding,
                    findViewById(R.id.topBar1).getMeasuredHeight() + top + padding,
                    padding,
                    findViewById(R.id.userAddressHolder).getMeasuredHeight() + padding
                ),
                1000
            );

            // Created on the main thread, so the steps run on the main looper alongside the map.
            final Handler handler = new Handler();
            animationHandler = handler;
            // A detached View used as a mutable step counter in its tag, because the anonymous
            // Runnable can only capture final locals.
            final View holder = new View(this);
            final Location start = userLocation, finish = addressLocation;
            holder.setTag(0);

            final GeoJsonSource tempSource = lineSource;
            final ArrayList<Feature> tempLines = lines;
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Step t runs from 1 to 200.
                    holder.setTag(((Integer) holder.getTag()) + 1);

                    float t = ((Integer) holder.getTag());
                    ArrayList<Point> path = new ArrayList<>();
                    path.add(Point.fromLngLat(
                            start.getLongitude(),
                            start.getLatitude()
                    ));

                    // The end point moves a fraction t / 200 of the way; at t = 100 it sits at the
                    // midpoint between restaurant and address.
                    path.add(Point.fromLngLat(
                            (start.getLongitude() + (finish.getLongitude() - start.getLongitude()) * t / 200),
                            (start.getLatitude() + (finish.getLatitude() - start.getLatitude()) * t / 200)
                    ));

                    Feature line = Feature.fromGeometry(LineString.fromLngLats(path));
                    tempLines.clear();
                    tempLines.add(line);

                    tempSource.setGeoJson(FeatureCollection.fromFeatures(tempLines));

                    // Reposts with a 1 ms delay until step 200 or until a newer call replaces
                    // animationHandler; the real pace follows the main looper and map rendering.
                    if (t < 200.0f && (animationHandler == handler)) {
                        handler.postDelayed(this, 1);
                    } else {
                        animationHandler = null;
                    }
                }
            };

            // The first step runs at once, so the line has a visible start before the first
            // repost.
            runnable.run();
        } else {
            // The restaurant plus points 0.0001° of latitude north and south, about 11 m each way,
            // so the camera zooms in close on the restaurant.
            List<LatLng> geo = new ArrayList<>();
            geo.add(new LatLng(user.latitude, user.longitude));
            geo.add(new LatLng(user.latitude - 0.0001, user.longitude));
            geo.add(new LatLng(user.latitude + 0.0001, user.longitude));

            int padding = (int) (getResources().getDisplayMetrics().density * 10);

            // Calcola i limiti che contengono tutti i punti.
            LatLngBounds bounds = new LatLngBounds.Builder().includes(geo).build();

            int top = findViewById(R.id.topBar1).getTop();
            mapController.animateCamera(
              CameraUpdateFactory.newLatLngBounds(
                bounds,
                padding,
                findViewById(R.id.topBar1).getMeasuredHeight() + top + padding,
                padding,
                findViewById(R.id.userAddressHolder).getMeasuredHeight() + padding
              ),
              1000
            );
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every lifecycle call is forwarded to the MapView, which needs them to manage its
        // rendering and resources.
        mapView.onResume();
        // Started again on every resume; after a denied permission request, permissionDenied stops
        // the dialog from reappearing each time.
        startLocationUpdates();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        // Updates stop while the screen isn't in the foreground; onResume starts them again.
        if (locationClient != null && locationCallback != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9834 covers both the blank add-address form and the one opened from the device location;
        // any other code or a cancelled result is ignored.
        if (requestCode == 9834 && resultCode == Activity.RESULT_OK) {
            // Aggiungi il nuovo indirizzo alla lista.
            String addressJson = null;
            if (data != null && data.hasExtra("address")) {
                addressJson = data.getStringExtra("address");
            }

            if (addressJson != null && !addressJson.isEmpty()) {
                try {
                    // fromJson may return null, and then nothing is added.
                    DeliveryAddress address = DeliveryAddress.fromJson(new JSONObject(addressJson));
                    if (address != null) {
                        // Added to this screen's list and to the shared list, so the address stays
                        // available after this screen closes.
                        addresses.add(address);
                        ConsumerManager.getInstance().addresses.add(address);
                        // The list is rebuilt so the new address gets a row and a tag matching its
                        // index.
                        refreshAddressList();

                        // Seleziona l'ultimo elemento.
                        onAddressClick(deliveryAddressesHolder.getChildAt(
                                (addresses.size() - 1) +
                                    (destination != null ? 0 : 2)
                        ));
                    }
                } catch (JSONException e) {
                    Log.e(MenuMyAddressesActivity.class.getName(), "Unable to parse address: " + e.toString(), e);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(
        int requestCode,
        String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 9837: {
                // If request is cancelled, the result arrays are empty.
                boolean granted = false;
                // The request asks for coarse and fine together; one grant is enough. An empty
                // array after a cancel counts as denied.
                for (int result : grantResults) {
                    if (result == PackageManager.PERMISSION_GRANTED) {
                        granted = true;
                        break;
                    }
                }

                if (granted) {
                    startLocationUpdates();
                } else {
                    permissionDenied = true;
                }
            }
        }
    }

    // Eventi UI

    public void onSummaryConfirmClick(View v) {
        // A cart is created and linked to this restaurant only when none exists yet.
        if (ConsumerManager.getInstance().cart == null) {
            ConsumerManager.getInstance().cart = new Order();
            ConsumerManager.getInstance().cart.user = user;
        }

        Order delivery = ConsumerManager.getInstance().cart;
        // Overwrites address, date and restaurant on the cart; for takeaway the address is null.
        delivery.address = selectedAddress;
        delivery.date = selectedTime;
        delivery.user = user;

        // Passa al menu del ristorante.
        Intent intent = new Intent(this, OrderMenuActivity.class);
        startActivity(intent);
    }

    public void onSummaryCancelClick(View v) {
        // Re-clicking the highlighted row toggles it off in onAddressClick, so the row loses its
        // highlight and the map goes back to the restaurant.
        selectedAddress = null;
        if (selectedIndex != -1) {
            onAddressClick(deliveryAddressesHolder.getChildAt(
                    selectedIndex +
                            (destination != null ? 0 : 2)
            ));
        }

        selectedTime = null;
        // With both choices cleared, delivery mode returns to the address list and takeaway mode
        // to the date pickers.
        onTypeClick(null);
    }

    /**
     * A type button recomputes the minimum date for its type and opens that type's first panel; a
     * null view keeps the type and opens the first panel whose choice is still missing, or the
     * summary when both are set.
     */
    public void onTypeClick(View v) {
        // Only a type button triggers the recompute; calls with null keep the current minDate and
        // pickers.
        if (v == deliveryButton || v == deliveryButton2 || v == takeAwayButton || v == takeAwayButton2) {
            // Ripristina l'ora minima.
            Calendar calendar = InitializeCalendar((v == deliveryButton || v == deliveryButton2));
            minDate = calendar.getTime();

            // Imposta la data/ora minima.
            datePicker.setMinDate(minDate.getTime());
            datePicker.updateDate(
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)
            );

            int sdk = Build.VERSION.SDK_INT;
            if (sdk >= Build.VERSION_CODES.M) {
                timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
                timePicker.setMinute(calendar.get(Calendar.MINUTE) / minuteStep);
            } else {
                //noinspection deprecation
                timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
                //noinspection deprecation
                timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE) / minuteStep);
            }
        }

        // Consegna della richiesta (consenti di selezionare un indirizzo).
        // Fermati qui anche se l'utente ha già scelto la consegna, dato che nel
        // tab della mappa è possibile cambiare indirizzo.
        if (v == deliveryButton || v == deliveryButton2 || (v == null && deliveryButton.isSelected() && selectedAddress == null)) {
            findViewById(R.id.stretchTopView).scrollTo(0, 0);
            deliveryButton.setSelected(true);
            deliveryButton2.setSelected(true);
            takeAwayButton.setSelected(false);
            takeAwayButton2.setSelected(false);
            deliveryHolder.setVisibility(View.VISIBLE);
            dateHolder.setVisibility(View.GONE);
            summaryHolder.setVisibility(View.GONE);
            return;
        }

        // Shown when takeaway is tapped, or on a null call while the time is missing or earlier
        // than minDate.
        if (v == takeAwayButton || v == takeAwayButton2 || (
                v == null && (selectedTime == null || selectedTime.getTime() < minDate.getTime())
        )) {
            // Ritiro della richiesta.
            if ((v == takeAwayButton || v == takeAwayButton2) && !takeAwayButton.isSelected()) {
                selectedAddress = null;
                if (selectedIndex != -1) {
                    onAddressClick(deliveryAddressesHolder.getChildAt(
                            selectedIndex +
                                    (destination != null ? 0 : 2)
                    ));
                }

                deliveryButton.setSelected(false);
                deliveryButton2.setSelected(false);
                takeAwayButton.setSelected(true);
                takeAwayButton2.setSelected(true);
            }

            // Suggerisci la data/ora minima disponibile.
            findViewById(R.id.stretchTopView).scrollTo(0, 0);
            deliveryHolder.setVisibility(View.GONE);
            dateHolder.setVisibility(View.VISIBLE);
            summaryHolder.setVisibility(View.GONE);
            return;
        }

        // Nascondi tutto e mostra il riepilogo dell'ordine.
        findViewById(R.id.stretchTopView).scrollTo(0, 0);
        deliveryHolder.setVisibility(View.GONE);
        dateHolder.setVisibility(View.GONE);
        summaryHolder.setVisibility(View.VISIBLE);

        // Mostra l'indirizzo di consegna o "ritiro".
        if (selectedAddress != null) {
            // The summary row is inflated once and reused; its action button is visible here,
            // unlike in the address list.
            if (summaryAddressHolder == null) {
                summaryAddressHolder = findViewById(R.id.summaryAddress);
                ViewGroup addressHolder = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.view_order_address, summaryAddressHolder, false);
                summaryAddressHolder.addView(addressHolder, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                summaryAddressHolder.findViewById(R.id.address_button).setVisibility(View.VISIBLE);
            }
            summaryAddressHolder.setVisibility(View.VISIBLE);

            // Same layout rules as the rows in refreshAddressList, applied to the confirmed
            // address.
            if (selectedAddress.destination != null && selectedAddress.destination.uid != null) {
                StringBuilder info = new StringBuilder();
                if (selectedAddress.destination.infoFields != null) {
                    for (JSONObject field : selectedAddress.destination.infoFields) {
                        String key = JsonUtils.getString(field, "key");
                        if (key != null && !key.isEmpty()) {
                            String value;
                            if (info.length() > 0) info.append("\n");
                            value = selectedAddress.infoFields != null ? JsonUtils.getString(selectedAddress.infoFields, key) : "-";
                            info.append(String.format(Locale.getDefault(), "%s: %s", JsonUtils.getString(field, "label"), value));
                        }
                    }
                }

                //noinspection ConstantConditions
                ((TextView) summaryAddressHolder.findViewById(R.id.address_title)).setText(selectedAddress.destination.name);
                ((TextView) summaryAddressHolder.findViewById(R.id.address_subtitle)).setText(
                        String.format(
                                Locale.getDefault(),
                                "%s%s%s",
                                getString(R.string.map_addressNoNumber, selectedAddress.destination.address, selectedAddress.destination.city, selectedAddress.destination.zipCode, selectedAddress.destination.province),
                                info.length() > 0 ? "\n\n" : "",
                                info
                        )
                );
            } else {
                if (!selectedAddress.name.isEmpty()) {
                    ((TextView) summaryAddressHolder.findViewById(R.id.address_title)).setText(selectedAddress.name);
                    StringBuilder info = new StringBuilder();
                    if (selectedAddress.floor != null && !selectedAddress.floor.isEmpty()) {
                        info.append("\n");
                        info.append(getString(R.string.order_address_floor)).append(": ").append(selectedAddress.floor);
                    }

                    if (selectedAddress.stairs != null && !selectedAddress.stairs.isEmpty()) {
                        info.append("\n");
                        info.append(getString(R.string.order_address_stairs)).append(": ").append(selectedAddress.stairs);
                    }

                    if (selectedAddress.notes != null && !selectedAddress.notes.isEmpty()) {
                        info.append("\n");
                        info.append(getString(R.string.order_address_notes)).append(":\n").append(selectedAddress.notes);
                    }

                    ((TextView) summaryAddressHolder.findViewById(R.id.address_subtitle)).setText(
                            String.format(
                                    Locale.getDefault(),
                                    "%s%s%s",
                                    getString(R.string.map_address, selectedAddress.address, selectedAddress.number, selectedAddress.city, selectedAddress.zipCode, selectedAddress.province),
                                    info.length() != 0 ? "\n" : "",
                                    info
                            )
                    );
                } else {
                    ((TextView) summaryAddressHolder.findViewById(R.id.address_title)).setText(getString(R.string.order_addressFormat, selectedAddress.address, selectedAddress.number));

                    StringBuilder info = new StringBuilder();
                    if (selectedAddress.floor != null && !selectedAddress.floor.isEmpty()) {
                        info.append("\n");
                        info.append(getString(R.string.order_address_floor)).append(": ").append(selectedAddress.floor);
                    }

                    if (selectedAddress.stairs != null && !selectedAddress.stairs.isEmpty()) {
                        info.append("\n");
                        info.append(getString(R.string.order_address_stairs)).append(": ").append(selectedAddress.stairs);
                    }

                    if (selectedAddress.notes != null && !selectedAddress.notes.isEmpty()) {
                        info.append("\n");
                        info.append(getString(R.string.order_address_notes)).append(":\n").append(selectedAddress.notes);
                    }

                    ((TextView) summaryAddressHolder.findViewById(R.id.address_subtitle)).setText(
                            String.format(
                                    Locale.getDefault(),
                                    "%s%s%s",
                                    getString(R.string.order_cityFormat, selectedAddress.city, selectedAddress.zipCode, selectedAddress.province),
                                    info.length() != 0 ? "\n" : "",
                                    info
                            )
                    );
                }
            }
        } else {
            // Ritiro, nascondi l'indirizzo.
            if (summaryAddressHolder != null)
                summaryAddressHolder.setVisibility(View.GONE);
        }

        // The date row is inflated once with a date icon and reused on later summaries.
        if (summaryDateHolder == null) {
            summaryDateHolder = findViewById(R.id.summaryDate);
            ViewGroup addressHolder = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.view_order_address, summaryDateHolder, false);
            summaryDateHolder.addView(addressHolder, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ((ImageView) summaryDateHolder.findViewById(R.id.address_icon)).setImageResource(R.drawable.icon_date);
            summaryDateHolder.findViewById(R.id.address_button).setVisibility(View.VISIBLE);
        }

        // Medium date and short time in the device locale; the subtitle is hidden so only this
        // line shows.
        java.text.DateFormat dateFormat = java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.MEDIUM, java.text.DateFormat.SHORT, Locale.getDefault());
        summaryDateHolder.setVisibility(View.VISIBLE);
        summaryDateHolder.findViewById(R.id.address_subtitle).setVisibility(View.GONE);
        //noinspection ConstantConditions
        ((TextView) summaryDateHolder.findViewById(R.id.address_title)).setText(dateFormat.format(selectedTime));
    }

    public void onAddressAddClick(View v) {
        // No extras are passed, so the form opens empty; the result arrives in onActivityResult
        // under 9834.
        Intent intent = new Intent(this, OrderAddressActivity.class);
        startActivityForResult(intent, 9834);
    }

    public void onAddressConfirmClick(View v) {
        // Works only on a highlighted row; without one it shows a "no address" message.
        if (selectedIndex != -1) {
            DeliveryAddress selected = addresses.get(selectedIndex);
            Location userLocation = new Location("");
            userLocation.setLatitude(user.latitude);
            userLocation.setLongitude(user.longitude);

            Location addressLocation = new Location("");
            addressLocation.setLatitude(selected.destination != null ? selected.destination.latitude : selected.latitude);
            addressLocation.setLongitude(selected.destination != null ? selected.destination.longitude : selected.longitude);

            // Addresses without a destination must lie within maxDistance metres of the
            // restaurant; destination-bound ones skip this check.
            double distance = userLocation.distanceTo(addressLocation);
            if (distance > user.maxDistance && selected.destination == null) {
                new AlertDialog.Builder(this)
                    .setTitle(R.string.app_name)
                    .setMessage(getString(R.string.order_distanceError, user.name, ConsumerManager.getInstance().formatDistance(user.maxDistance)))
                    .setPositiveButton(R.string.label_ok, null)
                    .show();
                return;
            }

            selectedAddress = selected;

            // Lead time and hours are taken again from the address's own destination, as in
            // onCreate; a destination that doesn't list this restaurant leaves both values as they
            // were.
            if (selected.destination != null && selected.destination.userMinDeliveryTimes != null) {
                int userIndex = selected.destination.userIds.indexOf(user.uid);
                if (userIndex != -1 && userIndex < selected.destination.userMinDeliveryTimes.size()) {
                    deliveryLeadMinutes = selected.destination.userMinDeliveryTimes.get(userIndex);
                    destinationHours = selected.destination.userHours != null && selected.destination.userHours.size() > userIndex ? selected.destination.userHours.get(userIndex) : null;
                }
            } else {
                // A plain address goes back to the restaurant's own delivery time with no
                // destination hours.
                deliveryLeadMinutes = user.minDeliveryTime;
                destinationHours = null;
            }

            // Ri-inizializza il calendario con la nuova impostazione.
            Calendar calendar = InitializeCalendar(true);
            // The minimum moves with the new lead time and hours, so a time chosen earlier may now
            // fall before it.
            minDate = calendar.getTime();

            datePicker.setMinDate(minDate.getTime());
            datePicker.updateDate(
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)
            );

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
                timePicker.setMinute(calendar.get(Calendar.MINUTE) / minuteStep);
            } else {
                //noinspection deprecation
                timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
                //noinspection deprecation
                timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE) / minuteStep);
            }
            // The address is now set, so this opens the date panel, or the summary when a valid
            // time is already chosen.
            onTypeClick(null);
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.app_name)
                    .setMessage(R.string.map_noAddress)
                    .setPositiveButton(R.string.label_ok, null)
                    .show();
        }
    }

    public void onAddressCancelClick(View v) {
        finish();
    }

    /**
     * Reads the pickers into selectedTime, then checks it against the venue hours for the current
     * type, the destination hours for delivery, and minDate. Any failure clears selectedTime and
     * shows a message, and onTypeClick then shows the summary or the pickers again.
     */
    public void onDateConfirmClick(View v) {
        // Starts from now and overwrites date, hour and minute; seconds and milliseconds are
        // zeroed below so the comparison with minDate works on whole minutes.
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.set(Calendar.YEAR, datePicker.getYear());
        calendar.set(Calendar.MONTH, datePicker.getMonth());
        calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());

        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= Build.VERSION_CODES.M) {
            calendar.set(Calendar.HOUR_OF_DAY, timePicker.getHour());
            // Undoes the minutes / minuteStep picker index.
            calendar.set(Calendar.MINUTE, timePicker.getMinute() * minuteStep);
        } else {
            //noinspection deprecation
            calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
            //noinspection deprecation
            calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute() * minuteStep);
        }

        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        selectedTime = calendar.getTime();

        // Collects the day's valid ranges, one "HH:mm - HH:mm" per line, for the closed message.
        StringBuilder shopHoursBuilder = new StringBuilder("");
        String currentHour = String.format(Locale.getDefault(), "%02d:%02d",
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE)
        );

        // Same Sunday-first index as in InitializeCalendar.
        int day = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        final Venue schedule = user.venue;
        // No confirmed address means takeaway, so the takeaway hours apply.
        ArrayList<ArrayList<Pair<String, String>>> hours = selectedAddress == null ? schedule.takeawayHours : schedule.deliveryHours;

        // Disponibile se l'ora rientra in almeno una fascia del ristorante.
        boolean availableForShop;
        // Nessuna fascia oraria definita per il giorno scelto.
        boolean noOpeningHours;
        // Range ends are inclusive: with 11:00–14:00, 14:00 passes and 14:05 fails.
        if (hours != null && hours.size() > day) {
            availableForShop = false;
            noOpeningHours = true;
            for (Pair<String, String> pair : hours.get(day)) {
                if (pair.first.length() == 5 && pair.second.length() == 5) {
                    if (shopHoursBuilder.length() > 0) shopHoursBuilder.append("\n");
                    shopHoursBuilder.append(pair.first).append(" - ").append(pair.second);

                    if (
                        currentHour.compareTo(pair.first) >= 0 && currentHour.compareTo(pair.second) <= 0
                    ) {
                        availableForShop = true;
                    }
                }
                // Any entry for the day clears this flag, even one whose strings aren't 5
                // characters long.
                noOpeningHours = false;
            }
        } else {
            // No hour list for this day counts as open, so only the destination check and minDate
            // can reject the time.
            availableForShop = true;
            noOpeningHours = true;
        }

        StringBuilder destinationHoursBuilder = new StringBuilder();
        boolean availableForUser;
        // Only delivery checks destination hours, and ends are inclusive here too.
        if (selectedAddress != null && destinationHours != null && !destinationHours.isEmpty()) {
            availableForUser = false;
            for (Pair<String, String> pair : destinationHours) {
                String startTime = pair.first;
                String endTime = pair.second;

                if (startTime.length() == 5 && endTime.length() == 5) {
                    if (destinationHoursBuilder.length() > 0) destinationHoursBuilder.append("\n");
                    destinationHoursBuilder.append(startTime).append(" - ").append(endTime);

                    if (
                            currentHour.compareTo(startTime) >= 0 &&
                                currentHour.compareTo(endTime) <= 0
                    ) {
                        availableForUser = true;
                    }
                }
            }
        } else {
            // No destination hours, or a takeaway, means no restriction from the destination.
            availableForUser = true;
        }

        if (availableForShop && availableForUser) {
            // For example with minDate 12:35, a chosen 12:30 falls inside the hours but is still
            // rejected, and the dialog names 12:35.
            if (selectedTime.getTime() < minDate.getTime()) {
                // Non inviare richieste impostate per il passato.
                selectedTime = null;

                java.text.DateFormat dateFormat = java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.MEDIUM, java.text.DateFormat.SHORT, Locale.getDefault());
                new AlertDialog.Builder(this)
                        .setTitle(R.string.app_name)
                        .setMessage(getString(R.string.order_dateError, dateFormat.format(minDate)))
                        .setPositiveButton(R.string.label_ok, null)
                        .show();
            }
        } else {
            selectedTime = null;
            String shopNoTimeMessage;

            // Destination hours are named only when the day has venue entries and the destination
            // rejects the time. A day with no venue entries gives the "off" message for the type;
            // otherwise the venue's closed message lists its ranges.
            if (!noOpeningHours && !availableForUser) {
                // Presenta l'ora della destinazione.
                shopNoTimeMessage = getString(R.string.user_openingHours_userDestinationHours, user.name, destinationHoursBuilder);
            } else if (noOpeningHours) {
                if (selectedAddress == null) {
                    shopNoTimeMessage = getString(R.string.user_openingHours_errorOff_takeaway, user.name);
                } else {
                    shopNoTimeMessage = getString(R.string.user_openingHours_errorOff_delivery, user.name);
                }
            } else {
                // Presenta l'ora del ristorante.
                if (selectedAddress == null) {
                    shopNoTimeMessage = getString(R.string.user_openingHours_errorClosed_takeaway, user.name, shopHoursBuilder);
                } else {
                    shopNoTimeMessage = getString(R.string.user_openingHours_errorClosed_delivery, user.name, shopHoursBuilder);
                }
            }

            new AlertDialog.Builder(this)
                    .setTitle(R.string.app_name)
                    .setMessage(shopNoTimeMessage)
                    .setPositiveButton(R.string.label_ok, null)
                    .show();
        }

        // With selectedTime cleared this returns to the date panel; with a valid time it shows the
        // summary.
        onTypeClick(null);
    }

    public void onDateCancelClick(View v) {
        selectedTime = null;

        // In delivery mode, cancelling the date goes back to the address list with the address and
        // its highlight cleared; in takeaway mode the screen closes.
        if (deliveryButton.isSelected()) {
            selectedAddress = null;
            if (selectedIndex != -1) {
                onAddressClick(deliveryAddressesHolder.getChildAt(
                        selectedIndex +
                                (destination != null ? 0 : 2)
                ));
            }

            onTypeClick(null);
        } else {
            finish();
        }
    }

    public void onModifyAddressClick(View v) {
        // Same reset as onSummaryCancelClick, but the chosen time is kept.
        selectedAddress = null;
        if (selectedIndex != -1) {
            onAddressClick(deliveryAddressesHolder.getChildAt(
                    selectedIndex +
                            (destination != null ? 0 : 2)
            ));
        }

        onTypeClick(null);
    }

    public void onModifyDateClick(View v) {
        // Clearing the time makes onTypeClick open the date pickers again.
        selectedTime = null;
        onTypeClick(null);
    }

    public void onAddressClick(View v) {
        // Tapping the highlighted row turns it off; tapping another row moves the highlight. With
        // v null only the current highlight is repainted and the map refreshed.
        if (v != null && selectedIndex != -1) {
            // Child index is the address index plus the fixed-row offset; for example tag 3 with
            // no zone is child 5.
            deliveryAddressesHolder.getChildAt(selectedIndex + (destination != null ? 0 : 2)).setBackgroundColor(Color.WHITE);
            selectedIndex = selectedIndex == (int) v.getTag() ? -1 : (int) v.getTag();
        } else if (v != null) {
            selectedIndex = (int) v.getTag();
        }

        if (selectedIndex != -1) {
            // Highlight colour for the selected row.
            deliveryAddressesHolder.getChildAt(selectedIndex + (destination != null ? 0 : 2)).setBackgroundColor(0xfffaa93d);
        }

        // Null clears the address marker and reframes the restaurant alone.
        showAddressOnMap(selectedIndex != -1 ? addresses.get(selectedIndex) : null);
    }

    public void onAddressLocalizeClick(View v) {
        // The loading view stays up until loadingCancel hides it, either after an accurate fix or
        // through CancelLoadingRunnable.
        loadingView.show();
        awaitingLocation = true;
        // CancelLoadingRunnable is posted to run 5 s after the tap.
        new Handler().postDelayed(new CancelLoadingRunnable(this), 5000);
    }
}
