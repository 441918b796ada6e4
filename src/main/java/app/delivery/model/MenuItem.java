/*
 * Converts a menu item between JSON and fields. fromJson accepts only items with a non-empty title
 * and uid, and toJson writes the item back and is what OrderItem.toJson nests. The two are not
 * symmetric: toJson leaves out lastModified, so a round trip loses that time.
 */
package app.delivery.model;

import app.json.JsonUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.Logger;

/**
 * Menu item
 */
public class MenuItem {
    //---- Properties ------------------------------------------------------------------------------

    /** Online resource location */
    public String imageUrl;

    /** Last modification time */
    public Date lastModified;

    /** Identifier of the containing {@link MenuCategory} */
    public String menuCategoryId;

    /** Price */
    public long price;

    /** Sorting id */
    public int sortingId;

    /** Sub title */
    public String subtitle;

    /** Title */
    public String title;

    /** Unique identifier */
    public String uid;

    //---- Support methods -------------------------------------------------------------------------

    public static MenuItem fromJson(final JSONObject json) {
        final MenuItem item = new MenuItem();

        item.imageUrl = JsonUtils.getString(json, "image_url");
        item.lastModified = JsonUtils.getDate(json, "last_modified");
        item.menuCategoryId = JsonUtils.getString(json, "menu_category_id");
        // Price is kept as a whole long; no unit conversion happens here.
        item.price = JsonUtils.getLong(json, "price");
        item.sortingId = JsonUtils.getInt(json, "sorting_id");
        item.subtitle = JsonUtils.getString(json, "subtitle");
        item.title = JsonUtils.getString(json, "title");
        item.uid = JsonUtils.getString(json, "uid");

        // Image URL, category id and subtitle may all be null or empty; only title and uid decide
        // acceptance.
        if(item.title == null || item.title.isEmpty()) return null;
        if(item.uid == null || item.uid.isEmpty()) return null;

        return item;
    }

    public JSONObject toJson() {
        final JSONObject json = new JSONObject();

        try {
            // Null strings remove their key instead of being written as JSON null, because
            // org.json's put drops the mapping for a null value; the long and int values are
            // always written.
            json.put("image_url", imageUrl);
            json.put("menu_category_id", menuCategoryId);
            json.put("price", price);
            json.put("sorting_id", sortingId);
            json.put("subtitle", subtitle);
            json.put("title", title);
            json.put("uid", uid);
        } catch ( JSONException jsonException ) {
            //--- Log a warning
            Logger.logError(jsonException,
                Logger.newBuilder("Unable to encode information: "), MenuItem.class.getName(),
                jsonException);

            return null;
        }

        return json;
    }
}
