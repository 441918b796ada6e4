/*
 * Builds a Venue from one JSON object, copying plain fields and turning nested arrays and objects
 * into Java lists. fromJson is the only entry point. It fills a fresh instance from top to bottom
 * and returns it, or returns null if any JSONException is raised along the way, so callers never
 * get a half-parsed venue. Delivery and takeaway hours follow the same rules and become seven
 * per-day lists of (from, to) time strings. Images and recharge offers are filtered so that only
 * well-formed entries are kept.
 */
package app.delivery.model;

import android.util.Pair;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.Logger;
import app.json.JsonUtils;

public class Venue {
    /**
     * Seven lists, index 0 to 6, one per day key or array slot, each holding (from, to) time
     * strings that passed the time check; a day with no valid range gets an empty list. Stays null
     * when opening_hours_json_delivery is absent, null, of another type, or an array whose length
     * is not 7.
     */
    public ArrayList<ArrayList<Pair<String, String>>> deliveryHours;
    /**
     * Same shape and null rules as deliveryHours, filled from opening_hours_json_takeaway.
     */
    public ArrayList<ArrayList<Pair<String, String>>> takeawayHours;
    public String address;
    public String city;
    public int credits;
    public String rechargeTitle;
    public String province;
    public String fileAllergens;
    public String openingHours;
    public boolean liked;
    public String zipCode;
    /**
     * Created with the object, so it is never null even when image_urls is missing.
     */
    public ArrayList<ImageItem> images = new ArrayList<>();
    /**
     * fromJson sets this to a new list before reading the optional user_recharge array, so a
     * parsed venue has an empty list rather than null when there are no offers.
     */
    public ArrayList<JSONObject> userRecharges;

