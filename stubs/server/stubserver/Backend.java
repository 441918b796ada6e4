// Stands in for the app's backend (accounts, venues, orders, deliveries), which cannot be had here.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * In-memory state loaded from the seed, and the {@code gateway.php} commands working on it.
 * Replies are built to the shapes the app's parsers read.
 */
public final class Backend {
    /** Seconds a verification code stays valid. */
    public static final int CODE_VALIDITY = 300;

    private static final String[] R_KEYS = {"uid", "name", "subtitle", "tags", "image_url", "last_modified",
        "latitude", "longitude", "max_distance", "min_delivery_time", "min_preparation_time", "accept_cash",
        "accept_credits", "accept_credit_cards", "accept_food_stamps"};
    private static final String[] V_KEYS = {"uid", "address", "city", "province", "zip_code", "recharge_title",
        "opening_hours", "last_modified", "opening_hours_json_delivery", "opening_hours_json_takeaway"};
    private static final String[] A_KEYS = {"uid", "name", "address", "number", "city", "zip_code", "province",
        "country", "floor", "stairs", "notes", "latitude", "longitude", "destination_id", "info_fields"};
    private static final String[] MI_KEYS = {"uid", "title", "subtitle", "price", "sorting_id", "image_url",
        "last_modified", "menu_category_id"};
    private static final String PHONE = "^\\+[0-9]{6,15}$";

    /** Thrown by a command to answer {@code success:false} with its message. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Fail(String message) {
            super(message);
        }
    }

    private final JSONObject db;
    private final String base;
    private final String lastModified;
    private final SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> sms = new HashMap<>();
    private int nextId = 1000;

    /**
     * @param seed seed data (copied, never changed)
     * @param base absolute server address without trailing slash, for image and file URLs
     */
    public Backend(JSONObject seed, String base) throws JSONException {
        this.db = new JSONObject(seed.toString());
        this.base = base;
        this.lastModified = db.optString("last_modified", "2024-01-01 00:00:00");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        utc.setLenient(false);
        for (String key : new String[]{"venues", "destination_category", "destination", "consumers", "orders", "deliveries"})
            list(db, key);
    }

    /** Last verification code sent to this phone number, or null. */
    public synchronized String lastCode(String username) {
        return codes.get(username);
    }

    /** Last SMS text sent to this phone number, or null. */
    public synchronized String lastSms(String username) {
        return sms.get(username);
    }

    /** Runs one command and wraps its result or error in the gateway's reply object. */
    public synchronized JSONObject handle(String cmd, Map<String, String> p) {
        JSONObject reply = new JSONObject();
        try {
            try {
                reply.put("success", true).put("result", run(cmd == null ? "" : cmd, p));
            } catch (Fail f) {
                reply = new JSONObject().put("success", false).put("error", f.getMessage());
            } catch (JSONException | RuntimeException e) {
                e.printStackTrace();
                reply = new JSONObject().put("success", false).put("error", "Server error: " + e.getMessage());
            }
        } catch (JSONException impossible) {
            throw new IllegalStateException(impossible);
        }
        return reply;
    }

    private JSONObject run(String cmd, Map<String, String> p) throws JSONException {
        switch (cmd) {
            case "consumer_register": return register(p);
            case "consumer_verification_code_request": return codeRequest(p);
            case "consumer_verification_code_submission": return codeSubmission(p);
            case "consumer_login": return login(p);
            case "consumer_logout": return logout(p);
            case "consumer_recover": return recover(p);
            case "consumer_name": return changeName(p);
            case "consumer_number": return changeNumber(p);
            case "consumer_password": return changePassword(p);
            case "users": return users(p);
            case "user_page": return userPage(p);
            case "consumer_like_update": return likeUpdate(p);
            case "consumer_preferred_places": return venuesWithPages(need(p), need(p).getJSONArray("likes"));
            case "consumer_recharge": return recharge(p);
            case "consumer_recharges": return recharges(p);
            case "consumer_notifications": return notifications(p);
            case "consumer_notification_seen": return notificationSeen(p);
            case "consumer_addresses": return addresses(p);
            case "consumer_address": return address(p);
            case "consumer_address_update": return addressUpdate(p);
            case "consumer_address_delete": return addressDelete(p);
            case "order_submission": return orderSubmission(p);
            case "consumer_orders": return orders(p);
            case "contact": return contact(p);
            case "consumer_workplaces": return workplaces(p);
            case "consumer_user_deliveries": return deliveries(p);
            case "consumer_user_delivery_orders": return deliveryOrders(p, false);
            case "consumer_user_delivery_start": return deliveryOrders(p, true);
            case "consumer_user_delivery_update_order": return deliveryUpdateOrder(p);
            default: throw new Fail("Unknown command: " + cmd);
        }
    }

