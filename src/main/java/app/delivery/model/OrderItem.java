/*
 * Parses and serializes one order line made of a quantity, an optional nested menu item and
 * free-text notes. fromJson never rejects a line for missing data, only when reading throws, and
 * toJson is its counterpart for writing.
 */
package app.delivery.model;

import android.util.Log;

import app.util.Logger;
import app.json.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Order item
 */
public class OrderItem {
    //---- Properties ------------------------------------------------------------------------------

    /** Quantity */
    public long quantity;

    /** Item */
    public MenuItem menuItem;

    /** Customer's customization */
    public String notes;

    //---- Support methods -------------------------------------------------------------------------

    public static OrderItem fromJson(final JSONObject json) {
        OrderItem orderItem = new OrderItem();

        try {
            orderItem.quantity = JsonUtils.getLong(json, "quantity");
            // menuItem is null both when the key is absent and when MenuItem.fromJson rejects the
            // object for a missing title or uid, so callers cannot tell the two cases apart.
            orderItem.menuItem = json.has("menu_item") &&
                                 !json.isNull("menu_item") &&
                                 json.get("menu_item") instanceof JSONObject ?
                                 MenuItem.fromJson(json.getJSONObject("menu_item")) : null;
            orderItem.notes = JsonUtils.getString(json, "notes");
        } catch ( JSONException | NullPointerException jsonException ) {
            //--- Log a warning
            Log.e(OrderItem.class.getName(),
                Logger.newBuilder("Unable to parse information: ")
                    .append(jsonException.toString())
                    .toString(), jsonException);
            // Because NullPointerException is caught as well, such a failure while reading also
            // yields a logged error and a null line instead of propagating.
            orderItem = null;
        }

        return orderItem;
    }

    /**
     * Serializes the line with the nested menu item in MenuItem's own format.
     */
    public JSONObject toJson() {
        final JSONObject json = new JSONObject();

        try {
            json.put("quantity", quantity);
            // A missing menu item, or one that MenuItem.toJson fails to encode, becomes a null
            // put, which removes the key, so the line is written without menu_item.
            json.put("menu_item", menuItem == null ? null : menuItem.toJson());
            json.put("notes", notes);
        } catch ( JSONException jsonException ) {
            //--- Log a warning
            Logger.logError(jsonException,
                Logger.newBuilder("Unable to encode information: "), OrderItem.class.getName(),
                jsonException);

            return null;
        }

        return json;
    }
}
