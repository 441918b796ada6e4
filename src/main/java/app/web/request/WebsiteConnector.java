/*
 * Wraps HTTP access to a configured web service and a small file cache in the app's private
 * storage. A singleton reads its base URL and an identifier from manifest meta-data.
 * sendRequestFull builds a query string with the language, identifier and command, then runs a
 * RequestTask that sends GET or POST, caches successful GET bodies for a day, parses the JSON
 * reply and reports through JsonCallback. downloadFile runs a FileDownloadTask that saves a URL's
 * body under a hashed name and reports that name through DownloadListener, while isCacheFresh
 * applies the same naming and age rule without downloading. Both paths call loadConfig first and
 * stop with a not-initialized message when it fails.
 */
package app.web.request;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import net.melronex.breakapp.R;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"UnusedDeclaration"})
public class WebsiteConnector {
    // Shared formatter for the "yyyy-MM-dd HH:mm:ss" layout; the static block pins it to UTC so
    // output doesn't follow the device time zone.
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    static {
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    // Filled from manifest meta-data by loadConfig only while still null, so a value assigned in
    // code before the first request wins.
    public String baseUrl;
    // Sent as the uuid query parameter when includeUuid is true; null means no parameter is added.
    // Like baseUrl, loadConfig only fills it while null.
    public String uuid;
    // Lazily created by getInstance; loadConfig may reset it to null when the package lookup fails
    // and no base URL is set.
    public static WebsiteConnector instance = null;
    // Copied into each RequestTask; it only controls reading the cache for GET requests, since
    // successful GET bodies are written to the cache whether or not this is set.
    public boolean useCache;

    // Creation happens under the class lock, so concurrent first calls share one object.
    public static WebsiteConnector getInstance() {
        synchronized (WebsiteConnector.class) {
            if (instance == null) {
                instance = new WebsiteConnector();
            }
            return instance;
        }
    }

    // Returns true when the package has meta-data. Values are written to the static instance
    // rather than this, so getInstance must have run first. A numeric meta-data value arrives as
    // Integer and becomes its decimal string; any other type leaves uuid unset.
    public boolean loadConfig(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Without meta-data neither field can be filled, so callers treat the connector as not
            // initialized.
            if (ai.metaData == null) {
                return false;
            }
            if (instance.baseUrl == null) {
                instance.baseUrl = (String) ai.metaData.get("net.melronex.appcore.BaseUrl");
            }

            Object uid = ai.metaData.get("net.melronex.appcore.Uuid");
            if (uid != null && instance.uuid == null) {
                if (uid instanceof String) {
                    instance.uuid = (String) uid;
                } else if (uid instanceof Integer) {
                    instance.uuid = ((Integer) uid).toString();
                }
            }
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            // Dropping an unconfigured singleton lets the next getInstance start over.
            if (instance.baseUrl == null) {
                instance = null;
            }
            return false;
        }
    }

    // Receives either an error message or the parsed JSON. RequestTask calls it from
    // doInBackground, so it runs on the background thread rather than the UI thread.
    public interface JsonCallback {
        void onResult(final String errorMessage, final JSONObject result);
    }

    // Same as sendRequestFull with the configured uuid included.
    public void sendRequest(final Context context, final HttpMethod method, final String url, final HashMap<String, String> params, final JsonCallback callback) {
        sendRequestFull(context, method, url, params, true, callback);
    }

    // params must not be null and is changed in place: cmd and uuid entries move into the query
    // string and are removed from the map. If config can't load, the callback runs synchronously
    // with the not-initialized string and no task starts.
    public void sendRequestFull(final Context context, final HttpMethod method, final String url, final HashMap<String, String> params, final boolean includeUuid, final JsonCallback callback) {
        if (!loadConfig(context)) {
            callback.onResult(context.getString(R.string.connector_notInitialized), null);
            return;
        }
        // Absolute urls are kept, others are joined to baseUrl with a slash, and the device
        // language is added. Example: baseUrl B, url "items" and language en give
        // "B/items?lang=en".
        String realUrl = String.format("%s?lang=%s", (url.startsWith("http://") || url.startsWith("https://")) ? url : String.format("%s/%s", baseUrl, url), Locale.getDefault().getLanguage());

        if (uuid != null && includeUuid) {
            realUrl += "&uuid=" + uuid;
        }

        // cmd goes into the URL even for POST, so the server sees it in the query string; if
        // encoding fails the entry stays in params and is sent with the rest.
        if (params.containsKey("cmd")) {
            try {
                realUrl += "&cmd=" + URLEncoder.encode(params.get("cmd"), "UTF-8");
                params.remove("cmd");
            } catch (Exception e) {
                Log.e("net.melronex.appcore.net.WebsiteConnector", e.getLocalizedMessage(), e);
            }
        }

        // A caller-supplied uuid is appended after any configured one.
        if (params.containsKey("uuid")) {
            try {
                realUrl += "&uuid=" + URLEncoder.encode(params.get("uuid"), "UTF-8");
                params.remove("uuid");
            } catch (Exception e) {
                Log.e("net.melronex.appcore.net.WebsiteConnector", e.getLocalizedMessage(), e);
            }
        }

        // The task takes the current useCache value, so later changes don't affect requests
        // already started.
        new RequestTask(context, callback, method, params, useCache).execute(realUrl);
    }

