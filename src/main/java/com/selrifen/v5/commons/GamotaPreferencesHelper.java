/*
 * Keeps the SDK's persistent settings and cached session values in one private SharedPreferences
 * file, with a typed setter and getter for each key. A process-wide instance comes from
 * getInstance(), and init(Context) must run on it before any other method, because every accessor
 * uses the preference handle and shared editor that init creates. Setters write through that one
 * shared editor and commit synchronously, while the clear methods open a fresh editor to remove a
 * single key. Getters return a fixed fallback when a key is absent, and several key families
 * append a caller-supplied id so that each id keeps its own counter, timer or flag.
 */
package com.selrifen.v5.commons;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.selrifen.v5.SelriFen;

public class GamotaPreferencesHelper {
    /**
     * Preference handle opened by init; it stays null until then, so any accessor called earlier
     * throws a NullPointerException.
     */
    SharedPreferences prefHelper;
    /**
     * One editor reused by every setter. Each setter commits right after its put, so no change
     * stays pending in it from one call to the next; it is created once from prefHelper in init.
     */
    SharedPreferences.Editor editorHelper;
    /**
     * MODE_PRIVATE keeps the preference file readable only by this app's own user id.
     */
    int PRIVATE_MODE = Context.MODE_PRIVATE;
    /**
     * Created lazily by getInstance and handed to every later caller.
     */
    private static GamotaPreferencesHelper defaultInstance;

    /**
     * Double-checked creation: the outer null test skips the lock once the instance exists, and
     * the inner test, run under the class lock, stops two threads that both saw null from each
     * building an instance. The returned instance still needs init before any getter or setter
     * works.
     */
    public static GamotaPreferencesHelper getInstance() {
        if (defaultInstance == null) {
            synchronized (GamotaPreferencesHelper.class) {
                if (defaultInstance == null) {
                    defaultInstance = new GamotaPreferencesHelper();
                }
            }
        }
        return defaultInstance;
    }

    /**
     * Opens the file and editor only on the first call. Later calls keep the first handles and
     * ignore the new context, so repeated calls change nothing. It returns this so a caller can
     * chain getInstance().init(ctx).getLang().
     */
    public GamotaPreferencesHelper init(Context context) {
        if (prefHelper == null) {
            // The file name is a constant, so every caller and every context reads and writes the
            // same store.
            prefHelper = context.getSharedPreferences(
                    "GamotaSDKV5Helper", PRIVATE_MODE);
        }
        // Built from the handle above; prefHelper is non-null at this point because the previous
        // block fills it when missing.
        if (editorHelper == null) {
            editorHelper = prefHelper.edit();
        }
        return this;
    }

    /**
     * Every setter follows this pattern: it is synchronized on this instance, puts into the shared
     * editor and then calls commit(), which writes to disk before returning. The boolean success
     * result of commit() is discarded, so a failed write goes unreported to the caller.
     */
    public synchronized void setCurrentPirateID(String Pid) {
        editorHelper.putString("helper_checkin_current_pirate_id", Pid);
        editorHelper.commit();
    }

    /**
     * Every getter follows this pattern: it reads one key and returns the given fallback when that
     * key was never set or has been removed. The fallback is not written back into the file.
     */
    public synchronized String getCurrentPirateID() {
        return prefHelper.getString("helper_checkin_current_pirate_id", "appota");
    }

    public synchronized void setDefaultDomain(String domain) {
        editorHelper.putString("helper_default_domain", domain);
        editorHelper.commit();
    }

    public synchronized String getDefaultDomain() {
        // Falls back to a bare host name with no scheme, unlike the full URL fallbacks further
        // down.
        return prefHelper.getString("helper_default_domain", "api.sdkhost.example");
    }

    public synchronized void setGameID(String gameID) {
        editorHelper.putString("helper_game_id", gameID);
        editorHelper.commit();
    }

    /**
     * Returns the five-zero string when no game id is stored, so a caller cannot tell an unset id
     * from one explicitly set to that value.
     */
    public synchronized String getGameID() {
        return prefHelper.getString("helper_game_id", "00000");
    }

    /**
     * The key is the prefix plus the raw id, so each id keeps its own counter: id "42" uses
     * helper_number_alert_42. An id that itself begins with login_, payment_ or setrole_ addresses
     * the same key as the matching method below.
     */
    public synchronized void setNumberAlert(String id, int number) {
        editorHelper.putInt("helper_number_alert_" + id, number);
        editorHelper.commit();
    }