    //---- Accounts ------------------------------------------------------------------------------

    private JSONObject register(Map<String, String> p) throws JSONException {
        String username = trim(p.get("username"));
        String password = trim(p.get("password"));
        String name = trim(p.get("name"));
        if (!username.matches(PHONE)) throw new Fail("Invalid phone number");
        if (password.isEmpty()) throw new Fail("Please choose a password");
        if (name.isEmpty()) throw new Fail("Please enter your name");
        JSONObject acc = find(db.getJSONArray("consumers"), "username", username);
        if (acc != null && acc.optBoolean("verified")) throw new Fail("This phone number is already registered");
        if (acc == null) {
            acc = new JSONObject().put("uid", id("u")).put("is_courier", false).put("workplaces", new JSONArray())
                .put("likes", new JSONArray()).put("credits", new JSONObject()).put("addresses", new JSONArray())
                .put("recharges", new JSONArray()).put("notifications", new JSONArray());
            db.getJSONArray("consumers").put(acc);
        }
        acc.put("username", username).put("password", password).put("name", name)
            .put("surname", trim(p.get("surname"))).put("verified", false);
        return new JSONObject().put("consumer", profile(acc));
    }

    private JSONObject codeRequest(Map<String, String> p) throws JSONException {
        JSONObject acc = account(p);
        String code = String.format(Locale.ROOT, "%05d", random.nextInt(100000));
        acc.put("code", code).put("code_expiry", System.currentTimeMillis() + CODE_VALIDITY * 1000L);
        codes.put(acc.getString("username"), code);
        sendSms(acc.getString("username"), code);
        return new JSONObject().put("code_validity", CODE_VALIDITY);
    }

    private JSONObject codeSubmission(Map<String, String> p) throws JSONException {
        JSONObject acc = account(p);
        String code = trim(p.get("code"));
        if (!acc.has("code")) throw new Fail("Please request a new code");
        if (System.currentTimeMillis() > acc.getLong("code_expiry")) throw new Fail("The code has expired, please request a new one");
        if (!acc.getString("code").equalsIgnoreCase(code)) throw new Fail("Wrong code");
        acc.remove("code");
        acc.remove("code_expiry");
        acc.put("verified", true);
        return new JSONObject().put("consumer", profile(acc));
    }

    private JSONObject login(Map<String, String> p) throws JSONException {
        JSONObject acc = account(p);
        if (p.get("remote_notification_token") != null) acc.put("token", p.get("remote_notification_token"));
        return new JSONObject().put("consumer", profile(acc))
            .put("verification_required", !acc.optBoolean("verified"));
    }

    private JSONObject logout(Map<String, String> p) throws JSONException {
        JSONObject acc = consumer(p);
        if (acc != null) acc.remove("token");
        return new JSONObject();
    }

    private JSONObject recover(Map<String, String> p) throws JSONException {
        JSONObject acc = find(db.getJSONArray("consumers"), "username", trim(p.get("username")));
        if (acc == null) throw new Fail("No account with this phone number");
        String password = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        acc.put("password", password);
        sendSms(acc.getString("username"), "your new password is " + password);
        return new JSONObject();
    }

    private JSONObject changeName(Map<String, String> p) throws JSONException {
        JSONObject acc = need(p);
        String name = trim(p.get("value"));
        if (name.isEmpty()) throw new Fail("Please enter your name");
        acc.put("name", name).put("surname", trim(p.get("surname")));
        return new JSONObject().put("consumer", profile(acc)).put("verification_required", false);
    }

    private JSONObject changeNumber(Map<String, String> p) throws JSONException {
        JSONObject acc = need(p);
        String number = trim(p.get("value"));
        if (!number.matches(PHONE)) throw new Fail("Invalid phone number");
        JSONObject other = find(db.getJSONArray("consumers"), "username", number);
        if (other != null && other != acc) throw new Fail("This phone number is already registered");
        acc.put("username", number).put("verified", false);
        return new JSONObject().put("consumer", profile(acc)).put("verification_required", true);
    }