    // Runs one request per execute call and delivers the outcome to the callback from
    // doInBackground; onPostExecute does nothing.
    public static class RequestTask extends AsyncTask<String, Void, JSONObject> {
        public JsonCallback callback;
        /**
         * Set once an error message has been delivered, so the generic failure callback at the end
         * is skipped.
         */
        public boolean errorReported = false;
        public Context context;
        public HttpMethod method;
        public HashMap<String, String> params;
        public boolean useCache;

        public RequestTask(Context context, JsonCallback callback, HttpMethod method, HashMap<String, String> params, boolean useCache) {
            this.useCache = useCache;
            this.callback = callback;
            this.context = context;
            this.method = method;
            this.params = params;
        }

        @Override
        public JSONObject doInBackground(String... urls) {
            // Only POST puts parameters in the body; GET appends them to the URL.
            boolean isPost = (method == HttpMethod.POST);

            JSONObject result = null;
            String reportErrorMessage = null;

            // Exactly one URL is expected; any other count is reported as an error without a
            // request.
            if (urls.length != 1) {
                reportErrorMessage = String.format(Locale.ENGLISH, "Unexpected number of arguments: %d", urls.length);
            } else {
                StringBuilder response = null;

                String url = urls[0];
                try {
                    StringBuilder fullUrl = new StringBuilder();
                    StringBuilder postParams = new StringBuilder();
                    postParams.append("");

                    // Each non-null parameter is appended as &key=value with the value
                    // URL-encoded; null values are skipped. Since the URL already carries ?lang=,
                    // a GET gives for example "...?lang=en&page=2", and a POST body likewise
                    // begins with &.
                    if (params != null) {
                        for (Map.Entry<String, String> param : params.entrySet()) {
                            if (param.getValue() != null) {
                                postParams.append("&").append(param.getKey()).append("=").append(URLEncoder.encode(param.getValue(), "UTF-8"));
                            }
                        }
                    }

                    fullUrl.append(url);
                    if (!isPost) {
                        fullUrl.append(postParams.toString());
                    }

                    // The cache key covers the url together with all parameters
                    String fullUrlStr = url + postParams.toString();
                    String cacheName = null;
                    try {
                        // SHA-1 of url plus parameters, Base64-encoded with '/' turned into '_' so
                        // it works as a file name; trim drops the trailing newline that
                        // Base64.DEFAULT adds.
                        cacheName = Base64.encodeToString(MessageDigest.getInstance("SHA-1").digest(fullUrlStr.getBytes(StandardCharsets.UTF_8)), Base64.DEFAULT).replace('/', '_').trim();
                    } catch (NoSuchAlgorithmException ignored) {
                    }

                    // If SHA-1 is unavailable cacheName stays null and caching is skipped in both
                    // directions.
                    if (cacheName != null) {
                        cacheName = "cache-" + cacheName;
                    }

                    // Cached bodies are read only for GET with useCache on.
                    if (!isPost && useCache && cacheName != null) {
                        File f = context.getFileStreamPath(cacheName);
                        if (f.exists()) {
                            // Fresh means modified within the last 24 hours: 24*60*60*1000 =
                            // 86,400,000 ms before now.
                            if (f.lastModified() >= (new Date().getTime() - 24 * 60 * 60 * 1000)) {
                                FileInputStream fis = context.openFileInput(cacheName);
                                StringBuilder responseStrBuilder = new StringBuilder();

                                // Lines are rejoined with \n, matching how network bodies are
                                // collected, so cached and fresh responses parse the same way.
                                try (BufferedReader streamReader = new BufferedReader(new InputStreamReader(fis))) {
                                    String inputStr;
                                    while ((inputStr = streamReader.readLine()) != null) {
                                        responseStrBuilder.append(inputStr).append("\n");
                                    }
                                    streamReader.close();

                                    response = responseStrBuilder;
                                } catch (IOException ignored) {
                                    // An unreadable cache file falls back to the network request
                                }
                            }
                        }
                    }


                    // Reached on a cache miss, a stale or unreadable cache file, a POST, or when
                    // useCache is false.
                    if (response == null) {
                        URL requestUrl = new URL(fullUrl.toString());
                        HttpURLConnection con = (HttpURLConnection) requestUrl.openConnection();
                        // Output is enabled only when there is a body to send; a POST with no
                        // parameters goes out without one.
                        con.setDoOutput(isPost && postParams.length() > 0);
                        con.setRequestMethod(method.toString());
                        con.setRequestProperty("Accept-Charset", "UTF-8");
                        con.setRequestProperty("Accept", "application/json");
                        // A fixed browser-style agent string is sent with every request.
                        con.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/601.7.8 (KHTML, like Gecko) Version/9.1.3 Safari/601.7.8");
                        // Reads wait up to 10 s and connects up to 15 s; a timeout surfaces as an
                        // IOException and becomes the request-error message.
                        con.setReadTimeout(10000 /* milliseconds */);
                        con.setConnectTimeout(15000 /* milliseconds */);

                        Log.d("net.melronex.appcore.net.WebsiteConnector", String.format("Sending %s request: %s", method, requestUrl));
                        con.connect();
                        // The encoded parameter string is written as the body after connect.
                        if (isPost && postParams.length() > 0) {
                            OutputStream os = con.getOutputStream();
                            DataOutputStream wr = new DataOutputStream(os);
                            wr.writeBytes(postParams.toString());
                            wr.flush();
                            wr.close();
                        }


                        try {
                            BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream(), StandardCharsets.UTF_8), 8);
                            StringBuilder responseStrBuilder = new StringBuilder();

                            String inputStr;
                            while ((inputStr = reader.readLine()) != null) {
                                responseStrBuilder.append(inputStr).append("\n");
                            }
                            reader.close();
                            // A non-200 status whose body is still readable uses the raw body text
                            // as the error message, and nothing is cached or parsed.
                            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                                reportErrorMessage = responseStrBuilder.toString();
                            } else {
                                // Only successful GET bodies are cached, overwriting any stale
                                // copy; POST replies are never stored.
                                if (!isPost && cacheName != null) {
                                    FileOutputStream fos = context.openFileOutput(cacheName, Context.MODE_PRIVATE);
                                    fos.write(responseStrBuilder.toString().getBytes(StandardCharsets.UTF_8));
                                    fos.close();
                                }
                                response = responseStrBuilder;
                            }
                        } catch (FileNotFoundException e) {
                            // getInputStream throws FileNotFoundException for error statuses such
                            // as 404, so the body comes from the error stream instead.
                            BufferedReader reader = new BufferedReader(new InputStreamReader(con.getErrorStream(), StandardCharsets.UTF_8), 8);
                            StringBuilder responseStrBuilder = new StringBuilder();
                            String inputStr;
                            while ((inputStr = reader.readLine()) != null) {
                                responseStrBuilder.append(inputStr).append("\n");
                            }
                            reader.close();
                            // The error body is parsed like a regular response
                            response = responseStrBuilder;
                        }
                    }

