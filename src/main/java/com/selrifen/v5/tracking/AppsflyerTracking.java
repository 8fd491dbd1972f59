/*
 * Sends analytics events to the AppsFlyer SDK for screens, popups, support, the in-app browser,
 * sharing, purchases and game progress. init must run first with an Activity: it hands the SDK a
 * dev key read from manifest meta-data and a listener that only logs attribution results, then
 * starts the SDK. Most track methods build a parameter map and pass it to AppsFlyerLib.logEvent
 * under a fixed event name. paramsGeneral supplies the device id, plus user id and name when the
 * encrypted preferences flag a login. paramsRole adds role and server fields on top, while a few
 * screens send a map holding only the device id.
 */
package com.selrifen.v5.tracking;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.commons.Util;
import com.pddstudio.preferences.encrypted.EncryptedPreferences;
import com.selrifen.v5.model.GMOUserLoginResult;

import java.util.HashMap;
import java.util.Map;

public class AppsflyerTracking {
    /**
     * Log tag for the Log.e calls in this class; the listener callbacks below write under
     * "LOG_TAG" instead, so filter on both when reading logcat.
     */
    public static String TAG = "GMOAppflyerEventTracking";
    /**
     * Takes an Activity rather than a plain Context because both the manifest key lookup and the
     * SDK calls need its Application and package manager.
     */
    static public void init(final Activity context){
        Log.e(TAG,"startTracking");
        // Every callback of this anonymous listener only writes to logcat, and nothing in the
        // class stores or reacts to attribution results.
        com.appsflyer.AppsFlyerConversionListener conversionListener = new com.appsflyer.AppsFlyerConversionListener() {

            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                // Each value is fetched again by key and joined by string concatenation, so a null
                // value prints as "null" rather than throwing.
                for (String attrName : conversionData.keySet())
                    Log.d("LOG_TAG", "attribute: " + attrName + " = " + conversionData.get(attrName));
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                // The failure message is only logged, so a conversion failure leaves tracking
                // running and events still get sent.
                Log.d("LOG_TAG", "error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                // Same logging as onConversionDataSuccess, but this map holds String values rather
                // than Object values.
                for (String attrName : conversionData.keySet())
                    Log.d("LOG_TAG", "attribute: " + attrName + " = " + conversionData.get(attrName));
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.d("LOG_TAG", "error onAttributionFailure : " + errorMessage);
            }
        };

        // The SDK is initialised with the key and listener before start is called on the same
        // Application. getAppsflyerKey never returns null, so init always receives either the
        // manifest value or the default key.
        AppsFlyerLib.getInstance().init(getAppsflyerKey(context), conversionListener,context.getApplication());
        AppsFlyerLib.getInstance().start(context.getApplication());
    }
    /**
     * Attaches user id and name only if the isLogin flag is already set when the app opens;
     * otherwise only the device id is sent.
     */
    static public void trackAppOpen(Context context, EncryptedPreferences preferences){
        Log.e(TAG,"trackAppOpen");
        Map eventValue = paramsGeneral(context, preferences);
        AppsFlyerLib.getInstance().logEvent(context, "app_open", eventValue);
    }
    /**
     * Only exact multiples of ten from 10 to 100 get their own event name. Any other value keeps
     * the initial name: percent 40 logs load_resource_40, while 45, 0 or 110 all log
     * load_resource_10.
     */
    public static void trackLoadResource(Context context , int percent) {
        String eventName = "load_resource_10";
        Map eventValue = new HashMap();
        // The shared helper is initialised with the given context on every call, and its device id
        // is the only parameter this event carries.
        GamotaPreferencesHelper preferenceHelper = GamotaPreferencesHelper.getInstance().init(context);
        eventValue.put("gmo_device_id", Util.getGMODeviceId(preferenceHelper));
        switch (percent) {
            case 10:
                eventName = "load_resource_10";
                break;
            case 20:
                eventName = "load_resource_20";
                break;
            case 30:
                eventName = "load_resource_30";
                break;
            case 40:
                eventName = "load_resource_40";
                break;
            case 50:
                eventName = "load_resource_50";
                break;
            case 60:
                eventName = "load_resource_60";
                break;
            case 70:
                eventName = "load_resource_70";
                break;
            case 80:
                eventName = "load_resource_80";
                break;
            case 90:
                eventName = "load_resource_90";
                break;
            case 100:
                eventName = "load_resource_100";
                break;
        }
        AppsFlyerLib.getInstance().logEvent(context, eventName, eventValue);
    }
    /**
     * Sends only the device id, without the user fields that paramsGeneral would add after a
     * login.
     */
    static public void trackLoginShow(Context context ){
        Log.e(TAG,"trackLoginShow");
        Map eventValue = new HashMap();
        GamotaPreferencesHelper preferenceHelper = GamotaPreferencesHelper.getInstance().init(context);
        eventValue.put("gmo_device_id",  Util.getGMODeviceId(preferenceHelper));
        AppsFlyerLib.getInstance().logEvent(context, "login_show", eventValue);
    }
    /**
     * The loginType argument is used directly as the event name, so each caller decides which event
     * is logged and must pass a non-empty name.
     */
    static public void trackLoginSuccess(Context context, EncryptedPreferences preferences, String loginType){
        Log.e(TAG,"trackLoginSuccess");
        // Whether user_id and user_name are included depends on the stored isLogin flag at the
        // moment of the call, not on the login that just happened.
        Map eventValue = paramsGeneral(context, preferences);
        AppsFlyerLib.getInstance().logEvent(context, loginType, eventValue);
    }
    static public void trackRegisterShow(Context context ){
        Log.e(TAG,"trackRegisterShow");
        Map eventValue = new HashMap();
        GamotaPreferencesHelper preferenceHelper = GamotaPreferencesHelper.getInstance().init(context);
        eventValue.put("gmo_device_id", Util.getGMODeviceId(preferenceHelper));
        AppsFlyerLib.getInstance().logEvent(context, "register_show", eventValue);
    }
    /**
     * Built through paramsGeneral, so user fields appear only if isLogin was already stored before
     * this call.
     */
    static public void trackSignUp(Context context, EncryptedPreferences preferences){
        Log.e(TAG,"trackSignUp");
        Map eventValue = paramsGeneral(context, preferences);
        AppsFlyerLib.getInstance().logEvent(context, "sign_up", eventValue);
    }
    static public void trackLogout(Context context, EncryptedPreferences preferences){
        Log.e(TAG,"trackLogout");
        Map eventValue = paramsGeneral(context, preferences);
        AppsFlyerLib.getInstance().logEvent(context, "logout", eventValue);
    }

