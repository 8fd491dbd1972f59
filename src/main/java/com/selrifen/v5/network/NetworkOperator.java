/*
 * Holds one shared client that turns SDK actions into signed HTTP calls. getInstance() creates the
 * object, but init(Context) must run first: it reads the app key and server URL from the manifest,
 * opens the encrypted preference store and builds both Retrofit services. Each public method
 * gathers its values from its arguments, the plain preference helper and the encrypted store
 * (userId, userName, accessToken, roleId/roleName/serverId/serverName, isLogin), then enqueues the
 * call. The token() and sign() helpers hold the signing rules that every signed call shares.
 */
package com.selrifen.v5.network;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.commons.Util;
import com.pddstudio.preferences.encrypted.EncryptedPreferences;

import java.util.concurrent.Executor;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Retrofit;

/**
 * Talks to the platform server. The base URL is the host app's manifest meta-data
 * "com.gmo.apiUrl". Calls that send one "token" carry Base64 (NO_WRAP) of a JSON object with the
 * call's own values and the common ones (api_key, device_id, sdk_version, platform, lang,
 * access_token once logged in, role_id/role_name/server_id/server_name once set, time), signed
 * with "sign" = Util.createSignSortAZ(json, SIGN_KEY). The game/* account calls send api_key and
 * lang in the query and the device fields in the form. Callbacks run on the main thread.
 */
public class NetworkOperator {

    /**
     * Sent in every token and in the check-in, payment, receipt and quick-login calls.
     */
    public static final String SDK_VERSION = "6.1.0";
    private static final String PLATFORM = "android";
    private static final String REF_SOURCE = "google_play";
    /**
     * Both token() and sign() pass this to Util.createSignSortAZ, so changing it changes every
     * signature the server checks.
     */
    private static final String SIGN_KEY = "N2A8CCalUEVhHWF9XxZnAVX9BHh=";

    /** The platform host that the SDK's own pages name, used when the host app sets no com.gmo.apiUrl. */
    private static final String DEFAULT_API_URL = "https://api.sdk-vendor.example/";
    /**
     * Created lazily by getInstance and unusable until init has set the fields below.
     */
    private static NetworkOperator instance;

    /**
     * Stores the application context, so the singleton never keeps an activity alive.
     */
    private Context context;
    private GamotaPreferencesHelper preferenceHelper;
    private EncryptedPreferences encryptedPreferences;
    private String apiKey;
    /**
     * The URL the current services were built for; init compares against it to decide whether to
     * rebuild.
     */
    private String baseUrl;
    /**
     * Both services come from the same Retrofit instance, so they share the base URL and the
     * main-thread callback executor.
     */
    private GamotaApiService apiService;
    private AppotaLoginService loginService;

    /**
     * Synchronized so that concurrent first calls share one instance; apiService, loginService and
     * the preference stores stay null until init runs.
     */
    public static synchronized NetworkOperator getInstance() {
        if (instance == null) {
            instance = new NetworkOperator();
        }
        return instance;
    }

