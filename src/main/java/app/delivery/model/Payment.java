/*
 * Builds a payment record from JSON, accepting only objects whose "uid" key is present and not
 * JSON null; otherwise fromJson returns null. None of the other keys is checked.
 */
package app.delivery.model;

import app.json.JsonUtils;

import java.util.Date;

import org.json.JSONObject;

/**
 * Payment data
 */
public class Payment {
    //---- Properties ------------------------------------------------------------------------------

    /** Amount */
    public int amount;

    /** Creation time */
    public Date createdTime;

    /** Payment status */
    public String status;

    /** Concerned user id */
    public String userId;

    /** Concerned user's name */
    public String userName;

    //---- Support methods -------------------------------------------------------------------------

    public static Payment fromJson(final JSONObject json) {
        Payment payment;

        if(json.has("uid") && !json.isNull("uid")) {
            payment = new Payment();
            // amount is an int, so it is read with getInt, unlike the long money values in Order
            // and MenuItem.
            payment.amount = JsonUtils.getInt(json, "amount");
            payment.createdTime = JsonUtils.getDate(json, "created_time");
            payment.status = JsonUtils.getString(json, "status");
            JsonUtils.getString(json, "uid");
            payment.userId = JsonUtils.getString(json, "user_id");
            payment.userName = JsonUtils.getString(json, "user_name");
        } else payment = null;

        return payment;
    }
}
