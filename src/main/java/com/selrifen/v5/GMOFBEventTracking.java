/*
 * Static helpers that report game and SDK events to a FirebaseAnalytics instance the caller passes
 * in. Apart from the shared TAG, no state is kept between calls, and no call order is required.
 * Each method except setUserProperty builds a new Bundle and calls logEvent once. trackAppPurchase
 * skips that call if reading the purchase JSON fails. Identity comes from one of two sources: the
 * user id of a GMOUserLoginResult, often sent as "character", or the roleId, roleName, serverId,
 * serverName, userId and userName keys read from EncryptedPreferences.
 */
package com.selrifen.v5;

import android.os.Bundle;
import android.util.Log;

import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.pddstudio.preferences.encrypted.EncryptedPreferences;
import com.selrifen.v5.model.GMOUserLoginResult;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers that log Firebase Analytics events. All parameters go out as strings, except the
 * int "code" in the two API error events.
 */
public class GMOFBEventTracking {

    /**
     * TAG is public, static and not final, so any caller can reassign it and change the tag of
     * every later Log.e line in this class.
     */
    public static String TAG = "GMOFirebaseEventTracking";

    /**
     * Only a fixed origin of "main_activity" goes into the bundle; the caller supplies nothing but
     * the analytics instance.
     */
    public static void trackAppOpen(FirebaseAnalytics mFirebaseAnalytics) {
        Log.e(TAG, "trackAppOpen");
        Bundle bundle = new Bundle();
        bundle.putString("origin", "main_activity");
        mFirebaseAnalytics.logEvent("app_open", bundle);
    }

    /**
     * Role and server come from encrypted preferences while user id and name come from the login
     * result, and nothing here checks that the two sources describe the same player.
     */
    public static void trackLevel(FirebaseAnalytics mFirebaseAnalytics, GMOUserLoginResult userResult, int level
            , EncryptedPreferences encryptedPreferences) {
        Log.e(TAG, "trackLevel");
        Bundle bundle = new Bundle();
        // The level is sent as text, for example 12 becomes "12". The AppsFlyer trackLevel puts
        // the raw int instead.
        bundle.putString("level", String.valueOf(level));
        // Missing role and server values default to "00000" here, the same as the AppsFlyer event.
        bundle.putString("role_id", encryptedPreferences.getString("roleId", "00000"));
        bundle.putString("role_name", encryptedPreferences.getString("roleName", "00000"));
        bundle.putString("server_name", encryptedPreferences.getString("serverName", "00000"));
        bundle.putString("server_id", encryptedPreferences.getString("serverId", "00000"));
        // userResult is dereferenced directly, so a null login result throws a
        // NullPointerException before level_up is logged.
        bundle.putString("user_id", userResult.getUserId());
        bundle.putString("user_name", userResult.getUserName());
        mFirebaseAnalytics.logEvent("level_up", bundle);
    }

    /**
     * Only the role name is sent, under "character"; if nothing is stored yet, the event carries
     * an empty string.
     */
    public static void trackTutorialComplete(FirebaseAnalytics mFirebaseAnalytics, EncryptedPreferences encryptedPreferences) {
        Log.e(TAG, "trackTutorialComplete");
        Bundle bundle = new Bundle();
        // roleName defaults to an empty string here, not "00000" as in trackLevel.
        bundle.putString("character", encryptedPreferences.getString("roleName", ""));
        mFirebaseAnalytics.logEvent("tutorial_complete", bundle);
    }

    /**
     * Sends the same bundle as tutorial_complete under the name ten_minutes. Nothing here measures
     * time, so the caller decides when it fires.
     */
    public static void trackTenMinutes(FirebaseAnalytics mFirebaseAnalytics, EncryptedPreferences encryptedPreferences){
        Log.e(TAG, "trackTenMinutes");
        Bundle bundle = new Bundle();
        bundle.putString("character", encryptedPreferences.getString("roleName", ""));
        mFirebaseAnalytics.logEvent("ten_minutes", bundle);
    }

    /**
     * value is passed through unchanged under "value", next to the user id.
     */
    public static void trackShareScreenFacebook(FirebaseAnalytics mFirebaseAnalytics, GMOUserLoginResult userResult,
                                                String value){
        Log.e(TAG, "trackShareScreenFacebook");
        Bundle bundle = new Bundle();
        bundle.putString("value", value);
        // "character" holds the user id in these events, not a role name.
        bundle.putString("character", userResult.getUserId());
        mFirebaseAnalytics.logEvent("share_facebook", bundle);
    }