    /**
     * Can run again: the key, the preferences and the metadata are re-read each time, and the
     * services are rebuilt only when the URL changes.
     */
    public NetworkOperator init(Context context) {
        this.context = context.getApplicationContext();
        preferenceHelper = GamotaPreferencesHelper.getInstance().init(this.context);
        // Opened with the same password as the SDK screens, so keys those screens write, such as
        // accessToken and roleId, are readable here.
        encryptedPreferences = new EncryptedPreferences.Builder(this.context)
                .withEncryptionPassword("YOUR_ENCRYPTION_PASSWORD")
                .build();
        // If the package lookup fails, metaData stays null, which leaves apiKey null and falls
        // back to DEFAULT_API_URL.
        Bundle metaData = null;
        try {
            ApplicationInfo info = this.context.getPackageManager()
                    .getApplicationInfo(this.context.getPackageName(), PackageManager.GET_META_DATA);
            metaData = info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        apiKey = metaData == null ? null : metaData.getString("com.gmo.apiKey");
        String apiUrl = metaData == null ? DEFAULT_API_URL : metaData.getString("com.gmo.apiUrl", DEFAULT_API_URL);
        // Built again only when the host points the SDK at another server.
        if (apiService == null || !TextUtils.equals(apiUrl, baseUrl)) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(apiUrl)
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable runnable) {
                            new Handler(Looper.getMainLooper()).post(runnable);
                        }
                    })
                    .build();
            apiService = retrofit.create(GamotaApiService.class);
            loginService = retrofit.create(AppotaLoginService.class);
            // Recorded only after the services exist, so a later init with the same URL skips the
            // rebuild.
            baseUrl = apiUrl;
        }
        return this;
    }

    /**
     * False before init or when no isLogin flag is stored; this decides whether token() adds
     * access_token.
     */
    boolean isLoggedIn() {
        return encryptedPreferences != null && encryptedPreferences.getBoolean("isLogin", false);
    }

    // ---- sdk/* calls with one token

    public void trackOpen(String adsId, CancelableCallback<ResponseBody> callback) {
        apiService.trackOpen(token("ads_id", adsId)).enqueue(callback);
    }

    public void trackLogin(String adsId, CancelableCallback<ResponseBody> callback) {
        apiService.trackLogin(token("ads_id", adsId)).enqueue(callback);
    }

    public void trackConfig(String adsId, CancelableCallback<ResponseBody> callback) {
        apiService.trackConfig(token("ads_id", adsId)).enqueue(callback);
    }

    public void checkUpdate(CancelableCallback<ResponseBody> callback) {
        apiService.checkUpdate(token()).enqueue(callback);
    }

    public void logCCU(int seconds, CancelableCallback<ResponseBody> callback) {
        // Example: logCCU(30) builds a JSON object with "online_time": 30 plus the common keys,
        // then time and sign, then Base64-encodes it.
        apiService.logCCU(token("online_time", seconds)).enqueue(callback);
    }

    public void registerPush(String adsId, String regId, CancelableCallback<ResponseBody> callback) {
        // Two pairs, so the loop in token() runs for i = 0 and i = 2.
        apiService.registerPush(token("ads_id", adsId, "push_token", regId)).enqueue(callback);
    }

    public void setRole(String adsId, CancelableCallback<ResponseBody> callback) {
        apiService.setRole(token("ads_id", adsId)).enqueue(callback);
    }

    public void popup(String adsId, String type, CancelableCallback<ResponseBody> callback) {
        apiService.popup(token("ads_id", adsId, "type", type)).enqueue(callback);
    }

    public void ckme(String advertisingId, CancelableCallback<ResponseBody> callback) {
        apiService.ckme(token("ads_id", advertisingId)).enqueue(callback);
    }

    public void floatButtonConfig(String adsId, CancelableCallback<ResponseBody> callback) {
        apiService.floatButtonConfig(token("ads_id", adsId)).enqueue(callback);
    }

    public void SDKTracking(String event, String params, CancelableCallback<ResponseBody> callback) {
        // params is put as a JSON string value, so any JSON it holds is nested as text, not as an
        // object.
        apiService.SDKTracking(token("event", event, "params", params)).enqueue(callback);
    }

    public void saveEventTracking(String eventKey, String eventParams, CancelableCallback<ResponseBody> callback) {
        apiService.saveEventTracking(token("event_key", eventKey, "event_params", eventParams)).enqueue(callback);
    }

    public void clientGetPaymentConfig(CancelableCallback<ResponseBody> callback) {
        apiService.clientGetPaymentConfig(token()).enqueue(callback);
    }

    // ---- sdk/* calls with fields

    public void clientCheckIn(String firebaseToken, String userGroups, boolean isLoggedIn, CancelableCallback<ResponseBody> callback) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Counts LARGE and XLARGE screen layouts as tablets; a NORMAL (2) phone gives "0" and a
        // LARGE (3) device gives "1".
        boolean isTablet = (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no connectivity service or no active network; that becomes "none",
        // otherwise the type name such as "WIFI".
        NetworkInfo network = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Arguments are positional and must follow the service's field order: client is always
        // "1", bc is the package name, sdk_build is SDK_INT, attr is empty, name is the
        // manufacturer and resolution reads like "1080x1920".
        apiService.clientCheckIn(apiKey, Build.VERSION.RELEASE, preferenceHelper.getLang(), deviceId(), SDK_VERSION,
                Build.MODEL, String.valueOf(Build.VERSION.SDK_INT), "1", context.getPackageName(), firebaseToken,
                userGroups, preferenceHelper.getGoogleAdvertising(), "", encryptedPreferences.getString("userId", ""),
                telephony == null ? "" : telephony.getSimOperator(), Build.MANUFACTURER,
                metrics.widthPixels + "x" + metrics.heightPixels, isTablet ? "1" : "0",
                network == null ? "none" : network.getTypeName(), isLoggedIn ? "1" : "0",
                Util.getAppVersion(context), preferenceHelper.getCurrentPirateID()).enqueue(callback);
    }

    /**
     * Passes the caller's apiKey and signature through; the manifest apiKey is not used here.
     */
    public void getPhonenumber(String apiKey, String signature, CancelableCallback<ResponseBody> callback) {
        apiService.getPhonenumber(apiKey, signature).enqueue(callback);
    }

    public void IAPBotNotice(String source, String message, CancelableCallback<ResponseBody> callback) {
        apiService.IAPBotNotice(source, message).enqueue(callback);
    }

    /**
     * Role fields fall back to "00000" when not stored; user id and name fall back to "".
     */
    public void confirmPayment(String receipt, String signature, String state, String target, CancelableCallback<ResponseBody> callback) {
        apiService.confirmPayment(SDK_VERSION, apiKey, receipt, signature, state, target,
                role("roleId"), role("roleName"), role("serverId"), role("serverName"), PLATFORM,
                encryptedPreferences.getString("userId", ""), encryptedPreferences.getString("userName", "")).enqueue(callback);
    }

    public void logReceiptConfirm(String receipt, String state, String target, String signature, CancelableCallback<ResponseBody> callback) {
        String userId = encryptedPreferences.getString("userId", "");
        String userName = encryptedPreferences.getString("userName", "");
        // The keys and values here must match the form fields sent below, one for one, apart from
        // sign itself.
        String sign = sign("sdkVersion", SDK_VERSION, "apiKey", apiKey, "receipt", receipt, "state", state,
                "target", target, "roleID", role("roleId"), "roleName", role("roleName"), "serverID", role("serverId"),
                "serverName", role("serverName"), "refPlatform", PLATFORM, "refSource", REF_SOURCE,
                "sdkUserID", userId, "sdkUsername", userName, "signature", signature);
        apiService.logReceiptConfirm(SDK_VERSION, apiKey, receipt, state, target, role("roleId"), role("roleName"),
                role("serverId"), role("serverName"), PLATFORM, REF_SOURCE, userId, userName, signature, sign).enqueue(callback);
    }

    // ---- inbox of the logged-in account (apiKey = access token)

    public void getInboxList(int page, CancelableCallback<ResponseBody> callback) {
        // The same time value goes into both the sign and the query, so the two agree.
        int time = Util.getTimeStamp();
        String accessToken = encryptedPreferences.getString("accessToken", "");
        // The apiKey field carries the stored access token, "" when none is stored, not the
        // manifest key.
        apiService.getInboxList(accessToken, page, time, sign("apiKey", accessToken, "page", page, "time", time)).enqueue(callback);
    }

    public void inboxDeleteMessage(String ids, CancelableCallback<ResponseBody> callback) {
        int time = Util.getTimeStamp();
        String accessToken = encryptedPreferences.getString("accessToken", "");
        // ids is signed as one string, so the caller must join several ids before this call.
        apiService.inboxDeleteMessage(ids, accessToken, time, sign("ids", ids, "apiKey", accessToken, "time", time)).enqueue(callback);
    }

    public void readInbox(String id, CancelableCallback<ResponseBody> callback) {
        int time = Util.getTimeStamp();
        String accessToken = encryptedPreferences.getString("accessToken", "");
        apiService.readInbox(id, accessToken, time, sign("id", id, "apiKey", accessToken, "time", time)).enqueue(callback);
    }

    // ---- game/* account calls

    public void login(String username, String password, CancelableCallback<ResponseBody> callback) {
        // login sends the app version; register below does not.
        loginService.login(apiKey, preferenceHelper.getLang(), username, password, deviceId(), PLATFORM,
                Build.VERSION.RELEASE, Util.getAppVersion(context), preferenceHelper.getCurrentPirateID()).enqueue(callback);
    }

    public void register(String username, String password, String email, CancelableCallback<ResponseBody> callback) {
        loginService.register(apiKey, preferenceHelper.getLang(), username, password, email, deviceId(), PLATFORM,
                Build.VERSION.RELEASE, preferenceHelper.getCurrentPirateID()).enqueue(callback);
    }

    public void loginFacebook(String fbAccessToken, CancelableCallback<ResponseBody> callback) {
        loginService.loginFacebook(apiKey, preferenceHelper.getLang(), fbAccessToken, deviceId(), PLATFORM,
                Build.VERSION.RELEASE, Util.getAppVersion(context), preferenceHelper.getCurrentPirateID()).enqueue(callback);
    }

    public void loginGoogle(String googleToken, CancelableCallback<ResponseBody> callback) {
        loginService.loginGoogle(apiKey, preferenceHelper.getLang(), googleToken, deviceId(), PLATFORM,
                Build.VERSION.RELEASE, Util.getAppVersion(context), preferenceHelper.getCurrentPirateID()).enqueue(callback);
    }

    /**
     * Identifies the account by device id and carrier name alone, with no credentials; the carrier
     * name is "" when no telephony service exists.
     */
    public void quickLogin(CancelableCallback<ResponseBody> callback) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        loginService.quickLogin(apiKey, preferenceHelper.getLang(), deviceId(), PLATFORM, Build.VERSION.RELEASE,
                Util.getAppVersion(context), telephony == null ? "" : telephony.getNetworkOperatorName(),
                preferenceHelper.getCurrentPirateID(), SDK_VERSION).enqueue(callback);
    }

    /**
     * Uses the caller's access token rather than the stored one.
     */
    public void getUserInfo(String accessToken, CancelableCallback<ResponseBody> callback) {
        loginService.getUserInfo(accessToken, preferenceHelper.getLang()).enqueue(callback);
    }

    public void updateUserInfo(String accessToken, String data, String currentPassword, CancelableCallback<ResponseBody> callback) {
        loginService.updateUserInfo(accessToken, preferenceHelper.getLang(), deviceId(), data, currentPassword).enqueue(callback);
    }

    /**
     * Only sends the request; no stored login state is cleared here.
     */
    public void logoutService(String accessToken, CancelableCallback<ResponseBody> callback) {
        loginService.logout(accessToken).enqueue(callback);
    }

    // ---- helpers

    private String deviceId() {
        return Util.getGMODeviceId(preferenceHelper);
    }

    private String role(String key) {
        // Each key falls back to "00000" on its own, so a stored roleId with a missing roleName
        // still yields values.
        return encryptedPreferences.getString(key, "00000");
    }

    /** Builds the token from the call's own key/value pairs plus the common values. */
    private String token(Object... pairs) {
        // pairs must alternate String key and value: an odd count throws
        // ArrayIndexOutOfBoundsException and a non-String key throws ClassCastException. Call
        // values go in first, so a pair reusing a common key is overwritten.
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                json.put((String) pairs[i], pairs[i + 1]);
            }
            // org.json removes a key put with null, so api_key is absent when the manifest has no
            // key.
            json.put("api_key", apiKey);
            json.put("device_id", deviceId());
            json.put("sdk_version", SDK_VERSION);
            json.put("platform", PLATFORM);
            json.put("lang", preferenceHelper.getLang());
            if (isLoggedIn()) {
                json.put("access_token", encryptedPreferences.getString("accessToken", ""));
            }
            if (encryptedPreferences.contains("roleId")) {
                json.put("role_id", role("roleId"));
                json.put("role_name", role("roleName"));
                json.put("server_id", role("serverId"));
                json.put("server_name", role("serverName"));
            }
            // time is added before sign, so the sign covers it; sign goes in last and is not part
            // of its own input.
            json.put("time", Util.getTimeStamp());
            json.put("sign", Util.createSignSortAZ(json, SIGN_KEY));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // NO_WRAP keeps the Base64 on one line with no line breaks, so it fits cleanly in a query
        // or form value.
        return Base64.encodeToString(json.toString().getBytes(), Base64.NO_WRAP);
    }

    /** The sign of a call that sends its values as plain fields. */
    private String sign(Object... pairs) {
        // Uses the same pair rules as token() but adds no common values; it returns "" when a
        // JSONException occurs.
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                json.put((String) pairs[i], pairs[i + 1]);
            }
            return Util.createSignSortAZ(json, SIGN_KEY);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }
}