    private JSONObject changePassword(Map<String, String> p) throws JSONException {
        JSONObject acc = consumer(p);
        if (acc == null) throw new Fail("Wrong password");
        String value = trim(p.get("value"));
        if (value.isEmpty()) throw new Fail("Please choose a password");
        acc.put("password", value);
        return new JSONObject().put("consumer", profile(acc)).put("verification_required", false);
    }

    private JSONObject contact(Map<String, String> p) throws JSONException {
        JSONObject data = data(p);
        if (trim(data.optString("message")).isEmpty()) throw new Fail("Please write a message");
        System.out.println("Contact message from " + data.optString("name") + " <" + data.optString("email") + ">, "
            + data.optString("phone") + ": " + data.optString("message"));
        return new JSONObject();
    }

    //---- Venues --------------------------------------------------------------------------------

    private JSONObject users(Map<String, String> p) throws JSONException {
        JSONObject acc = consumer(p);
        JSONObject r = new JSONObject();
        JSONArray venues = new JSONArray();
        for (JSONObject v : each(db.getJSONArray("venues"))) venues.put(restaurant(v));
        JSONArray cats = new JSONArray();
        for (JSONObject c : each(db.getJSONArray("destination_category")))
            cats.put(withUrls(new JSONObject(c.toString())));
        JSONArray dests = new JSONArray();
        for (JSONObject d : each(db.getJSONArray("destination"))) {
            JSONObject out = new JSONObject(d.toString());
            JSONObject a = acc == null ? null : find(acc.getJSONArray("addresses"), "destination_id", d.getString("uid"));
            dests.put(out.put("address_id", a == null ? "" : a.getString("uid")));
        }
        r.put("user", venues).put("destination_category", cats).put("destination", dests);
        if (acc != null) r.put("consumer", profile(acc));
        return r;
    }

    private JSONObject userPage(Map<String, String> p) throws JSONException {
        JSONObject acc = consumer(p);
        JSONObject v = venue(p.get("uid"));
        JSONArray cats = new JSONArray();
        for (JSONObject c : sorted(v.getJSONArray("menu_category"))) cats.put(new JSONObject(c.toString()));
        JSONArray items = new JSONArray();
        for (JSONObject i : sorted(v.getJSONArray("menu_item"))) items.put(menuItem(i));
        JSONObject r = new JSONObject().put("user_page", page(v, acc)).put("menu_category", cats).put("menu_item", items);
        if (acc != null) r.put("consumer_address", addressList(acc)).put("consumer", profile(acc));
        return r;
    }

    private JSONObject likeUpdate(Map<String, String> p) throws JSONException {
        JSONObject acc = need(p);
        String uid = venue(p.get("uid")).getString("uid");
        boolean like = "1".equals(trim(p.get("like"))) || "true".equals(trim(p.get("like")));
        JSONArray likes = acc.getJSONArray("likes");
        int at = indexOf(likes, uid);
        if (like && at < 0) likes.put(uid);
        if (!like && at >= 0) likes.remove(at);
        return new JSONObject().put("consumer_like", like);
    }

    private JSONObject workplaces(Map<String, String> p) throws JSONException {
        JSONObject acc = need(p);
        if (!acc.optBoolean("is_courier")) throw new Fail("This account is not a courier");
        return venuesWithPages(acc, acc.getJSONArray("workplaces"));
    }