    /**
     * Takes the same parameters as share_facebook; only the event name send_messenger differs.
     */
    public static void trackShareScreenMessenger(FirebaseAnalytics mFirebaseAnalytics,
                                                 GMOUserLoginResult userResult, String value){
        Log.e(TAG, "trackShareScreenMessenger");
        Bundle bundle = new Bundle();
        bundle.putString("value", value);
        bundle.putString("character", userResult.getUserId());
        mFirebaseAnalytics.logEvent("send_messenger", bundle);
    }

    /**
     * trackInfoView with position 0 logs this same event name with the same single parameter, so
     * the two calls cannot be told apart in reports.
     */
    public static void trackOpenPaymentView(FirebaseAnalytics mFirebaseAnalytics, GMOUserLoginResult userResult){
        Log.e(TAG, "trackOpenPaymentView");
        Bundle bundle = new Bundle();
        bundle.putString("character", userResult.getUserId());
        mFirebaseAnalytics.logEvent("open_payment_view", bundle);
    }

    /**
     * Reads packageName, productId, purchaseTime and purchaseState from ggPaymentObj, for example
     * a purchaseState of 0 is sent as the string "0".
     */
    public static void trackAppPurchase(FirebaseAnalytics mFirebaseAnalytics,
                                        GMOUserLoginResult userResult, JSONObject ggPaymentObj){
        Log.e(TAG, "trackAppPurchase");
        // A missing or mistyped key throws before logEvent, so no partial app_purchase event is
        // sent. The error is only printed.
        try {
            Bundle bundle = new Bundle();
            bundle.putString("package_name", ggPaymentObj.getString("packageName"));
            bundle.putString("product_id", ggPaymentObj.getString("productId"));
            // purchaseTime and purchaseState are read as numbers and sent as their decimal
            // strings.
            bundle.putString("purchase_time", String.valueOf(ggPaymentObj.getLong("purchaseTime")));
            bundle.putString("purchase_state", String.valueOf(ggPaymentObj.getInt("purchaseState")));
            bundle.putString("character", userResult.getUserId());
            mFirebaseAnalytics.logEvent("app_purchase", bundle);
        } catch (JSONException e) {
            // The caller gets no return value or exception, so it cannot tell that the purchase
            // event was dropped.
            e.printStackTrace();
        }
    }

    /**
     * The event name comes from the caller, so it must follow Firebase event naming rules.
     */
    public static void trackEventLogin(FirebaseAnalytics mFirebaseAnalytics, String keyLogEvent, String user_id){
        // The user id is sent as "character", the same parameter name that the purchase, share and
        // view events use for it.
        Log.e(TAG, "trackEventLogin");
        Bundle bundle = new Bundle();
        bundle.putString("character", user_id);
        mFirebaseAnalytics.logEvent(keyLogEvent, bundle);
    }

    /**
     * sign_up_method is always "normal"; no parameter lets a caller report a different method.
     */
    public static void trackSignUp(FirebaseAnalytics mFirebaseAnalytics){
        Log.e(TAG, "trackSignUp");
        Bundle bundle = new Bundle();
        bundle.putString("sign_up_method","normal");
        mFirebaseAnalytics.logEvent("sign_up", bundle);
    }

    /**
     * Used for notifications without a link; trackNotificationOpenLink adds a url and logs under a
     * separate event name.
     */
    public static void trackNotificationOpen(FirebaseAnalytics mFirebaseAnalytics, String title) {
        Log.e(TAG, "trackNotificationOpen");
        Bundle bundle = new Bundle();
        bundle.putString( "title", title);
        mFirebaseAnalytics.logEvent("notification_open_normal", bundle);
    }

    public static void trackNotificationOpenLink(FirebaseAnalytics mFirebaseAnalytics, String title, String url) {
        Log.e(TAG, "trackNotificationOpenLink");
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("url", url);
        mFirebaseAnalytics.logEvent("notification_open_link", bundle);
    }