    /**
     * Gives 0 for any id that has no stored counter.
     */
    public synchronized int getNumberAlert(String id) {
        return prefHelper.getInt("helper_number_alert_" + id, 0);
    }

    public synchronized void setNumberAlertLogin(String id, int number) {
        editorHelper.putInt("helper_number_alert_login_" + id, number);
        editorHelper.commit();
    }

    public synchronized int getNumberAlertLogin(String id) {
        return prefHelper.getInt("helper_number_alert_login_" + id, 0);
    }

    public synchronized void setNumberAlertPayment(String id, int number) {
        editorHelper.putInt("helper_number_alert_payment_" + id, number);
        editorHelper.commit();
    }

    public synchronized int getNumberAlertPayment(String id) {
        return prefHelper.getInt("helper_number_alert_payment_" + id, 0);
    }

    public synchronized void setNumberAlertSetRole(String id, int number) {
        editorHelper.putInt("helper_number_alert_setrole_" + id, number);
        editorHelper.commit();
    }

    public synchronized int getNumberAlertSetRole(String id) {
        return prefHelper.getInt("helper_number_alert_setrole_" + id, 0);
    }

    /**
     * Holds a single global value; no id is part of this key.
     */
    public synchronized void setForceUpdateInfoQuickLogin(int number) {
        editorHelper.putInt("helper_number_force_update_info_quick_login", number);
        editorHelper.commit();
    }

    /**
     * The fallback is read from the SelriFen singleton on every call. Until a value is stored, or
     * after clearForceUpdateInfoQuickLogin removes it, the result therefore follows that field's
     * current value rather than a fixed constant.
     */
    public synchronized int getForceUpdateInfoQuickLogin() {
        return prefHelper.getInt("helper_number_force_update_info_quick_login", SelriFen.getInstance().forceUpdateInfoQuickLogin);
    }

    /**
     * Uses a fresh editor from prefHelper.edit() instead of editorHelper and commits only the
     * removal. After that, the getter above falls back to the SelriFen value again.
     */
    public synchronized void clearForceUpdateInfoQuickLogin() {
        prefHelper.edit().remove("helper_number_force_update_info_quick_login").commit();
    }

    /**
     * The boxed Long is unboxed for putLong, so passing null throws a NullPointerException before
     * anything is written.
     */
    public synchronized void setRemainTimeAlert(String id, Long time) {
        editorHelper.putLong("helper_remain_time_alert_" + id, time);
        editorHelper.commit();
    }

    /**
     * getLong returns a primitive long, which is autoboxed into the Long result; an id with no
     * stored value gives 0.
     */
    public synchronized Long getRemainTimeAlert(String id) {
        return prefHelper.getLong("helper_remain_time_alert_" + id, 0);
    }

    public synchronized void setRemainTimeAlertLogin(String id, Long time) {
        editorHelper.putLong("helper_remain_time_alert_login_" + id, time);
        editorHelper.commit();
    }

    public synchronized Long getRemainTimeAlertLogin(String id) {
        return prefHelper.getLong("helper_remain_time_alert_login_" + id, 0);
    }

    public synchronized void setRemainTimeAlertPayment(String id, Long time) {
        editorHelper.putLong("helper_remain_time_alert_payment_" + id, time);
        editorHelper.commit();
    }

    public synchronized Long getRemainTimeAlertPayment(String id) {
        return prefHelper.getLong("helper_remain_time_alert_payment_" + id, 0);
    }

    public synchronized void setRemainTimeAlertSetRole(String id, Long time) {
        editorHelper.putLong("helper_remain_time_alert_setrole_" + id, time);
        editorHelper.commit();
    }

    public synchronized Long getRemainTimeAlertSetRole(String id) {
        return prefHelper.getLong("helper_remain_time_alert_setrole_" + id, 0);
    }

    public synchronized void setUserAlertID(String alertID) {
        editorHelper.putString("helper_user_alert_id", alertID);
        editorHelper.commit();
    }

    public synchronized String getUserAlertID() {
        return prefHelper.getString("helper_user_alert_id", "");
    }