                    // A body counts as failed when success is missing or false or result is
                    // missing; only then is an error field copied into the message. The parsed
                    // object stays in result either way, so the error callback can still see it.
                    if (response != null) {
                        try {
                            JSONObject json = new JSONObject(response.toString());
                            result = json;
                            if (!json.has("success") || !json.getBoolean("success") || !json.has("result")) {
                                if (json.has("error")) {
                                    reportErrorMessage = json.getString("error");
                                }
                            }
                        } catch (JSONException e) {
                            // Non-JSON text yields the no-JSON message with a null result.
                            reportErrorMessage = context.getString(R.string.connector_noJson);
                            Log.e("net.melronex.appcore.net.WebsiteConnector", String.format("JSON exception for response: %s%n", response.toString()), e);
                        }
                    }
                } catch (IOException e) {
                    // Network and file errors, including timeouts, map to the generic
                    // request-error string.
                    reportErrorMessage = context.getString(R.string.connector_requestError);
                    Log.e("net.melronex.appcore.net.WebsiteConnector", reportErrorMessage, e);
                }
            }

            // An error message goes to the callback along with whatever JSON was parsed; clearing
            // result then makes the task return null.
            if (reportErrorMessage != null) {
                errorReported = true;
                callback.onResult(reportErrorMessage, result);
                result = null;
            }

            // Reached only without an error message. Example: {"success":true} with no result
            // passes the first check and is delivered as success; {"success":false} without error
            // makes getString throw, so the generic request-error string is sent; a body lacking
            // success also throws and gets that string.
            if (result != null) {
                try {
                    if (result.getBoolean("success")) {
                        callback.onResult(null, result);
                    } else {
                        reportErrorMessage = result.getString("error");
                        reportErrorMessage = String.format("%s", reportErrorMessage);
                        Log.w("net.melronex.appcore.net.WebsiteConnector", reportErrorMessage);
                        callback.onResult(reportErrorMessage, null);
                    }
                } catch (JSONException e1) {
                    Log.w("net.melronex.appcore.net.WebsiteConnector", "JSONException triggered", e1);
                    callback.onResult(context.getString(R.string.connector_requestError), null);
                }
            } else {
                // Fallback so the caller still hears back when no result and no message were
                // produced.
                if (!errorReported) {
                    callback.onResult(context.getString(R.string.connector_requestError), null);
                }
            }

            return result;
        }

        @Override
        public void onPostExecute(JSONObject result) {
        }
    }

    // toString gives GET or POST, which is passed straight to setRequestMethod.
    public enum HttpMethod {
        GET, POST
    }

    // Inner rather than static, so doInBackground can call the outer loadConfig. On success it
    // returns the cache file name, relative to the app's files directory, which onPostExecute
    // hands to the listener on the UI thread; errors travel through errorMessage instead.
    public class FileDownloadTask extends AsyncTask<String, Void, String> {
        public DownloadListener listener;
        /**
         * Written by doInBackground and read by onPostExecute; null after a success.
         */
        public String errorMessage;
        public Context context;
        /**
         * A cached file counts as fresh if modified at or after this time; null means within the
         * last 5 hours.
         */
        public Date cutoffDate;

        @Override
        public String doInBackground(String... urls) {
            String reportErrorMessage = null;
            String result = null;
            StringBuilder response = new StringBuilder();

            if (urls.length != 1) {
                reportErrorMessage = String.format(Locale.ENGLISH, "Unexpected number of arguments: %d", urls.length);
            } else {
                String url = urls[0];

                if (!loadConfig(context)) {
                    reportErrorMessage = context.getString(R.string.connector_notInitialized);
                } else {
                    String cacheName = null;
                    try {
                        File targetFile = null;
                        String fileName;

                        int startOfUrl = url.lastIndexOf("&url=");
                        if (startOfUrl != -1) {
                            url = url.substring(startOfUrl + 5).replaceAll("%2F", "/").replaceAll("%3A", ":");
                        }

                        try {
                            // Same naming as RequestTask, but keyed on the target URL alone,
                            // without parameters.
                            cacheName = Base64.encodeToString(MessageDigest.getInstance("SHA-1").digest(url.getBytes("UTF-8")), Base64.DEFAULT).replace('/', '_').trim();
                        } catch (NoSuchAlgorithmException | UnsupportedEncodingException ignored) {
                        }

                        if (cacheName != null) {
                            cacheName = "cache-" + cacheName;
                        }

                        if (cacheName != null) {
                            fileName = cacheName;
                            targetFile = context.getFileStreamPath(fileName);
                        }

                        // Age rule: cutoffDate when given, otherwise 5*60*60*1000 = 18,000,000 ms
                        // before now. A fresh file is reused without any network call, and onStart
                        // is not fired.
                        if (targetFile != null && targetFile.exists() && ((cutoffDate != null && targetFile.lastModified() >= cutoffDate.getTime()) || (cutoffDate == null && targetFile.lastModified() >= (new Date().getTime() - 5 * 60 * 60 * 1000)))) {
                            Log.d("net.melronex.appcore.net.WebsiteConnector", String.format("Using cached file %s for %s", cacheName, url));
                        } else {
                            url = Uri.parse(url).toString();
                            Log.d("net.melronex.appcore.net.WebsiteConnector", String.format("Downloading file %s to %s", url, cacheName));
                            // onStart runs on the background thread, before connecting.
                            if (listener != null) {
                                listener.onStart();
                            }
                            URL requestUrl = new URL(url);
                            HttpURLConnection con = (HttpURLConnection) requestUrl.openConnection();
                            con.setRequestMethod("GET");
                            con.connect();

                            // On a non-200 status the error body is read as text into response and
                            // formatted into the download-error message; no cache file is written,
                            // and the result stays null because a message is set.
                            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                                InputStream is = con.getErrorStream();
                                int bytesRead;
                                byte[] read = new byte[4096];
                                while ((bytesRead = is.read(read)) > 0) {
                                    response.append(new String(read, 0, bytesRead));
                                }

                                reportErrorMessage = String.format(context.getString(R.string.connector_fileDownloadError), response);
                                Log.e("net.melronex.appcore.net.WebsiteConnector", reportErrorMessage);
                                is.close();
                            } else {
                                InputStream input = con.getInputStream();
                                // The body streams straight into the cache file in 4 KB chunks,
                                // replacing any stale copy.
                                FileOutputStream fos = context.openFileOutput(cacheName, Context.MODE_PRIVATE);

                                try {
                                    byte[] data = new byte[4096];
                                    int count;
                                    while ((count = input.read(data)) > 0) {
                                        fos.write(data, 0, count);
                                    }
                                } finally {
                                    // Both streams are closed even when a read or write fails; the
                                    // exception then reaches the outer catch, which deletes the
                                    // partial file.
                                    input.close();
                                    fos.close();
                                }
                            }
                        }
                    } catch (Exception e) {
                        reportErrorMessage = String.format(context.getString(R.string.connector_fileDownloadError), url);
                        Log.e("net.melronex.appcore.net.WebsiteConnector", reportErrorMessage, e);
                        // A file cut short by the failure is deleted, and clearing the name keeps a
                        // failed download from being returned as a result.
                        if (cacheName != null) {
                            context.deleteFile(cacheName);
                        }
                        cacheName = null;
                    }

                    // The response builder is still empty here on success, so the result is just
                    // the cache name.
                    if (reportErrorMessage == null && cacheName != null) {
                        response.append(cacheName);
                    }
                }
            }

            // On success the result is the string form of response; otherwise it is null and the
            // message is kept for onPostExecute.
            if (reportErrorMessage != null) {
                errorMessage = reportErrorMessage;
            } else {
                errorMessage = null;
                result = response.toString();
            }

            return result;
        }

        @Override
        public void onPostExecute(String result) {
            // Nothing happens without a listener; otherwise exactly one onComplete call carries
            // either the name or the message.
            if (result != null && listener != null) {
                listener.onComplete(null, result);
            } else if (result == null && listener != null) {
                listener.onComplete(errorMessage, null);
            }
        }

        public FileDownloadTask(Context context, DownloadListener listener, Date cutoffDate) {
            this.listener = listener;
            this.context = context;
            this.cutoffDate = cutoffDate;
        }
    }

    // Checks config on the calling thread; on failure listener.onComplete runs synchronously, so
    // listener must not be null here, although the task itself allows null. The task checks config
    // again before downloading.
    public void downloadFile(Context context, String url, Date cutoffDate, DownloadListener listener) {
        if (!loadConfig(context)) {
            listener.onComplete(context.getString(R.string.connector_notInitialized), null);
            return;
        }
        new FileDownloadTask(context, listener, cutoffDate).execute(url);
    }

    // Applies the download task's name derivation and age rule without touching the network, so
    // callers can decide whether to download. Unlike the task, it also requires a non-empty file,
    // and it returns false if SHA-1 is unavailable.
    public boolean isCacheFresh(Context context, String url, Date cutoffDate) {
        boolean fresh = false;

        File targetFile = null;
        String cacheName = null;

        String fileUrl = url;
        // Same &url= extraction as the task, so both compute the same cache name for one URL.
        int startOfUrl = url.lastIndexOf("&url=");
        if (startOfUrl != -1) {
            fileUrl = url.substring(startOfUrl + 5).replaceAll("%2F", "/").replaceAll("%3A", ":");
        }

        try {
            cacheName = Base64.encodeToString(MessageDigest.getInstance("SHA-1").digest(fileUrl.getBytes("UTF-8")), Base64.DEFAULT).replace('/', '_').trim();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException ignored) {
        }

        if (cacheName != null) {
            cacheName = "cache-" + cacheName;
        }

        if (cacheName != null) {
            targetFile = context.getFileStreamPath(cacheName);
        }

        if (targetFile != null && targetFile.exists() && targetFile.length() > 0) {
            if ((cutoffDate != null && targetFile.lastModified() >= cutoffDate.getTime()) || (cutoffDate == null && targetFile.lastModified() >= (new Date().getTime() - 5 * 60 * 60 * 1000))) {
                fresh = true;
            }
        }

        return fresh;
    }

    // onStart fires only when a real download begins; onComplete gets a null message and the cache
    // file name on success, or a message and null on failure.
    public interface DownloadListener {
        public void onStart();

        public void onComplete(final String errorMessage, String path);
    }
}
