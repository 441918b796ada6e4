package app.delivery.model;

import app.json.JsonUtils;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

/**
 * Restaurant data
 */
public class Restaurant {
    //---- Properties ------------------------------------------------------------------------------

    /** Accepts cash payments */
    public boolean acceptCash;

    /** Accepts credits payments */
    public boolean acceptCredits;

    /** Accepts credit card payments */
    public boolean acceptCreditCards;

    /** Accepts food stamps payments */
    public boolean acceptFoodStamps;

    /** {@link Restaurant}'s profile picture */
    public String imageUrl;

    /** Last modification time */
    public Date lastModified;

    /** Geographic location and maximum distance */
    public double latitude, longitude, maxDistance;

    /** Minimum delivery time */
    public long minDeliveryTime;

    /** Minimum preparation time */
    public long minPreparationTime;

    /** {@link Restaurant}'s name */
    public String name;

    /** {@link Restaurant}'s subtitle */
    public String subtitle;

    /** {@link Restaurant}'s tags */
    public String tags;

    /** Unique Identifier */
    public String uid;

    /** Distance from the device, in metres */
    public Double distance;

    //---- Associations ----------------------------------------------------------------------------

    /** Restaurant's menu categories */
    public ArrayList<MenuCategory> menuCategories;

    /** Venue page details */
    public Venue venue;

    //---- Support methods -------------------------------------------------------------------------

    public static Restaurant fromJson(final JSONObject json) {
        // Parses a restaurant; menuCategories and venue are not read here and stay null.
        final Restaurant user = new Restaurant();
        // Every payment flag defaults to false when absent, so a restaurant accepts nothing unless
        // the JSON says so.
        user.acceptCash = JsonUtils.getBoolean(json, "accept_cash", false);
        user.acceptCredits = JsonUtils.getBoolean(json, "accept_credits", false);
        user.acceptCreditCards = JsonUtils.getBoolean(json, "accept_credit_cards", false);
        user.acceptFoodStamps = JsonUtils.getBoolean(json, "accept_food_stamps", false);
        user.imageUrl = JsonUtils.getString(json, "image_url");
        user.lastModified = JsonUtils.getDate(json, "last_modified");
        // Coordinates and maxDistance are primitives; missing keys give the JsonUtils default
        // instead of null.
        user.latitude = JsonUtils.getDouble(json, "latitude");
        user.longitude = JsonUtils.getDouble(json, "longitude");
        user.maxDistance = JsonUtils.getDouble(json, "max_distance");
        // Times are kept as raw longs with whatever units the JSON uses.
        user.minDeliveryTime = JsonUtils.getLong(json, "min_delivery_time");
        user.minPreparationTime = JsonUtils.getLong(json, "min_preparation_time");
        user.name = JsonUtils.getString(json, "name");
        user.subtitle = JsonUtils.getString(json, "subtitle");
        user.tags = JsonUtils.getString(json, "tags");
        user.uid = JsonUtils.getString(json, "uid");

        // Name and uid are required; a null here also makes Order.fromJson reject the order that
        // contains this restaurant.
        if(user.name == null) return null;
        else if(user.uid == null) return null;
        else return user;
    }
}