    public synchronized void setGmoDeviceId(String gmoDeviceId) {
        editorHelper.putString("helper_gmo_device_id", gmoDeviceId);
        editorHelper.commit();
    }

    public synchronized String getGmoDeviceId() {
        return prefHelper.getString("helper_gmo_device_id", "");
    }

    /**
     * After the removal, getGmoDeviceId returns its empty-string fallback again.
     */
    public synchronized void clearGmoDeviceId() {
        prefHelper.edit().remove("helper_gmo_device_id").commit();
    }

    public synchronized void setPackageId(String packageId) {
        editorHelper.putString("helper_package_id", packageId);
        editorHelper.commit();
    }

    public synchronized String getPackageId() {
        return prefHelper.getString("helper_package_id", "");
    }

    public synchronized void setSupportPhone(String phone) {
        editorHelper.putString("helper_support_phone", phone);
        editorHelper.commit();
    }

    public synchronized String getSupportPhone() {
        return prefHelper.getString("helper_support_phone", "");
    }

    public synchronized void setSupportWebsite(String website) {
        editorHelper.putString("helper_support_website", website);
        editorHelper.commit();
    }

    public synchronized String getSupportWebsite() {
        return prefHelper.getString("helper_support_website", "");
    }

    public synchronized void setSupportFbGroup(String fbGroup) {
        editorHelper.putString("helper_support_fbgroup", fbGroup);
        editorHelper.commit();
    }

    public synchronized String getSupportFbGroup() {
        return prefHelper.getString("helper_support_fbgroup", "");
    }

    public synchronized void setSupportFanpage(String fanpage) {
        editorHelper.putString("helper_support_fanpage", fanpage);
        editorHelper.commit();
    }

    public synchronized String getSupportFanpage() {
        return prefHelper.getString("helper_support_fanpage", "");
    }

    public synchronized void setSupportMessenger(String messenger) {
        editorHelper.putString("helper_support_messenger", messenger);
        editorHelper.commit();
    }

    public synchronized String getSupportMessenger() {
        return prefHelper.getString("helper_support_messenger", "");
    }

    public synchronized void setSupportEmail(String email) {
        editorHelper.putString("helper_support_email", email);
        editorHelper.commit();
    }

    public synchronized String getSupportEmail() {
        return prefHelper.getString("helper_support_email", "");
    }

    public synchronized void setSupportForgotPassword(String forgot_password) {
        editorHelper.putString("helper_support_forgot_password", forgot_password);
        editorHelper.commit();
    }

    /**
     * The other support getters fall back to an empty string. This one and getSupportRatingUrl
     * instead fall back to a fixed URL, so they never return empty for an unset key.
     */
    public synchronized String getSupportForgotPassword() {
        return prefHelper.getString("helper_support_forgot_password", "https://id.sdkhost.example/forgot_password");
    }

    public synchronized void setSupportRatingUrl(String url) {
        editorHelper.putString("helper_support_rating_url", url);
        editorHelper.commit();
    }

    public synchronized String getSupportRatingUrl() {
        return prefHelper.getString("helper_support_rating_url", "https://sdkhost.example/");
    }

    /**
     * Stores a primitive boolean; the getter below returns it boxed as a Boolean and yields false
     * when unset.
     */
    public synchronized void setAgeWarningStatus(boolean status) {
        editorHelper.putBoolean("helper_age_warning_status", status);
        editorHelper.commit();
    }

    public synchronized Boolean getAgeWarningStatus() {
        return prefHelper.getBoolean("helper_age_warning_status", false);
    }

    public synchronized void setAgeWarningImage(String image) {
        editorHelper.putString("helper_age_warning_image", image);
        editorHelper.commit();
    }

    public synchronized String getAgeWarningImage() {
        return prefHelper.getString("helper_age_warning_image", "");
    }

    public synchronized void setAgeWarningMessage(String message) {
        editorHelper.putString("helper_age_warning_message", message);
        editorHelper.commit();
    }

    public synchronized String getAgeWarningMessage() {
        return prefHelper.getString("helper_age_warning_message", "");
    }

    /**
     * Stored as raw text. Nothing here parses or checks the JSON, so whatever string is saved
     * comes back unchanged.
     */
    public synchronized void setFloatMenuJsonString(String jsonString) {
        editorHelper.putString("helper_floatmenu_jsonstring", jsonString);
        editorHelper.commit();
    }

