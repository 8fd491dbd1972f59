/*
 * Reports user and game events to Firebase Analytics and, for most events, mirrors the same call
 * to AppsflyerTracking with the same arguments. Most event methods build their parameter Bundle
 * with paramsGeneral or paramsRole, log one event name to Firebase, and then forward.
 * paramsGeneral gives the device id plus user id and name when logged in, and paramsRole adds role
 * and server fields. A few methods take a FirebaseAnalytics instance directly and log only to
 * Firebase: tutorial complete, payment view, notification opens and API errors. The class keeps no
 * state beyond TAG, and every parameter is read from preferences at call time, so a value changed
 * just before a call is the one reported.
 */
package com.selrifen.v5.tracking;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.commons.Util;
import com.pddstudio.preferences.encrypted.EncryptedPreferences;
import com.selrifen.v5.model.GMOUserLoginResult;
import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseTracking {
    /**
     * Log tag for the Log.e calls in this class. It is public and not final, so reassigning it
     * changes the tag of every later log line from these methods.
     */
    public static String TAG = "GMOFirebaseEventTracking";

    /**
     * Logs "app_open" with the general parameters, so user_id and user_name are included only when
     * the stored login flag is set, then forwards the same preferences to the AppsFlyer
     * counterpart.
     */
    public static void trackAppOpen(Context mContext, EncryptedPreferences preferences) {
        Log.e(TAG, "trackAppOpen");
        Bundle bundle = paramsGeneral(mContext, preferences);
        FirebaseAnalytics.getInstance(mContext).logEvent("app_open", bundle);
        AppsflyerTracking.trackAppOpen(mContext, preferences);
    }


    /**
     * Maps a load-progress value to one of ten fixed event names, carrying only the device id as a
     * parameter.
     */
    public static void trackLoadResource(Context mContext, int value) {
        // Default name that any value outside the switch falls back to.
        String eventName = "load_resource_10";
        Bundle bundle = new Bundle();
        bundle.putString("gmo_device_id", Util.getGMODeviceId(GamotaPreferencesHelper.getInstance().init(mContext)));
        // Only exact multiples of ten from 10 to 100 pick their own name. For example, 35, 0 or
        // 105 match no case and keep "load_resource_10", while 70 gives "load_resource_70".
        switch (value) {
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

        FirebaseAnalytics.getInstance(mContext).logEvent(eventName, bundle);
        // The raw value is forwarded, not the resolved name, so the AppsFlyer side gets 35 even
        // though Firebase logged "load_resource_10".
        AppsflyerTracking.trackLoadResource(mContext, value);
    }

    /**
     * Takes no preferences, so the bundle holds only the device id and never user fields, whatever
     * the login state. The same pattern is used for register show, forgot password, login close
     * and register close.
     */
    public static void trackLoginShow(Context mContext) {
        Log.e(TAG, "trackLoginShow");
        Bundle bundle = new Bundle();
        bundle.putString("gmo_device_id", Util.getGMODeviceId(GamotaPreferencesHelper.getInstance().init(mContext)));
        FirebaseAnalytics.getInstance(mContext).logEvent("login_show", bundle);
        AppsflyerTracking.trackLoginShow(mContext);
    }

    /**
     * The caller's loginType string is used as the Firebase event name itself, so each login
     * method produces its own event. It must meet Firebase's event-name rules or the event is not
     * recorded.
     */
    public static void trackLoginSuccess(Context mContext, EncryptedPreferences preferences, String loginType){
        Log.e(TAG, "trackLoginSuccess");
        Bundle bundle = paramsGeneral(mContext, preferences);
        FirebaseAnalytics.getInstance(mContext).logEvent(loginType, bundle);
        AppsflyerTracking.trackLoginSuccess(mContext, preferences, loginType);
    }

    public static void trackRegisterShow(Context mContext) {
        Log.e(TAG, "trackRegisterShow");
        Bundle bundle = new Bundle();
        bundle.putString("gmo_device_id", Util.getGMODeviceId(GamotaPreferencesHelper.getInstance().init(mContext)));
        FirebaseAnalytics.getInstance(mContext).logEvent("register_show", bundle);
        AppsflyerTracking.trackRegisterShow(mContext);
    }

    /**
     * Sign-up is logged with the general parameters. Whether user fields appear depends on the
     * "isLogin" preference at the moment of the call, not on the sign-up itself.
     */
    public static void trackSignUp(Context mContext, EncryptedPreferences preferences) {
        Log.e(TAG, "trackSignUp");
        Bundle bundle = paramsGeneral(mContext, preferences);
        FirebaseAnalytics.getInstance(mContext).logEvent("sign_up", bundle);
        AppsflyerTracking.trackSignUp(mContext, preferences);
    }

    /**
     * Call this before login state is cleared if the logout event should still carry user_id and
     * user_name, because paramsGeneral reads the flag at call time.
     */
    public static void trackLogout(Context mContext, EncryptedPreferences preferences) {
        Log.e(TAG, "trackLogout");
        Bundle bundle = paramsGeneral(mContext, preferences);
        FirebaseAnalytics.getInstance(mContext).logEvent("logout", bundle);
        AppsflyerTracking.trackLogout(mContext, preferences);
    }

    /**
     * Uses paramsRole, so the event carries role and server fields read from preferences at call
     * time. Unset keys show up as "00000".
     */
    public static void trackCharacterCreated(Context mContext, EncryptedPreferences preferences) {
        Log.e(TAG, "trackCharacterCreated");
        Bundle bundle = paramsRole(mContext, preferences);
        FirebaseAnalytics.getInstance(mContext).logEvent("character_created", bundle);
        AppsflyerTracking.trackCharacterCreated(mContext, preferences);
    }

    /**
     * The popup type is added on top of the general parameters under the key "type". The same
     * string is forwarded unchanged.
     */
    public static void trackPopupOpen(Context mContext, EncryptedPreferences preferences, String type) {
        Log.e(TAG, "trackPopupOpen");
        Bundle bundle = paramsGeneral(mContext, preferences);
        bundle.putString("type", type);
        FirebaseAnalytics.getInstance(mContext).logEvent("popup_open", bundle);
        AppsflyerTracking.trackPopupOpen(mContext, preferences, type);
    }

    /**
     * Same bundle layout as popup_open; only the event name differs.
     */
    public static void trackPopupClick(Context mContext, EncryptedPreferences preferences, String type) {
        Log.e(TAG, "trackPopupClick");
        Bundle bundle = paramsGeneral(mContext, preferences);
        bundle.putString("type", type);
        FirebaseAnalytics.getInstance(mContext).logEvent("popup_click", bundle);
        AppsflyerTracking.trackPopupClick(mContext, preferences, type);
    }

    /**
     * Same bundle layout as popup_open, logged as "popup_close".
     */
    public static void trackPopupClose(Context mContext, EncryptedPreferences preferences, String type) {
        Log.e(TAG, "trackPopupClose");
        Bundle bundle = paramsGeneral(mContext, preferences);
        bundle.putString("type", type);
        FirebaseAnalytics.getInstance(mContext).logEvent("popup_close", bundle);
        AppsflyerTracking.trackPopupClose(mContext, preferences, type);
    }

    /**
     * Inbox, profile, news, event, invited-friend and support screens all share this shape:
     * general parameters, one fixed event name, then the AppsFlyer mirror.
     */
    public static void trackInboxShow(Context mContext, EncryptedPreferences preferences) {
        Log.e(TAG, "trackPopupClose");
        Bundle bundle = paramsGeneral(mContext, preferences);
        FirebaseAnalytics.getInstance(mContext).logEvent("inbox_show", bundle);
        AppsflyerTracking.trackInboxShow(mContext, preferences);
    }

    public static void trackInboxRead(Context mContext, EncryptedPreferences preferences) {
        Log.e(TAG, "trackInboxRead");
        Bundle bundle = paramsGeneral(mContext, preferences);
        FirebaseAnalytics.getInstance(mContext).logEvent("inbox_read", bundle);
        AppsflyerTracking.trackInboxRead(mContext, preferences);
    }

    public static void trackProfileShow(Context mContext, EncryptedPreferences preferences) {
        Log.e(TAG, "trackPopupClose");
        Bundle bundle = paramsGeneral(mContext, preferences);
        FirebaseAnalytics.getInstance(mContext).logEvent("profile_show", bundle);
        AppsflyerTracking.trackProfileShow(mContext, preferences);
    }

    public static void trackNewsShow(Context mContext, EncryptedPreferences preferences) {
        Log.e(TAG, "trackNewsShow");
        Bundle bundle = paramsGeneral(mContext, preferences);
        FirebaseAnalytics.getInstance(mContext).logEvent("news_show", bundle);
        AppsflyerTracking.trackNewsShow(mContext, preferences);
    }
    public static void trackEventShow(Context mContext, EncryptedPreferences preferences) {
        Log.e(TAG, "trackNewsShow");
        Bundle bundle = paramsGeneral(mContext, preferences);
        FirebaseAnalytics.getInstance(mContext).logEvent("event_show", bundle);
        AppsflyerTracking.trackEventShow(mContext, preferences);
    }

    public static void trackInvitedFriendShow(Context mContext, EncryptedPreferences preferences) {
        Log.e(TAG, "trackNewsShow");
        Bundle bundle = paramsGeneral(mContext, preferences);
        FirebaseAnalytics.getInstance(mContext).logEvent("invited_friend_show", bundle);
        AppsflyerTracking.trackInvitedFriendShow(mContext, preferences);
    }

    public static void trackSupportShow(Context mContext, EncryptedPreferences preferences) {
        Log.e(TAG, "trackNewsShow");
        Bundle bundle = paramsGeneral(mContext, preferences);
        FirebaseAnalytics.getInstance(mContext).logEvent("support_show", bundle);
        AppsflyerTracking.trackSupportShow(mContext, preferences);
    }

    /**
     * The support contact methods (hotline, chat, ticket) differ only in the event name they log.
     */
    public static void trackSupportHotline(Context mContext, EncryptedPreferences preferences) {
        Log.e(TAG, "trackSupportHotline");
        Bundle bundle = paramsGeneral(mContext, preferences);
        FirebaseAnalytics.getInstance(mContext).logEvent("support_hotline", bundle);
        AppsflyerTracking.trackSupportHotline(mContext, preferences);
    }
    public static void trackSupportChat(Context mContext, EncryptedPreferences preferences) {
        Log.e(TAG, "trackSupportHotline");
        Bundle bundle = paramsGeneral(mContext, preferences);
        FirebaseAnalytics.getInstance(mContext).logEvent("support_chat", bundle);
        AppsflyerTracking.trackSupportChat(mContext, preferences);
    }

    public static void trackSupportTicket(Context mContext, EncryptedPreferences preferences) {
        Log.e(TAG, "trackSupportHotline");
        Bundle bundle = paramsGeneral(mContext, preferences);
        FirebaseAnalytics.getInstance(mContext).logEvent("support_ticket", bundle);
        AppsflyerTracking.trackSupportTicket(mContext, preferences);
    }

    /**
     * Like trackLoginShow, this carries only the device id and needs no preferences argument.
     */
    public static void trackForgotPassword(Context mContext) {
        Log.e(TAG, "trackForgotPassword");
        Bundle bundle = new Bundle();
        bundle.putString("gmo_device_id", Util.getGMODeviceId(GamotaPreferencesHelper.getInstance().init(mContext)));
        FirebaseAnalytics.getInstance(mContext).logEvent("forgot_password", bundle);
        AppsflyerTracking.trackForgotPassword(mContext);
    }

    public static void trackLoginClose(Context mContext){
        Log.e(TAG, "trackLoginClose");
        Bundle bundle = new Bundle();
        bundle.putString("gmo_device_id", Util.getGMODeviceId(GamotaPreferencesHelper.getInstance().init(mContext)));
        FirebaseAnalytics.getInstance(mContext).logEvent("login_close", bundle);
        AppsflyerTracking.trackLoginClose(mContext);
    }

    public static void trackRegisterClose(Context mContext){
        Log.e(TAG, "trackRegisterClose");
        Bundle bundle = new Bundle();
        bundle.putString("gmo_device_id", Util.getGMODeviceId(GamotaPreferencesHelper.getInstance().init(mContext)));
        FirebaseAnalytics.getInstance(mContext).logEvent("register_close", bundle);
        AppsflyerTracking.trackRegisterClose(mContext);
    }


    /**
     * The browser-SDK events (open, close, click, refresh, go back, go forward) each log one fixed
     * name with the general parameters.
     */
    public static void trackBrowserSDKOpen(Context mContext, EncryptedPreferences preferences) {
        Log.e(TAG, "trackSupportHotline");
        Bundle bundle = paramsGeneral(mContext, preferences);
        FirebaseAnalytics.getInstance(mContext).logEvent("browser_sdk_open", bundle);
        AppsflyerTracking.trackBrowserSDKOpen(mContext, preferences);
    }

    public static void trackBrowserSDKClose(Context mContext, EncryptedPreferences preferences) {
        Log.e(TAG, "trackBrowserSDKClose");
        Bundle bundle = paramsGeneral(mContext, preferences);
        FirebaseAnalytics.getInstance(mContext).logEvent("browser_sdk_close", bundle);
        AppsflyerTracking.trackBrowserSDKClose(mContext, preferences);
    }

    public static void trackBrowserSDKClick(Context mContext, EncryptedPreferences preferences) {
        Log.e(TAG, "trackBrowserSDKClose");
        Bundle bundle = paramsGeneral(mContext, preferences);
        FirebaseAnalytics.getInstance(mContext).logEvent("browser_sdk_click_browser_default", bundle);
        AppsflyerTracking.trackBrowserSDKClick(mContext, preferences);
    }

    public static void trackBrowserSDKRefresh(Context mContext, EncryptedPreferences preferences) {
        Log.e(TAG, "trackBrowserSDKClose");
        Bundle bundle = paramsGeneral(mContext, preferences);
        FirebaseAnalytics.getInstance(mContext).logEvent("browser_sdk_refresh", bundle);
        AppsflyerTracking.trackBrowserSDKRefresh(mContext, preferences);
    }

    public static void trackBrowserSDKGoBack(Context mContext, EncryptedPreferences preferences) {
        Log.e(TAG, "trackBrowserSDKGoBack");
        Bundle bundle = paramsGeneral(mContext, preferences);
        FirebaseAnalytics.getInstance(mContext).logEvent("browser_sdk_goback", bundle);
        AppsflyerTracking.trackBrowserSDKGoBack(mContext, preferences);
    }

    public static void trackBrowserSDKGoForward(Context mContext, EncryptedPreferences preferences) {
        Log.e(TAG, "trackBrowserSDKGoForward");
        Bundle bundle = paramsGeneral(mContext, preferences);
        FirebaseAnalytics.getInstance(mContext).logEvent("browser_sdk_gofoward", bundle);
        AppsflyerTracking.trackBrowserSDKGoForward(mContext, preferences);
    }

    /**
     * The level is stored as a string, for example 12 becomes "12", on top of the role parameters.
     * The int is forwarded unchanged to AppsFlyer.
     */
    public static void trackLevel(Context mContext, EncryptedPreferences preferences, int roleLevel) {
        Log.e(TAG, "trackLevel");
        Bundle bundle = paramsRole(mContext, preferences);
        bundle.putString("level", String.valueOf(roleLevel));
        FirebaseAnalytics.getInstance(mContext).logEvent("level_up", bundle);
        AppsflyerTracking.trackLevel(mContext, preferences, roleLevel);
    }

    /**
     * Methods from here to trackSwitchAccount log no local message; they only build general
     * parameters, log and forward.
     */
    public static void trackOpenNotiSDKButton(Context mContext, EncryptedPreferences preferences) {
        Bundle bundle = paramsGeneral(mContext, preferences);
        FirebaseAnalytics.getInstance(mContext).logEvent("sdk_button_noti_show", bundle);
        AppsflyerTracking.trackOpenNotiSDKButton(mContext, preferences);
    }

    public static void trackClickNotiSDKButton(Context mContext, EncryptedPreferences preferences) {
        Bundle bundle = paramsGeneral(mContext, preferences);
        FirebaseAnalytics.getInstance(mContext).logEvent("sdk_button_noti_click", bundle);
        AppsflyerTracking.trackClickNotiSDKButton(mContext, preferences);
    }

    /**
     * Takes a Context like the others; only the parameter name differs.
     */
    public static void trackKeepLogin(Context context, EncryptedPreferences preferences) {
        Bundle bundle = paramsGeneral(context, preferences);
        FirebaseAnalytics.getInstance(context).logEvent("keep_login", bundle);
        AppsflyerTracking.trackKeepLogin(context, preferences);
    }

    public static void trackSDKButtonShow(Context mContext, EncryptedPreferences preferences) {
        Bundle bundle = paramsGeneral(mContext, preferences);
        FirebaseAnalytics.getInstance(mContext).logEvent("sdk_button_show", bundle);
        AppsflyerTracking.trackSDKButtonShow(mContext, preferences);
    }

    public static void trackSDKButtonClick(Context mContext, EncryptedPreferences preferences) {
        Bundle bundle = paramsGeneral(mContext, preferences);
        FirebaseAnalytics.getInstance(mContext).logEvent("sdk_button_click", bundle);
        AppsflyerTracking.trackSDKButtonClick(mContext, preferences);
    }

    public static void trackSwitchAccount(Context mContext, EncryptedPreferences preferences) {
        Bundle bundle = paramsGeneral(mContext, preferences);
        FirebaseAnalytics.getInstance(mContext).logEvent("switch_account", bundle);
        AppsflyerTracking.trackSwitchAccount(mContext, preferences);
    }
    /**
     * Logs only to the given FirebaseAnalytics instance and is not mirrored to AppsFlyer. The
     * single parameter "character" is the stored role name, or an empty string when none is
     * stored.
     */
    public static void trackTutorialComplete(FirebaseAnalytics analytics, EncryptedPreferences preferences) {
        Log.e(TAG, "trackTutorialComplete");
        Bundle bundle = new Bundle();
         String roleName = preferences.getString("roleName", "") ;
        bundle.putString("character", roleName);
        analytics.logEvent("tutorial_complete", bundle);
    }
    /**
     * Logged with general parameters and mirrored like the screen events.
     */
    public static void trackTenMinutes(Context context, EncryptedPreferences preferences) {
        Bundle bundle = paramsGeneral(context, preferences);
        FirebaseAnalytics.getInstance(context).logEvent("ten_minutes", bundle);
        AppsflyerTracking.trackTenMinutes(context, preferences);
    }
    /**
     * Facebook screen share and Messenger send are separate event names with identical bundles.
     */
    public static void trackShareScreenFacebook(Context mContext, EncryptedPreferences preferences) {
        Log.e(TAG, "trackShareScreenFacebook");
        Bundle bundle = paramsGeneral(mContext, preferences);
        FirebaseAnalytics.getInstance(mContext).logEvent("share_facebook", bundle);
        AppsflyerTracking.trackShareScreenFacebook(mContext, preferences);
    }
    public static void trackShareScreenMessenger(Context mContext, EncryptedPreferences preferences) {
        Log.e(TAG, "trackShareScreenMessenger");
        Bundle bundle = paramsGeneral(mContext, preferences);
        FirebaseAnalytics.getInstance(mContext).logEvent("send_messenger", bundle);
        AppsflyerTracking.trackShareScreenMessenger(mContext, preferences);
    }

    /**
     * Firebase only. The "character" parameter here holds the login result's user id, unlike
     * trackTutorialComplete where the same key holds the role name.
     */
    public static void trackOpenPaymentView(FirebaseAnalytics analytics, GMOUserLoginResult result) {
        Log.e(TAG, "trackOpenPaymentView");
        Bundle bundle = new Bundle();
        bundle.putString("character", result.getUserId());
        analytics.logEvent("open_payment_view", bundle);
    }

    /**
     * Purchase is reported with role parameters, so role and server identify where it happened. No
     * amount or item is attached here.
     */
    public static void trackAppPurchase(Context mContext, EncryptedPreferences preferences) {
        Log.e(TAG, "trackCharacterCreated");
        Bundle bundle = paramsRole(mContext, preferences);
        FirebaseAnalytics.getInstance(mContext).logEvent("app_purchase", bundle);
        AppsflyerTracking.trackAppPurchase(mContext, preferences);
    }

    /**
     * Firebase only, with the notification title as the sole parameter. No device or user fields
     * are added.
     */
    public static void trackNotificationOpen(FirebaseAnalytics mFirebaseAnalytics, String title) {
        Log.e(TAG, "trackNotificationOpen");
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        mFirebaseAnalytics.logEvent("notification_open_normal", bundle);
    }

    /**
     * Like trackNotificationOpen, but the link's url is added alongside the title.
     */
    public static void trackNotificationOpenLink(FirebaseAnalytics mFirebaseAnalytics, String title, String url) {
        Log.e(TAG, "trackNotificationOpenLink");
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("url", url);
        mFirebaseAnalytics.logEvent("notification_open_link", bundle);
    }


    /**
     * Sets both a user property and the Firebase user id from the cached login session id. Both
     * calls read the helper separately, so they report whatever it returns at each call.
     */
    public static void setUserProperty(FirebaseAnalytics firebaseAnalytics, GamotaPreferencesHelper gamotaPreferencesHelper) {
        firebaseAnalytics.setUserProperty("setCustomerUserId", gamotaPreferencesHelper.getCacheLoginSessionUserID());
        firebaseAnalytics.setUserId(gamotaPreferencesHelper.getCacheLoginSessionUserID());
    }

    /**
     * The clan name is added after the role parameters under "clan_name" and forwarded as given.
     */
    public static void trackJoinClan(Context context, EncryptedPreferences preferences, String clanName) {
        Bundle bundle = paramsRole(context, preferences);
        bundle.putString("clan_name", clanName);
        FirebaseAnalytics.getInstance(context).logEvent("join_clan", bundle);
        AppsflyerTracking.trackJoinClan(context, preferences, clanName);
    }

    /**
     * Hunt-boss and beginner-complete events carry role parameters only.
     */
    public static void trackHuntBoss(Context context, EncryptedPreferences preferences) {
        Bundle bundle = paramsRole(context, preferences);
        FirebaseAnalytics.getInstance(context).logEvent("hunt_boss", bundle);
        AppsflyerTracking.trackHuntBoss(context, preferences);
    }

    public static void trackBeginnerComplete(Context context, EncryptedPreferences preferences) {
        Bundle bundle = paramsRole(context, preferences);
        FirebaseAnalytics.getInstance(context).logEvent("beginner_complete", bundle);
        AppsflyerTracking.trackBeginnerComplete(context, preferences);
    }

    /**
     * Firebase only; needs no context or preferences, so it can be called from network code that
     * has only the analytics instance. The code is stored as an int, not a string, unlike the
     * level in trackLevel.
     */
    public static void trackAPIError(FirebaseAnalytics analytics,String endPoint,int errorCode, String message){
        Bundle bundle = new Bundle();
        bundle.putString("endpoint", endPoint);
        bundle.putInt("code", errorCode);
        bundle.putString("message", message);
        analytics.logEvent("api_error_code", bundle);
    }

    /**
     * HTTP-status variant of trackAPIError: the same endpoint and int code keys, with no message
     * and a different event name.
     */
    public static void trackAPIErrorHttp(FirebaseAnalytics analytics,String endPoint,int errorCode){
        Bundle bundle = new Bundle();
        bundle.putString("endpoint", endPoint);
        bundle.putInt("code", errorCode);
        analytics.logEvent("api_error_http_status", bundle);
    }

    /**
     * Rating, fanpage, group and link-share events use general parameters and mirror to AppsFlyer.
     */
    public static void trackRatingView(Context context, EncryptedPreferences preferences){
        Bundle bundle = paramsGeneral(context, preferences);
        FirebaseAnalytics.getInstance(context).logEvent("open_rating_view", bundle);
        AppsflyerTracking.trackRatingView(context, preferences);
    }

    public static void trackOpenFanpage(Context context, EncryptedPreferences preferences){
        Bundle bundle = paramsGeneral(context, preferences);
        FirebaseAnalytics.getInstance(context).logEvent("open_fanpage", bundle);
        AppsflyerTracking.trackOpenFanpage(context, preferences);
    }

    public static void trackOpenGroup(Context context, EncryptedPreferences preferences){
        Bundle bundle = paramsGeneral(context, preferences);
        FirebaseAnalytics.getInstance(context).logEvent("open_group", bundle);
        AppsflyerTracking.trackOpenGroup(context, preferences);
    }

    public static void trackShareLinkFacebook(Context context, EncryptedPreferences preferences){
        Bundle bundle = paramsGeneral(context, preferences);
        FirebaseAnalytics.getInstance(context).logEvent("share_link_facebook", bundle);
        AppsflyerTracking.trackShareLinkFacebook(context, preferences);
    }

    /**
     * Package click uses role parameters so the click is tied to the current character and server.
     */
    public static void trackPackageClick(Context context, EncryptedPreferences preferences){
        Bundle bundle = paramsRole(context, preferences);
        FirebaseAnalytics.getInstance(context).logEvent("package_click", bundle);
        AppsflyerTracking.trackPackageClick(context, preferences);
    }

    /**
     * Builds the base bundle used by most events. The device id is always present. user_id and
     * user_name are added only when the stored login flag is true, so a logged-out call yields a
     * one-entry bundle.
     */
    public static Bundle paramsGeneral(Context mContext, EncryptedPreferences preferences) {
        Bundle bundle = new Bundle();
        bundle.putString("gmo_device_id", Util.getGMODeviceId(GamotaPreferencesHelper.getInstance().init(mContext)));
        // A missing "isLogin" key counts as logged out, so no login result is built.
        if (preferences.getBoolean("isLogin", false)) {
            // The user id and name come from a login result rebuilt from the context and
            // preferences, not from any cached object in this class.
            GMOUserLoginResult loginResult = Util.createLoginResult(mContext, preferences);
            bundle.putString("user_id", loginResult.getUserId());
            bundle.putString("user_name", loginResult.getUserName());
        }
        return bundle;
    }

    /**
     * Extends paramsGeneral with four role and server fields, read from preferences at call time.
     */
    public static Bundle paramsRole(Context mContext, EncryptedPreferences preferences) {
        Bundle bundle = paramsGeneral(mContext, preferences);
        // Each missing role or server key is filled with the literal "00000" rather than being
        // left out. Such events therefore always have all four keys, with "00000" where none was
        // stored.
        bundle.putString("role_id", preferences.getString("roleId", "00000"));
        bundle.putString("role_name", preferences.getString("roleName", "00000"));
        bundle.putString("server_name", preferences.getString("serverName", "00000"));
        bundle.putString("server_id", preferences.getString("serverId", "00000"));
        return bundle;
    }
}