    /**
     * Example: position 3 logs open_event_view, while position 6 or -1 logs open_payment_view.
     */
    public static void trackInfoView(FirebaseAnalytics mFirebaseAnalytics, GMOUserLoginResult userResult, int position) {
        Log.e(TAG, "trackInfoView");
        // Positions 0 to 5 each map to one view event. Any other value, including negatives, falls
        // back to open_payment_view, the same as position 0.
        String key_event = "open_payment_view";
        if (position == 0){
            key_event =  "open_payment_view";
        } else if (position == 1){
            key_event =  "open_info_user_view";
        } else if (position == 2){
            key_event =  "open_news_view";
        } else if (position == 3){
            key_event =  "open_event_view";
        } else if (position == 4){
            key_event =  "open_gc_view";
        } else if (position == 5){
            key_event =  "open_support_view";
        }

        Bundle bundle = new Bundle();
        bundle.putString("character", userResult.getUserId());
        mFirebaseAnalytics.logEvent(key_event, bundle);
    }

    /**
     * Logs no event and writes no logcat line; it only sets a user property on the given instance,
     * from the same cached session id that the AppsFlyer setCustomerUserId helper uses.
     */
    public static void setUserProperty(FirebaseAnalytics mFirebaseAnalytics, GamotaPreferencesHelper preferenceHelper){
        // The user property is literally named "setCustomerUserId" and holds the cached session
        // user id.
        mFirebaseAnalytics.setUserProperty("setCustomerUserId", preferenceHelper.getCacheLoginSessionUserID());
    }

    /**
     * The caller-supplied clan_name is the only field that does not come from preferences.
     */
    public static void trackJoinClan(FirebaseAnalytics mFirebaseAnalytics, EncryptedPreferences encryptedPreferences,
                                     String clan_name){
        // Identity is read from encrypted preferences, not a login result. Ids default to "00000"
        // and names default to "".
        String role_id = encryptedPreferences.getString("roleId", "00000");
        String role_name = encryptedPreferences.getString("roleName", "");
        String server_id = encryptedPreferences.getString("serverId", "00000");
        String server_name = encryptedPreferences.getString("serverName", "");
        // These userId and userName preference keys are separate from the login result that
        // trackLevel uses; if they were never stored, both go out as "".
        String user_id = encryptedPreferences.getString("userId", "");
        String username = encryptedPreferences.getString("userName", "");

        Bundle bundle = new Bundle();
        bundle.putString("user_id", user_id);
        bundle.putString("username", username);
        bundle.putString("role_id", role_id);
        bundle.putString("role_name", role_name);
        bundle.putString("server_id", server_id);
        bundle.putString("server_name", server_name);
        bundle.putString("clan_name", clan_name);
        mFirebaseAnalytics.logEvent("join_clan", bundle);
    }

    /**
     * Sends the same identity fields as join_clan, without a clan name.
     */
    public static void trackHuntBoss(FirebaseAnalytics mFirebaseAnalytics, EncryptedPreferences encryptedPreferences){
        // The same six reads and defaults as in trackJoinClan. A change to a key or default must
        // be repeated in all three methods that copy this block.
        String role_id = encryptedPreferences.getString("roleId", "00000");
        String role_name = encryptedPreferences.getString("roleName", "");
        String server_id = encryptedPreferences.getString("serverId", "00000");
        String server_name = encryptedPreferences.getString("serverName", "");
        String user_id = encryptedPreferences.getString("userId", "");
        String username = encryptedPreferences.getString("userName", "");

        Bundle bundle = new Bundle();
        bundle.putString("user_id", user_id);
        bundle.putString("username", username);
        bundle.putString("role_id", role_id);
        bundle.putString("role_name", role_name);
        bundle.putString("server_id", server_id);
        bundle.putString("server_name", server_name);

        mFirebaseAnalytics.logEvent("hunt_boss", bundle);
    }

