/*
 * Turns the gateway's notification reply into a list for the caller's ResultCallback. It reads the
 * "notification" array under "result", converts each entry with Notification.fromJson, and reports
 * either the list or an error message.
 */
package app.consumer;

import android.content.Context;

import java.util.ArrayList;

import net.melronex.breakapp.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.image.BaseManager.ResultCallback;
import app.delivery.model.Notification;
import app.web.request.WebsiteConnector.JsonCallback;

public final class NotificationsCallback implements JsonCallback {
    public final Context context;
    public final ResultCallback callback;

    public NotificationsCallback(Context context, ResultCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final void onResult(final String err, final JSONObject result) {
        try {
            ArrayList notifications = new ArrayList();
            JSONObject root = null;
            JSONArray list;
            Notification notification;
            if (result != null && result.has("result") && !result.isNull("result")) {
                root = result.getJSONObject("result");
            }

            // Any missing piece, or a "notification" value that is not an array, falls to the
            // error branch below.
            if (err == null && root != null && root.has("notification") && root.get("notification") instanceof JSONArray) {
                list = root.getJSONArray("notification");

                for (int i = 0; i < list.length(); ++i) {
                    notification = Notification.fromJson(context, list.getJSONObject(i));
                    // Entries for which Notification.fromJson returns null are dropped, so three
                    // entries with one unreadable one yield a list of two.
                    if (notification != null) {
                        notifications.add(notification);
                    }
                }

                // An empty array still counts as success and delivers an empty list.
                callback.onResult(null, notifications);
            } else {
                // A transport error is passed on as given. When there is no error but the body is
                // unusable, the generic request-error string is sent instead.
                callback.onResult(err == null ? context.getString(R.string.connector_requestError) : err, null);
            }
        } catch (JSONException exc) {
            callback.onResult(exc.getMessage(), null);
        }

    }
}
