/*
 * Lists the orders of the selected delivery day (the userDelivery held by ConsumerManager) and
 * lets the user call a consumer, act on one order, or start the delivery run. onCreate wires the
 * recycler view to the inner adapter, which draws its rows from the public deliveries list.
 * loadRecords shows the loading view and runs DeliveryOrdersTask on a new thread, handing it a
 * DeliveryListCallback bound to this activity. Each row stores its adapter position as a tag on
 * its clickable views, and onNumberClick and onDeliveryClick read that tag back to find the order
 * in deliveries.
 */
package net.melronex.breakapp.ui.scenes.menu;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.consumer.ConsumerManager;
import app.consumer.DeliveryOrdersTask;
import app.delivery.model.DaySummary;
import app.delivery.model.Destination;
import app.delivery.model.Order;
import app.delivery.model.OrderItem;
import app.ui.handlers.MenuActivity;
import app.ui.menu.DeliveryActionClickListener;
import app.ui.menu.DeliveryListCallback;
import app.ui.menu.DeliveryRetryClickListener;
import app.ui.menu.DialPhoneListener;
import app.json.JsonUtils;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import net.melronex.appcore.ui.view.CustomRecyclerView;
import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.utils.LoadingView;

import org.json.JSONObject;

public class MenuDeliveryActivity extends MenuActivity {

    /**
     * Null until onCreate builds it; onNewIntent uses that null to skip reloading before the views
     * exist.
     */
    public DeliveryAdapter adapter;

    /**
     * The single source of rows: getItemCount, onBindViewHolder and the click handlers all index
     * into it, so its contents and the adapter's notifications must stay in step or the tags point
     * at the wrong order.
     */
    public ArrayList<Order> deliveries = new ArrayList<>();
    public LoadingView loadingView;
    public CustomRecyclerView recyclerView;
    public View emptyView;