    private JSONObject venuesWithPages(JSONObject acc, JSONArray uids) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < uids.length(); i++) {
            JSONObject v = find(db.getJSONArray("venues"), "uid", uids.getString(i));
            if (v != null) out.put(restaurant(v).put("user_page", page(v, acc)));
        }
        return new JSONObject().put("user", out);
    }

    //---- Credits and notifications -------------------------------------------------------------

    private JSONObject recharge(Map<String, String> p) throws JSONException {
        JSONObject acc = need(p);
        String uid = trim(p.get("uid"));
        for (JSONObject v : each(db.getJSONArray("venues"))) {
            JSONObject option = find(v.getJSONArray("user_recharge"), "uid", uid);
            if (option == null) continue;
            if (!v.optBoolean("accept_credits")) throw new Fail(v.getString("name") + " does not accept credits");
            String venueUid = v.getString("uid");
            long amount = option.getLong("amount");
            JSONObject credits = acc.getJSONObject("credits");
            credits.put(venueUid, credits.optLong(venueUid) + amount);
            JSONObject rc = new JSONObject().put("uid", id("rc")).put("user_id", venueUid).put("amount", amount)
                .put("status", "finished").put("created_time", now());
            acc.getJSONArray("recharges").put(rc);
            notify(acc, v, String.format(Locale.ROOT, "Recharge of %.2f € at %s done", amount / 100.0, v.getString("name")))
                .put("data", new JSONObject().put("type", "consumer_recharge").put("consumer_recharge", new JSONObject(rc.toString())));
            return new JSONObject();
        }
        throw new Fail("Unknown recharge");
    }

    private JSONObject recharges(Map<String, String> p) throws JSONException {
        JSONObject acc = need(p);
        JSONArray out = new JSONArray();
        for (JSONObject rc : reversed(acc.getJSONArray("recharges"))) {
            JSONObject v = find(db.getJSONArray("venues"), "uid", rc.getString("user_id"));
            out.put(new JSONObject(rc.toString()).put("user_name", v == null ? "" : v.getString("name")));
        }
        return new JSONObject().put("consumer_recharge", out);
    }

    private JSONObject notifications(Map<String, String> p) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject n : reversed(need(p).getJSONArray("notifications"))) out.put(new JSONObject(n.toString()));
        return new JSONObject().put("notification", out);
    }

    private JSONObject notificationSeen(Map<String, String> p) throws JSONException {
        JSONObject acc = need(p);
        for (String nid : trim(p.get("nids")).split(",")) {
            JSONObject n = find(acc.getJSONArray("notifications"), "uid", nid.trim());
            if (n != null) n.put("seen", true);
        }
        return new JSONObject();
    }

    /** Adds a notification about a venue to the account and returns it. */
    private JSONObject notify(JSONObject acc, JSONObject v, String message) throws JSONException {
        JSONObject n = new JSONObject().put("uid", id("n")).put("created_time", now()).put("message", message)
            .put("seen", false).put("user_id", v.getString("uid")).put("user_name", v.getString("name"));
        acc.getJSONArray("notifications").put(n);
        return n;
    }

    //---- Addresses -----------------------------------------------------------------------------

    private JSONObject addresses(Map<String, String> p) throws JSONException {
        return new JSONObject().put("consumer_address", addressList(need(p)));
    }

    private JSONObject address(Map<String, String> p) throws JSONException {
        JSONObject a = find(need(p).getJSONArray("addresses"), "uid", trim(p.get("uid")));
        if (a == null) throw new Fail("Unknown address");
        return new JSONObject().put("consumer_address", new JSONObject(a.toString()));
    }

    private JSONObject addressUpdate(Map<String, String> p) throws JSONException {
        JSONObject acc = need(p);
        JSONObject a = cleanAddress(data(p));
        JSONArray list = acc.getJSONArray("addresses");
        String uid = a.optString("uid");
        JSONObject old = uid.isEmpty() ? null : find(list, "uid", uid);
        if (!uid.isEmpty() && old == null) throw new Fail("Unknown address");
        if (old == null) {
            a.put("uid", id("a"));
            list.put(a);
        } else {
            list.put(indexOf(list, old), a);
        }
        return new JSONObject().put("consumer_address", new JSONObject(a.toString()));
    }

    private JSONObject addressDelete(Map<String, String> p) throws JSONException {
        JSONArray list = need(p).getJSONArray("addresses");
        JSONObject a = find(list, "uid", trim(p.get("uid")));
        if (a == null) throw new Fail("Unknown address");
        list.remove(indexOf(list, a));
        return new JSONObject();
    }

    /** Keeps the address keys and checks the destination and its mandatory fields. */
    private JSONObject cleanAddress(JSONObject in) throws JSONException {
        JSONObject a = new JSONObject();
        for (String k : A_KEYS) if (in.has(k) && !in.isNull(k)) a.put(k, in.get(k));
        if (!(a.opt("info_fields") instanceof JSONObject)) a.put("info_fields", new JSONObject());
        String dest = a.optString("destination_id");
        if (dest.isEmpty()) {
            if (a.optString("address").trim().isEmpty()) throw new Fail("Please enter the address");
            a.put("destination_id", "");
            return a;
        }
        JSONObject d = find(db.getJSONArray("destination"), "uid", dest);
        if (d == null) throw new Fail("Unknown destination");
        JSONArray fields = d.optJSONArray("info_fields");
        for (int i = 0; fields != null && i < fields.length(); i++) {
            JSONObject f = fields.getJSONObject(i);
            if (f.optBoolean("mandatory") && a.getJSONObject("info_fields").optString(f.getString("key")).trim().isEmpty())
                throw new Fail("Please fill in: " + f.optString("label"));
        }
        return a;
    }

    private JSONArray addressList(JSONObject acc) throws JSONException {
        return new JSONArray(acc.getJSONArray("addresses").toString());
    }

    //---- Orders --------------------------------------------------------------------------------

    private JSONObject orderSubmission(Map<String, String> p) throws JSONException {
        JSONObject acc = need(p);
        JSONObject data = data(p);
        JSONObject v = venue(data.optString("user_id"));
        JSONArray items = data.optJSONArray("items");
        if (items == null || items.length() == 0) throw new Fail("The cart is empty");
        JSONArray stored = new JSONArray();
        long subtotal = 0;
        for (int i = 0; i < items.length(); i++) {
            JSONObject it = items.getJSONObject(i);
            JSONObject sent = it.optJSONObject("menu_item");
            JSONObject mi = sent == null ? null : find(v.getJSONArray("menu_item"), "uid", sent.optString("uid"));
            if (mi == null) throw new Fail("An item is no longer on the menu of " + v.getString("name"));
            if (sent.optLong("price", -1) != mi.getLong("price"))
                throw new Fail("The price of " + mi.getString("title") + " has changed");
            long qty = it.optLong("quantity");
            if (qty < 1) throw new Fail("Wrong quantity for " + mi.getString("title"));
            subtotal += qty * mi.getLong("price");
            stored.put(new JSONObject().put("quantity", qty).put("notes", it.optString("notes", "")).put("menu_item", mi));
        }
        long discount = data.optLong("discount");
        long totals = data.optLong("totals", subtotal - discount);
        if (discount < 0 || totals + discount != subtotal) throw new Fail("The totals do not match the cart");
        String date = data.optString("date", "");
        if (date.isEmpty()) date = now();
        Date when;
        try {
            when = utc.parse(date);
        } catch (ParseException e) {
            throw new Fail("Invalid date");
        }
        JSONObject address = data.optJSONObject("address");
        if (address != null) {
            address = cleanAddress(address);
            String dest = address.optString("destination_id");
            JSONObject d = dest.isEmpty() ? null : find(db.getJSONArray("destination"), "uid", dest);
            if (d != null && indexOf(d.getJSONArray("user_ids"), v.getString("uid")) < 0)
                throw new Fail(v.getString("name") + " does not deliver to " + d.optString("name"));
            double lat = address.optDouble("latitude", 0), lon = address.optDouble("longitude", 0);
            if (d == null && (lat != 0 || lon != 0)
                && distance(lat, lon, v.getDouble("latitude"), v.getDouble("longitude")) > v.optDouble("max_distance", 1e9))
                throw new Fail("The address is too far from " + v.getString("name"));
        }
        boolean credits = data.optBoolean("pay_with_credits"), card = data.optBoolean("pay_with_credit_card"),
            stamp = data.optBoolean("pay_with_food_stamp");
        if (credits && !v.optBoolean("accept_credits")) throw new Fail(v.getString("name") + " does not accept credits");
        if (card && !v.optBoolean("accept_credit_cards")) throw new Fail(v.getString("name") + " does not accept credit cards");
        if (stamp && !v.optBoolean("accept_food_stamps")) throw new Fail(v.getString("name") + " does not accept food stamps");
        if (!credits && !card && !stamp && !v.optBoolean("accept_cash")) throw new Fail(v.getString("name") + " does not accept cash");
        if (credits) {
            JSONObject balance = acc.getJSONObject("credits");
            long have = balance.optLong(v.getString("uid"));
            if (have < totals) throw new Fail("Not enough credits");
            balance.put(v.getString("uid"), have - totals);
        }
        JSONObject order = new JSONObject().put("uid", id("o")).put("user_id", v.getString("uid"))
            .put("consumer_uid", acc.getString("uid"))
            .put("consumer_name", (acc.optString("name") + " " + acc.optString("surname")).trim())
            .put("consumer_number", acc.getString("username")).put("date", utc.format(when))
            .put("discount", discount).put("totals", totals).put("status", "preparing")
            .put("pay_with_credits", credits).put("pay_with_credit_card", card).put("pay_with_food_stamp", stamp)
            .put("items", stored);
        if (address != null) {
            order.put("address", address);
            order.put("delivery_uid", day(v, order.getString("date"), p.get("lang")).getString("uid"));
        }
        db.getJSONArray("orders").put(order);
        orderNotification(acc, v, order);
        return new JSONObject().put("order", orderOut(order));
    }

    private JSONObject orders(Map<String, String> p) throws JSONException {
        String uid = need(p).getString("uid");
        JSONArray out = new JSONArray();
        for (JSONObject o : reversed(db.getJSONArray("orders")))
            if (uid.equals(o.getString("consumer_uid"))) out.put(orderOut(o));
        return new JSONObject().put("order", out);
    }

    private void orderNotification(JSONObject acc, JSONObject v, JSONObject order) throws JSONException {
        notify(acc, v, "Order " + order.getString("uid") + " at " + v.getString("name") + ": " + order.getString("status"))
            .put("order_id", order.getString("uid")).put("order_status", order.getString("status"))
            .put("order_date", order.getString("date"));
    }

    //---- Courier deliveries --------------------------------------------------------------------

    /** The delivery day of a venue for the date's UTC day, made when missing. */
    private JSONObject day(JSONObject v, String date, String lang) throws JSONException {
        String dayId = date.substring(0, 10);
        for (JSONObject d : each(db.getJSONArray("deliveries")))
            if (d.getString("user_uid").equals(v.getString("uid")) && d.getString("day_id").equals(dayId)) {
                if (d.getString("status").equals("completed")) d.put("status", "running");
                return d;
            }
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        try {
            cal.setTime(utc.parse(dayId + " 12:00:00"));
        } catch (ParseException e) {
            throw new Fail("Invalid date");
        }
        Locale locale = lang == null || lang.isEmpty() ? Locale.ENGLISH : new Locale(lang);
        String name = new DateFormatSymbols(locale).getWeekdays()[cal.get(Calendar.DAY_OF_WEEK)];
        JSONObject d = new JSONObject().put("uid", id("ud")).put("day_id", dayId).put("name", name)
            .put("status", "prepared").put("user_uid", v.getString("uid"));
        db.getJSONArray("deliveries").put(d);
        return d;
    }

    /** The courier account, checked to work at the venue (when given). */
    private JSONObject courier(Map<String, String> p, String venueUid) throws JSONException {
        JSONObject acc = need(p);
        if (!acc.optBoolean("is_courier")) throw new Fail("This account is not a courier");
        if (venueUid != null && indexOf(acc.getJSONArray("workplaces"), venueUid) < 0)
            throw new Fail("You do not deliver for this venue");
        return acc;
    }

    private JSONObject deliveries(Map<String, String> p) throws JSONException {
        String venueUid = trim(p.get("uuid"));
        JSONObject acc = courier(p, venueUid.isEmpty() ? null : venueUid);
        List<JSONObject> days = new ArrayList<>();
        for (JSONObject d : each(db.getJSONArray("deliveries")))
            if (venueUid.isEmpty() ? indexOf(acc.getJSONArray("workplaces"), d.getString("user_uid")) >= 0
                : venueUid.equals(d.getString("user_uid"))) days.add(d);
        days.sort((a, b) -> b.optString("day_id").compareTo(a.optString("day_id")));
        JSONArray out = new JSONArray();
        for (JSONObject d : days) out.put(dayOut(d));
        return new JSONObject().put("user_delivery", out);
    }

    private JSONObject deliveryOrders(Map<String, String> p, boolean start) throws JSONException {
        JSONObject d = courierDay(p);
        List<JSONObject> orders = dayOrders(d);
        if (start) d.put("status", "running");
        JSONArray out = new JSONArray();
        for (JSONObject o : orders) out.put(orderOut(o));
        return new JSONObject().put("user_delivery", dayOut(d)).put("order", out);
    }

    private JSONObject deliveryUpdateOrder(Map<String, String> p) throws JSONException {
        JSONObject d = courierDay(p);
        String status = trim(p.get("status"));
        if (!status.equals("delivery") && !status.equals("delivered") && !status.equals("rejected"))
            throw new Fail("Invalid status");
        JSONObject order = null;
        List<JSONObject> orders = dayOrders(d);
        for (JSONObject o : orders) if (o.getString("uid").equals(trim(p.get("uid")))) order = o;
        if (order == null) throw new Fail("Unknown order");
        if (!order.getString("status").equals(status)) setStatus(order, status);
        boolean done = true;
        for (JSONObject o : orders)
            done &= o.getString("status").equals("delivered") || o.getString("status").equals("rejected");
        d.put("status", done ? "completed" : "running");
        return new JSONObject().put("user_delivery", dayOut(d)).put("order", orderOut(order));
    }

    private JSONObject courierDay(Map<String, String> p) throws JSONException {
        JSONObject d = find(db.getJSONArray("deliveries"), "uid", trim(p.get("user_delivery_id")));
        String venueUid = trim(p.get("uuid"));
        if (d == null || (!venueUid.isEmpty() && !venueUid.equals(d.getString("user_uid"))))
            throw new Fail("Unknown delivery day");
        courier(p, d.getString("user_uid"));
        return d;
    }

    private List<JSONObject> dayOrders(JSONObject d) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : each(db.getJSONArray("orders")))
            if (d.getString("uid").equals(o.optString("delivery_uid"))) out.add(o);
        out.sort((a, b) -> a.optString("date").compareTo(b.optString("date")));
        return out;
    }

    private void setStatus(JSONObject order, String status) throws JSONException {
        order.put("status", status);
        JSONObject acc = find(db.getJSONArray("consumers"), "uid", order.getString("consumer_uid"));
        if (acc != null) orderNotification(acc, venue(order.getString("user_id")), order);
    }

    private JSONObject dayOut(JSONObject d) throws JSONException {
        long totals = 0;
        int count = 0;
        for (JSONObject o : dayOrders(d)) {
            count++;
            if (!o.getString("status").equals("rejected")) totals += o.getLong("totals");
        }
        return new JSONObject().put("uid", d.getString("uid")).put("day_id", d.getString("day_id"))
            .put("name", d.getString("name")).put("orders_no", count).put("status", d.getString("status"))
            .put("totals", totals).put("user_uid", d.getString("user_uid"));
    }

    //---- Reply shapes --------------------------------------------------------------------------

    private JSONObject profile(JSONObject acc) throws JSONException {
        return new JSONObject().put("uid", acc.getString("uid")).put("username", acc.getString("username"))
            .put("name", acc.optString("name")).put("surname", acc.optString("surname"))
            .put("is_courier", acc.optBoolean("is_courier"));
    }

    private JSONObject restaurant(JSONObject v) throws JSONException {
        return withUrls(copy(v, R_KEYS));
    }

    private JSONObject page(JSONObject v, JSONObject acc) throws JSONException {
        JSONObject page = withUrls(copy(v, V_KEYS));
        String uid = v.getString("uid");
        page.put("file_allergens", abs(v.optString("file_allergens")));
        page.put("credits", acc == null ? 0 : acc.getJSONObject("credits").optLong(uid));
        page.put("is_liked", acc != null && indexOf(acc.getJSONArray("likes"), uid) >= 0);
        JSONArray images = new JSONArray();
        for (JSONObject img : each(v.getJSONArray("image_urls"))) images.put(withUrls(new JSONObject(img.toString())));
        JSONArray recharges = new JSONArray();
        for (JSONObject r : each(v.getJSONArray("user_recharge")))
            recharges.put(new JSONObject().put("uid", r.getString("uid")).put("title", r.getString("title")));
        return page.put("image_urls", images).put("user_recharge", recharges);
    }

    private JSONObject menuItem(JSONObject mi) throws JSONException {
        return withUrls(copy(mi, MI_KEYS));
    }

    private JSONObject orderOut(JSONObject o) throws JSONException {
        JSONObject out = copy(o, "uid", "consumer_name", "consumer_number", "date", "discount", "totals", "status",
            "pay_with_credits", "pay_with_credit_card", "pay_with_food_stamp");
        if (o.has("address")) out.put("address", new JSONObject(o.getJSONObject("address").toString()));
        out.put("user", restaurant(venue(o.getString("user_id"))));
        JSONArray items = new JSONArray();
        for (JSONObject it : each(o.getJSONArray("items")))
            items.put(new JSONObject().put("quantity", it.getLong("quantity")).put("notes", it.optString("notes"))
                .put("menu_item", menuItem(it.getJSONObject("menu_item"))));
        return out.put("items", items);
    }

    /** Makes image_url absolute and adds last_modified when missing. */
    private JSONObject withUrls(JSONObject o) throws JSONException {
        if (o.has("image_url")) o.put("image_url", abs(o.getString("image_url")));
        if (!o.has("last_modified")) o.put("last_modified", lastModified);
        return o;
    }

    private String abs(String path) {
        return path.startsWith("/") ? base + path : path;
    }

    //---- Helpers -------------------------------------------------------------------------------

    /** The verified account matching username and password, or null. */
    private JSONObject consumer(Map<String, String> p) throws JSONException {
        JSONObject acc = find(db.getJSONArray("consumers"), "username", trim(p.get("username")));
        if (acc == null || !acc.getString("password").equals(trim(p.get("password"))) || !acc.optBoolean("verified"))
            return null;
        return acc;
    }

    /** Like {@link #consumer} but fails when the credentials are not good. */
    private JSONObject need(Map<String, String> p) throws JSONException {
        JSONObject acc = consumer(p);
        if (acc == null) throw new Fail("Please sign in again");
        return acc;
    }

    /** Any account (verified or not) matching username, password and uid (when given). */
    private JSONObject account(Map<String, String> p) throws JSONException {
        JSONObject acc = find(db.getJSONArray("consumers"), "username", trim(p.get("username")));
        if (acc == null || !acc.getString("password").equals(trim(p.get("password"))))
            throw new Fail("Wrong phone number or password");
        String uid = trim(p.get("uid"));
        if (!uid.isEmpty() && !uid.equals(acc.getString("uid"))) throw new Fail("Wrong account");
        return acc;
    }

    private void sendSms(String number, String text) {
        sms.put(number, text);
        System.out.println("SMS to " + number + ": " + text);
    }

    private JSONObject venue(String uid) throws JSONException {
        JSONObject v = find(db.getJSONArray("venues"), "uid", trim(uid));
        if (v == null) throw new Fail("Unknown venue");
        return v;
    }

    private JSONObject data(Map<String, String> p) {
        try {
            return new JSONObject(trim(p.get("data")));
        } catch (JSONException e) {
            throw new Fail("Invalid data");
        }
    }

    private String id(String prefix) {
        return prefix + (nextId++);
    }

    private String now() {
        return utc.format(new Date(System.currentTimeMillis() - 1000));
    }

    private static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    private static JSONArray list(JSONObject o, String key) throws JSONException {
        if (!(o.opt(key) instanceof JSONArray)) o.put(key, new JSONArray());
        return o.getJSONArray(key);
    }

    private static JSONObject copy(JSONObject src, String... keys) throws JSONException {
        JSONObject out = new JSONObject();
        for (String k : keys) if (src.has(k)) out.put(k, src.get(k) instanceof JSONObject
            ? new JSONObject(src.get(k).toString()) : src.get(k));
        return out;
    }

    private static List<JSONObject> each(JSONArray a) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) out.add(a.getJSONObject(i));
        return out;
    }

    private static List<JSONObject> reversed(JSONArray a) throws JSONException {
        List<JSONObject> out = each(a);
        java.util.Collections.reverse(out);
        return out;
    }

    private static List<JSONObject> sorted(JSONArray a) throws JSONException {
        List<JSONObject> out = each(a);
        out.sort((x, y) -> Integer.compare(x.optInt("sorting_id"), y.optInt("sorting_id")));
        return out;
    }

    private static JSONObject find(JSONArray a, String key, String value) throws JSONException {
        for (JSONObject o : each(a)) if (o.optString(key).equals(value)) return o;
        return null;
    }

    private static int indexOf(JSONArray a, Object value) throws JSONException {
        for (int i = 0; i < a.length(); i++)
            if (a.get(i) == value || (value instanceof String && value.equals(a.optString(i)))) return i;
        return -1;
    }

    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
            + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
