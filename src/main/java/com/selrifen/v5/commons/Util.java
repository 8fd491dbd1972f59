package com.selrifen.v5.commons;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Base64;
import android.util.TypedValue;

import com.pddstudio.preferences.encrypted.EncryptedPreferences;
import com.selrifen.v5.model.GMOUserLoginResult;
import com.selrifen.v5.model.UserRoleInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The SDK's shared helpers: hashing, signing and decrypting for the platform server, the stored
 * login, manifest settings, and small Android utilities.
 */
public final class Util {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final int IV_LENGTH = 16;

    private Util() {
    }

    /** Hex (lower case) MD5 of the UTF-8 text. */
    public static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return toHex(digest.digest(text.getBytes(UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decrypts a server reply's "data": Base64 of a 16-byte IV followed by the AES/CBC/PKCS5
     * ciphertext, with the Base64-decoded key. Returns the plain JSON text, or "[]" when the data
     * cannot be decrypted.
     */
    public static String getDecryptData(String b64Key, String data) {
        try {
            byte[] key = Base64.decode(b64Key, Base64.DEFAULT);
            byte[] raw = Base64.decode(data, Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
                    new IvParameterSpec(raw, 0, IV_LENGTH));
            byte[] plain = cipher.doFinal(raw, IV_LENGTH, raw.length - IV_LENGTH);
            return new String(plain, UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return "[]";
        }
    }

    /**
     * Signs a request: the keys sorted A-Z, joined as key=value with "&", HMAC-SHA256 with the
     * Base64-decoded key, hex (lower case).
     */
    public static String createSignSortAZ(JSONObject jsonObject, String b64Key) {
        List<String> keys = new ArrayList<>();
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            keys.add(iterator.next());
        }
        Collections.sort(keys);
        StringBuilder text = new StringBuilder();
        for (String key : keys) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(key).append('=').append(jsonObject.opt(key));
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(Base64.decode(b64Key, Base64.DEFAULT), "HmacSHA256"));
            return toHex(mac.doFinal(text.toString().getBytes(UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /** Unix time in seconds. */
    public static int getTimeStamp() {
        return (int) (System.currentTimeMillis() / 1000L);
    }

    /** Shows Unix seconds (as text) as "HH:mm dd/MM/yyyy". */
    public static String printTime(String time) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm dd/MM/yyyy", Locale.getDefault());
        return format.format(new Date(Long.parseLong(time) * 1000L));
    }

    public static int convertDPToPixels(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /** The string in the resources' current language (see setLanguage). */
    public static String getStringFromResource(Context context, int resId) {
        return context.getResources().getString(resId);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /** Switches the context's resources to the language code (e.g. "vi", "en"). */
    public static void setLanguage(Context context, String lang) {
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(new Locale(lang));
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public static void openDefaultBrowser(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void dialPhoneNumber(Context context, String phone) {
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    /**
     * The support page: the support website from the SDK config, with the game and the logged-in
     * user as query parameters.
     */
    public static String createSupportUrl(Context context, GamotaPreferencesHelper preferencesHelper,
                                          EncryptedPreferences encryptedPreferences) {
        return Uri.parse(preferencesHelper.getSupportWebsite()).buildUpon()
                .appendQueryParameter("game_id", preferencesHelper.getGameID())
                .appendQueryParameter("user_id", encryptedPreferences.getString("userId", ""))
                .appendQueryParameter("username", encryptedPreferences.getString("userName", ""))
                .appendQueryParameter("lang", preferencesHelper.getLang())
                .build().toString();
    }

    /** The stored login, for the host app (its package name included). */
    public static GMOUserLoginResult createLoginResult(Context context, EncryptedPreferences encryptedPreferences) {
        GMOUserLoginResult result = new GMOUserLoginResult();
        result.setUserName(encryptedPreferences.getString("userName", ""));
        result.setLoginType(encryptedPreferences.getString("loginType", ""));
        result.setUserId(encryptedPreferences.getString("userId", ""));
        result.setEmail(encryptedPreferences.getString("userEmail", ""));
        result.setVerifyToken(encryptedPreferences.getString("verifyToken", ""));
        result.setAccessToken(encryptedPreferences.getString("accessToken", ""));
        result.setPackageName(context.getPackageName());
        return result;
    }

    /**
     * Stores a login reply's data {token{access_token, verify_token?}, user_id, username, email,
     * require_update_password?, first_login?} as the current session.
     */
    public static void saveUserInfoLoginSuccess(EncryptedPreferences encryptedPreferences, String loginType,
                                                JSONObject data, Activity activity) throws JSONException {
        JSONObject token = data.getJSONObject("token");
        encryptedPreferences.edit()
                .putString("accessToken", token.getString("access_token"))
                .putString("verifyToken", token.optString("verify_token", ""))
                .putString("userId", data.getString("user_id"))
                .putString("userName", data.getString("username"))
                .putString("userEmail", data.getString("email"))
                .putString("loginType", loginType)
                .putBoolean("isLogin", true)
                .putBoolean("shouldUpdateInfo", data.optBoolean("require_update_password", false))
                .putInt("firstLogin", data.optInt("first_login", 0))
                .apply();
    }

    public static UserRoleInfo getUserRoleInfo(EncryptedPreferences encryptedPreferences) {
        return new UserRoleInfo(
                encryptedPreferences.getString("userName", ""),
                encryptedPreferences.getString("userId", ""),
                encryptedPreferences.getString("roleId", ""),
                encryptedPreferences.getString("roleName", ""),
                encryptedPreferences.getString("serverId", ""),
                encryptedPreferences.getString("serverName", ""));
    }

    /** The SDK's own device id; made (a random UUID) and stored on first use. */
    public static String getGMODeviceId(GamotaPreferencesHelper preferencesHelper) {
        String deviceId = preferencesHelper.getGmoDeviceId();
        if (deviceId.isEmpty()) {
            deviceId = UUID.randomUUID().toString();
            preferencesHelper.setGmoDeviceId(deviceId);
        }
        return deviceId;
    }

    /** The game's api key: the host manifest's meta-data com.gmo.apiKey. */
    public static String getApiKey(EncryptedPreferences encryptedPreferences, Activity activity) {
        return getMetaData(activity, "com.gmo.apiKey");
    }

    /** The host manifest's meta-data com.facebook.sdk.ApplicationId. */
    public static String getFacebookAppId(Context context) {
        return getMetaData(context, "com.facebook.sdk.ApplicationId");
    }

    private static String getMetaData(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The host app's versionName. */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** When the package was first installed (ms since the epoch), 0 if unknown. */
    public static long installTimeFromPackageManager(PackageManager packageManager, String packageName) {
        try {
            return packageManager.getPackageInfo(packageName, 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** True unless this app's process is in the foreground. */
    public static boolean isAppIsInBackground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && process.pkgList != null
                        && Arrays.asList(process.pkgList).contains(context.getPackageName())) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Counts one more tap on a popup (compared with its clickNumberLimit). */
    public static void setupClickLimit(GamotaPreferencesHelper preferencesHelper, String alertId) {
        preferencesHelper.setClickPopupLimit(alertId, preferencesHelper.getClickPopupLimit(alertId) + 1);
    }

    /** The device's total RAM in MB. */
    public static long totalRam(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(memoryInfo);
        return memoryInfo.totalMem / (1024L * 1024L);
    }
}