    public synchronized String getFloatMenuJsonString() {
        return prefHelper.getString("helper_floatmenu_jsonstring", "");
    }

    public synchronized void setLang(String lang) {
        editorHelper.putString("helper_lang", lang);
        editorHelper.commit();
    }

    /**
     * Falls back to the "vi" language code when no language has been saved.
     */
    public synchronized String getLang() {
        return prefHelper.getString("helper_lang", "vi");
    }

    public synchronized void clearData() {

    }

    /**
     * The quick-login username and password are kept under separate keys, each with its own clear
     * method, so clearing one leaves the other in place.
     */
    public synchronized void setQuickLoginUsername(String username) {
        editorHelper.putString("helper_quick_login_username", username);
        editorHelper.commit();
    }

    public synchronized String getQuickLoginUsername() {
        return prefHelper.getString("helper_quick_login_username", "");
    }

    public synchronized void clearQuickLoginUsername() {
        prefHelper.edit().remove("helper_quick_login_username").commit();
    }

    /**
     * A null password throws a NullPointerException at getBytes(), which encodes with the platform
     * default charset (UTF-8 on Android).
     */
    public synchronized void setQuickLoginPassword(String password) {
        // Stored Base64-encoded, not encrypted
        byte[] data = Base64.encode(password.getBytes(), Base64.DEFAULT);
        // Base64.DEFAULT wraps long output and ends it with a newline: "abc" is stored as
        // "YWJj\n". The newline is kept because the encoded bytes become a String unchanged.
        editorHelper.putString("helper_quick_login_password", new String(data));
        editorHelper.commit();
    }

    /**
     * Returns the stored Base64 text as saved, trailing newline included, or an empty string when
     * unset. A caller that needs the original password must decode it, for example with
     * Base64.decode.
     */
    public synchronized String getQuickLoginPassword() {
        return prefHelper.getString("helper_quick_login_password", "");
    }

    public synchronized void clearQuickLoginPassword() {
        prefHelper.edit().remove("helper_quick_login_password").commit();
    }

    public synchronized void setIsSignAppInvalid(boolean isSignAppInvalid) {
        editorHelper.putBoolean("helper_is_sign_app_invalid", isSignAppInvalid);
        editorHelper.commit();
    }

    /**
     * Gives false when the flag was never stored.
     */
    public synchronized Boolean getIsSignAppInvalid() {
        return prefHelper.getBoolean("helper_is_sign_app_invalid", false);
    }

    /**
     * The cached session user id and username are separate keys with separate clear methods;
     * clearing one keeps the other.
     */
    public synchronized void setCacheLoginSessionUserID(String user_id) {
        editorHelper.putString("helper_cache_login_session_userid", user_id);
        editorHelper.commit();
    }

    public synchronized String getCacheLoginSessionUserID() {
        return prefHelper.getString("helper_cache_login_session_userid", "");
    }

    public synchronized void clearCacheLoginSessionUserID() {
        prefHelper.edit().remove("helper_cache_login_session_userid").commit();
    }

    public synchronized void setCacheLoginSessionUsername(String username) {
        editorHelper.putString("helper_cache_login_session_username", username);
        editorHelper.commit();
    }

    public synchronized String getCacheLoginSessionUsername() {
        return prefHelper.getString("helper_cache_login_session_username", "");
    }

    public synchronized void clearCacheLoginSessionUsername() {
        prefHelper.edit().remove("helper_cache_login_session_username").commit();
    }

    public synchronized void setGoogleAdvertising(String adsId) {
        editorHelper.putString("helper_google_advertising", adsId);
        editorHelper.commit();
    }

    public synchronized String getGoogleAdvertising() {
        return prefHelper.getString("helper_google_advertising", "");
    }

    public synchronized void setOptionFacebook(boolean facebook) {
        editorHelper.putBoolean("helper_option_facebook", facebook);
        editorHelper.commit();
    }

    /**
     * The three login-option flags default to true, unlike every other boolean getter here, which
     * defaults to false. A login option therefore counts as enabled until false is stored for it.
     */
    public synchronized Boolean getOptionFacebook() {
        return prefHelper.getBoolean("helper_option_facebook", true);
    }

