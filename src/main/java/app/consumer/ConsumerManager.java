/*
 * Holds the consumer session as one process-wide object and starts the background requests that
 * act on it. Every request method first calls loadCountries, which on its first run builds the
 * dialing-code table and restores the saved consumer from the "app" preferences, so credentials
 * are present before any check. Requests run as Runnable tasks on new threads that read this
 * manager's public fields, and results arrive through the callback each task is given. The guarded
 * methods report a failure on the caller's thread when no full credentials are stored.
 */
package app.consumer;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

import net.melronex.breakapp.R;

import org.json.JSONException;
import org.json.JSONObject;

import app.image.BaseManager;
import app.delivery.model.DaySummary;
import app.delivery.model.DeliveryAddress;
import app.delivery.model.Destination;
import app.delivery.model.DestinationGroup;
import app.delivery.model.Order;
import app.delivery.model.Restaurant;
import app.delivery.model.UserProfile;

public class ConsumerManager extends BaseManager {

    /**
     * Created lazily by getInstance, so every caller shares this one object and its mutable
     * fields.
     */
    public static ConsumerManager instance;

    /**
     * Logged-in user whose username and password the request tasks send; loadCountries restores it
     * from preferences, and SaveConsumerCallback replaces it after a successful save.
     */
    public UserProfile consumer;

    public ArrayList<DeliveryAddress> addresses;

    public Order cart;

    public ArrayList<Restaurant> restaurants;

    public Restaurant selectedRestaurant;

    public Restaurant workplace;

    public String notificationToken;

    public boolean loggedIn;

    public DaySummary userDelivery;

    /**
     * Each row starts as a two-letter region code and its dialing prefix, and loadCountries
     * replaces the first element with a localized name. Null means the table and the saved
     * consumer have not been loaded yet.
     */
    public String[][] countryCodes = null;

    /**
     * Prefix of the row whose code matched the device locale's region; it stays null when no row
     * matched.
     */
    public String selectedPrefix = null;

    public ArrayList<DestinationGroup> destinationCategories = new ArrayList<>();

    public HashMap<String, Integer> categoryIndex = new HashMap<>();

    /**
     * Known destinations; OrdersCallback scans this list to attach a Destination to each order
     * address by uid.
     */
    public ArrayList<Destination> zones = new ArrayList<>();

    public Destination zone;

    /***
     * Consumer manager instance
     *
     * @return ConsumerManager instance
     */
    public static ConsumerManager getInstance() {
        if (instance == null) {
            instance = new ConsumerManager();
        }
        return instance;
    }

    /***
     * Delete address
     *
     * @param context  context
     * @param address  address
     * @param callback post-processing handler
     */
    public void deleteAddress(Context context, DeliveryAddress address, ResultCallback<Boolean> callback) {
        // Runs before the guard so that a consumer saved in an earlier session is restored from
        // preferences and can pass the credential check.
        loadCountries(context);
        if (consumer != null && consumer.username != null && consumer.password != null) {
            // The runnable here is AddressDeleteTask; callers get whatever that task reports.
            Thread t = new Thread(new AddressDeleteTask(this, address, context, callback));
            t.start();
        } else {
            // This failure is reported synchronously on the calling thread, while the success path
            // reports from the task's own thread.
            callback.onResult(context.getString(R.string.connector_requestError), null);
        }
    }

    /***
     * Format distance
     *
     * @param distance input distance
     * @return formatted representation
     */
    public String formatDistance(Double distance) {
        String label = null;
        if (distance != null) {
            // Worked values: 850 gives "850m", 2500 gives "2.50 km" and 12600 gives "13 km". The
            // default locale picks the decimal separator, and a null distance returns null.
            if (distance < 1000) {
                label = String.format(Locale.getDefault(), "%.0fm", distance);
            } else if (distance < 10000) {
                label = String.format(Locale.getDefault(), "%.2f km", distance / 1000);
            } else {
                label = String.format(Locale.getDefault(), "%.0f km", distance / 1000);
            }
        }
        return label;
    }

    /***
     * Fetch user page
     *
     * @param context  context
     * @param restaurant restaurant
     * @param callback post-processing handler
     */
    public void fetchUserPage(Context context, Restaurant restaurant, ResultCallback<Restaurant> callback) {
        // Unlike deleteAddress, this sends the request with no credential check.
        loadCountries(context);
        Thread t = new Thread(new FetchUserPageTask(this, restaurant, context, callback));
        t.start();
    }

