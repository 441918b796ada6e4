/*
 * Builds a read-only summary of a day from a JSON object: fromJson accepts only objects with a
 * non-null "uid" and then copies each field through readFields, returning null otherwise.
 */
package app.delivery.model;

import app.json.JsonUtils;

import org.json.JSONObject;

/**
 * Day summary
 */
public class DaySummary {
    //---- Properties ------------------------------------------------------------------------------

    /** Unique identifier of parent Day */
    public String dayId;

    /** Name */
    public String name;

    /** Orders count */
    public int ordersCount;

    /** Status */
    public String status;

    /** Orders totals */
    public long totals;

    /** Unique identifier */
    public String uid;

    /** User identifier */
    public String userUid;

    //---- Support methods -------------------------------------------------------------------------

    public static DaySummary fromJson(final JSONObject json) {
        DaySummary day = null;

        // A missing, null or JSON-null uid rejects the whole object. No other key is checked, so
        // the remaining fields may still be absent.
        if(json != null && json.has("uid") && !json.isNull("uid")) {
            day = new DaySummary();
            day.readFields(json);
        }

        return day;
    }

    public void readFields(final JSONObject jsonDay) {
        dayId = JsonUtils.getString(jsonDay, "day_id");
        name = JsonUtils.getString(jsonDay, "name");
        // The key is "orders_no", read as a long and narrowed to int by the cast.
        ordersCount = (int) JsonUtils.getLong(jsonDay, "orders_no");
        status = JsonUtils.getString(jsonDay, "status");
        totals = JsonUtils.getLong(jsonDay, "totals");
        uid = JsonUtils.getString(jsonDay, "uid");
        userUid = JsonUtils.getString(jsonDay, "user_uid");
    }
}