    public static Venue fromJson(JSONObject jobj) {
        Venue res = new Venue();
        boolean success = true;

        try {
            res.address = JsonUtils.getString(jobj, "address");
            res.city = JsonUtils.getString(jobj, "city");
            res.credits = JsonUtils.getInt(jobj, "credits");
            res.rechargeTitle = JsonUtils.getString(jobj, "recharge_title");
            res.fileAllergens = JsonUtils.getString(jobj, "file_allergens");
            res.liked = JsonUtils.getBoolean(jobj, "is_liked", false);
            JsonUtils.getDate(jobj, "last_modified");
            res.openingHours = JsonUtils.getString(jobj, "opening_hours");

            res.province = JsonUtils.getString(jobj, "province");
            JsonUtils.getString(jobj, "uid");
            res.zipCode = JsonUtils.getString(jobj, "zip_code");
            // Only a non-null JSONArray is read. An element inside it that is not an object makes
            // getJSONObject throw, and the whole venue then becomes null.
            if (jobj.has("image_urls") && !jobj.isNull("image_urls") && jobj.get("image_urls") instanceof JSONArray) {
                JSONArray images = jobj.getJSONArray("image_urls");
                for (int i = 0; i < images.length(); i += 1) {
                    // Entries for which ImageItem.fromJson returns null are dropped, so images can
                    // be shorter than image_urls.
                    ImageItem img = ImageItem.fromJson(images.getJSONObject(i));
                    if (img != null) {
                        res.images.add(img);
                    }
                }
            }
            res.userRecharges = new ArrayList<>();
            // has() alone lets a JSON null reach get(); the instanceof check then rejects it,
            // because org.json stores null as JSONObject.NULL.
            if (jobj.has("user_recharge") && jobj.get("user_recharge") instanceof JSONArray) {
                JSONArray userRecharges = jobj.getJSONArray("user_recharge");
                JSONObject userRecharge;
                for (int i = 0; i < userRecharges.length(); i += 1) {
                    if (userRecharges.get(i) instanceof JSONObject) {
                        userRecharge = userRecharges.getJSONObject(i);
                        // Only objects carrying both uid and title keys are kept; other elements
                        // are skipped without error.
                        if (userRecharge.has("uid") && userRecharge.has("title")) {
                            res.userRecharges.add(userRecharge);
                        }
                    }
                }
            }
            // Accepts two layouts: an object keyed "0" to "6", or an array of exactly seven
            // entries. Each day may be an array of range objects or a single range object.
            if (jobj.has("opening_hours_json_delivery") && !jobj.isNull("opening_hours_json_delivery")) {
                if (jobj.get("opening_hours_json_delivery") instanceof JSONObject) {
                    JSONObject openingHoursJson = jobj.getJSONObject("opening_hours_json_delivery");
                    if (openingHoursJson != null) {
                        res.deliveryHours = new ArrayList<>();
                        // The object form always yields seven day lists in key order; a missing or
                        // null key gives that day an empty list rather than shifting later days.
                        String[] days = {"0", "1", "2", "3", "4", "5", "6"};
                        for (int i = 0; i < 7; i += 1) {
                            String day = days[i];
                            ArrayList<Pair<String, String>> dayHours = new ArrayList<>();
                            if (openingHoursJson.has(day) && !openingHoursJson.isNull(day)) {
                                JSONArray hrs = null;
                                JSONObject hr;
                                if (openingHoursJson.get(day) instanceof JSONArray) {
                                    hrs = openingHoursJson.getJSONArray(day);
                                } else if (openingHoursJson.get(day) instanceof JSONObject) {
                                    // A single range object is wrapped in a one-element array so
                                    // the loop below handles both shapes; any other type leaves
                                    // hrs null and the day empty.
                                    hrs = new JSONArray();
                                    hrs.put(openingHoursJson.getJSONObject(day));
                                }
                                for (int j = 0; hrs != null && j < hrs.length(); j += 1) {
                                    // As with images, a range entry that is not an object throws
                                    // and discards the whole venue.
                                    hr = hrs.getJSONObject(j);
                                    String from, to;
                                    // A range is kept only if both from and to match: hour 0 to 23
                                    // with an optional leading zero, a colon, then two-digit
                                    // minutes. For example "9:30" and "09:30" pass, while "24:00"
                                    // and "9:5" fail. A range with one bad end is dropped whole,
                                    // and from is not checked to be before to.
                                    if (hr != null && (from = JsonUtils.getString(hr, "from")) != null && from.matches("^(0[0-9]|1[0-9]|2[0-3]|[0-9]):[0-5][0-9]$") && (to = JsonUtils.getString(hr, "to")) != null && to.matches("^(0[0-9]|1[0-9]|2[0-3]|[0-9]):[0-5][0-9]$")) {
                                        Pair<String, String> openingRange = Pair.create(from, to);
                                        dayHours.add(openingRange);
                                    }
                                }
                            }
                            res.deliveryHours.add(dayHours);
                        }
                    }
                } else if (jobj.get("opening_hours_json_delivery") instanceof JSONArray) {
                    JSONArray openingHoursJson = jobj.getJSONArray("opening_hours_json_delivery");
                    // An array of any other length is ignored entirely, leaving deliveryHours
                    // null, because positions must map onto the seven days.
                    if (openingHoursJson != null && openingHoursJson.length() == 7) {
                        res.deliveryHours = new ArrayList<>();

                        for (int i = 0; i < openingHoursJson.length(); i += 1) {
                            ArrayList<Pair<String, String>> dayHours = new ArrayList<>();
                            JSONObject hr;
                            JSONArray hrs = null;
                            if (openingHoursJson.get(i) instanceof JSONArray) {
                                hrs = openingHoursJson.getJSONArray(i);
                            } else if (openingHoursJson.get(i) instanceof JSONObject) {
                                hrs = new JSONArray();
                                hrs.put(openingHoursJson.getJSONObject(i));
                            }
                            for (int j = 0; hrs != null && j < hrs.length(); j += 1) {
                                hr = hrs.getJSONObject(j);
                                String from, to;
                                if (hr != null && (from = JsonUtils.getString(hr, "from")) != null && from.matches("^(0[0-9]|1[0-9]|2[0-3]|[0-9]):[0-5][0-9]$") && (to = JsonUtils.getString(hr, "to")) != null && to.matches("^(0[0-9]|1[0-9]|2[0-3]|[0-9]):[0-5][0-9]$")) {
                                    Pair<String, String> openingRange = Pair.create(from, to);
                                    dayHours.add(openingRange);
                                }
                            }
                            res.deliveryHours.add(dayHours);
                        }
                    }
                }
            }
            // Parsed by exactly the same rules as the delivery hours above, into takeawayHours.
            if (jobj.has("opening_hours_json_takeaway") && !jobj.isNull("opening_hours_json_takeaway")) {
                if (jobj.get("opening_hours_json_takeaway") instanceof JSONObject) {
                    JSONObject openingHoursJson = jobj.getJSONObject("opening_hours_json_takeaway");
                    if (openingHoursJson != null) {
                        res.takeawayHours = new ArrayList<>();
                        String[] days = {"0", "1", "2", "3", "4", "5", "6"};
                        for (int i = 0; i < 7; i += 1) {
                            String day = days[i];
                            ArrayList<Pair<String, String>> dayHours = new ArrayList<>();
                            if (openingHoursJson.has(day) && !openingHoursJson.isNull(day)) {
                                JSONArray hrs = null;
                                JSONObject hr;
                                if (openingHoursJson.get(day) instanceof JSONArray) {
                                    hrs = openingHoursJson.getJSONArray(day);
                                } else if (openingHoursJson.get(day) instanceof JSONObject) {
                                    hrs = new JSONArray();
                                    hrs.put(openingHoursJson.getJSONObject(day));
                                }
                                for (int j = 0; hrs != null && j < hrs.length(); j += 1) {
                                    hr = hrs.getJSONObject(j);
                                    String from, to;
                                    if (hr != null && (from = JsonUtils.getString(hr, "from")) != null && from.matches("^(0[0-9]|1[0-9]|2[0-3]|[0-9]):[0-5][0-9]$") && (to = JsonUtils.getString(hr, "to")) != null && to.matches("^(0[0-9]|1[0-9]|2[0-3]|[0-9]):[0-5][0-9]$")) {
                                        Pair<String, String> openingRange = Pair.create(from, to);
                                        dayHours.add(openingRange);
                                    }
                                }
                            }
                            res.takeawayHours.add(dayHours);
                        }
                    }
                } else if (jobj.get("opening_hours_json_takeaway") instanceof JSONArray) {
                    JSONArray openingHoursJson = jobj.getJSONArray("opening_hours_json_takeaway");
                    if (openingHoursJson != null && openingHoursJson.length() == 7) {
                        res.takeawayHours = new ArrayList<>();

                        for (int i = 0; i < openingHoursJson.length(); i += 1) {
                            ArrayList<Pair<String, String>> dayHours = new ArrayList<>();
                            JSONObject hr;
                            JSONArray hrs = null;
                            if (openingHoursJson.get(i) instanceof JSONArray) {
                                hrs = openingHoursJson.getJSONArray(i);
                            } else if (openingHoursJson.get(i) instanceof JSONObject) {
                                hrs = new JSONArray();
                                hrs.put(openingHoursJson.getJSONObject(i));
                            }
                            for (int j = 0; hrs != null && j < hrs.length(); j += 1) {
                                hr = hrs.getJSONObject(j);
                                String from, to;
                                if (hr != null && (from = JsonUtils.getString(hr, "from")) != null && from.matches("^(0[0-9]|1[0-9]|2[0-3]|[0-9]):[0-5][0-9]$") && (to = JsonUtils.getString(hr, "to")) != null && to.matches("^(0[0-9]|1[0-9]|2[0-3]|[0-9]):[0-5][0-9]$")) {
                                    Pair<String, String> openingRange = Pair.create(from, to);
                                    dayHours.add(openingRange);
                                }
                            }
                            res.takeawayHours.add(dayHours);
                        }
                    }
                }
            }
        } catch (JSONException ex) {
            // The error is logged and null is returned; any fields already set on res are
            // discarded with it.
            String name = Venue.class.getName();
            Logger.logError(ex, Logger.newBuilder("Unable to parse information: "), name, ex);
            success = false;
        }
        if (success) {
            return res;
        }
        return null;
    }
}
