/*
 * Sends analytics events to the AppsFlyer SDK through its shared singleton instance. startTracking
 * and trackAppLaunch each pass the activity's Application plus a developer key that
 * getAppsflyerKey reads from the app's manifest meta-data. The event methods build a string-keyed
 * map from the logged-in user result, stored preferences and a device id, then hand it to
 * trackEvent under a fixed event name. All methods are static, and most first log their own name
 * at error level under TAG.
 */
package com.selrifen.v5;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.commons.Util;
import com.pddstudio.preferences.encrypted.EncryptedPreferences;
import com.selrifen.v5.model.GMOUserLoginResult;

import java.util.HashMap;
import java.util.Map;

public class GMOAFEventTracking {

    public static String TAG = "GMOAppflyerEventTracking";


    public static void startTracking(Activity activity) {
        Log.e(TAG, "startTracking");
        AppsFlyerLib.getInstance().startTracking(activity.getApplication(), getAppsflyerKey(activity));
    }

    public static void enableUninstallTracking(){
        String senderId = "YOUR_FCM_SENDER_ID";
    }

    /**
     * Tags later AppsFlyer events with the user id cached for the current login session.
     */
    public static void setCustomerUserId(GamotaPreferencesHelper preferenceHelper) {
        Log.e(TAG, "setCustomerUserId");
        AppsFlyerLib.getInstance().setCustomerUserId(preferenceHelper.getCacheLoginSessionUserID());
    }

    /**
     * Reports af_level_achieved; each role and server field falls back to the string 00000 when
     * its key is absent, so with no stored roleId the map holds role_id=00000.
     */
    public static void trackLevel(int level, Activity activity, EncryptedPreferences encryptedPreferences
            , GMOUserLoginResult userResult) {
        Log.e(TAG, "trackLevel");
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_level", level);
        eventValue.put("role_id", encryptedPreferences.getString("roleId", "00000"));
        eventValue.put("role_name", encryptedPreferences.getString("roleName", "00000"));
        eventValue.put("server_name", encryptedPreferences.getString("serverName", "00000"));
        eventValue.put("server_id", encryptedPreferences.getString("serverId", "00000"));
        eventValue.put("user_id", userResult.getUserId());
        eventValue.put("user_name", userResult.getUserName());
        AppsFlyerLib.getInstance().trackEvent(activity, "af_level_achieved", eventValue);
    }

    public static void trackAppLaunch(Activity activity){
        Log.e(TAG, "trackAppLaunch");
        AppsFlyerLib.getInstance().trackAppLaunch(activity.getApplication(), getAppsflyerKey(activity));
    }

    /**
     * Reports af_login with the user id under AppsFlyer's customer-user-id key, the user name, and
     * a device id that Util derives from the preferences helper.
     */
    public static void trackEventLogin(Activity activity, GMOUserLoginResult userResult, GamotaPreferencesHelper preferenceHelper) {
        Log.e(TAG, "trackEventLogin");
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_customer_user_id", userResult.getUserId());
        eventValue.put("username", userResult.getUserName());
        eventValue.put("gmo_device_id", Util.getGMODeviceId(preferenceHelper));
        AppsFlyerLib.getInstance().trackEvent(activity, "af_login", eventValue);
    }

    // Reads the AppsFlyer key from the manifest meta-data, falling back to the default key.
    private static String getAppsflyerKey(Activity activity) {
        String appsflyerKey = "";
        try {
            ApplicationInfo ai = activity.getPackageManager().
                    getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            // A manifest with no meta-data yields a null bundle, and a missing key makes getString
            // return null, so the one check below covers both cases.
            appsflyerKey = bundle != null ? bundle.getString("com.gmo.appsflyerKey") : null;
            if (appsflyerKey == null){
                appsflyerKey = "YOUR_APPSFLYER_DEV_KEY";
            }
        } catch (PackageManager.NameNotFoundException e) {
            appsflyerKey = "YOUR_APPSFLYER_DEV_KEY";
        }
        return appsflyerKey;
    }
}
