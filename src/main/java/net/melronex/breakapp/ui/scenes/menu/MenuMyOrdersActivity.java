/*
 * Shows a vertical list of orders, each row built from an Order with its item lines, an optional
 * discount line and a price split into whole euros and cents. onCreate shows the loading view,
 * then runs an OrdersTask on a new thread with the shared ConsumerManager, this activity and a
 * MyOrdersCallback built on it. The adapter reads the public orders list, which nothing in this
 * file adds to. getItemCount also drives the empty view, so each recount shows or hides it from
 * the list size and the loading view. Returning from request 1546 rebinds every row.
 */
package net.melronex.breakapp.ui.scenes.menu;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.consumer.ConsumerManager;
import app.consumer.OrdersTask;
import app.delivery.model.Order;
import app.delivery.model.OrderItem;
import app.ui.handlers.MenuActivity;
import app.ui.menu.MyOrdersCallback;
import app.ui.menu.OrderClickListener;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import net.melronex.appcore.ui.view.CustomRecyclerView;
import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.utils.LoadingView;

public class MenuMyOrdersActivity extends MenuActivity {
	
	public ArrayList<Order> orders = new ArrayList<>();
	public CustomRecyclerView recyclerView;
	public View emptyView;
	public LoadingView loadingView;
	public OrdersAdapter ordersAdapter;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1546 rebinds every row whatever the result code; other request codes are ignored
		// here.
		switch (requestCode) {
			case 1546:
				ordersAdapter.notifyDataSetChanged();
				break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the base onCreate already runs with these
		// views in place.
		setContentView(R.layout.activity_menu_my_orders);
		super.onCreate(savedInstanceState);
		
		setupToolbar(false);
		
		emptyView = findViewById(R.id.empty);
		loadingView = (LoadingView)findViewById(R.id.loading);
		
		recyclerView = (CustomRecyclerView)findViewById(R.id.list);
		recyclerView.setAdapter(ordersAdapter = new OrdersAdapter());
		recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		
		loadingView.show();
		// Recounts with the loading view now shown, so getItemCount keeps the empty view hidden
		// while the task runs.
		ordersAdapter.notifyDataSetChanged();
		
		final ConsumerManager consumerManager = ConsumerManager.getInstance();
		final MyOrdersCallback resultListener = new MyOrdersCallback(this);
		// Countries are loaded here, before the task thread is started.
		consumerManager.loadCountries(this);
		Thread t = new Thread(new OrdersTask(consumerManager, this, resultListener));
		t.start();
	}
	
	public class OrdersAdapter extends CustomRecyclerView.HeaderFooterAdapter {
		
		public final MenuMyOrdersActivity activity = MenuMyOrdersActivity.this;
		public DateFormat dateFormat;
		public LayoutInflater inflater;
		
		public OrdersAdapter()
			{inflater = LayoutInflater.from(MenuMyOrdersActivity.this);}
		
		@Override
		public int getItemCount() {
			int count = orders.size();
			// The empty view appears only when there are no orders and the loading view is not
			// shown; with 0 orders while loading it stays GONE.
			emptyView.setVisibility(count == 0 && !loadingView.isShown() ? View.VISIBLE : View.GONE);
			return count;
		}
		
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new CustomRecyclerView.SimpleViewHolder(inflater.inflate(R.layout.view_my_orders_list_item, parent, false));
		}
		
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			CustomRecyclerView.SimpleViewHolder vh = (CustomRecyclerView.SimpleViewHolder)holder;
			// Built on first bind and then reused: medium date with short time, in the default
			// locale.
			if (dateFormat == null)
				dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
			
			// Totals are in hundredths of a euro: 1250 gives floor(12.5) = 12 in the price view,
			// followed by the locale decimal separator (for example "€ 12,"), and 1250 % 100 = 50,
			// formatted "%02d" as "50", in the cents view; 1205 gives cents "05".
			Order order = orders.get(position);
			View view = vh.itemView;
			