    /***
     * Load country codes and the stored consumer
     *
     * @param context context
     */
    public void loadCountries(Context context) {
        // The null check makes the whole method, including the consumer restore below, run only
        // once per manager; later calls return at once.
        if (countryCodes == null) {
            countryCodes = new String[][]{
                    {"AF", "+93"}, {"AL", "+355"}, {"DZ", "+213"}, {"AS", "+1-684"}, {"AD", "+376"}, {"AO", "+244"},
                    {"AI", "+1-264"}, {"AQ", "+672"}, {"AG", "+1-268"}, {"AR", "+54"}, {"AM", "+374"}, {"AW", "+297"},
                    {"AU", "+61"}, {"AT", "+43"}, {"AZ", "+994"}, {"BS", "+1-242"}, {"BH", "+973"}, {"BD", "+880"},
                    {"BB", "+1-246"}, {"BY", "+375"}, {"BE", "+32"}, {"BZ", "+501"}, {"BJ", "+229"}, {"BM", "+1-441"},
                    {"BT", "+975"}, {"BO", "+591"}, {"BA", "+387"}, {"BW", "+267"}, {"BR", "+55"}, {"BN", "+673"},
                    {"BG", "+359"}, {"BF", "+226"}, {"BI", "+257"}, {"KH", "+855"}, {"CM", "+237"}, {"CA", "+1"},
                    {"CV", "+238"}, {"KY", "+1-345"}, {"CF", "+236"}, {"TD", "+235"}, {"CL", "+56"}, {"CN", "+86"},
                    {"CX", "+61"}, {"CC", "+61"}, {"CO", "+57"}, {"KM", "+269"}, {"CD", "+243"}, {"CG", "+242"},
                    {"CK", "+682"}, {"CR", "+506"}, {"CI", "+225"}, {"HR", "+385"}, {"CU", "+53"}, {"CY", "+357"},
                    {"CZ", "+420"}, {"DK", "+45"}, {"DJ", "+253"}, {"DM", "+1-767"}, {"DO", "+1-809"}, {"DO", "+1-829"},
                    {"TP", "+670"}, {"EC", "+593"}, {"EG", "+20"}, {"SV", "+503"}, {"GQ", "+240"}, {"ER", "+291"},
                    {"EE", "+372"}, {"ET", "+251"}, {"FK", "+500"}, {"FO", "+298"}, {"FJ", "+679"}, {"FI", "+358"},
                    {"FR", "+33"}, {"GF", "+594"}, {"PF", "+689"}, {"GA", "+241"}, {"GM", "+220"}, {"GE", "+995"},
                    {"DE", "+49"}, {"GH", "+233"}, {"GI", "+350"}, {"GR", "+30"}, {"GL", "+299"}, {"GD", "+1-473"},
                    {"GP", "+590"}, {"GU", "+1-671"}, {"GT", "+502"}, {"GN", "+224"}, {"GW", "+245"}, {"GY", "+592"},
                    {"HT", "+509"}, {"HN", "+504"}, {"HK", "+852"}, {"HU", "+36"}, {"IS", "+354"}, {"IN", "+91"},
                    {"ID", "+62"}, {"IR", "+98"}, {"IQ", "+964"}, {"IE", "+353"}, {"IL", "+972"}, {"IT", "+39"},
                    {"JM", "+1-876"}, {"JP", "+81"}, {"JO", "+962"}, {"KZ", "+7"}, {"KE", "+254"}, {"KI", "+686"},
                    {"KP", "+850"}, {"KR", "+82"}, {"KW", "+965"}, {"KG", "+996"}, {"LA", "+856"}, {"LV", "+371"},
                    {"LB", "+961"}, {"LS", "+266"}, {"LR", "+231"}, {"LY", "+218"}, {"LI", "+423"}, {"LT", "+370"},
                    {"LU", "+352"}, {"MO", "+853"}, {"MK", "+389"}, {"MG", "+261"}, {"MW", "+265"}, {"MY", "+60"},
                    {"MV", "+960"}, {"ML", "+223"}, {"MT", "+356"}, {"MH", "+692"}, {"MQ", "+596"}, {"MR", "+222"},
                    {"MU", "+230"}, {"YT", "+269"}, {"MX", "+52"}, {"FM", "+691"}, {"MD", "+373"}, {"MC", "+377"},
                    {"MN", "+976"}, {"MS", "+1-664"}, {"MA", "+212"}, {"MZ", "+258"}, {"MM", "+95"}, {"NA", "+264"},
                    {"NR", "+674"}, {"NP", "+977"}, {"NL", "+31"}, {"AN", "+599"}, {"NC", "+687"}, {"NZ", "+64"},
                    {"NI", "+505"}, {"NE", "+227"}, {"NG", "+234"}, {"NU", "+683"}, {"NF", "+672"}, {"MP", "+1-670"},
                    {"NO", "+47"}, {"OM", "+968"}, {"PK", "+92"}, {"PW", "+680"}, {"PS", "+970"}, {"PA", "+507"},
                    {"PG", "+675"}, {"PY", "+595"}, {"PE", "+51"}, {"PH", "+63"}, {"PL", "+48"}, {"PT", "+351"},
                    {"PR", "+1-787"}, {"PR", "+1-939"}, {"QA", "+974"}, {"RE", "+262"}, {"RO", "+40"}, {"RU", "+7"},
                    {"RW", "+250"}, {"SH", "+290"}, {"KN", "+1-869"}, {"LC", "+1-758"}, {"PM", "+508"}, {"VC", "+1-784"},
                    {"WS", "+685"}, {"SM", "+378"}, {"ST", "+239"}, {"SA", "+966"}, {"SN", "+221"}, {"SC", "+248"},
                    {"SL", "+232"}, {"SG", "+65"}, {"SK", "+421"}, {"SI", "+386"}, {"SB", "+677"}, {"SO", "+252"},
                    {"ZA", "+27"}, {"ES", "+34"}, {"LK", "+94"}, {"SD", "+249"}, {"SR", "+597"}, {"SZ", "+268"},
                    {"SE", "+46"}, {"CH", "+41"}, {"SY", "+963"}, {"TW", "+886"}, {"TJ", "+992"}, {"TZ", "+255"},
                    {"TH", "+66"}, {"TK", "+690"}, {"TO", "+676"}, {"TT", "+1-868"}, {"TN", "+216"}, {"TR", "+90"},
                    {"TM", "+993"}, {"TC", "+1-649"}, {"TV", "+688"}, {"UG", "+256"}, {"UA", "+380"}, {"AE", "+971"},
                    {"GB", "+44"}, {"US", "+1"}, {"UY", "+598"}, {"UZ", "+998"}, {"VU", "+678"}, {"VA", "+39"},
                    {"VE", "+58"}, {"VN", "+84"}, {"VG", "+1-284"}, {"VI", "+1-340"}, {"WF", "+681"}, {"YE", "+967"},
                    {"ZM", "+260"}, {"ZW", "+263"}
            };
            // keep only the region part of the locale (e.g. "de_DE" -> "DE")
            String code = Locale.getDefault().toString();
            if (code.indexOf('_') > -1) {
                code = code.substring(code.indexOf('_') + 1);
            }
            // A locale with no region, such as "en", has no separator and stays whole, so it only
            // matches a row whose code equals it.
            if (code.indexOf('-') > -1) {
                code = code.substring(code.indexOf('-') + 1);
            }
            Resources res = context.getResources();
            for (String[] cc : countryCodes) {
                // The match must happen before the next line overwrites cc[0]. A code listed twice
                // sets the prefix twice, so the later row wins.
                if (cc[0].compareTo(code) == 0) {
                    selectedPrefix = cc[1];
                }
                // The localized name comes from a string resource named "country_" plus the code,
                // for example country_FR, looked up by name in this package.
                cc[0] = context.getString(res.getIdentifier(new StringBuilder("country_").append(cc[0]).toString(), "string", context.getPackageName()));
            }
            // Rows are sorted only after renaming, so the comparator sees localized names in
            // cc[0].
            Arrays.sort(countryCodes, StringArrayComparator.INSTANCE);
            SharedPreferences prefs = context.getSharedPreferences("app", Context.MODE_PRIVATE);
            // SaveConsumerCallback writes the same "app" file and "consumer" key, so a consumer
            // saved after login is found here on the next first load.
            if (prefs.contains("consumer")) {
                try {
                    this.consumer = UserProfile.fromJson(new JSONObject(prefs.getString("consumer", null)));
                } catch (JSONException exc) {
                    // A corrupt stored value is logged and skipped. consumer keeps whatever it
                    // held, and because countryCodes is already set, later calls do not retry.
                    Log.e(ConsumerManager.class.getName(), "Unable to recover consumer object: " + exc.getMessage(), exc);
                }
            }
        }
    }

    /***
     * Modify address
     *
     * @param context  context
     * @param address  target address
     * @param callback post-processing handler
     */
    public void updateAddress(Context context, DeliveryAddress address, ResultCallback<DeliveryAddress> callback) {
        loadCountries(context);
        // Same credential guard as deleteAddress. Without it, nulls would be sent as credentials.
        if (consumer != null && consumer.username != null && consumer.password != null) {
            Thread t = new Thread(new AddressUpdateTask(this, address, context, callback));
            t.start();
        } else {
            callback.onResult(context.getString(R.string.connector_requestError), null);
        }
    }

    /***
     * Save order
     *
     * @param context  context
     * @param order    order
     * @param userDelivery user delivery
     * @param status   new order status
     * @param callback post-processing handler
     */
    public void saveDelivery(Context context, Order order, DaySummary userDelivery, String status, ResultCallback<Boolean> callback) {
        // Also sends with no credential check. The status string is passed on to the task unchanged.
        loadCountries(context);
        // The task receives this manager, so it reads consumer and the other fields when its
        // thread runs, not at call time.
        Thread t = new Thread(new UpdateOrderTask(this, userDelivery, order, status, context, callback));
        t.start();
    }
}
