/*
 * Shows a searchable list of destinations and sends each tap to a detail screen, or to a login
 * screen first when no consumer is signed in. onCreate wires up the list, the search field and its
 * clear button, and shows the loading view. It then asks ConsumerManager for countries and starts
 * a ConsumerUsersTask on a new thread with a DestinationsResultListener bound to this activity.
 * Each edit of the search field rebuilds destinations from ConsumerManager.zones and filters it,
 * while visibleIndices keeps each shown row's index in zones. The adapter reads destinations by
 * position, so both lists must change together before notifyDataSetChanged.
 */
package net.melronex.breakapp.ui.scenes.menu;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.consumer.ConsumerManager;
import app.consumer.ConsumerUsersTask;
import app.delivery.model.Destination;
import app.ui.handlers.MenuActivity;
import app.ui.menu.DestinationImageCallback;
import app.ui.menu.DestinationsResultListener;
import app.ui.menu.SearchClearClickListener;
import app.web.request.WebsiteConnector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import net.melronex.appcore.ui.view.CustomRecyclerView;
import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.scenes.login.LoginActivity;
import net.melronex.breakapp.ui.utils.LoadingView;

public class MenuDestinationsActivity extends MenuActivity implements CustomRecyclerView.OnItemClickListener, TextWatcher {

    /**
     * Rows currently shown. They are refilled from ConsumerManager.zones on every search edit and
     * read by the adapter by position.
     */
    public final ArrayList<Destination> destinations = new ArrayList<>();
    public DestinationAdapter adapter;
    public CustomRecyclerView recyclerView;
    public View emptyView;
    public LoadingView loadingView;

    public EditText searchField;
    /**
     * Runs parallel to destinations: entry i is the zones index of row i and becomes the "index"
     * extra for the detail screen. Removing from one list without the other would open the wrong
     * destination.
     */
    public ArrayList<Integer> visibleIndices = new ArrayList<>();
    /**
     * Row tapped while no consumer was signed in, kept across the login screen; -1 means none is
     * pending.
     */
    public int pendingPosition = -1;

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        // Set ahead of super.onCreate, so any view lookups the base class makes during its own
        // onCreate find this layout.
        setContentView(R.layout.activity_menu_destinations);

        super.onCreate(savedInstanceState);

        setupToolbar(false);

        adapter = new DestinationAdapter();

        emptyView = findViewById(R.id.empty);
        loadingView = findViewById(R.id.loading);

        searchField = findViewById(R.id.title_search);
        searchField.addTextChangedListener(this);

        findViewById(R.id.title_search_cancel).setOnClickListener(new SearchClearClickListener(this));

        recyclerView = findViewById(R.id.list);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setOnItemClickListener(this);

        // Shown before data arrives. While it is shown, getItemCount keeps the empty view hidden
        // even though there are no rows.
        loadingView.show();

        adapter.notifyDataSetChanged();

