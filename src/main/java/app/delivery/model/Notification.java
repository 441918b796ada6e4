package app.delivery.model;

import android.content.Context;

import app.util.Logger;
import app.json.JsonUtils;

import java.util.Date;

import net.melronex.breakapp.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Application notification
 */
public class Notification {
    //---- Properties ------------------------------------------------------------------------------

    /** Creation time */
    public Date createdTime;

    /** Notification contents */
    public JSONObject data;

    /** Text message */
    public String message;

    /** Interested order date */
    public Date orderDate;

    /** Interested order identifier */
    public String orderId;

    /** Interested order status */
    public String orderStatus;

    /** View flag (TRUE => seen) */
    public boolean seen;

    /** Unique identifier */
    public String uid;

    /** User name */
    public String userName;

    //---- Support methods -------------------------------------------------------------------------

    public static Notification fromJson(final Context context,
                                        final JSONObject json) {
        // Parses a notification; returns null when its data carries an unrecognized type or a JSON
        // read fails.
        final Notification notification = new Notification();

        try {
            notification.createdTime = JsonUtils.getDate(json, "created_time");
            // data is kept only when it is a JSON object; any other value leaves it null and skips
            // event handling.
            notification.data = json.has("data") && !json.isNull("data") &&
                json.get("data") instanceof JSONObject ? json.getJSONObject("data") : null;
            notification.message = JsonUtils.getString(json, "message");
            notification.orderDate = JsonUtils.getDate(json, "order_date");
            notification.orderId = JsonUtils.getString(json, "order_id");
            notification.orderStatus = JsonUtils.getString(json, "order_status");
            notification.seen = JsonUtils.getBoolean(json, "seen", false);
            notification.uid = JsonUtils.getString(json, "uid");
            // The result is discarded; user_id is not stored on the notification.
            JsonUtils.getString(json, "user_id");
            notification.userName = JsonUtils.getString(json, "user_name");

            //--- Set data and message if available
            JSONObject data = notification.data;

            // Without a data object the notification is returned with only its top-level fields.
            if(data != null) {
                //--- Parse the notification event

                String type = JsonUtils.getString(data, "type");

                // A missing "type" matches no kind, so the notification is dropped like an unknown one.
                if("consumer_recharge".equals(type) && data.has("consumer_recharge") &&
                   !data.isNull("consumer_recharge") && data.getJSONObject("consumer_recharge").has("created_time")) {
                    // For recharges orderDate is replaced by the recharge creation time.
                    notification.orderDate = JsonUtils.getDate(data.getJSONObject("consumer_recharge"), "created_time");
                } else if("recharge_hint".equals(type) && data.has("user_id") && !data.isNull("user_id")) {

                    //--- Set default recharge hint message

                    notification.message = context.getString(R.string.recharge_do);
                } else return null;
            }
        } catch ( JSONException jsonException ) {
            //--- Log a warning
            Logger.logError(jsonException,
                Logger.newBuilder("Unable to parse notification data: "), Notification.class.getName(),
                jsonException);

            // Parse failures are logged and the notification is dropped.
            return null;
        }

        return notification;
    }
}