    static public void trackCharacterCreated(Context context, EncryptedPreferences preferences){
        Log.e(TAG,"trackCharacterCreated");
        Map eventValue = paramsRole(context, preferences);
        AppsFlyerLib.getInstance().logEvent(context, "character_created", eventValue);
    }

    /**
     * The caller's type goes under the "type" key after the general fields. It cannot collide with
     * the device or user keys, and a null type is stored as is because HashMap accepts null
     * values.
     */
    static public void trackPopupOpen(Context context, EncryptedPreferences preferences,String type){
        Log.e(TAG,"trackPopupOpen");
        Map eventValue = paramsGeneral(context, preferences);
        eventValue.put("type",type);
        AppsFlyerLib.getInstance().logEvent(context, "popup_open", eventValue);
    }

    /**
     * Same map shape as trackPopupOpen, so the open, click and close events for a popup can be
     * matched by their shared type value.
     */
    static public void trackPopupClick(Context context, EncryptedPreferences preferences,String type){
        Log.e(TAG,"trackPopupClick");
        Map eventValue = paramsGeneral(context, preferences);
        eventValue.put("type",type);
        AppsFlyerLib.getInstance().logEvent(context, "popup_click", eventValue);
    }

    static public void trackPopupClose(Context context, EncryptedPreferences preferences,String type){
        Log.e(TAG,"trackPopupClose");
        Map eventValue = paramsGeneral(context, preferences);
        eventValue.put("type",type);
        AppsFlyerLib.getInstance().logEvent(context, "popup_close", eventValue);
    }

