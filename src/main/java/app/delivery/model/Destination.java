/*
 * Parses a destination from JSON in one pass, filling the scalar fields and then the per-user
 * lists. Every list except infoFields always starts empty, so callers get a non-null list even
 * when its key is missing or not an array. A JSONException anywhere outside the infoFields block
 * is logged and makes fromJson return null, so one malformed user entry drops the whole
 * destination; infoFields instead falls back to null on its own. The category association is not
 * set here and stays null.
 */
package app.delivery.model;

import android.util.Pair;

import app.util.Logger;
import app.json.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Delivery destination
 */
public class Destination {
    //---- Properties ------------------------------------------------------------------------------

    /** Primary address */
    public String address;

    /** Address identifier */
    public String addressId;

    /** City */
    public String city;

    /** Nation */
    public String country;

    /** Identifier of the containing {@link DestinationGroup} */
    public String destinationCategoryId;

    /** Internal information fields */
    public ArrayList<JSONObject> infoFields;

    /** Geographic location */
    public double latitude, longitude;

    /** Name */
    public String name;

    /** Province/State */
    public String province;

    /** Type */
    public String type;

    /** User bindings */
    public ArrayList<String> userIds;

    /** Discounts matching user bindings */
    public ArrayList<Double> userDiscounts;

    /** Minimum delivery times matching user bindings */
    public ArrayList<Long> userMinDeliveryTimes;

    /** Time ranges (from, to) matching user bindings */
    public ArrayList<ArrayList<Pair<String,String>>> userHours;

    /** Unique identifier */
    public String uid;

    /** ZIP code/ Postal code */
    public String zipCode;

    //---- Associations ----------------------------------------------------------------------------

    /** Owner */
    public DestinationGroup category;

    //---- Support methods -------------------------------------------------------------------------

    public static Destination fromJson(final JSONObject json) {
        final Destination destination = new Destination();

        try {
            destination.addressId = JsonUtils.getString(json, "address_id");
            destination.address = JsonUtils.getString(json, "address");
            destination.city = JsonUtils.getString(json, "city");
            destination.country = JsonUtils.getString(json, "country");
            destination.destinationCategoryId = JsonUtils.getString(json, "destination_category_id");
            destination.latitude = JsonUtils.getDouble(json, "latitude");
            destination.longitude = JsonUtils.getDouble(json, "longitude");
            destination.name = JsonUtils.getString(json, "name");
            destination.province = JsonUtils.getString(json, "province");
            destination.type = JsonUtils.getString(json, "type");
            destination.uid = JsonUtils.getString(json, "uid");
            destination.zipCode = JsonUtils.getString(json, "zip_code");

            //-- Read infoFields as raw objects (pure JSON objects in an array)
            if(json.has("info_fields") && !json.isNull("info_fields") && json.get("info_fields") instanceof JSONArray) {
                // This inner try keeps an info_fields problem local: if any entry is not an
                // object, getJSONObject throws, and the list is reset while the rest of the
                // destination is still parsed.
                try {
                    destination.infoFields = new ArrayList<>();
                    JSONArray jsonArray = json.getJSONArray("info_fields");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject item = jsonArray.getJSONObject(i);

                        if(item != null)
                            destination.infoFields.add(item);
                    }
                } catch(JSONException jsonException) {
                    // Both an absent and an unreadable info_fields end up as null, so callers must
                    // check for null here.
                    destination.infoFields = null;
                }
            }

            //-- Read userIds array
            destination.userIds = new ArrayList<>();

            if(json.has("user_ids") && !json.isNull("user_ids") && json.get("user_ids") instanceof JSONArray) {
                JSONArray jsonArray = json.getJSONArray("user_ids");

                for (int i = 0; i < jsonArray.length(); i++) {
                    String item = jsonArray.getString(i);

                    // Empty strings are skipped, so userIds can be shorter than the JSON array.
                    if(item != null && !item.isEmpty())
                        destination.userIds.add(item);
                }
            }

            //-- Read userDiscounts array
            destination.userDiscounts = new ArrayList<>();

            if(json.has("user_discounts") && !json.isNull("user_discounts") && json.get("user_discounts") instanceof JSONArray) {
                JSONArray jsonArray = json.getJSONArray("user_discounts");

                for (int i = 0; i < jsonArray.length(); i++) {
                    // getDouble coerces numeric strings but throws on anything else, and that
                    // exception reaches the outer catch, so one bad discount makes fromJson return
                    // null.
                    double item = jsonArray.getDouble(i);
                    destination.userDiscounts.add(item);
                }
            }

            //-- Read userMinDeliveryTimes array
            destination.userMinDeliveryTimes = new ArrayList<>();

            if(json.has("user_min_delivery_times") && !json.isNull("user_min_delivery_times") && json.get("user_min_delivery_times") instanceof JSONArray) {
                JSONArray jsonArray = json.getJSONArray("user_min_delivery_times");

                for (int i = 0; i < jsonArray.length(); i++) {
                    // getLong fails the same way as getDouble above; a non-numeric entry aborts
                    // the whole parse.
                    long item = jsonArray.getLong(i);
                    destination.userMinDeliveryTimes.add(item);
                }
            }

            //-- Read userHours array
            destination.userHours = new ArrayList<>();

            // Each outer entry is one list of (from, to) pairs. Only entries that are arrays add a
            // list, so a non-array entry is skipped and the lists after it move up one position.
            if(json.has("user_hours") && json.get("user_hours") instanceof JSONArray) {
                JSONArray jsonArray = json.getJSONArray("user_hours");

                for (int i = 0; i < jsonArray.length(); i++) {
                    ArrayList<Pair<String,String>> dayBindings = new ArrayList<>();

                    if(jsonArray.get(i) instanceof JSONArray) {
                        JSONArray dayArray = jsonArray.getJSONArray(i);

                        for (int j = 0; j < dayArray.length(); j++)
                            if (dayArray.get(j) instanceof JSONObject) {
                                JSONObject obj = dayArray.getJSONObject(j);
                                String from = JsonUtils.getString(obj, "from");
                                String to = JsonUtils.getString(obj, "to");
                                // Both times must be H:MM or HH:MM in 24-hour form: "9:30",
                                // "09:30" and "23:59" pass, while "24:00", "9:5" and "9.30" do
                                // not. A pair failing either check is dropped silently, and from
                                // is never compared with to.
                                if(from != null && to != null && from.matches("^(0[0-9]|1[0-9]|2[0-3]|[0-9]):[0-5][0-9]$") && to.matches("^(0[0-9]|1[0-9]|2[0-3]|[0-9]):[0-5][0-9]$"))
                                    dayBindings.add(new Pair<String, String>(from, to));
                            }

                        // The day's list is added even when every pair was dropped, so an empty
                        // list stands for a day with no valid ranges.
                        destination.userHours.add(dayBindings);
                    }
                }
            }
        } catch ( JSONException jsonException ) {
            //--- Log a warning
            Logger.logError(jsonException,
                Logger.newBuilder("Unable to parse information: "), Destination.class.getName(),
                jsonException);

            return null;
        }

        return destination;
    }
}
