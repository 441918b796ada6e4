/*
 * Shows one delivery destination (a zone chosen by position in ConsumerManager.zones) and an
 * editable form for the extra information fields that destination asks of an address. onCreate
 * resolves the destination and an optional address passed as JSON, fills in the header and
 * category image, and builds one form row per keyed info field, in order, into formFields. If the
 * destination has an addressId, the form is filled from the passed address or, when none was
 * passed, the address is fetched on a background thread; otherwise a new address bound to the
 * destination is started. fillForm and onSubmitClick walk destination.infoFields in the same
 * order, skipping keyless fields, so the n-th keyed field always matches formFields entry n.
 */
package net.melronex.breakapp.ui.scenes.menu;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.consumer.AddressFetchTask;
import app.consumer.ConsumerManager;
import app.delivery.model.DeliveryAddress;
import app.delivery.model.Destination;
import app.delivery.model.UserProfile;
import app.ui.handlers.MenuActivity;
import app.ui.menu.DestinationAddressCallback;
import app.ui.menu.DestinationConfirmClickListener;
import app.ui.menu.DestinationDetailCallback;
import app.ui.menu.DestinationEditorActionListener;
import app.ui.menu.DestinationImageLoadRunnable;
import app.ui.menu.NumberPickerClickListener;
import app.json.JsonUtils;
import app.web.request.WebsiteConnector;

import java.util.ArrayList;
import java.util.Locale;