    /**
     * Like the other screen events below, this one sends only the general device and user fields;
     * the event name alone tells the screens apart.
     */
    static public void trackInboxShow(Context context, EncryptedPreferences preferences){
        Log.e(TAG,"trackPopupClose");
        Map eventValue = paramsGeneral(context, preferences);
        AppsFlyerLib.getInstance().logEvent(context, "inbox_show", eventValue);
    }

    static public void trackInboxRead(Context context, EncryptedPreferences preferences){
        Log.e(TAG,"trackInboxRead");
        Map eventValue = paramsGeneral(context, preferences);
        AppsFlyerLib.getInstance().logEvent(context, "inbox_read", eventValue);
    }


    static public void trackProfileShow(Context context, EncryptedPreferences preferences){
        Log.e(TAG,"trackPopupClose");
        Map eventValue = paramsGeneral(context, preferences);
        AppsFlyerLib.getInstance().logEvent(context, "profile_show", eventValue);
    }

    static public void trackNewsShow(Context context, EncryptedPreferences preferences){
        Log.e(TAG,"trackNewsShow");
        Map eventValue = paramsGeneral(context, preferences);
        AppsFlyerLib.getInstance().logEvent(context, "news_show", eventValue);
    }

    static public void trackEventShow(Context context, EncryptedPreferences preferences){
        Log.e(TAG,"trackNewsShow");
        Map eventValue = paramsGeneral(context, preferences);
        AppsFlyerLib.getInstance().logEvent(context, "event_show", eventValue);
    }

    static public void trackInvitedFriendShow(Context context, EncryptedPreferences preferences){
        Log.e(TAG,"trackNewsShow");
        Map eventValue = paramsGeneral(context, preferences);
        AppsFlyerLib.getInstance().logEvent(context, "invited_friend_show", eventValue);
    }

    static public void trackSupportShow(Context context, EncryptedPreferences preferences){
        Log.e(TAG,"trackNewsShow");
        Map eventValue = paramsGeneral(context, preferences);
        AppsFlyerLib.getInstance().logEvent(context, "support_show", eventValue);
    }

    /**
     * The support hotline, chat and ticket events share identical parameters and differ only in
     * event name.
     */
    static public void trackSupportHotline(Context context, EncryptedPreferences preferences){
        Log.e(TAG,"trackSupportHotline");
        Map eventValue = paramsGeneral(context, preferences);
        AppsFlyerLib.getInstance().logEvent(context, "support_hotline", eventValue);
    }

    static public void trackSupportChat(Context context, EncryptedPreferences preferences){
        Log.e(TAG,"trackSupportHotline");
        Map eventValue = paramsGeneral(context, preferences);
        AppsFlyerLib.getInstance().logEvent(context, "support_chat", eventValue);
    }


    static public void trackSupportTicket(Context context, EncryptedPreferences preferences){
        Log.e(TAG,"trackSupportHotline");
        Map eventValue = paramsGeneral(context, preferences);
        AppsFlyerLib.getInstance().logEvent(context, "support_ticket", eventValue);
    }


    /**
     * Sends only the device id, matching the login and register screen events that also skip
     * paramsGeneral.
     */
    static public void trackForgotPassword(Context context){
        Log.e(TAG,"trackForgotPassword");
        Map eventValue = new HashMap();
        GamotaPreferencesHelper preferenceHelper = GamotaPreferencesHelper.getInstance().init(context);
        eventValue.put("gmo_device_id", Util.getGMODeviceId(preferenceHelper));
        AppsFlyerLib.getInstance().logEvent(context, "forgot_password", eventValue);
    }

    /**
     * The device id comes from the freshly initialised helper, not from the encrypted preferences
     * the other events read.
     */
    static public void trackLoginClose(Context context){
        Log.e(TAG,"trackLoginClose");
        Map eventValue = new HashMap();
        GamotaPreferencesHelper preferenceHelper = GamotaPreferencesHelper.getInstance().init(context);
        eventValue.put("gmo_device_id",  Util.getGMODeviceId(preferenceHelper));
        AppsFlyerLib.getInstance().logEvent(context, "login_close", eventValue);
    }

