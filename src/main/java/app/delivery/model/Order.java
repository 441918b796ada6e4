/*
 * Parses a customer order together with its address, restaurant and item lines. fromJson runs
 * readFields and then rejects any order without a non-empty uid or without a parsed restaurant in
 * "user"; any JSONException is logged and also yields null. readFields can be reused on an
 * existing Order: it overwrites every field and replaces the contents of the items list that the
 * constructor created.
 */
package app.delivery.model;

import android.util.Log;

import app.util.Logger;
import app.json.JsonUtils;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Customer order
 */
public class Order {
    //---- Associations ----------------------------------------------------------------------------

    /** Order's items */
    public ArrayList<OrderItem> items;

    //---- Properties ------------------------------------------------------------------------------

    /** Delivery address object */
    public DeliveryAddress address;

    /** Consumer's name */
    public String consumerName;

    /** Consumer's number */
    public String consumerNumber;

    /** Creation date */
    public Date date;

    /** Discount */
    public long discount;

    /** Flag indicating if the user pays with credits */
    public boolean payWithCredits;

    /** Flag indicating if the user pays with credit card */
    public boolean payWithCreditCard;

    /** Flag indicating if the user pays with food stamps */
    public boolean payWithFoodStamp;

    /** Order status */
    public String status;

    /** Order's total price */
    public long totals;

    /** Unique identifier */
    public String uid;

    /** Order's restaurant */
    public Restaurant user;

    //---- Support methods -------------------------------------------------------------------------

    public Order() {
        //--- Initialize data

        items = new ArrayList<>();
    }

    public static Order fromJson(final JSONObject json) {
        Order order = new Order();

        try {
            // The uid and user checks come after readFields, so they see the values just read,
            // including a null user from a rejected restaurant.
            order.readFields(json);

            if(order.uid == null || order.uid.isEmpty()) return null;
            else if(order.user == null) return null;
        } catch ( JSONException jsonException ) {
            //--- Log a warning
            Log.e(Order.class.getName(),
                Logger.newBuilder("Unable to parse information: ")
                    .append(jsonException.toString())
                    .toString(), jsonException);
            order = null;
        }

        return order;
    }

    public void readFields(final JSONObject json) throws JSONException {
        // A present but unparsable address does not fail the order: DeliveryAddress.fromJson
        // returns null and the order keeps a null address.
        address = json.has("address") && !json.isNull("address") &&
            json.get("address") instanceof JSONObject ? DeliveryAddress.fromJson(json.getJSONObject("address")) : null;
        consumerName = JsonUtils.getString(json, "consumer_name");
        consumerNumber = JsonUtils.getString(json, "consumer_number");
        date = JsonUtils.getDate(json, "date");
        discount = JsonUtils.getLong(json, "discount");
        payWithCredits = JsonUtils.getBoolean(json, "pay_with_credits", false);
        payWithCreditCard = JsonUtils.getBoolean(json, "pay_with_credit_card", false);
        payWithFoodStamp = JsonUtils.getBoolean(json, "pay_with_food_stamp", false);
        status = JsonUtils.getString(json, "status");
        totals = JsonUtils.getLong(json, "totals");
        uid = JsonUtils.getString(json, "uid");
        // Restaurant.fromJson returns null when the object lacks name or uid, and fromJson then
        // rejects the order, so a restaurant with no name makes the whole order null.
        user = json.has("user") && !json.isNull("user") &&
            json.get("user") instanceof JSONObject ? Restaurant.fromJson(json.getJSONObject("user")) : null;

        //--- Read order's items
        items.clear();

        if(json.has("items") && !json.isNull("items") &&
           json.get("items") instanceof JSONArray) {
            JSONArray jsonItems = json.getJSONArray("items");

            // getJSONObject throws on a non-object entry, which aborts the whole order: for
            // example, an items array of an object followed by the number 5 yields null. An entry
            // that OrderItem.fromJson returns null for is only skipped.
            for(int i = 0; i < jsonItems.length(); i++) {
                OrderItem item = OrderItem.fromJson(jsonItems.getJSONObject(i));

                if(item != null) items.add(item);
            }
        }
    }
}
