/*
 * Lists notifications about orders and account recharges, and asks the user to log in when
 * ConsumerManager holds no consumer. reloadNotifications is the single loading path: onCreate, a
 * successful login result under request 43 and each new intent call it. It either shows the login
 * view, or shows the loading view and starts a NotificationsTask on a new thread with a
 * NotificationsResultListener. The adapter reads the public notifications list, and its recount
 * decides the empty view from the list size, the login view and the loading view. Each row is
 * styled by whether the notification has an order id and, if it has none, by the type in its JSON
 * data.
 */
package net.melronex.breakapp.ui.scenes.menu;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.consumer.ConsumerManager;
import app.consumer.NotificationsTask;
import app.delivery.model.Notification;
import app.ui.handlers.MenuActivity;
import app.ui.menu.NotificationClickListener;
import app.ui.menu.NotificationsResultListener;

import java.text.DateFormat;
import java.util.ArrayList;

import app.json.JsonUtils;

import net.melronex.appcore.ui.view.CustomRecyclerView;
import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.scenes.login.LoginActivity;
import net.melronex.breakapp.ui.utils.LoadingView;

import org.json.JSONException;

public class MenuNotificationsActivity extends MenuActivity {
	
	public ArrayList<Notification> notifications = new ArrayList<>();
	public CustomRecyclerView recyclerView;
	public NotificationsAdapter adapter;
	public View emptyView;
	public LoadingView loadingView;
	public View loginView;
	
	public static final int DEFAULT_INDEX = 0;
	
	public void reloadNotifications() {
		// With a consumer present, this hides the login view, shows loading and recounts so the
		// empty view stays hidden; without one, it shows the login view and hides the empty view
		// directly, starting no task.
		if (ConsumerManager.getInstance().consumer != null) {
			loginView.setVisibility(View.GONE);
			loadingView.show();
			
			adapter.notifyDataSetChanged();
			
			final ConsumerManager consumerManager = ConsumerManager.getInstance();
			final NotificationsResultListener callback = new NotificationsResultListener(this);
			consumerManager.loadCountries(this);
			// A missing username or password reports the request-error string to the callback at
			// once on this thread, with null as the second argument, instead of starting the task.
			if (consumerManager.consumer == null || consumerManager.consumer.username == null || consumerManager.consumer.password == null)
				callback.onResult(getString(R.string.connector_requestError), null);
			else {
				Thread t = new Thread(new NotificationsTask(consumerManager, this, callback));
				t.start();
			}
		} else {
			loginView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 43:
				// Only a successful login started by onLoginClick reloads; a cancelled login
				// leaves the login view showing.
				if (resultCode == RESULT_OK) {
					reloadNotifications();
				}
				break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_menu_notifications);
		super.onCreate(savedInstanceState);
		
		setupToolbar(false);
		
		emptyView = findViewById(R.id.empty);
		loadingView = (LoadingView)findViewById(R.id.loading);
		loginView = findViewById(R.id.login);
		
		recyclerView = (CustomRecyclerView)findViewById(R.id.list);
		recyclerView.setAdapter(adapter = new NotificationsAdapter());
		recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		recyclerView.setOnItemClickListener(new NotificationClickListener(this));
		
		reloadNotifications();
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		//-- update the view when doing a notification
		if (adapter != null) {
			// The adapter check makes reloading wait until onCreate has set up the adapter and the
			// views that reloadNotifications uses.
			reloadNotifications();
		}
	}
	
	@Override
	public void onLoginClick(View v) {
		final Intent intent = new Intent(this, LoginActivity.class);
		// Asks LoginActivity to offer a cancel button; its result comes back under request 43.
		intent.putExtra("show_cancel_button", true);
		startActivityForResult(intent, 43);
	}
	
	public class NotificationsAdapter extends CustomRecyclerView.HeaderFooterAdapter {
		
		public DateFormat dateFormat;
		public LayoutInflater inflater;
		
		public NotificationsAdapter() {
			float dp = getResources().getDisplayMetrics().density;
			inflater = LayoutInflater.from(MenuNotificationsActivity.this);
			// Created once per adapter: medium date with short time in the default locale.
			dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
		}
		