    static public void trackRegisterClose(Context context){
        Log.e(TAG,"trackRegisterClose");
        Map eventValue = new HashMap();
        GamotaPreferencesHelper preferenceHelper = GamotaPreferencesHelper.getInstance().init(context);
        eventValue.put("gmo_device_id",  Util.getGMODeviceId(preferenceHelper));
        AppsFlyerLib.getInstance().logEvent(context, "register_close", eventValue);
    }


    /**
     * The browser_sdk events each send the general fields under their own name. The click event is
     * logged as browser_sdk_click_browser_default and the forward event as browser_sdk_gofoward,
     * so dashboards must use those exact strings.
     */
    static public void trackBrowserSDKOpen(Context context, EncryptedPreferences preferences){
        Log.e(TAG,"trackSupportHotline");
        Map eventValue = paramsGeneral(context, preferences);
        AppsFlyerLib.getInstance().logEvent(context, "browser_sdk_open", eventValue);
    }


    static public void trackBrowserSDKClose(Context context, EncryptedPreferences preferences){
        Log.e(TAG,"trackBrowserSDKClose");
        Map eventValue = paramsGeneral(context, preferences);
        AppsFlyerLib.getInstance().logEvent(context, "browser_sdk_close", eventValue);
    }

    static public void trackBrowserSDKClick(Context context, EncryptedPreferences preferences){
        Log.e(TAG,"trackBrowserSDKClose");
        Map eventValue = paramsGeneral(context, preferences);
        AppsFlyerLib.getInstance().logEvent(context, "browser_sdk_click_browser_default", eventValue);
    }

    static public void trackBrowserSDKRefresh(Context context, EncryptedPreferences preferences){
        Log.e(TAG,"trackBrowserSDKClose");
        Map eventValue = paramsGeneral(context, preferences);
        AppsFlyerLib.getInstance().logEvent(context, "browser_sdk_refresh", eventValue);
    }

    static public void trackBrowserSDKGoBack(Context context, EncryptedPreferences preferences){
        Log.e(TAG,"trackBrowserSDKGoBack");
        Map eventValue = paramsGeneral(context, preferences);
        AppsFlyerLib.getInstance().logEvent(context, "browser_sdk_goback", eventValue);
    }
    static public void trackBrowserSDKGoForward(Context context, EncryptedPreferences preferences){
        Log.e(TAG,"trackBrowserSDKGoForward");
        Map eventValue = paramsGeneral(context, preferences);
        AppsFlyerLib.getInstance().logEvent(context, "browser_sdk_gofoward", eventValue);
    }

    /**
     * This method and the ones after it write nothing to logcat, so they are only visible through
     * the SDK itself.
     */
    static public void trackOpenNotiSDKButton(Context context, EncryptedPreferences preferences){
        Map eventValue = paramsGeneral(context, preferences);
        AppsFlyerLib.getInstance().logEvent(context, "sdk_button_noti_show", eventValue);
    }

    static public void trackClickNotiSDKButton(Context context, EncryptedPreferences preferences){
        Map eventValue = paramsGeneral(context, preferences);
        AppsFlyerLib.getInstance().logEvent(context, "sdk_button_noti_click", eventValue);
    }


    /**
     * Called separately from the login events; the map still reflects the stored isLogin flag.
     */
    static public void trackKeepLogin(Context context, EncryptedPreferences preferences){
        Map eventValue = paramsGeneral(context, preferences);
        AppsFlyerLib.getInstance().logEvent(context, "keep_login", eventValue);
    }

    static public void trackSDKButtonShow(Context context, EncryptedPreferences preferences){
        Map eventValue = paramsGeneral(context, preferences);
        AppsFlyerLib.getInstance().logEvent(context, "sdk_button_show", eventValue);
    }

    static public void trackSDKButtonClick(Context context, EncryptedPreferences preferences){
        Map eventValue = paramsGeneral(context, preferences);
        AppsFlyerLib.getInstance().logEvent(context, "sdk_button_click", eventValue);
    }


    static public void trackSwitchAccount(Context context, EncryptedPreferences preferences){
        Map eventValue = paramsGeneral(context, preferences);
        AppsFlyerLib.getInstance().logEvent(context, "switch_account", eventValue);
    }