			// No address means take-away; an address without destinationId shows its name, or the
			// formatted street address if it has no name; with a destinationId it shows the
			// destination's name, or an unknown label when the destination object is null.
			String addressText;
			if (order.address == null)
				addressText = getString(R.string.order_type_takeAway);
			else if (order.address.destinationId == null || order.address.destinationId.isEmpty()) {
				if (order.address.name != null && !order.address.name.isEmpty())
					addressText = order.address.name;
				else {
					// Floor, stairs and notes are each appended only when non-empty, and each
					// starts with its own newline; notes put their text on a line below the label.
					StringBuilder details = new StringBuilder();
					if (order.address.floor != null && !order.address.floor.isEmpty())
						details.append("\n").append(getString(R.string.order_address_floor)).append(": ").append(order.address.floor);
					if (order.address.stairs != null && !order.address.stairs.isEmpty())
						details.append("\n").append(getString(R.string.order_address_stairs)).append(": ").append(order.address.stairs);
					if (order.address.notes != null && !order.address.notes.isEmpty())
						details.append("\n").append(getString(R.string.order_address_notes)).append(":\n").append(order.address.notes);
					// A further newline goes between the street address and the details only when
					// some detail exists, so an address with no details stays a single formatted
					// string.
					addressText = String.format(Locale.getDefault(), "%s%s%s",
							     getString(R.string.map_address, order.address.address, order.address.number, order.address.city,
								     order.address.zipCode, order.address.province),
							     details.length() == 0 ? "" : "\n", details);
				}
			} else if (order.address.destination != null)
				addressText = order.address.destination.name;
			else
				addressText = getString(R.string.destination_unknown);
			
			((TextView)view.findViewById(R.id.title)).setText(order.user.name);
			((TextView)view.findViewById(R.id.subtitle)).setText(dateFormat.format(order.date));
			((TextView)view.findViewById(R.id.address)).setText(addressText);
			((TextView)view.findViewById(R.id.price))
				.setText(String.format(Locale.getDefault(), "€ %.0f%s",
						       Math.floor(order.totals / 100f),
						       ((DecimalFormat)NumberFormat.getInstance()).getDecimalFormatSymbols().getDecimalSeparator()));
			((TextView)view.findViewById(R.id.cents)).setText(String.format(Locale.getDefault(), "%02d", order.totals % 100));
			
			// A new listener is set on every bind, so a recycled row's button acts on the order
			// bound now, not the one it showed before.
			view.findViewById(R.id.redo)
				.setOnClickListener(new OrderClickListener(this, order));
			
			LinearLayout itemMainParent = view.findViewById(R.id.item_holder);
			// Rows are recycled, so the previous order's item lines are cleared before this
			// order's are added; without this they would pile up.
			itemMainParent.removeAllViews();
			for (OrderItem item : order.items) {
				// Each item line shows quantity and title, and quantity times unit price in
				// hundredths: 3 × 250 gives "€ 7.50", with the decimal mark of the locale.
				LinearLayout itemHolder = (LinearLayout)inflater.inflate(R.layout.view_my_orders_list_item_position, itemMainParent, false);
				((TextView)itemHolder.findViewById(R.id.title))
					.setText(String.format(Locale.getDefault(), "%dx %s", item.quantity, item.menuItem.title));
				((TextView)itemHolder.findViewById(R.id.price))
					.setText(String.format(Locale.getDefault(), "€ %.02f", item.quantity * item.menuItem.price / 100f));
				itemMainParent.addView(itemHolder, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			if (order.discount > 0) {
				// The percentage is the discount's share of discount plus totals, truncated:
				// discount 200 and totals 800 give 200 / 1000 × 100 = 20, and the amount line
				// shows "- € 2.00".
				LinearLayout itemHolder = (LinearLayout)inflater.inflate(R.layout.view_my_orders_list_item_position, itemMainParent, false);
				((TextView)itemHolder.findViewById(R.id.title)).setText(getString(R.string.order_discount, (int)(order.discount / (double)(order.discount + order.totals) * 100)));
				TextView tv = itemHolder.findViewById(R.id.price);
				tv.setText(String.format(Locale.getDefault(), "- € %.02f", order.discount / 100f));
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)tv.getLayoutParams();
				// Sets the price text to 67 dp in pixels, for example 134 px at density 2.0; the
				// params are changed in place before the row is added.
				lp.width = (int)(67 * getResources().getDisplayMetrics().density);
				itemMainParent.addView(itemHolder, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
		}
	}
}