		@Override
		public int getItemCount() {
			int count = notifications.size();
			// The empty view shows only when there are no notifications and neither the login view
			// nor the loading view is shown.
			emptyView.setVisibility(count == 0 && !loginView.isShown() && !loadingView.isShown() ? View.VISIBLE : View.GONE);
			return count;
		}
		
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new CustomRecyclerView.SimpleViewHolder(inflater.inflate(R.layout.view_notifications_list_item, parent, false));
		}
		
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			CustomRecyclerView.SimpleViewHolder vh = (CustomRecyclerView.SimpleViewHolder)holder;
			Notification notification = notifications.get(position);
			View view = vh.itemView;
			((TextView)view.findViewById(R.id.title))
				.setText(notification.userName);
			// Rows take one of three styles: no order id with data type consumer_recharge, no
			// order id with type recharge_hint, or an order id. For orders, orderStatus picks the
			// dot: rejected is red, preparing yellow, delivery orange and anything else green. The
			// status label and date text map rejected, preparing, done and delivery to their own
			// strings, and any other status to delivered. For example, "done" gives a green dot
			// with the done label and done text.
			if (notification.orderId == null || notification.orderId.isEmpty()) {
				if (notification.data != null && JsonUtils.getString(notification.data, "type").compareTo("consumer_recharge") == 0) {
					
					// Status stays empty if the nested consumer_recharge object cannot be read,
					// which leads to a green dot and a blank status label.
					String status = "";
					try {
						status = JsonUtils.getString(notification.data.getJSONObject("consumer_recharge"), "status");
					} catch (JSONException ignored) {
					}
					
					//-- status colour
					view.findViewById(R.id.status_dot)
						.setBackgroundResource(status.compareTo("rejected") == 0 ? R.drawable.bg_status_red
							: R.drawable.bg_status_green);
					//-- status label
					int statusStringId = 0;
					// The statuses new and seen share one label; any status not listed leaves the
					// label blank.
					if (status.compareTo("rejected") == 0)
						statusStringId = R.string.recharge_rejected;
					else if (status.compareTo("new") == 0 || status.compareTo("seen") == 0)
						statusStringId = R.string.recharge_new;
					else if (status.compareTo("active") == 0)
						statusStringId = R.string.recharge_active;
					else if (status.compareTo("finished") == 0)
						statusStringId = R.string.recharge_finished;
					((TextView)view.findViewById(R.id.status))
						.setText(statusStringId != 0 ? getString(statusStringId) : "");
					
					// The date line uses the rejected text only for rejected, and the active text
					// for every other status, including finished.
					int statusNotificationStringId = status.compareTo("rejected") == 0 ? R.string.notification_recharge_rejected
						: R.string.notification_recharge_active;
					
					//-- main label
					((TextView)view.findViewById(R.id.details))
						.setText(getString(R.string.notification_recharge, dateFormat.format(notification.orderDate)));
					//-- date label
					((TextView)view.findViewById(R.id.date))
						.setText(getString(statusNotificationStringId, dateFormat.format(notification.createdTime)));
					// Alignment and colour are set again here because the recharge_hint style
					// changes both, and rows are recycled.
					view.findViewById(R.id.message).setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
					((TextView)view.findViewById(R.id.message)).setTextColor(((TextView)view.findViewById(R.id.details)).getCurrentTextColor());
				}
				else if (notification.data != null && JsonUtils.getString(notification.data, "type").compareTo("recharge_hint") == 0) {
					//-- status colour
					view.findViewById(R.id.status_dot)
						.setBackgroundResource(R.drawable.bg_status_orange);
					
					//-- status label
					((TextView)view.findViewById(R.id.status))
						.setText("");
					
					//-- main label
					((TextView)view.findViewById(R.id.details))
						.setText(dateFormat.format(notification.createdTime));
					//-- date label
					((TextView)view.findViewById(R.id.date))
						.setText(R.string.notification_recharge_finishing);
					// Hint rows center the message in a fixed colour; the other two styles restore
					// start alignment and the colour of the details text.
					view.findViewById(R.id.message).setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
					((TextView)view.findViewById(R.id.message)).setTextColor(0xffdd0000);
				}
			} else {
				//-- status colour
				view.findViewById(R.id.status_dot)
					.setBackgroundResource(notification.orderStatus.compareTo("rejected") == 0 ? R.drawable.bg_status_red
						: notification.orderStatus.compareTo("preparing") == 0 ? R.drawable.bg_status_yellow
						: notification.orderStatus.compareTo("delivery") == 0 ? R.drawable.bg_status_orange
						: R.drawable.bg_status_green);
				//-- status label
				int statusStringId
					= notification.orderStatus.compareTo("rejected") == 0 ? R.string.order_status_rejected
					: notification.orderStatus.compareTo("preparing") == 0 ? R.string.order_status_preparing
					: notification.orderStatus.compareTo("done") == 0 ? R.string.order_status_done
					: notification.orderStatus.compareTo("delivery") == 0 ? R.string.order_status_delivery
					: R.string.order_status_delivered;
				((TextView)view.findViewById(R.id.status))
					.setText(statusStringId);
				
				//-- main label
				int statusNotificationStringId
					= notification.orderStatus.compareTo("rejected") == 0 ? R.string.notifications_rejected
					: notification.orderStatus.compareTo("preparing") == 0 ? R.string.notifications_preparing
					: notification.orderStatus.compareTo("done") == 0 ? R.string.notifications_done
					: notification.orderStatus.compareTo("delivery") == 0 ? R.string.notifications_delivery
					: R.string.notifications_delivered;
				((TextView)view.findViewById(R.id.details))
					.setText(getString(R.string.notifications_order, dateFormat.format(notification.orderDate)));
				//-- date label
				((TextView)view.findViewById(R.id.date))
					.setText(getString(statusNotificationStringId, dateFormat.format(notification.createdTime)));
				view.findViewById(R.id.message).setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
				((TextView)view.findViewById(R.id.message)).setTextColor(((TextView)view.findViewById(R.id.details)).getCurrentTextColor());
			}
			// The message and its divider are shown or hidden on every bind, so recycled rows
			// never keep another notification's message; the text is set only when shown.
			if (notification.message != null && !notification.message.isEmpty()) {
				view.findViewById(R.id.message_divider).setVisibility(View.VISIBLE);
				view.findViewById(R.id.message).setVisibility(View.VISIBLE);
				((TextView)view.findViewById(R.id.message)).setText(notification.message);
			} else {
				view.findViewById(R.id.message_divider).setVisibility(View.GONE);
				view.findViewById(R.id.message).setVisibility(View.GONE);
			}
		}
	}
}