    public synchronized void setOptionGoogle(boolean google) {
        editorHelper.putBoolean("helper_option_google", google);
        editorHelper.commit();
    }

    public synchronized Boolean getOptionGoogle() {
        return prefHelper.getBoolean("helper_option_google", true);
    }

    public synchronized void setOptionQuickLogin(boolean quick) {
        editorHelper.putBoolean("helper_option_quick_login", quick);
        editorHelper.commit();
    }

    public synchronized Boolean getOptionQuickLogin() {
        return prefHelper.getBoolean("helper_option_quick_login", true);
    }

    public synchronized void setFirebaseToken(String token) {
        editorHelper.putString("helper_firebase_token", token);
        editorHelper.commit();
    }

    public synchronized String getFirebaseToken() {
        return prefHelper.getString("helper_firebase_token", "");
    }

    public synchronized void setTerms(String terms) {
        editorHelper.putString("helper_terms", terms);
        editorHelper.commit();
    }

    /**
     * Falls back to a fixed privacy-page URL when no terms link has been stored.
     */
    public synchronized String getTerms() {
        return prefHelper.getString("helper_terms", "https://sdkhost.example/privacy.html");
    }

    /**
     * Unlike the other id-keyed methods, no underscore separates the prefix from the id: id "7"
     * gives the key helper_click_popup_limit7.
     */
    public synchronized void setClickPopupLimit(String id, int number) {
        editorHelper.putInt("helper_click_popup_limit" + id, number);
        editorHelper.commit();
    }

    public synchronized int getClickPopupLimit(String id) {
        return prefHelper.getInt("helper_click_popup_limit" + id, 0);
    }

    /**
     * This per-id flag is paired with setTimeNotShowToday, but the two keys are stored and cleared
     * independently, so clearing one leaves the other in place.
     */
    public synchronized void setIsNotShowToday(String id, boolean is_not_show_today) {
        editorHelper.putBoolean("helper_is_not_show_today_" + id, is_not_show_today);
        editorHelper.commit();
    }

    public synchronized Boolean getIsNotShowToday(String id) {
        return prefHelper.getBoolean("helper_is_not_show_today_" + id, false);
    }

    /**
     * Removes only the flag for this id; the stored time for the same id stays.
     */
    public synchronized void clearIsNotShowToday(String id) {
        prefHelper.edit().remove("helper_is_not_show_today_" + id).commit();
    }

    /**
     * The int argument plus 86400 is stored, so time 1000 becomes 87400. Any argument above
     * Integer.MAX_VALUE minus 86400 overflows the int sum and is stored as a negative number.
     */
    public synchronized void setTimeNotShowToday(String id, int time) {
        // Stores the time one day (in seconds) after the given timestamp
        editorHelper.putInt("helper_time_not_show_today_" + id, time + 86400);
        editorHelper.commit();
    }

    /**
     * Returns the already-shifted value written by the setter, not the timestamp that was passed
     * in. It gives 0 when unset or after clearTimeNotShowToday.
     */
    public synchronized int getTimeNotShowToday(String id) {
        return prefHelper.getInt("helper_time_not_show_today_" + id, 0);
    }

    public synchronized void clearTimeNotShowToday(String id) {
        prefHelper.edit().remove("helper_time_not_show_today_" + id).commit();
    }

    /**
     * Each float-button status flag below has its own key and defaults to false. The link setters
     * store their text without checking it.
     */
    public synchronized void setFloatButtonInboxStatus(boolean status) {
        editorHelper.putBoolean("helper_float_button_inbox_status", status);
        editorHelper.commit();
    }

    public synchronized Boolean getFloatButtonInboxStatus() {
        return prefHelper.getBoolean("helper_float_button_inbox_status", false);
    }

    public synchronized void setFloatButtonInviteCodeStatus(boolean status) {
        editorHelper.putBoolean("helper_float_button_ic_status", status);
        editorHelper.commit();
    }

    public synchronized Boolean getFloatButtonInviteCodeStatus() {
        return prefHelper.getBoolean("helper_float_button_ic_status", false);
    }

    public synchronized void setFloatButtonNewsStatus(boolean status) {
        editorHelper.putBoolean("helper_float_button_news_status", status);
        editorHelper.commit();
    }

    public synchronized Boolean getFloatButtonNewsStatus() {
        return prefHelper.getBoolean("helper_float_button_news_status", false);
    }

