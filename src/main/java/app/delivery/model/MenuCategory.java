/*
 * Parses a menu category header from JSON, returning null unless title and uid are both non-empty.
 * The items list is created empty and left for other code to fill; fromJson reads no items.
 */
package app.delivery.model;

import app.json.JsonUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Menu category
 */
public class MenuCategory {
    //---- Associations ----------------------------------------------------------------------------

    /** Menu items of this category */
    public ArrayList<MenuItem> items;

    //---- Properties ------------------------------------------------------------------------------

    /** Menu category identifier */
    public String menuCategoryId;

    /** Category sorting id */
    public int sortingId;

    /** Category title */
    public String title;

    /** Unique identifier */
    public String uid;

    //---- Support methods -------------------------------------------------------------------------

    public static MenuCategory fromJson(final JSONObject json) {
        final MenuCategory category = new MenuCategory();

        //-- Initialize associations
        category.items = new ArrayList<>();

        category.menuCategoryId = JsonUtils.getString(json, "menu_category_id");
        // An empty menu_category_id is normalised to null, so later code only has to test for
        // null.
        category.menuCategoryId = category.menuCategoryId != null &&
                                  !category.menuCategoryId.isEmpty() ? category.menuCategoryId : null;
        // sortingId takes whatever JsonUtils yields for "sorting_id" and is not validated.
        category.sortingId = JsonUtils.getInt(json, "sorting_id");
        category.title = JsonUtils.getString(json, "title");
        category.uid = JsonUtils.getString(json, "uid");

        if(category.title == null || category.title.isEmpty()) return null;
        if(category.uid == null || category.uid.isEmpty()) return null;

        return category;
    }
}