        {
            final ConsumerManager consumerManager = ConsumerManager.getInstance();
            final DestinationsResultListener resultListener = new DestinationsResultListener(this);

            consumerManager.loadCountries(this);

            // Users load off the main thread, and the results come back through resultListener,
            // which holds this activity.
            new Thread(new ConsumerUsersTask(consumerManager, this, resultListener)).start();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 43 is the login request from onItemClick. The saved tap is replayed only if login
        // produced a consumer and the position still fits the list. It is then reset so a later
        // result cannot replay it.
        if(requestCode == 43 && resultCode == RESULT_OK) {
            if (ConsumerManager.getInstance().consumer != null && pendingPosition >= 0 && pendingPosition < adapter.getItemCount()) {
                adapter.notifyDataSetChanged();
                onItemClick(null, pendingPosition);
                pendingPosition  = -1;
            }
        } else if(requestCode == 63 && resultCode == RESULT_OK) {
            // 63 is the detail request; the list is redrawn on return from that screen.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Row adapter over the outer destinations list; the inflater and density are read once, at
     * construction.
     */
    public class DestinationAdapter extends CustomRecyclerView.HeaderFooterAdapter {

        public final MenuDestinationsActivity activity = MenuDestinationsActivity.this;
        public final float density;
        public final LayoutInflater inflater;

        DestinationAdapter() {
            super();

            density = getResources().getDisplayMetrics().density;
            inflater = LayoutInflater.from(MenuDestinationsActivity.this);
        }

        @Override
        public int getItemCount() {

            final int count = destinations.size();

            // This runs on every count query. The empty view shows only when there are no rows and
            // loading is no longer shown, so a search matching nothing after loading shows it,
            // while an empty list during loading does not.
            emptyView.setVisibility(count == 0 && !loadingView.isShown() ? View.VISIBLE : View.GONE);

            return count;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            return new CustomRecyclerView.SimpleViewHolder(inflater.inflate(R.layout.view_destinations_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            final CustomRecyclerView.SimpleViewHolder holder = (CustomRecyclerView.SimpleViewHolder)viewHolder;
            final Destination destination = destinations.get(position);
            final View view = holder.itemView;
            final TextView titleField = view.findViewById(R.id.title);

            titleField.setText(destination.name);

            final TextView detailsField = view.findViewById(R.id.subtitle);

            // The subtitle is "category - city"; the search filter builds the same string, so text
            // seen here can be searched.
            detailsField.setText(String.format(Locale.getDefault(), "%s - %s", destination.category.name, destination.city));

            // The link button looks selected only when addressId is non-null and non-empty.
            view.findViewById(R.id.linkButton).setSelected(destination.addressId != null && !destination.addressId.isEmpty());

            final ImageView loadingImage = view.findViewById(R.id.loading);
            final ImageView imageView = view.findViewById(R.id.image);

            // Cleared first so a recycled row never shows the previous destination's image while
            // the new one loads.
            imageView.setImageDrawable(null);

            if(destination.category.imageUrl != null && !destination.category.imageUrl.isEmpty()) {

                // The tag records which URL this ImageView is now bound to, and the view goes to
                // DestinationImageCallback with it.
                imageView.setTag(destination.category.imageUrl);

                // The spinner shows only when the cached copy is not fresh for this lastModified;
                // downloadFile below is called in both cases.
                if(WebsiteConnector.getInstance().isCacheFresh(MenuDestinationsActivity.this, destination.category.imageUrl, destination.category.lastModified)) {
                    loadingImage.setVisibility(View.GONE);
                } else {
                    loadingImage.setVisibility(View.VISIBLE);
                }

                WebsiteConnector.getInstance().downloadFile(MenuDestinationsActivity.this, destination.category.imageUrl, destination.category.lastModified, new DestinationImageCallback(this, imageView, destination, loadingImage));
            } else {
                // A recycled row drops the previous destination's tag and spinner.
                imageView.setTag(null);
                loadingImage.setVisibility(View.GONE);
            }
        }
    }

    // interface CustomRecyclerView.OnItemClickListener

    @Override
    public void onItemClick(View view, int position) {
        Intent intent;
        final int requestCode;

        // With no signed-in consumer, the tap goes to login with a cancel button, and the position
        // is saved for onActivityResult to replay.
        if (ConsumerManager.getInstance().consumer == null) {
            intent = new Intent(this, LoginActivity.class);
            intent.putExtra("show_cancel_button", true);

            requestCode = 43;
            pendingPosition = position;
        } else {
            intent = new Intent(this, MenuDestinationActivity.class);
            // Maps the visible row back to its zones index, because filtering shifts positions:
            // with zones [A, B, C] and a query matching only C, position 0 sends index 2.
            intent.putExtra("index", visibleIndices.get(position));

            requestCode = 63;
        }

        startActivityForResult(intent, requestCode);
    }

    // interface TextWatcher

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {

        // The clear button shows only while the field has text.
        findViewById(R.id.title_search_cancel).setVisibility(editable.length() == 0 ? View.GONE : View.VISIBLE);

        destinations.clear();
        visibleIndices.clear();

        // Starts from the full zones list with an identity mapping, so each edit filters from
        // scratch rather than narrowing the previous result.
        destinations.addAll(ConsumerManager.getInstance().zones);
        for(int i=0;i<destinations.size();i++) visibleIndices.add(i);

        String query = editable.toString();

        // These separators become spaces, so "rome-it" and "rome,it" both give the tokens "rome"
        // and "it".
        final String[] separators = new String[] { "-", ",", ";", "_", "." };

        for(final String s : separators)
            query = query.replace(s, " ");

        final String[] parameters = query.toLowerCase().split(" ");
        final ArrayList<String> strings = new ArrayList<>(Arrays.asList(parameters));

        // Repeated separators leave empty tokens ("a,,b" gives "a", "", "b"), and these are
        // dropped. If no token remains, the full list stays.
        for(int i=strings.size()-1; i>=0; i--) {
            if(strings.get(i).isEmpty())
                strings.remove(i);
        }

        if(!strings.isEmpty()) {
            synchronized (destinations) {
                // Walks from the end so removing row i leaves the lower rows, still unchecked, in
                // place. visibleIndices loses the same index to stay aligned.
                for (int i = destinations.size() - 1; i >= 0; i--) {

                    final Destination destination = destinations.get(i);
                    boolean stays = false;

                    // Every token must appear, case-insensitively, in at least one field. The
                    // first token that matches nothing rejects the destination.
                    for (final String string : strings) {

                        if ((destination.name != null && destination.name.toLowerCase().contains(string)) ||
                                (destination.address != null && destination.address.toLowerCase().contains(string)) ||
                                (destination.city != null && destination.city.toLowerCase().contains(string)) ||
                                (destination.zipCode != null && destination.zipCode.toLowerCase().contains(string)) ||
                                (destination.province != null && destination.province.toLowerCase().contains(string)) ||
                                (destination.country != null && destination.country.toLowerCase().contains(string)) ||
                                String.format(Locale.getDefault(), "%s - %s", destination.category.name, destination.city).toLowerCase().contains(string)) {
                            stays = true;
                        }
                        else {
                            stays = false;
                            break;
                        }
                    }

                    if(!stays) {
                        destinations.remove(i);
                        visibleIndices.remove(i);
                    }
                }
            }
        }

        // Redraws from the filtered lists, which also re-evaluates the empty view through
        // getItemCount.
        adapter.notifyDataSetChanged();
    }
}