    /**
     * The name is fixed, so the caller alone decides when the ten-minute point has been reached.
     */
    static public void trackTenMinutes(Context context, EncryptedPreferences preferences){
        Map eventValue = paramsGeneral(context, preferences);
        AppsFlyerLib.getInstance().logEvent(context, "ten_minutes", eventValue);
    }

    /**
     * The facebook share logs share_facebook and the messenger share logs send_messenger; the
     * event names do not mirror the method names.
     */
    static public void trackShareScreenFacebook(Context context, EncryptedPreferences preferences){
        Log.e(TAG,"trackShareScreenFacebook");
        Map eventValue = paramsGeneral(context, preferences);
        AppsFlyerLib.getInstance().logEvent(context, "share_facebook", eventValue);
    }
    static public void trackShareScreenMessenger(Context context, EncryptedPreferences preferences){
        Log.e(TAG,"trackShareScreenMessenger");
        Map eventValue = paramsGeneral(context, preferences);
        AppsFlyerLib.getInstance().logEvent(context, "send_messenger", eventValue);
    }


    /**
     * Reads the cached session user id twice, once for the log line and once for the SDK. It takes
     * the preferences helper directly rather than the encrypted preferences the track methods use.
     */
    static public void setCustomerUserId(GamotaPreferencesHelper preferences){
        Log.e(TAG,"setCustomerUserId" + preferences.getCacheLoginSessionUserID());
        AppsFlyerLib.getInstance().setCustomerUserId(preferences.getCacheLoginSessionUserID());
    }

    /**
     * Role and server fields come first, then the level under af_level; the int is boxed to
     * Integer in the map. For example, level 12 logs af_level_achieved with af_level=12.
     */
    static public void trackLevel(Context context, EncryptedPreferences preferences, int level){
        Log.e(TAG,"trackLevel");
        Map eventValue = paramsRole(context, preferences);
        eventValue.put("af_level", level );
        AppsFlyerLib.getInstance().logEvent(context, "af_level_achieved", eventValue);
    }

    /**
     * The clan name is added under clan_name after the role fields, so it never replaces role_id
     * or server_id.
     */
    static public void trackJoinClan(Context context, EncryptedPreferences preferences, String clan_name){
        Map eventValue = paramsRole(context, preferences);
        eventValue.put("clan_name", clan_name );
        AppsFlyerLib.getInstance().logEvent(context, "join_clan", eventValue);
    }

    /**
     * Role-level events such as this one and the two below carry role and server fields, since
     * paramsRole extends paramsGeneral.
     */
    static public void trackHuntBoss(Context context, EncryptedPreferences preferences){
        Map eventValue = paramsRole(context, preferences);
        AppsFlyerLib.getInstance().logEvent(context, "hunt_boss", eventValue);
    }
    static public void trackBeginnerComplete(Context context, EncryptedPreferences preferences){
        Map eventValue = paramsRole(context, preferences);
        AppsFlyerLib.getInstance().logEvent(context, "beginner_complete", eventValue);
    }

    static public void trackRatingView(Context context, EncryptedPreferences preferences){
        Map eventValue = paramsGeneral(context, preferences);
        AppsFlyerLib.getInstance().logEvent(context, "open_rating_view", eventValue);
    }

    static public void trackOpenFanpage(Context context, EncryptedPreferences preferences){
        Map eventValue = paramsGeneral(context, preferences);
        AppsFlyerLib.getInstance().logEvent(context, "open_fanpage", eventValue);
    }

    static public void trackOpenGroup(Context context, EncryptedPreferences preferences){
        Map eventValue = paramsGeneral(context, preferences);
        AppsFlyerLib.getInstance().logEvent(context, "open_group", eventValue);
    }

    static public void trackShareLinkFacebook(Context context, EncryptedPreferences preferences){
        Map eventValue = paramsGeneral(context, preferences);
        AppsFlyerLib.getInstance().logEvent(context, "share_link_facebook", eventValue);
    }