    @Override
    public void onNewIntent(Intent intent) {
        // A new intent only triggers a reload once onCreate has built the adapter and looked up
        // the views that loadRecords touches.
        if (adapter != null) {
            loadRecords(null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the content views already exist while the
        // base class's onCreate and setupToolbar run.
        setContentView(R.layout.activity_menu_delivery);
        super.onCreate(savedInstanceState);

        setupToolbar(false);

        emptyView = findViewById(R.id.empty);
        loadingView = findViewById(R.id.loading);
        recyclerView = findViewById(R.id.list);
        adapter = new DeliveryAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // With no delivery day selected there is nothing to list, so the activity closes instead
        // of showing an empty screen; otherwise the day's dayId becomes the title.
        if (ConsumerManager.getInstance().userDelivery != null) {
            setTitle(ConsumerManager.getInstance().userDelivery.dayId);
            loadRecords(null);
        } else {
            finish();
        }
    }

    /**
     * The View parameter is never read, which lets this serve as a click handler while onCreate
     * and onNewIntent call it with null.
     */
    public void loadRecords(View view) {
        if (ConsumerManager.getInstance().consumer != null) {
            // The loading view is shown before notifyDataSetChanged, so when getItemCount runs
            // again it sees the loader visible and keeps the empty view hidden.
            loadingView.show();
            adapter.notifyDataSetChanged();
            ConsumerManager manager = ConsumerManager.getInstance();
            DaySummary summary = ConsumerManager.getInstance().userDelivery;
            DeliveryListCallback callback = new DeliveryListCallback(this);
            // Countries are loaded on the calling thread before the orders task is started.
            manager.loadCountries(this);
            // The orders request runs off the main thread; the callback receives this activity to
            // report back to.
            new Thread(new DeliveryOrdersTask(manager, summary, this, callback)).start();
        } else {
            // Without a logged-in consumer no request is made and the empty view is hidden as
            // well.
            emptyView.setVisibility(View.GONE);
        }
    }

    public void onNumberClick(View view) {
        // The tag is the Integer position set in onBindViewHolder; the cast unboxes it, so a view
        // without a tag would throw.
        int position = (int) view.getTag();
        Order order = deliveries.get(position);

        // Only a confirmed dialog dials; DialPhoneListener gets the position, not the number, and
        // cancelling does nothing.
        new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(getString(R.string.deliveries_call, order.consumerNumber))
                .setPositiveButton(R.string.label_submit, new DialPhoneListener(this, position))
                .setNegativeButton(R.string.label_cancel, null)
                .show();
    }

    public void onDeliveryClick(View view) {
        int position = (int) view.getTag();
        Order order = deliveries.get(position);

        Destination destination = order.address != null ? order.address.destination : null;

        // Locale.US keeps the decimal point as '.' whatever the device language, so the "lat,lng"
        // text stays parseable. For example, 45.5 and 9.25 become "45.500000,9.250000". When the
        // address has a destination, its coordinates are used instead of the address's own; a
        // take-away order (no address) uses its venue's.
        String location = String.format(
                Locale.US,
                "%f,%f",
                destination != null ? destination.latitude : order.address != null ? order.address.latitude : order.user.latitude,
                destination != null ? destination.longitude : order.address != null ? order.address.longitude : order.user.longitude);

        AlertDialog.Builder dialog;
        // A rejected or delivered order is finished, so it only gets an information dialog with no
        // actions; compareTo(...) == 0 is plain string equality here.
        if (order.status.compareTo("rejected") == 0) {
            dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.app_name)
                    .setMessage(R.string.deliveries_action_rejectedDialog)
                    .setPositiveButton(R.string.label_ok, null);

        } else if (order.status.compareTo("delivered") == 0) {
            dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.app_name)
                    .setMessage(R.string.deliveries_action_deliveredDialog)
                    .setPositiveButton(R.string.label_ok, null);

        } else {
            String[] items;
            // Only an order not yet in "delivery" is offered the action to start delivering it.
            // The chosen index goes to DeliveryActionClickListener, and the same index means a
            // different action in the two arrays: index 0 is "delivery" in the four-item list but
            // "delivered" in the three-item one.
            if (order.status.compareTo("delivery") != 0) {
                items = new String[]{
                        getString(R.string.deliveries_action_delivery),
                        getString(R.string.deliveries_action_delivered),
                        getString(R.string.deliveries_action_directions),
                        getString(R.string.deliveries_action_rejected)
                };
            } else {
                items = new String[]{
                        getString(R.string.deliveries_action_delivered),
                        getString(R.string.deliveries_action_directions),
                        getString(R.string.deliveries_action_rejected)
                };
            }

            // The action list is the one branch that can change an order; the listener also gets
            // the position and the lat,lng text built above.
            dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.deliveries_action)
                    .setItems(items, new DeliveryActionClickListener(this, order, position, location))
                    .setNegativeButton(R.string.label_cancel, null);
        }
        dialog.show();
    }

    /**
     * Asks for confirmation before starting the run; the View parameter is unused, as in
     * loadRecords.
     */
    public void startDelivery(View view) {
        boolean creditCard = false;
        for (Order order : deliveries) {
            // Card and food-stamp payments count alike, as they do for the row's payment badge;
            // the scan stops at the first match, and an empty list gives the plain message.
            if (order.payWithCreditCard || order.payWithFoodStamp) {
                creditCard = true;
                break;
            }
        }

        new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(creditCard ? R.string.deliveries_startDialog_ccPayment : R.string.deliveries_startDialog)
                .setPositiveButton(R.string.deliveries_start, new DeliveryRetryClickListener(this))
                .setNegativeButton(R.string.label_cancel, null)
                .show();
    }

    /**
     * Inner class, so it reads the activity's deliveries, emptyView and loadingView directly.
     */
    public class DeliveryAdapter extends CustomRecyclerView.HeaderFooterAdapter {

        /**
         * Medium date and short time in the device's default locale.
         */
        public DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
        /**
         * Screen density, used to turn the discount price width from dp into pixels.
         */
        public float density;
        public LayoutInflater inflater;

        public DeliveryAdapter() {
            this.density = getResources().getDisplayMetrics().density;
            this.inflater = LayoutInflater.from(MenuDeliveryActivity.this);
        }

        /**
         * Besides returning the size, updates the empty view each time the recycler view asks: it
         * is visible only when there are no rows and the loader is not showing.
         */
        @Override
        public int getItemCount() {
            int count = deliveries.size();

            emptyView.setVisibility(
                    (count == 0 && !loadingView.isShown()) ?
                            View.VISIBLE :
                            View.GONE
            );

            return count;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // No view is cached in the holder, so onBindViewHolder looks up each child with
            // findViewById on every bind.
            return new CustomRecyclerView.SimpleViewHolder(
                    inflater.inflate(R.layout.view_delivery_orders_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            CustomRecyclerView.SimpleViewHolder view = (CustomRecyclerView.SimpleViewHolder) holder;
            // The field is public and can be nulled from outside, so it is rebuilt lazily before
            // use.
            if (dateFormat == null) {
                dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
            }

            Order order = deliveries.get(position);

            String destinationText;
            // Four cases: no address means take-away; an address without a destinationId is a
            // temporary address typed in by the user; a resolved destination shows the destination
            // and its info fields; a destinationId whose destination is not loaded shows the
            // "unknown" text.
            if (order.address == null) {
                destinationText = getString(R.string.order_type_takeAway);
            } else if (order.address.destinationId == null || order.address.destinationId.isEmpty()) {
                // temporary address
                String name = null;
                // An empty name counts as no name, so no blank first line is written.
                if (order.address.name != null && !order.address.name.isEmpty()) {
                    name = order.address.name;
                }

                // Each present part starts with its own newline; the notes label also ends with
                // one, so the notes begin on a line of their own.
                StringBuilder extra = new StringBuilder();
                if (order.address.floor != null && !order.address.floor.isEmpty()) {
                    extra.append("\n");
                    extra.append(getString(R.string.order_address_floor));
                    extra.append(": ");
                    extra.append(order.address.floor);
                }

                if (order.address.stairs != null && !order.address.stairs.isEmpty()) {
                    extra.append("\n");
                    extra.append(getString(R.string.order_address_stairs));
                    extra.append(": ");
                    extra.append(order.address.stairs);
                }

                if (order.address.notes != null && !order.address.notes.isEmpty()) {
                    extra.append("\n");
                    extra.append(getString(R.string.order_address_notes));
                    extra.append(":\n");
                    extra.append(order.address.notes);
                }

                // Example: name "Home" and floor "2" give "Home", newline, the map_address text,
                // then the extra separator newline plus the extra's own leading newline, so a
                // blank line comes before the floor label and "2".
                destinationText = String.format(
                        Locale.getDefault(),
                        "%s%s%s%s%s",
                        name != null ? name : "",
                        name != null ? "\n" : "",
                        getString(
                                R.string.map_address,
                                order.address.address,
                                order.address.number,
                                order.address.city,
                                order.address.zipCode,
                                order.address.province
                        ),
                        extra.length() != 0 ? "\n" : "",
                        extra
                );

            } else if (order.address.destination != null) {
                // Destination addresses carry no street number, hence map_addressNoNumber.
                destinationText = order.address.destination.name + "\n" + getString(
                        R.string.map_addressNoNumber,
                        order.address.destination.address,
                        order.address.destination.city,
                        order.address.destination.zipCode,
                        order.address.destination.province
                );

                StringBuilder extra = new StringBuilder();
                // The destination's infoFields describe the fields (key and label); the address's
                // infoFields hold the values under those keys.
                if (order.address.destination.infoFields != null) {
                    for (JSONObject item : order.address.destination.infoFields) {
                        String key = JsonUtils.getString(item, "key");
                        // Fields without a key are skipped entirely, and newlines go only between
                        // entries, so the block never starts or ends with one.
                        if (key != null && !key.isEmpty()) {
                            if (extra.length() > 0) {
                                extra.append("\n");
                            }

                            // "-" stands in when the address has no infoFields or the lookup
                            // returns null.
                            String value = "-";
                            if (order.address.infoFields != null) {
                                value = JsonUtils.getString(order.address.infoFields, key);
                            }

                            extra.append(String.format(
                                    Locale.getDefault(),
                                    "%s: %s",
                                    JsonUtils.getString(item, "label"),
                                    value != null ? value : "-"
                            ));
                        }
                    }
                }

                if (extra.length() > 0) {
                    // The info block is set off from the address by a blank line.
                    destinationText = destinationText + "\n\n" + extra;
                }
            } else {
                // The address names a destination that is not resolved on this order.
                destinationText = getString(R.string.destination_unknown);
            }

            ((TextView) view.itemView.findViewById(R.id.title)).setText(order.consumerName);
            ((TextView) view.itemView.findViewById(R.id.number)).setText(order.consumerNumber);

            ((TextView) view.itemView.findViewById(R.id.date)).setText(dateFormat.format(order.date));
            ((TextView) view.itemView.findViewById(R.id.address)).setText(destinationText);

            ((TextView) view.itemView.findViewById(R.id.price)).setText(String.format(
                    Locale.getDefault(),
                    "€ %.0f%s",
                    Math.floor(((float) order.totals / 100)),
                    ((DecimalFormat) NumberFormat.getInstance()).getDecimalFormatSymbols().getDecimalSeparator()
            ));

            ((TextView) view.itemView.findViewById(R.id.cents)).setText(String.format(
                    Locale.getDefault(),
                    "%02d",
                    order.totals % 100
            ));

            (view.itemView.findViewById(R.id.ccPayment)).setVisibility(
                    (order.payWithCreditCard || order.payWithFoodStamp) ?
                            View.VISIBLE : View.GONE
            );
            (view.itemView.findViewById(R.id.crPayment)).setVisibility(
                    (order.payWithCredits) ?
                            View.VISIBLE : View.GONE
            );
            ((TextView) view.itemView.findViewById(R.id.ccPayment)).setText(
                    order.payWithCreditCard ?
                            R.string.deliveries_creditCardPayment :
                            R.string.deliveries_foodStampPayment
            );

            // listener
            view.itemView.findViewById(R.id.title).setTag(position);
            // The name and the number both open the call dialog; the tag set just before ties each
            // view to this row's position on every rebind.
            view.itemView.findViewById(R.id.title).setOnClickListener(MenuDeliveryActivity.this::onNumberClick);
            view.itemView.findViewById(R.id.number).setTag(position);
            view.itemView.findViewById(R.id.number).setOnClickListener(MenuDeliveryActivity.this::onNumberClick);
            view.itemView.findViewById(R.id.delivery).setTag(position);
            view.itemView.findViewById(R.id.delivery).setOnClickListener(MenuDeliveryActivity.this::onDeliveryClick);

            // The action button's tint follows the order status: each of the three known statuses
            // has its own colour and any other status gets the fallback.
            if (order.status.compareTo("delivery") == 0) {
                ((ImageButton) view.itemView.findViewById(R.id.delivery))
                        .setImageTintList(ColorStateList.valueOf(0xFFDD6600));
            } else if (order.status.compareTo("delivered") == 0) {
                ((ImageButton) view.itemView.findViewById(R.id.delivery))
                        .setImageTintList(ColorStateList.valueOf(0xFF00DD00));
            } else if (order.status.compareTo("rejected") == 0) {
                ((ImageButton) view.itemView.findViewById(R.id.delivery))
                        .setImageTintList(ColorStateList.valueOf(0xFFDD0000));
            } else {
                ((ImageButton) view.itemView.findViewById(R.id.delivery))
                        .setImageTintList(ColorStateList.valueOf(0xFF888888));
            }

            // The button is hidden while the day is "prepared" or "preparing"; INVISIBLE rather
            // than GONE keeps its space, so the row layout does not shift.
            view.itemView.findViewById(R.id.delivery).setVisibility(
                    (ConsumerManager.getInstance().userDelivery.status.compareTo("prepared") != 0 &&
                            ConsumerManager.getInstance().userDelivery.status.compareTo("preparing") != 0) ?
                            View.VISIBLE : View.INVISIBLE
            );

            // order items
            LinearLayout itemGroupHolder = view.itemView.findViewById(R.id.item_holder);
            // Rows are recycled, so the previous order's item lines must be cleared before this
            // order's are added.
            itemGroupHolder.removeAllViews();
            // Each line shows "quantityx title" and the line total in cents turned into units,
            // e.g. 3 × 250 = 750 cents shows as 7.50 with the locale's decimal separator.
            for (OrderItem item : order.items) {
                LinearLayout itemView = (LinearLayout) inflater.inflate(
                        R.layout.view_my_orders_list_item_position,
                        itemGroupHolder,
                        false
                );
                ((TextView) itemView.findViewById(R.id.title)).setText(
                        String.format(
                                Locale.getDefault(),
                                "%dx %s",
                                item.quantity,
                                item.menuItem.title
                        )
                );
                ((TextView) itemView.findViewById(R.id.price)).setText(
                        String.format(
                                Locale.getDefault(),
                                "€ %.02f",
                                ((float) (item.quantity * item.menuItem.price) / 100)
                        )
                );

                // Item lines fill the width and take their own height.
                itemGroupHolder.addView(
                        itemView,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
            }

            // The discount line is only added for a positive discount, after all item lines.
            if (order.discount > 0) {
                // The percentage treats totals as the amount after discount and truncates:
                // discount 100 with totals 200 gives 100 / 300 × 100 = 33.3, shown as 33.
                LinearLayout itemView = (LinearLayout) inflater.inflate(
                        R.layout.view_my_orders_list_item_position,
                        itemGroupHolder,
                        false
                );
                ((TextView) itemView.findViewById(R.id.title)).setText(
                        getString(
                                R.string.order_discount,
                                (int) (((double) order.discount / (order.discount + order.totals)) * 100)
                        )
                );
                // The price gets a fixed width of 67 dp, turned into pixels with density (134 px
                // at density 2); the cast assumes the price view sits directly in a LinearLayout
                // inside this row layout.
                TextView priceView = itemView.findViewById(R.id.price);
                priceView.setText(
                        String.format(
                                Locale.getDefault(),
                                "- € %.02f",
                                (float) order.discount / 100
                        )
                );
                ((LinearLayout.LayoutParams) priceView.getLayoutParams()).width = (int) (density * 67);

                // Added last, so the discount appears below the item lines.
                itemGroupHolder.addView(
                        itemView,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
            }
        }
    }

}