import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.utils.LoadingView;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuDestinationActivity extends MenuActivity {

    public static final int DEFAULT_INDEX = 0;

    /**
     * The address being edited; onSubmitClick rebuilds its infoFields from the form and sends it.
     */
    public DeliveryAddress address;
    public Destination destination;

    public LoadingView loadingView;

    /**
     * Holds EditText or picker TextView entries, one per keyed info field in destination order;
     * its indexes are the only link between a view and its field key.
     */
    public ArrayList<Object> formFields = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_menu_destination);
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Stored as the tag of every field view to mark that no choice has been made yet.
        Integer noSelection = -1;
        if (intent != null && intent.hasExtra("index")) {
            int index = intent.getIntExtra("index", -1);
            // An out-of-range or missing index leaves destination null, which closes the activity
            // further down.
            if (index >= 0 && index < ConsumerManager.getInstance().zones.size()) {
                destination = ConsumerManager.getInstance().zones.get(index);
            }

            if (intent.hasExtra("address")) {
                String addressJson = intent.getStringExtra("address");
                if (addressJson != null) {
                    // A malformed address JSON clears destination, so the activity closes instead
                    // of showing a form without the address it was opened for.
                    try {
                        address = DeliveryAddress.fromJson(new JSONObject(addressJson));
                    } catch (JSONException e) {
                        Log.e(MenuDestinationActivity.class.getName(),
                                "Unable to create address object: " + e.getMessage(), e);
                        destination = null;
                    }
                }
            }
        }

        // The cancel button appears only when the caller asks for it with a true extra.
        setupToolbar(
                intent != null &&
                        intent.hasExtra("show_cancel_button") &&
                        intent.getBooleanExtra("show_cancel_button", false)
        );

        float density = getResources().getDisplayMetrics().density;

        // Everything below needs a destination, so finish is followed by an immediate return.
        if (destination == null) {
            finish();
            return;
        } else {
            loadingView = findViewById(R.id.loading);
            ((TextView) findViewById(R.id.title)).setText(destination.name);
            ((TextView) findViewById(R.id.address)).setText(
                    getString(
                            R.string.map_addressNoNumber,
                            destination.address,
                            destination.city,
                            destination.zipCode,
                            destination.province
                    )
            );
            ((TextView) findViewById(R.id.category)).setText(destination.category.name);

            // The category image is downloaded only when there is a non-empty URL; otherwise its
            // view is hidden.
            if (destination.category != null &&
                    destination.category.imageUrl != null &&
                    !destination.category.imageUrl.isEmpty()) {
                WebsiteConnector.getInstance().downloadFile(
                        this,
                        destination.category.imageUrl,
                        destination.category.lastModified,
                        new WebsiteConnector.DownloadListener() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onComplete(String url, String path) {
                                // runOnUiThread moves the image work onto the main thread whatever
                                // thread onComplete is called on; density is passed along for
                                // sizing.
                                runOnUiThread(new DestinationImageLoadRunnable(
                                        MenuDestinationActivity.this,
                                        url,
                                        path,
                                        density
                                ));
                            }
                        }
                );
            } else {
                findViewById(R.id.image).setVisibility(View.GONE);
            }

            if (destination.infoFields != null) {
                LinearLayout formLayout = findViewById(R.id.formHolder);
                LayoutInflater inflater = LayoutInflater.from(this);
                // formFields is appended in the order of destination.infoFields, skipping fields
                // without a key; fillForm and onSubmitClick skip those too.
                for (int i = 0; i < destination.infoFields.size(); i++) {
                    JSONObject item = destination.infoFields.get(i);
                    // A non-empty values string lists the choices one per line (e.g. "Red\nBlue"
                    // gives two choices) and selects the picker row layout; otherwise the field is
                    // free text.
                    String values = JsonUtils.getString(item, "values");
                    LinearLayout itemView = (LinearLayout) inflater.inflate(
                            (values == null || values.isEmpty()) ?
                                    R.layout.view_destination_form_field :
                                    R.layout.view_destination_form_co_field,
                            formLayout,
                            false
                    );

                    // A row without a key is inflated but never labelled, recorded or added.
                    if (!JsonUtils.getString(item, "key").isEmpty()) {
                        ((TextView) itemView.findViewById(R.id.label)).setText(String.format(
                                Locale.getDefault(),
                                "%s%s",
                                JsonUtils.getString(item, "label"),
                                JsonUtils.getBoolean(item, "mandatory", false) ? "*" : ""
                        ));
                        if (values != null && !values.isEmpty()) {
                            String[] valueArray = values.split("\n");
                            TextView valueView = itemView.findViewById(R.id.field);
                            valueView.setTag(noSelection);

                            formFields.add(valueView);
                            valueView.setOnClickListener(new NumberPickerClickListener(
                                    this,
                                    valueArray,
                                    valueView
                            ));
                        } else {
                            EditText valueView = itemView.findViewById(R.id.field);
                            valueView.setTag(noSelection);

                            formFields.add(valueView);
                            // The index counts all info fields, keyless ones included, so only a
                            // keyed text field that is last in the whole list gets the Done action
                            // and its submit listener.
                            if (i == destination.infoFields.size() - 1) {
                                valueView.setImeOptions(EditorInfo.IME_ACTION_DONE);
                                valueView.setOnEditorActionListener(new DestinationEditorActionListener(this));
                            }
                        }

                        formLayout.addView(
                                itemView,
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                        );
                    }
                }
            }
        }

        // check for temporary address
        if (destination.addressId != null && !destination.addressId.isEmpty()) {
            // load user address
            if (address != null) {
                // The passed address already has the values, so no request is needed.
                fillForm();
            } else {
                loadingView.show();
                ConsumerManager manager = ConsumerManager.getInstance();
                String addressId = destination.addressId;
                DestinationAddressCallback callback = new DestinationAddressCallback(this);
                manager.loadCountries(this);
                UserProfile consumer = manager.consumer;
                // Without a username and password no request is sent; the callback is told of a
                // request error right away on the main thread with a null result.
                if (consumer != null && consumer.username != null && consumer.password != null) {
                    new Thread(new AddressFetchTask(manager, addressId, this, callback)).start();
                } else {
                    callback.onResult(getString(R.string.connector_requestError), null);
                }
            }
        } else {
            // No addressId means a new address: there is nothing to disconnect, infoFields starts
            // empty so submit can fill it, and the address is tied to the destination's uid.
            findViewById(R.id.disconnect).setVisibility(View.GONE);
            address = new DeliveryAddress();
            address.infoFields = new JSONObject();

            address.destinationId = destination.uid;
        }
    }

    /**
     * Needs formFields already built by onCreate; fields whose value is missing from the address
     * keep their current text.
     */
    public void fillForm() {
        if (address != null && address.infoFields != null && destination.infoFields != null) {
            int i = 0;
            for (JSONObject field : destination.infoFields) {
                // Fields without a key have no form view (see onCreate).
                if (JsonUtils.getString(field, "key").isEmpty()) continue;
                String value = JsonUtils.getString(address.infoFields, JsonUtils.getString(field, "key"));
                // The counter only moves for keyed fields, mirroring how onCreate filled
                // formFields.
                Object item = formFields.get(i++);

                if (value != null) {
                    if (item instanceof EditText) {
                        ((EditText) item).setText(value);
                    } else {
                        ((TextView) item).setText(value);
                    }
                }
            }
        }
    }

    /**
     * Deleting happens only after the user confirms, inside DestinationConfirmClickListener.
     */
    public void onDisconnectClick(View view) {
        hideKeyboard();
        new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(R.string.destinations_deleteConfirm)
                .setPositiveButton(R.string.label_delete, new DestinationConfirmClickListener(this))
                .setNegativeButton(R.string.label_cancel, null)
                .show();
    }

    public void onSubmitClick(View view) {
        hideKeyboard();

        boolean isValid = true;
        // infoFields is rebuilt from scratch, so keys no longer in the form are dropped; an empty
        // optional field is stored as "".
        address.infoFields = new JSONObject();
        if (destination.infoFields != null) {
            int i = 0;
            for (JSONObject item : destination.infoFields) {
                if (JsonUtils.getString(item, "key").isEmpty()) continue;
                try {
                    String value;
                    Object object = formFields.get(i++);
                    if (object instanceof EditText) {
                        value = ((EditText) object).getText().toString();
                    } else {
                        value = ((TextView) object).getText().toString();
                    }

                    // The first empty mandatory field stops the scan, leaving infoFields partly
                    // filled; in that case nothing is sent and the user is asked to fill in the
                    // form.
                    if (value.isEmpty() && JsonUtils.getBoolean(item, "mandatory", false)) {
                        isValid = false;
                        break;
                    } else {
                        address.infoFields.put(JsonUtils.getString(item, "key"), value);
                    }
                } catch (JSONException e) {
                    Log.e(MenuDestinationActivity.class.getName(),
                            "Unable to encode information: " + e.getMessage(), e);
                }
            }
        }

        if (isValid) {
            loadingView.show();
            // The loading view stays up until DestinationDetailCallback handles the update result.
            ConsumerManager.getInstance().updateAddress(this, address, new DestinationDetailCallback(this));
        } else {
            new AlertDialog.Builder(MenuDestinationActivity.this)
                    .setTitle(R.string.app_name)
                    .setMessage(R.string.destinations_fillForm)
                    .setPositiveButton(R.string.label_ok, null)
                    .show();
        }
    }
}
