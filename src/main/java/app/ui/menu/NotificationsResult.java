package app.ui.menu;

import android.app.AlertDialog;

import app.consumer.ConsumerManager;
import app.consumer.NotificationSeenTask;
import app.delivery.model.Notification;

import java.util.ArrayList;

import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.scenes.menu.MenuNotificationsActivity;

/**
 * Shows the notifications and marks the unseen ones as seen.
 */
public final class NotificationsResult implements Runnable {
    public final MenuNotificationsActivity activity;
    public final ArrayList<Notification> list;
    public final String message;

    public NotificationsResult(MenuNotificationsActivity activity, ArrayList<Notification> list,
                        String message) {
        this.activity = activity;
        this.list = list;
        this.message = message;
    }

    @Override
    public void run() {
        // The list is applied before the message check; on an error it is null and the screen
        // is left empty.
        activity.notifications.clear();
        if (list != null) activity.notifications.addAll(list);
        activity.loadingView.hide();

        if (message != null) {
            new AlertDialog.Builder(activity).setTitle(R.string.app_name).setMessage(message)
                    .setPositiveButton(R.string.label_ok, null).show();
        }

        final ArrayList<String> notificationIds = new ArrayList<>();

        for (Notification n : activity.notifications) {
            // The flags are set locally at once, so the screen shows them as seen before the
            // server confirms.
            if (n.seen == false) {
                notificationIds.add(n.uid);
                n.seen = true;
            }
        }

        // mark the unseen notifications as seen in the background
        final ConsumerManager manager = ConsumerManager.getInstance();
        final BooleanResultListener listener = BooleanResultListener.INSTANCE;
        // loadCountries is called on the UI thread before the background task starts.
        manager.loadCountries(activity);
        new Thread(new NotificationSeenTask(manager, notificationIds, activity, listener)).start();

        activity.adapter.notifyDataSetChanged();
    }
}