    /**
     * Sends the same identity fields as hunt_boss, under a different event name.
     */
    public static void trackBeginnerComplete(FirebaseAnalytics mFirebaseAnalytics, EncryptedPreferences encryptedPreferences){
        // The same identity block as trackJoinClan and trackHuntBoss, with the same "00000" and ""
        // defaults.
        String role_id = encryptedPreferences.getString("roleId", "00000");
        String role_name = encryptedPreferences.getString("roleName", "");
        String server_id = encryptedPreferences.getString("serverId", "00000");
        String server_name = encryptedPreferences.getString("serverName", "");
        String user_id = encryptedPreferences.getString("userId", "");
        String username = encryptedPreferences.getString("userName", "");

        Bundle bundle = new Bundle();
        bundle.putString("user_id", user_id);
        bundle.putString("username", username);
        bundle.putString("role_id", role_id);
        bundle.putString("role_name", role_name);
        bundle.putString("server_id", server_id);
        bundle.putString("server_name", server_name);

        mFirebaseAnalytics.logEvent("beginner_complete", bundle);
    }

    /**
     * The caller picks the event name, and the value is always sent under "type".
     */
    public static void trackPopup(FirebaseAnalytics mFirebaseAnalytics, String event_name, String value){

        // Like every method from setUserProperty onward, this one writes no logcat line, so its
        // calls show only in Firebase.
        Bundle bundle = new Bundle();
        bundle.putString("type", value);
        mFirebaseAnalytics.logEvent(event_name, bundle);

    }

    /**
     * Example: code 5 is sent as the number 5, not the text "5", with the endpoint and message as
     * strings.
     */
    public static void trackAPIError(FirebaseAnalytics mFirebaseAnalytics, String endpoint, int code, String msg){

        Bundle bundle = new Bundle();
        bundle.putString("endpoint", endpoint);
        // Stored with putInt, so Firebase receives a number rather than text.
        bundle.putInt("code", code);
        bundle.putString("message", msg);

        mFirebaseAnalytics.logEvent("api_error_code", bundle);
    }

    /**
     * Takes no message, unlike trackAPIError; only the endpoint and the status code are sent.
     */
    public static void trackAPIErrorHttp(FirebaseAnalytics mFirebaseAnalytics, String endpoint, int code){

        Bundle bundle = new Bundle();
        bundle.putString("endpoint", endpoint);
        // This is the HTTP status code, kept apart from the API-level code in api_error_code.
        bundle.putInt("code", code);

        mFirebaseAnalytics.logEvent("api_error_http_status", bundle);
    }

    /**
     * value is stored under "url" whatever it holds. This also holds for the fanpage, group and
     * share-link events below.
     */
    public static void trackRatingView(FirebaseAnalytics mFirebaseAnalytics, String value){
        Bundle bundle = new Bundle();
        bundle.putString("url", value);
        mFirebaseAnalytics.logEvent("open_rating_view", bundle);
    }

    /**
     * Same bundle shape as open_rating_view; only the event name differs.
     */
    public static void trackOpenFanpage(FirebaseAnalytics mFirebaseAnalytics, String value){
        Bundle bundle = new Bundle();
        bundle.putString("url", value);
        mFirebaseAnalytics.logEvent("open_fanpage", bundle);
    }

    /**
     * Same bundle shape as open_fanpage, logged as open_group.
     */
    public static void trackOpenGroup(FirebaseAnalytics mFirebaseAnalytics, String value){
        Bundle bundle = new Bundle();
        bundle.putString("url", value);
        mFirebaseAnalytics.logEvent("open_group", bundle);
    }

    /**
     * Records that the SDK notification button was shown; the click is a separate event.
     */
    public static void trackOpenNotiSDKButton(FirebaseAnalytics mFirebaseAnalytics, String value){
        Bundle bundle = new Bundle();
        // The notification id goes under "id", not "url" like the link events.
        bundle.putString("id", value);
        mFirebaseAnalytics.logEvent("sdk_button_noti_show", bundle);
    }

    /**
     * Uses the same "id" key as sdk_button_noti_show, so both events carry the notification id
     * under one parameter name.
     */
    public static void trackClickNotiSDKButton(FirebaseAnalytics mFirebaseAnalytics, String value){
        Bundle bundle = new Bundle();
        bundle.putString("id", value);
        mFirebaseAnalytics.logEvent("sdk_button_noti_click", bundle);
    }

    /**
     * Unlike share_facebook, which sends value and character, this event carries only the shared
     * url.
     */
    public static void trackShareLinkFacebook(FirebaseAnalytics mFirebaseAnalytics, String value){
        Bundle bundle = new Bundle();
        bundle.putString("url", value);
        mFirebaseAnalytics.logEvent("share_link_facebook", bundle);
    }

}