    public synchronized void setFloatButtonEventStatus(boolean status) {
        editorHelper.putBoolean("helper_float_button_event_status", status);
        editorHelper.commit();
    }

    public synchronized Boolean getFloatButtonEventStatus() {
        return prefHelper.getBoolean("helper_float_button_event_status", false);
    }

    public synchronized void setFloatButtonGCStatus(boolean status) {
        editorHelper.putBoolean("helper_float_button_gc_status", status);
        editorHelper.commit();
    }

    public synchronized Boolean getFloatButtonGCStatus() {
        return prefHelper.getBoolean("helper_float_button_gc_status", false);
    }

    public synchronized void setFloatButtonNewsLink(String link) {
        editorHelper.putString("helper_float_button_news_link", link);
        editorHelper.commit();
    }

    public synchronized String getFloatButtonNewsLink() {
        return prefHelper.getString("helper_float_button_news_link", "");
    }

    public synchronized void setFloatButtonEventLink(String link) {
        editorHelper.putString("helper_float_button_event_link", link);
        editorHelper.commit();
    }

    public synchronized String getFloatButtonEventLink() {
        return prefHelper.getString("helper_float_button_event_link", "");
    }

    public synchronized void setFloatButtonICLink(String link) {
        editorHelper.putString("helper_float_button_ic_link", link);
        editorHelper.commit();
    }

    public synchronized String getFloatButtonICLink() {
        return prefHelper.getString("helper_float_button_ic_link", "");
    }

    public synchronized void setFloatButtonGCLink(String link) {
        editorHelper.putString("helper_float_button_gc_link", link);
        editorHelper.commit();
    }

    public synchronized String getFloatButtonGCLink() {
        return prefHelper.getString("helper_float_button_gc_link", "");
    }

    public synchronized void setFloatButtonStartupMenu(int menu) {
        editorHelper.putInt("helper_float_button_start_up_menu", menu);
        editorHelper.commit();
    }

    /**
     * Falls back to 1, not 0, when no start-up menu has been stored.
     */
    public synchronized int getFloatButtonStartupMenu() {
        return prefHelper.getInt("helper_float_button_start_up_menu", 1);
    }

    public synchronized void setFloatButtonStartupMenuType(String type) {
        editorHelper.putString("helper_float_button_start_up_menu_type", type);
        editorHelper.commit();
    }

    public synchronized String getFloatButtonStartupMenuType() {
        // Falls back to the string "sp" when no menu type has been stored.
        return prefHelper.getString("helper_float_button_start_up_menu_type", "sp");
    }

    public synchronized void setAWStatus(boolean status) {
        editorHelper.putBoolean("helper_aw_status", status);
        editorHelper.commit();
    }

    public synchronized Boolean getAWStatus() {
        return prefHelper.getBoolean("helper_aw_status", false);
    }

    public synchronized void setDebug(boolean status) {
        editorHelper.putBoolean("helper_is_debug", status);
        editorHelper.commit();
    }

    /**
     * Named like a query, but it only reads the flag written by setDebug and defaults to false.
     */
    public synchronized Boolean isDebug() {
        return prefHelper.getBoolean("helper_is_debug", false);
    }

    public synchronized void set18LogoStatus(boolean status) {
        editorHelper.putBoolean("helper_18_logo_status", status);
        editorHelper.commit();
    }

    public synchronized Boolean get18LogoStatus() {
        return prefHelper.getBoolean("helper_18_logo_status", false);
    }

    public synchronized void set18LogoImage(String image) {
        editorHelper.putString("helper_18_logo_image", image);
        editorHelper.commit();
    }

    public synchronized String get18LogoImage() {
        return prefHelper.getString("helper_18_logo_image", "");
    }

    public synchronized void setFloat18PlusDuration(int time) {
        editorHelper.putInt("helper_float_18_plus_duration", time);
        editorHelper.commit();
    }

    /**
     * Gives 0 when no duration has been stored.
     */
    public synchronized int getFloat18PlusDuration() {
        return prefHelper.getInt("helper_float_18_plus_duration", 0);
    }

    public synchronized void setInboxDuration(int time) {
        editorHelper.putInt("helper_inbox_duration", time);
        editorHelper.commit();
    }

