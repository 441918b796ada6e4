/*
 * Converts a user profile between JSON and fields. fromJson requires both uid and username to be
 * non-null and returns null otherwise. toJson writes the same keys back, so a profile read by
 * fromJson can be written out and read again.
 */
package app.delivery.model;

import app.util.Logger;
import app.json.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * User profile
 */
public class UserProfile {
    //---- Properties ------------------------------------------------------------------------------

    /** Courier flag */
    public boolean courier;

    /** User's name */
    public String name;

    /** User's password */
    public String password;

    /** User's surname */
    public String surname;

    /** User's username */
    public String username;

    /** Unique identifier */
    public String uid;

    //---- Support methods -------------------------------------------------------------------------

    public static UserProfile fromJson(final JSONObject json) {
        final UserProfile profile = new UserProfile();
        // The JSON key is "is_courier", and false is passed as the default.
        profile.courier = JsonUtils.getBoolean(json, "is_courier", false);
        profile.name = JsonUtils.getString(json, "name");
        profile.password = JsonUtils.getString(json, "password");
        profile.surname = JsonUtils.getString(json, "surname");
        profile.username = JsonUtils.getString(json, "username");
        profile.uid = JsonUtils.getString(json, "uid");

        // Empty strings are accepted here; only a null uid or username rejects the profile.
        if(profile.uid == null) return null;
        else if(profile.username == null) return null;
        else return profile;
    }

    public JSONObject toJson() {
        final JSONObject json = new JSONObject();

        try {
            // A null name, surname or other string drops out of the result, since org.json's put
            // removes the key for a null value; is_courier is always written.
            json.put("is_courier", courier);
            json.put("name", name);
            json.put("password", password);
            json.put("surname", surname);
            json.put("username", username);
            json.put("uid", uid);
        } catch ( JSONException jsonException ) {
            //--- Log a warning
            Logger.logError(jsonException,
                Logger.newBuilder("Unable to encode information: "), UserProfile.class.getName(),
                jsonException);

            return null;
        }

        return json;
    }
}
