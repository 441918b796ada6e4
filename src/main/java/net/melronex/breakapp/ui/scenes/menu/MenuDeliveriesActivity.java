/*
 * Lists the logged-in consumer's day summaries and opens one in MenuDeliveryActivity when tapped.
 * loadRecords shows the loading view and starts a DeliveriesTask on a new thread with a
 * DeliveriesCallback bound to this activity. The inner adapter reads rows by position from the
 * activity's deliveries list. The adapter's getItemCount also decides whether the empty view
 * shows. Loads start from onCreate, from onNewIntent, and from the toolbar's refresh button.
 */
package net.melronex.breakapp.ui.scenes.menu;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.consumer.ConsumerManager;
import app.consumer.DeliveriesTask;
import app.delivery.model.DaySummary;
import app.ui.handlers.MenuActivity;
import app.ui.menu.DeliveriesCallback;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Locale;

import net.melronex.appcore.ui.view.CustomRecyclerView;
import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.utils.LoadingView;

public class MenuDeliveriesActivity extends MenuActivity implements CustomRecyclerView.OnItemClickListener {
    /**
     * The adapter indexes this list by position in both getItemCount and onBindViewHolder, so both
     * must see the same contents.
     */
    public ArrayList<DaySummary> deliveries = new ArrayList<>();
    public DeliveriesAdapter adapter;
    public LoadingView loadingView;
    public View emptyView;
    public CustomRecyclerView recyclerView;

    public void loadRecords(View view) {
        // Without a consumer, nothing is loaded and the empty view is hidden rather than shown.
        if (ConsumerManager.getInstance().consumer == null) {
            emptyView.setVisibility(View.GONE);
            return;
        }

        loadingView.show();
        // The loading view is shown before this refresh, so getItemCount sees it as shown and
        // keeps the empty view hidden while the request runs.
        adapter.notifyDataSetChanged();
        ConsumerManager manager = ConsumerManager.getInstance();
        DeliveriesCallback callback = new DeliveriesCallback(this);
        manager.loadCountries(this);
        new Thread(new DeliveriesTask(manager, this, callback)).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list is redrawn after any started activity returns, whatever the request code or
        // result.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(View v, int position) {
        // The tapped summary is handed over through the shared ConsumerManager field, not through
        // intent extras, and it is set before the next activity starts.
        ConsumerManager.getInstance().userDelivery = deliveries.get(position);
        startActivityForResult(new Intent(MenuDeliveriesActivity.this, MenuDeliveryActivity.class), 44);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_menu_deliveries);
        super.onCreate(savedInstanceState);

        setupToolbar(false);

        ((Button)findViewById(R.id.other)).setText(R.string.label_refresh);
        ((Button)findViewById(R.id.other)).setOnClickListener(this::loadRecords);
        findViewById(R.id.other).setVisibility(View.VISIBLE);

        emptyView = findViewById(R.id.empty);
        loadingView = (LoadingView)findViewById(R.id.loading);

        recyclerView = (CustomRecyclerView) findViewById(R.id.list);
        adapter = new DeliveriesAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setOnItemClickListener(this::onItemClick);

        // The screen loads only when a consumer is logged in; otherwise it closes.
        if (ConsumerManager.getInstance().consumer != null) loadRecords(null);
        else finish();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // The adapter is built in onCreate; until then there is nothing to refresh, so no load
        // starts.
        if (adapter == null)return;
        loadRecords(null);
    }

    public class DeliveriesAdapter extends CustomRecyclerView.HeaderFooterAdapter {
        public LayoutInflater inflater;

        public DeliveriesAdapter() {
            DateFormat dt = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
            float scale = getResources().getDisplayMetrics().density;
            inflater = LayoutInflater.from(MenuDeliveriesActivity.this);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // All rows share one layout and one view type.
            return new CustomRecyclerView.SimpleViewHolder(inflater.inflate(R.layout.view_deliveries_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            DaySummary delivery = deliveries.get(position);

            TextView textView = (TextView)holder.itemView.findViewById(R.id.title);
            // A summary with a null or empty name shows only its dayId; otherwise the title reads
            // "name (dayId)".
            if (delivery.name == null || delivery.name.isEmpty()) textView.setText(delivery.dayId);
            else textView.setText(String.format(Locale.getDefault(), "%s (%s)", delivery.name, delivery.dayId));

            // The status sets the dot's colour: "completed" is green, "running" orange, "prepared"
            // yellow, and any other value gray.
            holder.itemView.findViewById(R.id.status_dot).setBackgroundResource(
                    delivery.status.compareTo("completed") == 0 ? R.drawable.bg_status_green :
                    (delivery.status.compareTo("running") == 0 ? R.drawable.bg_status_orange :
                    (delivery.status.compareTo("prepared") == 0 ? R.drawable.bg_status_yellow : R.drawable.bg_status_gray)));

            textView = (TextView)holder.itemView.findViewById(R.id.status);
            // The label follows the same three values, and any other status is labelled as
            // preparing.
            int status = delivery.status.compareTo("completed") == 0 ? R.string.deliveries_status_completed :
                    (delivery.status.compareTo("running") == 0 ? R.string.deliveries_status_running :
                    (delivery.status.compareTo("prepared") == 0 ? R.string.deliveries_status_prepared
                    : R.string.deliveries_status_preparing));
            textView.setText(status);

            textView = (TextView)holder.itemView.findViewById(R.id.orders);
            textView.setText(getString(R.string.deliveries_orders, delivery.ordersCount));

            textView = (TextView)holder.itemView.findViewById(R.id.totals);
            // The total is divided by 100 before formatting, e.g. 1250 becomes 12.5.
            textView.setText(getString(R.string.deliveries_totals, delivery.totals/100f));
        }

        @Override
        public int getItemCount() {
            int itemCount = deliveries.size();
            // The empty view is shown only when the list has no rows and the loading view is not
            // shown, so an empty result appears only once loading has ended.
            emptyView.setVisibility(itemCount == 0 && !loadingView.isShown() ? View.VISIBLE : View.GONE);
            return itemCount;
        }
    }
}
