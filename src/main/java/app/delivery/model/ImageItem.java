/*
 * Reads an image reference from JSON and accepts it only when both the image URL and the uid are
 * non-empty, returning null otherwise; lastModified is copied but not checked, so it may be null.
 */
package app.delivery.model;

import app.json.JsonUtils;

import java.util.Date;

import org.json.JSONObject;

/**
 * Simple item containing an online image link
 */
public class ImageItem {
    //---- Properties ------------------------------------------------------------------------------

    /** Image resource location */
    public String imageUrl;

    /** Last modify time */
    public Date lastModified;

    /** Unique identifier */
    public String uid;

    //---- Support methods -------------------------------------------------------------------------

    public static ImageItem fromJson(final JSONObject json) {
        final ImageItem image = new ImageItem();

        image.imageUrl = JsonUtils.getString(json, "image_url");
        image.lastModified = JsonUtils.getDate(json, "last_modified");
        image.uid = JsonUtils.getString(json, "uid");

        // An empty string counts as missing here, unlike DestinationGroup, which only rejects
        // null.
        if(image.imageUrl == null || image.imageUrl.isEmpty()) return null;
        if(image.uid == null || image.uid.isEmpty()) return null;

        return image;
    }
}
