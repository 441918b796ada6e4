/*
 * Converts a delivery address between JSON and a plain field holder in both directions. fromJson
 * creates an empty instance and fills it through readFields, turning any JSONException into a
 * logged error and a null result. toJson writes the same keys back and also yields null on
 * failure. readFields can be called on an existing instance to overwrite its fields, except
 * infoFields, which it only sets when the input carries an object under that key.
 */
package app.delivery.model;

import app.util.Logger;
import app.json.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Delivery address
 */
public class DeliveryAddress {
    //---- Properties ------------------------------------------------------------------------------

    /** Primary address */
    public String address;

    /** City */
    public String city;

    /** Nation */
    public String country;

    /** Predefined destination identifier */
    public String destinationId;

    /** Floor number */
    public String floor;

    /** Extra information fields */
    public JSONObject infoFields;

    /** Geographic location */
    public double latitude, longitude;

    /** Address name */
    public String name;

    /** Delivery notes */
    public String notes;

    /** Address number */
    public String number;

    /** Province/State */
    public String province;

    /** Stairs */
    public String stairs;

    /** Unique identifier */
    public String uid;

    /** ZIP code/ Postal code */
    public String zipCode;

    //---- Associations ----------------------------------------------------------------------------

    /** Destination */
    public Destination destination;

    //---- Support methods -------------------------------------------------------------------------

    public static DeliveryAddress fromJson(final JSONObject json) {
        final DeliveryAddress deliveryAddress = new DeliveryAddress();

        try {
            // The only checked JSONException sources in readFields are the info_fields lookups;
            // any such failure discards the partly filled instance and returns null.
            deliveryAddress.readFields(json);
        } catch ( JSONException jsonException ) {
            //--- Log a warning
            Logger.logError(jsonException,
                Logger.newBuilder("Unable to parse information: "), DeliveryAddress.class.getName(),
                jsonException);

            return null;
        }

        return deliveryAddress;
    }

    public void readFields(final JSONObject json) throws JSONException {
        address = JsonUtils.getString(json, "address");
        city = JsonUtils.getString(json, "city");
        country = JsonUtils.getString(json, "country");
        destinationId = JsonUtils.getString(json, "destination_id");
        floor = JsonUtils.getString(json, "floor");
        latitude = JsonUtils.getDouble(json, "latitude");
        longitude = JsonUtils.getDouble(json, "longitude");
        name = JsonUtils.getString(json, "name");
        notes = JsonUtils.getString(json, "notes");
        number = JsonUtils.getString(json, "number");
        province = JsonUtils.getString(json, "province");
        stairs = JsonUtils.getString(json, "stairs");
        // uid is read like any other field, and unlike DaySummary nothing here requires it to be
        // present.
        uid = JsonUtils.getString(json, "uid");
        zipCode = JsonUtils.getString(json, "zip_code");

        //-- Read infoFields as a raw object (it is pure JSON)
        if(json.has("info_fields") && !json.isNull("info_fields")
                && json.get("info_fields") instanceof JSONObject)
            infoFields = json.getJSONObject("info_fields");
    }

    /**
     * Writes the same snake_case keys that readFields reads. With Android's org.json, putting a
     * null value removes the key, so null strings and a null infoFields are left out of the result
     * rather than written as JSON null.
     */
    public JSONObject toJson() {
        final JSONObject json = new JSONObject();

        try {
            // put with a double throws JSONException when the value is NaN or infinite, which is
            // the case the catch below turns into a logged error and a null result.
            json.put("latitude", latitude);
            json.put("longitude", longitude);
            json.put("address", address);
            json.put("city", city);
            json.put("country", country);
            json.put("destination_id", destinationId);
            json.put("floor", floor);
            json.put("info_fields", infoFields);
            json.put("name", name);
            json.put("notes", notes);
            json.put("number", number);
            json.put("province", province);
            json.put("stairs", stairs);
            json.put("zip_code", zipCode);
            json.put("uid", uid);
        } catch ( JSONException jsonException ) {
            //--- Log a warning
            Logger.logError(jsonException,
                Logger.newBuilder("Unable to encode information: "), DeliveryAddress.class.getName(),
                jsonException);

            return null;
        }

        return json;
    }
}