    /**
     * Sends only the identity and role fields. Which package was clicked is not part of the map.
     */
    static public void trackPackageClick(Context context, EncryptedPreferences preferences){
        Map eventValue = paramsRole(context, preferences);
        AppsFlyerLib.getInstance().logEvent(context, "package_click", eventValue);
    }
    /**
     * The map holds identity and role fields only; no amount or currency is added here.
     */
    static public void trackAppPurchase(Context context, EncryptedPreferences preferences){
        Map eventValue = paramsRole(context, preferences);
        AppsFlyerLib.getInstance().logEvent(context, "app_purchase", eventValue);
    }

    /**
     * Builds its map from the passed login result rather than from preferences, so it does not
     * depend on the isLogin flag. Its keys are af_customer_user_id and username, not the user_id
     * and user_name written by paramsGeneral.
     */
    static public void trackEventLogin(Activity context, GMOUserLoginResult loginResult, GamotaPreferencesHelper preferenceHelper ){
        Log.e(TAG,"trackEventLogin");
        Map<String, Object> eventData = new HashMap<>();
        eventData.put("af_customer_user_id",loginResult.getUserId());
        eventData.put("username",loginResult.getUserName());
        eventData.put("gmo_device_id",Util.getGMODeviceId(preferenceHelper));
        AppsFlyerLib.getInstance().logEvent(context, "af_login", eventData);
    }

    // Reads the AppsFlyer dev key from the manifest meta-data, falling back to the default key.
    private static String getAppsflyerKey(Activity context) {
        // Starting value that is returned unchanged when the package lookup fails or the manifest
        // entry is absent.
        String appsflyerKey = "YOUR_APPSFLYER_DEV_KEY";
        try {
            // GET_META_DATA is required, otherwise metaData stays null and the manifest key is
            // never read.
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            if(bundle != null){
                // getString returns null when the key is missing, which would erase the default;
                // the check below restores it.
                appsflyerKey = bundle.getString("com.gmo.appsflyerKey");
            }
            if(appsflyerKey == null){
                appsflyerKey = "YOUR_APPSFLYER_DEV_KEY";
            }
            return appsflyerKey;
        } catch (PackageManager.NameNotFoundException ex) {
            // Thrown when the package name cannot be resolved. The variable still holds the
            // default at that point, so init gets a non-null key.
            return appsflyerKey;
        }
    }

    /**
     * Returns a new mutable map on every call, which callers extend with extra keys before
     * logging. The device id is always present. user_id and user_name are added only when isLogin
     * is true, and an absent isLogin key counts as false.
     */
    static public Map paramsGeneral(Context context,EncryptedPreferences preferences){
        Map eventValue = new HashMap();
        GamotaPreferencesHelper preferenceHelper = GamotaPreferencesHelper.getInstance().init(context);
        eventValue.put("gmo_device_id", Util.getGMODeviceId(preferenceHelper));
        boolean isLogin = preferences.getBoolean("isLogin", false);
        if(isLogin){
            // The user is rebuilt from the stored preferences on each call, so the values reflect
            // whatever is saved at that moment.
            GMOUserLoginResult user = Util.createLoginResult(context, preferences);
            eventValue.put("user_id", user.getUserId());
            eventValue.put("user_name", user.getUserName());
        }
        return eventValue;
    }

    /**
     * Starts from paramsGeneral and adds four role and server strings. Any key missing from
     * preferences yields "00000", so every event always carries all four keys. For example, with
     * only roleId "r1" stored, role_id is r1 while role_name, server_id and server_name are all
     * "00000".
     */
    static public Map paramsRole(Context context,EncryptedPreferences preferences){
        Map eventValue = paramsGeneral(context, preferences);
        String roleId = (preferences.getString("roleId", "00000"));
        String roleName = (preferences.getString("roleName", "00000"));
        String serverId = (preferences.getString("serverId", "00000"));
        String serverName = (preferences.getString("serverName", "00000"));
        // The order of these puts does not matter because HashMap keeps no insertion order, and
        // the four keys differ from the general ones, so nothing is overwritten.
        eventValue.put("role_id",roleId);
        eventValue.put("role_name",roleName);
        eventValue.put("server_name",serverName);
        eventValue.put("server_id",serverId);
        return eventValue;

    }

}
