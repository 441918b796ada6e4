package app.delivery.model;

import app.json.JsonUtils;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

/**
 * Delivery destination category containing a set of {@link Destination}
 */
public class DestinationGroup {
    //---- Associations ----------------------------------------------------------------------------

    /** Children {@link Destination} */
    public ArrayList<Destination> destinations = new ArrayList<>();

    //---- Properties ------------------------------------------------------------------------------

    /** Image resource location */
    public String imageUrl;

    /** Last modify time */
    public Date lastModified;

    /** Category title */
    public String name;

    /** Unique identifier */
    public String uid;

    //---- Support methods -------------------------------------------------------------------------

    public static DestinationGroup fromJson(final JSONObject json) {
        // Destinations are not read here; the list starts empty and is filled elsewhere.
        final DestinationGroup category = new DestinationGroup();

        category.imageUrl = JsonUtils.getString(json, "image_url");
        // lastModified may be null if the date is missing or cannot be parsed by JsonUtils.
        category.lastModified = JsonUtils.getDate(json, "last_modified");
        category.name = JsonUtils.getString(json, "name");
        category.uid = JsonUtils.getString(json, "uid");

        // Only name and uid are required; empty strings still pass because only null is rejected.
        if(category.name == null) return null;
        if(category.uid == null) return null;

        return category;
    }
}
