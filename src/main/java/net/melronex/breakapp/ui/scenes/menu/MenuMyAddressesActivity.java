/*
 * Shows the consumer's saved delivery addresses in a list where the user can edit or delete them,
 * add a new one, or locate the device and start a new address from its position. onCreate wires
 * the adapter, loads countries, fetches the addresses on a background thread and checks the
 * location settings. onResume asks for location updates, and while locating is true the callback
 * stores fixes in lastLocation until loadingCancel ends the pass and opens the address editor or
 * shows a dialog. The editors are started for a result with request code 9834 (new or plain
 * address) or 9836 (zone-linked address), and onActivityResult applies what they return. The
 * adapter reads addresses and editMode directly, so any change to either must be followed by
 * notifyDataSetChanged.
 */
package net.melronex.breakapp.ui.scenes.menu;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.Task;

import app.json.JsonUtils;
import app.consumer.ConsumerManager;
import app.consumer.FetchConsumerAddressesTask;
import app.delivery.model.DeliveryAddress;
import app.delivery.model.Destination;
import app.ui.handlers.MenuActivity;
import app.ui.menu.AddressRefreshCallback;
import app.ui.menu.AddressEditToggleClickListener;
import app.ui.menu.AddressSelectCallback;
import app.ui.menu.MyAddressDeleteClickListener;
import app.ui.menu.MyAddressesDismissListener;
import app.ui.menu.MyAddressesItemClickListener;
import app.ui.menu.MyAddressesListCallback;
import app.ui.menu.MyAddressesRefreshClickListener;
import app.ui.menu.ResolutionFailureListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.melronex.appcore.ui.view.CustomRecyclerView;
import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.scenes.order.OrderAddressActivity;
import net.melronex.breakapp.ui.utils.LoadingView;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuMyAddressesActivity extends MenuActivity {
    /**
     * Read by the adapter on every bind and count: when true, address rows show edit and delete
     * buttons and two extra rows follow the addresses.
     */
    public boolean editMode;
    /**
     * Position in addresses of the entry sent to MenuDestinationActivity, set by onEditClick and
     * reset to -1 after a 9836 result; as a Java int field it starts at 0.
     */
    public int editIndex;
    public CustomRecyclerView recyclerView;
    public MyAddressesAdapter adapter;
    public View emptyView;
    public LoadingView loadingView;
    public Button modifyButton;

    public LocationRequest locationRequest;
    public LocationCallback locationCallback;
    public FusedLocationProviderClient locationClient;
    /**
     * Latest fix taken while locating; it is not cleared when locating ends, so a later pass
     * starts with the previous fix until a new one arrives.
     */
    public Location lastLocation;
    /**
     * Gates the location callback and loadingCancel; in the code shown it is only ever cleared, by
     * loadingCancel.
     */
    public boolean locating;
    /**
     * Set once a permission answer holds no grant; from then on requestLocationUpdates no longer
     * asks, for the life of this activity.
     */
    public boolean permissionDenied = false;

    /**
     * Backing list for the adapter: positions below its size are address rows, and positions at or
     * above it are the edit-mode extra rows.
     */
    public ArrayList<DeliveryAddress> addresses = new ArrayList<>();

    /**
     * Reverse-geocodes lastLocation into a DeliveryAddress and opens OrderAddressActivity with
     * request code 9834. It does nothing when there is no fix; when geocoding fails or finds
     * nothing, it sends a JSON object built from the raw coordinates instead.
     */
    public void openOrderAddress() {
        DeliveryAddress address = null;
        if (lastLocation != null) {
            try {
                Geocoder geocoder = new Geocoder(this);
                // Geocoder runs synchronously on the calling thread, and a maximum of 1 means at
                // most the best match is used.
                List<Address> results = geocoder.getFromLocation(lastLocation.getLatitude(), lastLocation.getLongitude(), 1);
                if (results != null && results.size() > 0) {
                    Address result = results.get(0);
                    address = new DeliveryAddress();
                    // The coordinates come from the geocoder's match, not from the fix, so they
                    // can differ slightly from lastLocation.
                    address.latitude = result.getLatitude();
                    address.longitude = result.getLongitude();
                    address.address = result.getThoroughfare();
                    address.number = result.getSubThoroughfare();
                    address.city = result.getLocality();
                    address.country = result.getCountryName();
                    address.province = result.getAdminArea();
                    address.zipCode = result.getPostalCode();
                }
            } catch (IOException exc) {
                Log.e(MenuMyAddressesActivity.class.getName(), "Unable to geocode location: " + exc.toString(), exc);
            }
            JSONObject location;
            if (address == null) {
                // Fallback when geocoding failed: the editor gets the fix's coordinates with every
                // other field left unset.
                double latitude = lastLocation.getLatitude(), longitude = lastLocation.getLongitude();
                location = null;
                Intent intent = new Intent(this, OrderAddressActivity.class);
                JSONObject json = new JSONObject();
                try {
                    json.put("latitude", latitude);
                    json.put("longitude", longitude);

                    json.put("address", null);
                    json.put("city", null);
                    json.put("country", null);
                    json.put("destination_id", null);
                    json.put("floor", null);
                    json.put("info_fields", null);
                    json.put("name", null);
                    json.put("notes", null);
                    json.put("number", null);
                    json.put("province", null);
                    json.put("stairs", null);
                    json.put("zip_code", null);
                    json.put("uid", null);

                    location = json;
                } catch (JSONException exc) {
                    Log.e(DeliveryAddress.class.getName(), "Unable to encode information: " + exc.toString(), exc);
                }
                intent.putExtra("address", location.toString());
                // Code 9834 makes onActivityResult treat whatever the editor returns as an address
                // to save through ConsumerManager.
                startActivityForResult(intent, 9834);
            } else {
                Intent intent = new Intent(this, OrderAddressActivity.class);
                intent.putExtra("address", address.toJson().toString());
                startActivityForResult(intent, 9834);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9836 && resultCode == RESULT_OK) {
            // The bounds check also skips a result that arrives after editIndex was reset to -1,
            // leaving the list untouched.
            if (editIndex >= 0 && editIndex < addresses.size()) {
                String json = data != null && data.hasExtra("address") ? data.getStringExtra("address") : null;
                if (json == null || json.isEmpty()) {
                    // Removing shifts every later address down one position; the refresh at the
                    // end rebinds rows so their edit and delete tags match again.
                    addresses.remove(editIndex);
                }else{
                    try {
                        addresses.get(editIndex).readFields(new JSONObject(json));
                    } catch (JSONException exc) {
                        Log.e(MenuMyAddressesActivity.class.getName(), "Unable to parse address: " + exc.toString(), exc);
                    }
                }
                // Cleared so a later 9836 result cannot act on a stale position.
                editIndex = -1;
            }
        }else if(requestCode == 9834 && resultCode == RESULT_OK){
            String json = data != null && data.hasExtra("address") ? data.getStringExtra("address") : null;
            if (json != null && !json.isEmpty()) {
                try {
                    DeliveryAddress address = DeliveryAddress.fromJson(new JSONObject(json));
                    if (address != null) {
                        loadingView.show();
                        // The list itself is not changed here; the address goes to
                        // AddressSelectCallback along with this activity, with the loading view
                        // left showing.
                        ConsumerManager.getInstance().updateAddress(this, address, new AddressSelectCallback(this, address));
                    }
                } catch (JSONException exc) {
                    Log.e(MenuMyAddressesActivity.class.getName(), "Unable to parse address: " + exc.toString(), exc);
                }
            }
        } else {
            return;
        }
        // Reached only for a RESULT_OK answer to 9834 or 9836, even when nothing was parsed.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_menu_my_addresses);
        super.onCreate(savedInstanceState);
        setupToolbar(false);

        emptyView = findViewById(R.id.empty);
        loadingView = findViewById(R.id.loading);

        recyclerView = findViewById(R.id.list);
        adapter = new MyAddressesAdapter();
        recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOnItemClickListener(new MyAddressesItemClickListener(this));

        // Showing the loading view before the first count keeps the empty view hidden while the
        // fetch runs, because getItemCount shows it only when the list is empty and loading is not
        // shown.
        loadingView.show();
        adapter.notifyDataSetChanged();

        ConsumerManager cm = ConsumerManager.getInstance();
        MyAddressesListCallback myAddressesListCallback = new MyAddressesListCallback(this);
        cm.loadCountries(this);
        // The fetch runs on a plain thread; results are handed to MyAddressesListCallback, which
        // holds this activity.
        new Thread(new FetchConsumerAddressesTask(cm, this, myAddressesListCallback)).start();

        modifyButton = findViewById(R.id.other);
        modifyButton.setText(R.string.label_modify);
        modifyButton.setVisibility(View.VISIBLE);
        modifyButton.setOnClickListener(new AddressEditToggleClickListener(this));

        locationClient = LocationServices.getFusedLocationProviderClient(this);
        locationRequest = LocationRequest.create();
        // Updates every 5 s, or as often as every 1 s when fixes are available sooner, at high
        // accuracy.
        locationRequest.setInterval(5000L);
        locationRequest.setFastestInterval(1000L);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        this.locationCallback = new LocationCallback(){
                    @Override
                    public void onLocationResult(LocationResult locationResult) {
                        if (locationResult == null) {
                            return;
                        }
                        if (locating) {
                            // Only the first reported location is used
                            for (Location location : locationResult.getLocations()) {
                                lastLocation = location;
                                // A fix with an accuracy of 10 m or better ends locating at once;
                                // a worse one, say 25 m, is stored and locating continues until a
                                // better fix or a cancel.
                                if (location.hasAccuracy() && location.getAccuracy() <= 10.0F) {
                                    loadingCancel(null);
                                }
                                break;
                            }
                        }
                    }
                };
        ArrayList<LocationRequest> requests = new ArrayList<>();
        if (locationRequest != null) {
            requests.add(locationRequest);
        }
        // Checks that device settings allow the request; success goes to AddressRefreshCallback
        // and failure to ResolutionFailureListener, both registered with this activity so they are
        // dropped when it stops.
        Task<LocationSettingsResponse> result = LocationServices.getSettingsClient(this).checkLocationSettings(new LocationSettingsRequest.Builder().addAllLocationRequests(requests).build());
        result.addOnSuccessListener(this, new AddressRefreshCallback(this));
        result.addOnFailureListener(this, new ResolutionFailureListener(this));
    }

    public void requestLocationUpdates() {
        // Either coarse or fine permission is enough to start updates. Otherwise both are
        // requested with code 9837, unless they were denied. onRequestPermissionsResult calls
        // this method again when they are granted.
        if (locationClient != null &&
                (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            // With a null looper, results arrive on the calling thread's looper, which is the main
            // thread when called from onResume or a permission answer.
            locationClient.requestLocationUpdates(locationRequest, locationCallback, null);
        } else if (!permissionDenied) {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                    9837
            );
        }
    }

    // Stops locating and continues with the last known location, if any
    public void loadingCancel(View loadingButton) {
        // Does nothing unless a pass is running, so a callback-triggered call and a cancel-button
        // tap cannot both act.
        if (locating) {
            locating = false;
            loadingView.hide();
            // A fix without accuracy also counts as inaccurate, and getAccuracy then reports 0. A
            // 35 m fix shows a dialog naming 35: OK goes to MyAddressesRefreshClickListener and
            // Cancel to MyAddressesDismissListener.
            if (lastLocation != null &&
                    (!lastLocation.hasAccuracy() || lastLocation.getAccuracy() > 10.0F)) {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.app_name)
                        .setMessage(getString(R.string.order_localizeInaccurate, lastLocation.getAccuracy()))
                        .setPositiveButton(R.string.label_ok, new MyAddressesRefreshClickListener(this))
                        .setNegativeButton(R.string.label_cancel, new MyAddressesDismissListener(this))
                        .show();
                return;
            } else if (lastLocation != null) {
                // A fix of 10 m or better goes straight to the editor.
                openOrderAddress();
                return;
            } else {
                // No fix arrived at all, so the dialog only informs and nothing further happens.
                new AlertDialog.Builder(this)
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.order_localizeFailed)
                        .setPositiveButton(R.string.label_ok, null)
                        .show();
            }
        }
    }

    /**
     * Delete buttons carry their row position as a tag set in onBindViewHolder, so only the upper
     * bound needs checking. The deletion itself happens in MyAddressDeleteClickListener, after
     * confirmation, with that index.
     */
    public void onDeleteClick(View view) {
        Object tag = view.getTag();
        if (tag instanceof Integer) {
            int index = (int) tag;
            if (index < addresses.size()) {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.user_deleteAddress)
                        .setPositiveButton(R.string.label_delete, new MyAddressDeleteClickListener(this, index))
                        .setNegativeButton(R.string.label_cancel, null)
                        .show();
            }
        }
    }

    /**
     * Zone-linked addresses open MenuDestinationActivity (9836) with the matching zone's position
     * in ConsumerManager's zones; all others open OrderAddressActivity (9834), the same path as
     * new addresses.
     */
    public void onEditClick(View view) {
        Object tag = view.getTag();
        if (tag instanceof Integer) {
            int index = (int) tag;
            if (index < addresses.size()) {
                DeliveryAddress address = addresses.get(index);
                // Stored before branching because the 9836 result is applied to this position.
                editIndex = index;
                if (address.destination != null && address.destination.uid != null) {
                    ArrayList<Destination> zones = ConsumerManager.getInstance().zones;
                    // Linear search by uid; with zone uids [a, b, c] and address zone b, the loop
                    // stops at 1, and with no match it ends at zones.size().
                    index = 0;
                    for (Destination zone: zones) {
                        if (zone != null && zone.uid != null && zone.uid.compareTo(address.destination.uid) == 0) {
                            break;
                        }
                        index++;
                    }
                    // With no matching zone nothing opens, although editIndex has already been
                    // set.
                    if (index < zones.size()) {
                        Intent intent = new Intent(this, MenuDestinationActivity.class);
                        intent.putExtra("address", address.toJson().toString());
                        intent.putExtra("index", index);
                        startActivityForResult(intent, 9836);
                    }
                    // Returning keeps zone-linked addresses from falling through to the plain
                    // editor.
                    return;
                }
                // Plain addresses are edited through the 9834 path, so the result is saved through
                // ConsumerManager rather than written into the list entry in place.
                Intent intent = new Intent(this, OrderAddressActivity.class);
                intent.putExtra("address", address.toJson().toString());
                startActivityForResult(intent, 9834);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Updates stop on pause and onResume requests them again, so locating only runs while the
        // screen is in the foreground.
        if (locationClient != null && locationCallback != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 9837: {
                // Retries once either permission was granted. A denial is kept, so it is not asked
                // again; an empty answer (a request was still open, as onResume and the settings
                // check both ask) counts as one, and the open request still answers later.
                for (int result : grantResults) {
                    if (result == PackageManager.PERMISSION_GRANTED) {
                        requestLocationUpdates();
                        return;
                    }
                }
                permissionDenied = true;
                break;
            }
        }
    }
    
    @Override
    public void onResume() {
        // On each resume this asks for updates again; once permissionDenied is set and no
        // permission is held, it does nothing.
        super.onResume();
        requestLocationUpdates();
    }

    /**
     * Rows 0 to size-1 are addresses. In edit mode, row size is "new address" and row size+1 is
     * "locate me", both using view type 9009.
     */
    public class MyAddressesAdapter extends CustomRecyclerView.HeaderFooterAdapter {
        public LayoutInflater inflater;

        public MyAddressesAdapter() {
            this.inflater = LayoutInflater.from(MenuMyAddressesActivity.this);
        }

        @Override
        public int getItemCount() {
            int count = addresses.size();
            // Edit mode adds the "new address" and "locate me" rows
            count += editMode ? 2 : 0;
            // Each count query also toggles the empty view, so it stays in step with the list,
            // editMode and the loading view.
            emptyView.setVisibility(count == 0 && !loadingView.isShown() ? View.VISIBLE : View.GONE);
            return count;
        }

        @Override
        public int getItemViewType(int position) {
            // Extra rows use 9009 to get the simpler layout; address rows keep
            // HeaderFooterAdapter's type.
            return position < addresses.size() ? super.getItemViewType(position) : 9009;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            View view = ((CustomRecyclerView.SimpleViewHolder)holder).itemView;
            TextView title, subtitle;
            if (position < addresses.size()) {
                DeliveryAddress address = addresses.get(position);
                // Zone-linked address: the title is the zone name and the subtitle is the zone's
                // address followed by one "label: value" line for each info field the zone
                // defines. A zone field with key "gate" and label "Gate", with the address's
                // infoFields {"gate":"4"}, gives "Gate: 4", and a missing value gives "-".
                if (address.destination != null && address.destination.uid != null) {
                    StringBuilder builder = new StringBuilder();
                    if (address.destination.infoFields != null) {
                        for (JSONObject field : address.destination.infoFields) {
                            String key = JsonUtils.getString(field, "key");
                            if (key != null && !key.isEmpty()) {
                                // Newlines go between lines only, so the builder never starts with
                                // one; that is why the subtitle adds "\n\n" before it.
                                if (builder.length() > 0) {
                                    builder.append("\n");
                                }
                                String value = address.infoFields != null ? JsonUtils.getString(address.infoFields, key) : "-";
                                builder.append(String.format(Locale.getDefault(), "%s: %s", JsonUtils.getString(field, "label"), (value != null ? value : "-")));
                            }
                        }
                    }
                    title = view.findViewById(R.id.title);
                    title.setText(address.destination.name);
                    subtitle = view.findViewById(R.id.subtitle);
                    subtitle.setText(String.format(Locale.getDefault(), "%s%s%s",
                            getString(R.string.map_addressNoNumber, address.destination.address, address.destination.city, address.destination.zipCode, address.destination.province),
                            (builder.length() > 0 ? "\n\n" : ""), builder));
                } else {
                    // Named address: the name is the title, and the subtitle is the full address
                    // plus optional floor, stairs and notes lines.
                    if (!address.name.isEmpty()) {
                        title = view.findViewById(R.id.title);
                        title.setText(address.name);
                        StringBuilder builder = new StringBuilder();
                        // Each detail starts with its own newline, so a non-empty builder always
                        // begins with "\n".
                        if (address.floor != null && !address.floor.isEmpty()) {
                            builder.append("\n");
                            builder.append(getString(R.string.order_address_floor));
                            builder.append(": ");
                            builder.append(address.floor);
                        }
                        if (address.stairs != null && !address.stairs.isEmpty()) {
                            builder.append("\n");
                            builder.append(getString(R.string.order_address_stairs));
                            builder.append(": ");
                            builder.append(address.stairs);
                        }
                        if (address.notes != null && !address.notes.isEmpty()) {
                            builder.append("\n");
                            builder.append(getString(R.string.order_address_notes));
                            // The notes label ends in a newline so free-text notes start on their
                            // own line.
                            builder.append(":\n");
                            builder.append(address.notes);
                        }
                        subtitle = view.findViewById(R.id.subtitle);
                        // The extra "\n" plus the builder's leading "\n" leave one blank line
                        // between the address and the details, matching the "\n\n" of the zone
                        // branch.
                        subtitle.setText(String.format(Locale.getDefault(), "%s%s%s",
                                getString(R.string.map_address, address.address, address.number, address.city, address.zipCode, address.province),
                                (builder.length() != 0 ? "\n" : ""), builder));
                    } else {
                        // Unnamed address: street and number become the title and the city line
                        // the subtitle, with the same details built as above.
                        title = view.findViewById(R.id.title);
                        title.setText(getString(R.string.order_addressFormat, address.address, address.number));
                        StringBuilder builder = new StringBuilder();
                        if (address.floor != null && !address.floor.isEmpty()) {
                            builder.append("\n");
                            builder.append(getString(R.string.order_address_floor));
                            builder.append(": ");
                            builder.append(address.floor);
                        }
                        if (address.stairs != null && !address.stairs.isEmpty()) {
                            builder.append("\n");
                            builder.append(getString(R.string.order_address_stairs));
                            builder.append(": ");
                            builder.append(address.stairs);
                        }
                        if (address.notes != null && !address.notes.isEmpty()) {
                            builder.append("\n");
                            builder.append(getString(R.string.order_address_notes));
                            builder.append(":\n");
                            builder.append(address.notes);
                        }
                        subtitle = view.findViewById(R.id.subtitle);
                        subtitle.setText(String.format(Locale.getDefault(), "%s%s%s",
                                getString(R.string.order_cityFormat, address.city, address.zipCode, address.province),
                                (builder.length() != 0 ? "\n" : ""), builder));
                    }
                }
                view.findViewById(R.id.edit).setVisibility(editMode ? View.VISIBLE : View.GONE);
                view.findViewById(R.id.delete).setVisibility(editMode ? View.VISIBLE : View.GONE);
                // Tags are rewritten on every bind, so after a removal and refresh they hold the
                // current positions read by onEditClick and onDeleteClick.
                view.findViewById(R.id.edit).setTag(position);
                view.findViewById(R.id.delete).setTag(position);
            } else {
                // Position equal to the count of addresses is the "new address" row; the only
                // other extra position, size+1, is "locate me".
                int count = addresses.size();
                title = view.findViewById(R.id.title);
                title.setText(position == count ? R.string.menu_myAddresses_newAddress : R.string.menu_myAddresses_localizeUser);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The view type from getItemViewType picks the layout, so extra rows never get the
            // address layout with its edit and delete buttons.
            return new CustomRecyclerView.SimpleViewHolder(inflater.inflate(viewType == 9009 ? R.layout.view_my_addresses_list_item_new : R.layout.view_my_addresses_list_item, parent, false));
        }
    }
}