    public synchronized int getInboxDuration() {
        // Falls back to 300 when unset, whereas the 18+ duration above falls back to 0.
        return prefHelper.getInt("helper_inbox_duration", 300);
    }

    public synchronized void setSDKButtonMessageId(String id) {
        editorHelper.putString("helper_sdk_button_message_id", id);
        editorHelper.commit();
    }

    public synchronized String getSDKButtonMessageId() {
        return prefHelper.getString("helper_sdk_button_message_id", "");
    }

    public synchronized void clearSDKButtonMessageId() {
        // Like the other clear methods, this uses a fresh editor; getSDKButtonMessageId then
        // returns an empty string.
        prefHelper.edit().remove("helper_sdk_button_message_id").commit();
    }

    public synchronized void setSDKButtonContentWidth(int width) {
        editorHelper.putInt("helper_sdk_button_content_width", width);
        editorHelper.commit();
    }

    public synchronized int getSDKButtonContentWidth() {
        return prefHelper.getInt("helper_sdk_button_content_width", 0);
    }

    public synchronized void setFloat18PlusMessage(String message) {
        editorHelper.putString("helper_float_18_plus_message", message);
        editorHelper.commit();
    }

    public synchronized String getFloat18PlusMessage() {
        return prefHelper.getString("helper_float_18_plus_message", "");
    }

    public synchronized void setFloat18PlusOpacity(String opacity) {
        editorHelper.putString("helper_float_18_plus_opacity", opacity);
        editorHelper.commit();
    }

    /**
     * The opacity is stored as a String, not a number, and the fallback "1" is text too, so
     * callers must parse it themselves. getFloatSDKOpacity works the same way.
     */
    public synchronized String getFloat18PlusOpacity() {
        return prefHelper.getString("helper_float_18_plus_opacity", "1");
    }

    public synchronized void setFloat18PlusIcon(String icon) {
        editorHelper.putString("helper_float_18_plus_icon", icon);
        editorHelper.commit();
    }

    public synchronized String getFloat18PlusIcon() {
        return prefHelper.getString("helper_float_18_plus_icon", "");
    }

    public synchronized void setSDKLogo(String logo) {
        editorHelper.putString("helper_sdk_logo", logo);
        editorHelper.commit();
    }

    public synchronized String getSDKLogo() {
        return prefHelper.getString("helper_sdk_logo", "");
    }

    public synchronized void setFloatSDKIcon(String icon) {
        editorHelper.putString("helper_float_sdk_icon", icon);
        editorHelper.commit();
    }

    public synchronized String getFloatSDKIcon() {
        return prefHelper.getString("helper_float_sdk_icon", "");
    }

    public synchronized void setFloatSDKOpacity(String opacity) {
        editorHelper.putString("helper_float_sdk_opacity", opacity);
        editorHelper.commit();
    }

    public synchronized String getFloatSDKOpacity() {
        return prefHelper.getString("helper_float_sdk_opacity", "1");
    }

    public synchronized void setRoleName(String roleName) {
        editorHelper.putString("helper_role_name", roleName);
        editorHelper.commit();
    }

    public synchronized String getRoleName() {
        // The role and server name and id getters all fall back to "00000", the same string
        // getGameID uses.
        return prefHelper.getString("helper_role_name", "00000");
    }

    public synchronized void setRoleId(String roleId) {
        editorHelper.putString("helper_role_id", roleId);
        editorHelper.commit();
    }

    public synchronized String getRoleId() {
        return prefHelper.getString("helper_role_id", "00000");
    }

    public synchronized void setServerName(String serverName) {
        editorHelper.putString("helper_server_name", serverName);
        editorHelper.commit();
    }

    public synchronized String getServerName() {
        return prefHelper.getString("helper_server_name", "00000");
    }

    public synchronized void setServerId(String serverId) {
        editorHelper.putString("helper_server_id", serverId);
        editorHelper.commit();
    }

    public synchronized String getServerId() {
        return prefHelper.getString("helper_server_id", "00000");
    }

    public synchronized void setProfileUrl(String profileUrl) {
        editorHelper.putString("helper_profile_url", profileUrl);
        editorHelper.commit();
    }

    public synchronized String getProfileUrl() {
        // Gives an empty string when no profile URL has been stored, like most of the string
        // getters here.
        return prefHelper.getString("helper_profile_url", "");
    }
}
