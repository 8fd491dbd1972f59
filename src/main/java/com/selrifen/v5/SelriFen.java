/*
 * Acts as the single entry point a game calls to sign users in, open account, payment, support and
 * popup screens, and report analytics events, while server replies decide which features and
 * popups appear. configure stores the host activity and callback, starts the preferences, network
 * and analytics libraries and registers on the event bus, then one second later initializeSDK
 * checks the saved session and fetches the advertising ID for ckme. A ckme result of 0 starts
 * trackOpen, whose decrypted config passes through checkKeySign or keySignIsValid to store
 * support, popup, floating-button and level settings, and then runs the login tracking chain. The
 * encrypted "isLogin" flag and the helper's sign-invalid flag gate most public calls. Private
 * subscriber methods react to login, logout, language and close events posted on the bus, and
 * destroySDK undoes the registration and stops the timers.
 */
package com.selrifen.v5;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.facebook.share.widget.ShareDialog;
import com.selrifen.v5.commons.CRMHelper;
import com.selrifen.v5.commons.ErrorNotifier;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.commons.JsonUtil;
import com.selrifen.v5.commons.NotificationHandle;
import com.selrifen.v5.commons.OpenScreenUtil;
import com.selrifen.v5.commons.SpamClick;
import com.selrifen.v5.commons.Util;
import com.selrifen.v5.database.LogReceiptHelper;
import com.selrifen.v5.exception.GameSDKException;
import com.pddstudio.preferences.encrypted.EncryptedPreferences;
import com.selrifen.v5.libs.eventbus.EventBus;
import com.selrifen.v5.libs.eventbus.Subscriber;
import com.selrifen.v5.model.GMOUserLoginResult;
import com.selrifen.v5.model.UserRoleInfo;
import com.selrifen.v5.network.CancelableCallback;
import com.selrifen.v5.network.NetworkOperator;
import com.selrifen.v5.ui.BaseActivity;
import com.selrifen.v5.ui.niftynotification.Effects;
import com.selrifen.v5.ui.niftynotification.FinishAnimationCallback;
import com.selrifen.v5.ui.niftynotification.NiftyNotificationView;
import com.selrifen.v5.ui.niftynotification.NotificationConfig;
import com.selrifen.v5.widget.Floating18Plus;
import com.selrifen.v5.widget.FloatingButton;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Each public setter and screen method returns the shared instance so calls can be chained. Most
 * of them first check that configure has set context, then that the app signature has not been
 * marked invalid, and for account features that the stored "isLogin" flag is true.
 */
public final class SelriFen {

    /**
     * Created lazily by getInstance and never cleared. After destroySDK, a later configure call
     * reuses this same object and its remaining fields.
     */
    private static SelriFen defaultInstance;
    /**
     * The activity passed to configure. It is null until then, which is what every "missing call
     * configure" guard tests, and it is used for starting screens, broadcasts and the window
     * manager.
     */
    private Activity context;
    public  GMOSDKCallback sdkCallback;
    private EncryptedPreferences encryptedPreferences;
    private NetworkOperator networkOperator;
    /**
     * Static, and read only in initializeSDK and loginAfterTrack. When false, startup wipes the
     * stored login and the login view is offered whether or not a session existed.
     */
    public static boolean keepLoginSession = true;
    /**
     * Gates runAutoShowLoginView, so with false the SDK never opens the login screen by itself
     * after startup or logout.
     */
    public static boolean autoShowLoginDialog = true;
    /**
     * Static. The floating button is created only when this is true and the server config's
     * "floating_status" is true. The negated value is also passed into the FloatingButton and
     * Floating18Plus constructors.
     */
    public static boolean showFloatButton = false;
    private FloatingButton sdkFloatingButton;
    private Floating18Plus sdkFloating18Plus;
    /**
     * Seconds between scheduled CCU ticks, and also the amount each foreground tick adds to
     * timeOnApp. It starts at 180 and is replaced by the server's "ccu_duration" in SDKSupport. It
     * takes effect on the scheduler only the next time startLogCCU schedules it.
     */
    private static int ccuDuration = 180;
    /**
     * Snapshot of the stored login flag, refreshed in initializeSDK and trackLoginSuccess and
     * passed to the check-in requests.
     */
    private boolean isLogin = false;
    /**
     * Checked both before and inside showWelcome, so setting it before login suppresses the
     * welcome banner.
     */
    public boolean hideWelcomeView = false;
    private WindowManager windowManager;
    private RelativeLayout containerWlc;
    private final String TAG = getClass().getSimpleName();
    public static boolean isHideLogo = false;
    private long mLastClickTime = 0;
    ScheduledExecutorService scheduler;
    /**
     * Seconds an alert window lasts once opened. It is a field rather than a local, so an alert
     * without "duration" reuses the last value seen, or 180 at first.
     */
    private long alertDuration = 3 * 60;
    /**
     * Shows allowed per alert window. Like alertDuration, an alert without "number" falls back to
     * the last value seen, or 2 at first.
     */
    private int alertNumber = 2;
    private GamotaPreferencesHelper preferenceHelper;
    ShareDialog shareDialog;
    /**
     * Set when the activity was launched with ACTION_PICK. Nothing resets it, so once true every
     * later Messenger share takes the finish-reply path.
     */
    private boolean mPicking;
    private static final int REQUEST_CODE_SHARE_TO_MESSENGER = 1;
    public  int forceUpdateInfoQuickLogin = 5;
    LogReceiptHelper db;
    /**
     * Makes configure one-shot: set after the first initialisation and cleared only by destroySDK.
     */
    private boolean isCallConfigure = false;
    private GoogleApiClient mGoogleApiClient;
    private FirebaseAnalytics mFirebaseAnalytics;
    private CountDownTimer countDownTimerTrackTenMinutes;
    /**
     * Guards against opening a second login screen. It is set by doShowLoginView and cleared by
     * close events, switchAccount, confirmlogout and language changes.
     */
    private boolean isOpenLoginView = false;
    /**
     * Accumulated foreground seconds sent with each CCU log. It is reset to 0 after enough
     * background time in handleLogCCU.
     */
    private int timeOnApp = 0;
    /**
     * Background seconds counted by handleLogCCU. A value of 0 marks that the next background tick
     * is the first one.
     */
    private int timeBackground = 0;
    private int timeStartBackground;
    /**
     * Debounces the screen-opening helpers; a call that SpamClick reports as spam opens nothing.
     */
    private SpamClick spamClick = new SpamClick();
    /**
     * Level whitelist from the server's "tracking_level". Null until that arrives, and an empty
     * array has the same effect as null in trackLevel.
     */
    private int[] levelsConfig;
    /**
     * Double-checked creation: the outer test skips the lock once the instance exists. The inner
     * test, under the class lock, stops two threads that both saw null from each creating an
     * instance.
     */
    public static SelriFen getInstance() {
		
    	if(defaultInstance == null) {
			synchronized (SelriFen.class) {
				if(defaultInstance == null) {
					defaultInstance = new SelriFen();
				}
			}
		}
		return defaultInstance;
	}

    /**
     * Writes the static flag through the instance. It matters only if set before the delayed
     * initializeSDK runs or before loginAfterTrack is reached.
     */
    public SelriFen setKeepLoginSession(boolean keepLoginSession) {
        Log.e(TAG,"setKeepLoginSession|" + keepLoginSession);
        this.keepLoginSession = keepLoginSession;
        return defaultInstance;
    }

    public SelriFen setAutoShowLoginDialog(boolean autoShowLoginDialog) {
        Log.e(TAG,"setAutoShowLoginDialog|" + autoShowLoginDialog);
        this.autoShowLoginDialog = autoShowLoginDialog;
        return defaultInstance;
    }

    /**
     * Updates an existing button at once. If no button exists yet, the value only affects what
     * addFloatingButton does later.
     */
    public SelriFen setSDKButtonVisibility(boolean isShow) {
        Log.e(TAG,"setSDKButtonVisibility|" + isShow);
        this.showFloatButton = isShow;

        if(sdkFloatingButton != null) {
            this.sdkFloatingButton.setVisibility(isShow);
        }
        return defaultInstance;

    }

    /**
     * Returns this, which is the same object as defaultInstance because the constructor is only
     * reached through getInstance.
     */
    public SelriFen setHideWelcomeView(boolean isHide) {
        Log.e(TAG,"setHideWelcomeView|" + isHide);
        this.hideWelcomeView = isHide;
        return this;
    }

    /**
     * Records the player's role and server, then reports it. It requires a valid signature and a
     * logged-in user; otherwise it only returns. The same four values go into both the encrypted
     * store and the preference helper, because other code reads from each of them.
     */
    public SelriFen setRoleWithRoleName(String RoleName , String roleId, String Server_name, String Server_id) {
        if(preferenceHelper.isDebug()) {
            Log.e(TAG, "setRoleWithRoleName|" + RoleName + "|" + roleId + "|" + Server_name + "|" + Server_id);
        }

          boolean isInValidSign = preferenceHelper.getIsSignAppInvalid();
            if(isInValidSign) {
                return this;
            }

          if(!encryptedPreferences.getBoolean("isLogin", false)) {
              Log.e(TAG, "You are not logged in?");
              return this;
          }

          encryptedPreferences.edit().putString("roleName", RoleName).apply();
          encryptedPreferences.edit().putString("roleId", roleId).apply();
          encryptedPreferences.edit().putString("serverName", Server_name).apply();
          encryptedPreferences.edit().putString("serverId", Server_id).apply();
          preferenceHelper.setRoleName(RoleName);
          preferenceHelper.setRoleId(roleId);
          preferenceHelper.setServerName(Server_name);
          preferenceHelper.setServerId(Server_id);
          // Uses the cached advertising ID, which is still empty if the background lookup in
          // initializeSDK has not finished yet.
          setRole(preferenceHelper.getGoogleAdvertising());
          // Restarts the ten-minute countdown on every role set, because trackTenMinutes cancels
          // any running timer first.
          trackTenMinutes();
          startLogCCUSetRole();
          // Asks the server for "set_role" popups. SDKAlert and delayPopup then show them only
          // after the alert's showAfterTime.
          SDKPopup(preferenceHelper.getGoogleAdvertising(),"set_role");

        return this;
    }

    /**
     * Returns false rather than throwing before configure, because encryptedPreferences is only
     * built in initializeConfigure.
     */
    public boolean isUserLoggedIn() {
        if(context == null) {
            Log.e(TAG, "Main SDK context is NULL. Are you missing call configure?");
            return false;
        }

        return encryptedPreferences.getBoolean("isLogin", false);
    }

    /**
     * Needs configure and a valid signature, but not a logged-in user. confirmlogout does all the
     * teardown and may reopen the login view.
     */
    public SelriFen logout() {
        Log.e(TAG,"logout");
        if(context == null) {
            Log.e(TAG, "Main SDK context is NULL. Are you missing call configure?");
            return this;
        }

        boolean isInValidSign = preferenceHelper.getIsSignAppInvalid();
        if(isInValidSign) {
            return this;
        }

       confirmlogout();
       return this;
    }

    /**
     * Clears isOpenLoginView first so doShowLoginView opens a fresh login screen even while the
     * SDK believes one is open. The spam debounce can still suppress it. A current session is not
     * required.
     */
    public SelriFen switchAccount() {
        Log.e(TAG,"switchAccount");
        if(context == null) {
            Log.e(TAG, "Main SDK context is NULL. Are you missing call configure?");
            return this;
        }

        boolean isInValidSign = preferenceHelper.getIsSignAppInvalid();
        if(isInValidSign) {

            return this;
        }

        isOpenLoginView = false;
        doShowLoginView();

        return this;
    }

    /**
     * Requests "payment" popups and opens the payment screen in the same call, so a server alert
     * can appear on top of the payment view.
     */
    public SelriFen showPaymentView() {
        Log.e(TAG,"showPaymentView");
        if(context == null) {
            Log.e(TAG, "Main SDK context is NULL. Are you missing call configure?");
            return this;
        }

        boolean isInValidSign = preferenceHelper.getIsSignAppInvalid();
        if(isInValidSign) {
            return this;
        }

        if(!encryptedPreferences.getBoolean("isLogin", false)) {
            Log.e(TAG, "You are not logged in?");
            return this;
        }

        SDKPopup(preferenceHelper.getGoogleAdvertising(),"payment");
        doShowPaymentView();
        return this;
    }

    /**
     * Same as showPaymentView, but doShowPaymentViewWithPackageID also saves packageID in the
     * helper before opening the screen with it.
     */
    public SelriFen showPaymentViewWithPackageID(String packageID) {
        Log.e(TAG,"showPaymentViewWithPackageID|" + packageID);
        if(context == null) {
            Log.e(TAG, "Main SDK context is NULL. Are you missing call configure?");
            return this;
        }

        boolean isInValidSign = preferenceHelper.getIsSignAppInvalid();
        if(isInValidSign) {
            return this;
        }

        if(!encryptedPreferences.getBoolean("isLogin", false)) {
            Log.e(TAG, "You are not logged in?");
            return this;
        }

        SDKPopup(preferenceHelper.getGoogleAdvertising(),"payment");
        doShowPaymentViewWithPackageID(packageID);

        return this;
    }

    public SelriFen showNewsView() {
        Log.e(TAG,"showNewsView");
        if(context == null) {
            Log.e(TAG, "Main SDK context is NULL. Are you missing call configure?");
            return this;
        }

        boolean isInValidSign = preferenceHelper.getIsSignAppInvalid();
        if(isInValidSign) {
            return this;
        }

        // Opens the user module view at tab 2, page 0. showEventView uses the same tab with page
        // 1.
        doShowModuleView(2, 0);
        return this;
    }

    public SelriFen showEventView() {
        Log.e(TAG,"showEventView");
        if(context == null) {
            Log.e(TAG, "Main SDK context is NULL. Are you missing call configure?");
            return this;
        }

        boolean isInValidSign = preferenceHelper.getIsSignAppInvalid();
        if(isInValidSign) {
            return this;
        }

        doShowModuleView(2, 1);
        return this;
    }

    public SelriFen showGCView() {
        Log.e(TAG,"showGCView");
        if(context == null) {
            Log.e(TAG, "Main SDK context is NULL. Are you missing call configure?");
            return this;
        }

        boolean isInValidSign = preferenceHelper.getIsSignAppInvalid();
        if(isInValidSign) {
            return this;
        }

        // The link comes from the "gc" item of the floating menu config stored by SDKFloatMenu, so
        // it is whatever trackConfig last saved.
        doShowBrowser(preferenceHelper.getFloatButtonGCLink(), "Giftcode");
        return this;
    }

    /**
     * Fires onRatingSuccess and the Firebase event before checking the rating URL, and skips the
     * signature check. The store page opens only when SDKSupport has saved a non-empty
     * "rating_url".
     */
    public SelriFen showRatingView() {
        Log.e(TAG,"showRatingView");
        if(context == null) {
            Log.e(TAG, "Main SDK context is NULL. Are you missing call configure?");
            return this;
        }

        if(this.sdkCallback != null) {
            this.sdkCallback.onRatingSuccess();
        }

        GMOFBEventTracking.trackRatingView(this.mFirebaseAnalytics, GamotaPreferencesHelper.getInstance().init(context).getSupportRatingUrl());

        if(!GamotaPreferencesHelper.getInstance().init(context).getSupportRatingUrl().isEmpty()) {
            // The URL is trimmed because it comes straight from server JSON. An ACTION_VIEW intent
            // lets the system pick the browser or store app.
            Intent internetIntent = new Intent("android.intent.action.VIEW", Uri.parse(GamotaPreferencesHelper.getInstance().init(context).getSupportRatingUrl().trim()));
            context.startActivity(internetIntent);
        }

        return this;
    }

    public SelriFen showRegisterView() {
        Log.e(TAG,"showRegisterView");
        if(context == null) {
            Log.e(TAG, "Main SDK context is NULL. Are you missing call configure?");
            return this;
        }

        boolean isInValidSign = preferenceHelper.getIsSignAppInvalid();
        if(isInValidSign) {
            return this;
        }

        doShowRegisterView();
        return this;
    }

    /**
     * redirectInfoUser(false) shows the optional info-update screen for quick-login accounts and
     * the about screen for others. It does nothing when logged out.
     */
    public SelriFen showUserInfoView() {
        Log.e(TAG,"showUserInfoView");
        if(context == null) {
            Log.e(TAG, "Main SDK context is NULL. Are you missing call configure?");
            return this;
        }

        boolean isInValidSign = preferenceHelper.getIsSignAppInvalid();
        if(isInValidSign) {
            return this;
        }

        redirectInfoUser(false);

        return this;
    }

    public SelriFen showSupportView() {
        Log.e(TAG,"showSupportView");
        if (context == null) {
            Log.e(TAG, "Main SDK context is NULL. Are you missing call configure?");
            return this;
        }

        boolean isInValidSign = preferenceHelper.getIsSignAppInvalid();
        if(isInValidSign) {
            return this;
        }

        // The support URL is built twice, once for the log and once for the browser, so both calls
        // must produce the same string from the same preferences.
        Log.e("SelriFen_support",Util.createSupportUrl(context,preferenceHelper,encryptedPreferences));
        doShowBrowser(Util.createSupportUrl(context,preferenceHelper,encryptedPreferences), context.getString(R.string.v6_com_gamota_header_title_support));
        return this;
    }

    /**
     * Reports the phone number through onGetPhonenumber. A cached "phonestr" is returned at once;
     * otherwise getPhone fetches it, caches it and calls back asynchronously. When logged out, no
     * callback fires. There is no context check, so it relies on configure having run.
     */
    public SelriFen getPhonenumber() {
        Log.e(TAG,"getPhonenumber");

        boolean isInValidSign = preferenceHelper.getIsSignAppInvalid();
        if(isInValidSign) {
            return this;
        }

        if(encryptedPreferences.getBoolean("isLogin", false)) {
            String phone = encryptedPreferences.getString("phonestr", "");
            if(TextUtils.isEmpty(phone)) {
                String signKey = "cc6e0c99d502d9d895e78625d4506ae1";
                GMOUserLoginResult loginResult = Util.createLoginResult(context, encryptedPreferences);
                // The request signature is the MD5 of the access token followed by the fixed key;
                // getPhone sends it with the token.
                String sign = Util.md5(loginResult.getAccessToken() + signKey);
                getPhone(loginResult.getAccessToken(), sign);
            } else {
                if(sdkCallback != null) {
                    sdkCallback.onGetPhonenumber(phone);
                }
            }
        }

        return this;
    }

    /**
     * Builds the result from the encrypted store on each call. Returns null when the user is not
     * logged in.
     */
    public GMOUserLoginResult getUserInfo() {

        if(encryptedPreferences.getBoolean("isLogin", false)) {
            return Util.createLoginResult(context, encryptedPreferences);
        }

        return null;
    }

    /**
     * When a session is already stored, the caller gets onUserLoginSuccess at once with the saved
     * data instead of a login screen. Otherwise the debounced login view opens.
     */
    public SelriFen showLoginView() {
        Log.e(TAG,"showLoginView");
        if(context == null) {
            Log.e(TAG, "Main SDK context is NULL. Are you missing call configure?");
            return this;
        }

        boolean isInValidSign = preferenceHelper.getIsSignAppInvalid();
        if(isInValidSign) {
            return this;
        }



        if(encryptedPreferences.getBoolean("isLogin", false)) {
            GMOUserLoginResult loginResult = Util.createLoginResult(context, encryptedPreferences);

            if(sdkCallback != null) {
                sdkCallback.onUserLoginSuccess(loginResult);
            }
        } else {
              Log.e(TAG, "doShowLoginView");
              doShowLoginView();
        }

        return this;
    }

    /**
     * Sends a local broadcast with action "cl_pmv_ac", which closes the payment screen if it has
     * registered for that action. It does nothing before configure and does not check login or
     * signature.
     */
    public SelriFen closePaymentView() {
        if(context != null) {
            Intent closePaymentViewIntent = new Intent();
            closePaymentViewIntent.setAction("cl_pmv_ac");
            LocalBroadcastManager.getInstance(context).sendBroadcast(closePaymentViewIntent);
        }
        return this;
    }

    public void shareScreenFacebook(String path) {
        Log.e(TAG,"shareScreenFacebook|" + path);
        if(context == null) {
            Log.e(TAG, "Main SDK context is NULL. Are you missing call configure?");
            return;
        }

        boolean isInValidSign = preferenceHelper.getIsSignAppInvalid();
        if(isInValidSign) {
            return;
        }

        if(!encryptedPreferences.getBoolean("isLogin", false)) {
            Log.e(TAG, "You are not logged in?");
            return;
        }

        // A null or empty path is silently ignored. The login check inside is already guaranteed
        // by the return above, so the Firebase event always fires for a valid path.
        if(path != null && !TextUtils.isEmpty(path)) {
            if(encryptedPreferences.getBoolean("isLogin", false)) {
                GMOUserLoginResult loginResult = Util.createLoginResult(context, encryptedPreferences);
                GMOFBEventTracking.trackShareScreenFacebook(this.mFirebaseAnalytics, loginResult, path);
            }
            // The screenshot is handed to BaseActivity with the "NoFragment" marker and the file
            // path, and the share happens inside that activity.
            Intent intent = new Intent(context, BaseActivity.class);
            intent.putExtra("fragment", "NoFragment");
            intent.putExtra("filePath", path);
            context.startActivity(intent);
        }
    }

    /**
     * Mirrors shareScreenFacebook but passes a URL to the "ShareLinkFacebook" fragment. The log
     * tag text says shareScreenFacebook, so search by that name when reading logs.
     */
    public void shareLinkFacebook(String url) {
        Log.e(TAG,"shareScreenFacebook|" + url);
        if(context == null) {
            Log.e(TAG, "Main SDK context is NULL. Are you missing call configure?");
            return;
        }

        boolean isInValidSign = preferenceHelper.getIsSignAppInvalid();
        if(isInValidSign) {
            return;
        }

        if(!encryptedPreferences.getBoolean("isLogin", false)) {
            Log.e(TAG, "You are not logged in?");
            return;
        }

        if(url != null && !TextUtils.isEmpty(url)) {
            GMOFBEventTracking.trackShareLinkFacebook(mFirebaseAnalytics, url);
            Intent intent = new Intent(context, BaseActivity.class);
            intent.putExtra("fragment", "ShareLinkFacebook");
            intent.putExtra("url", url);
            context.startActivity(intent);
        }
    }

    /**
     * Tracks the share even when path is null or empty, because the emptiness check happens only
     * inside sendToMessenger.
     */
    public SelriFen shareScreenMessenger(String path) {
        Log.e(TAG,"shareScreenMessenger|" + path);
        if (context == null) {
            Log.e(TAG, "Main SDK context is NULL. Are you missing call configure?");
            return this;
        }

        boolean isInValidSign = preferenceHelper.getIsSignAppInvalid();
        if(isInValidSign) {
            return this;
        }

        if(!encryptedPreferences.getBoolean("isLogin", false)) {
            Log.e(TAG, "You are not logged in?");
            return this;
        }

        if(encryptedPreferences.getBoolean("isLogin", false)) {
            GMOUserLoginResult loginResult = Util.createLoginResult(context, encryptedPreferences);
            GMOFBEventTracking.trackShareScreenMessenger(this.mFirebaseAnalytics, loginResult, path);
        }

         sendToMessenger(path);
         return defaultInstance;
    }

    /**
     * Unregisters from the bus, tears down both floating views, stops the CCU scheduler and the
     * ten-minute timer, then clears isCallConfigure so the next configure runs full initialisation
     * again. context, callback and the singleton itself are kept.
     */
    public void destroySDK() {
        // Release this subscriber from the event bus
        EventBus.getDefault().unregister(this);

        if(sdkFloatingButton != null) {
            sdkFloatingButton.hide();
            sdkFloatingButton.removeAllViews();
            sdkFloatingButton.cleanResources();
            sdkFloatingButton = null;
        }

        if(sdkFloating18Plus != null) {
            sdkFloating18Plus.removeAllViews();
            sdkFloating18Plus = null;
        }

        if (this.scheduler != null) {
            this.scheduler.shutdown();
        }

        if(countDownTimerTrackTenMinutes != null) {
            countDownTimerTrackTenMinutes.cancel();
        }

        isCallConfigure = false;
    }

    /**
     * Opens the phone-binding page in the in-app browser with a signed token from
     * generateLinkBindPhone. Requires a valid signature and login, but not a context check.
     */
    public SelriFen updatePhonenumber() {
        Log.e(TAG,"updatePhonenumber");
        boolean isInValidSign = preferenceHelper.getIsSignAppInvalid();
        if(isInValidSign) {
            return this;
        }

        if(!encryptedPreferences.getBoolean("isLogin", false)) {
            Log.e(TAG, "You are not logged in?");
            return this;
        }

        doShowUpdatePhoneNumberView();
        return this;
    }

    /**
     * Sends the clan name to Firebase and, together with the stored account and role fields, to
     * the SDK server as a "join_clan" event. A JSON error only prints, and the Firebase event has
     * already been sent by then.
     */
    public void trackJoinClan(String clan_name) {
        if(context == null) {
            Log.e(TAG, "Main SDK context is NULL. Are you missing call configure?");
            return;
        }
        
        if(preferenceHelper.isDebug()) {
        	Log.e(TAG,"trackJoinClan|" + clan_name);
        }
        
        if(!encryptedPreferences.getBoolean("isLogin", false)) {
            Log.e(TAG, "You are not logged in?");
            return;
        }
        
        GMOFBEventTracking.trackJoinClan(this.mFirebaseAnalytics, encryptedPreferences, clan_name);
        UserRoleInfo userRoleInfo = Util.getUserRoleInfo(encryptedPreferences);
        JSONObject jsonEvent = new JSONObject();
        try {
            jsonEvent.put("clan_name", clan_name);
            jsonEvent.put("username", userRoleInfo.getUsername());
            jsonEvent.put("user_id", userRoleInfo.getUser_id());
            jsonEvent.put("role_id", userRoleInfo.getRole_id());
            jsonEvent.put("role_name", userRoleInfo.getRole_name());
            jsonEvent.put("server_id", userRoleInfo.getServer_id());
            jsonEvent.put("server_name", userRoleInfo.getServer_name());
            SelriFenTracking.SDKTracking(networkOperator, "join_clan", jsonEvent.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as trackJoinClan with no extra field, reported to the server as
     * "beginner_complete".
     */
    public void trackBeginnerComplete() {
        if(context == null) {
            Log.e(TAG, "Main SDK context is NULL. Are you missing call configure?");
            return;
        }

        if(!encryptedPreferences.getBoolean("isLogin", false)) {
            Log.e(TAG, "You are not logged in?");
            return;
        }

        GMOFBEventTracking.trackBeginnerComplete(this.mFirebaseAnalytics, encryptedPreferences);
        UserRoleInfo userRoleInfo = Util.getUserRoleInfo(encryptedPreferences);
        JSONObject jsonEvent = new JSONObject();
        try {
            jsonEvent.put("username", userRoleInfo.getUsername());
            jsonEvent.put("user_id", userRoleInfo.getUser_id());
            jsonEvent.put("role_id", userRoleInfo.getRole_id());
            jsonEvent.put("role_name", userRoleInfo.getRole_name());
            jsonEvent.put("server_id", userRoleInfo.getServer_id());
            jsonEvent.put("server_name", userRoleInfo.getServer_name());
            SelriFenTracking.SDKTracking(networkOperator, "beginner_complete", jsonEvent.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Same pattern as trackBeginnerComplete, reported to the server as "hunt_boss".
     */
    public void trackHuntBoss() {
        if(context == null) {
            Log.e(TAG, "Main SDK context is NULL. Are you missing call configure?");
            return;
        }
        
        if(!encryptedPreferences.getBoolean("isLogin", false)) {
            Log.e(TAG, "You are not logged in?");
            return;
        }
        
        GMOFBEventTracking.trackHuntBoss(this.mFirebaseAnalytics, encryptedPreferences);
        UserRoleInfo userRoleInfo = Util.getUserRoleInfo(encryptedPreferences);
        JSONObject jsonEvent = new JSONObject();
        try {
            jsonEvent.put("username", userRoleInfo.getUsername());
            jsonEvent.put("user_id", userRoleInfo.getUser_id());
            jsonEvent.put("role_id", userRoleInfo.getRole_id());
            jsonEvent.put("role_name", userRoleInfo.getRole_name());
            jsonEvent.put("server_id", userRoleInfo.getServer_id());
            jsonEvent.put("server_name", userRoleInfo.getServer_name());
            SelriFenTracking.SDKTracking(networkOperator, "hunt_boss", jsonEvent.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * parameter must be a JSON object string. Each key and its value, read with getString, goes
     * into a Bundle for Firebase, and the raw string goes to the SDK server unchanged. For example
     * {"item":"sword","map":"forest"} gives a bundle with item=sword and map=forest. Malformed
     * JSON is caught and neither event is sent.
     */
    public void trackCustomEvent(String eventName, String parameter) {
        if (context == null) {
            Log.e(TAG, "Main SDK context is NULL. Are you missing call configure?");
            return;
        }

        if(preferenceHelper.isDebug()) {
            Log.e(TAG,"trackEventCustom|" + eventName + "|" + parameter);
        }

        if(!encryptedPreferences.getBoolean("isLogin", false)) {
            Log.e(TAG, "You are not logged in?");
            return;
        }

        try {
            // names() is null for an empty object, so "{}" still logs the event, with an empty
            // bundle.
            JSONObject obj = new JSONObject(parameter);
            // names() is null for an empty object
            JSONArray keys = obj.names();
            Bundle bundle = new Bundle();
            if (keys != null && keys.length() > 0) {
                for (int i = 0; i < keys.length(); ++i) {
                    String key = keys.getString(i);
                    String value = obj.getString(key);
                    bundle.putString(key, value);
                    Log.e("sdkdev_json_key", keys.getString(i));
                    Log.e("sdkdev_json_value", obj.getString(key));
                }
            }

            mFirebaseAnalytics.logEvent(eventName, bundle);
            SelriFenTracking.SDKTracking(networkOperator, eventName, parameter);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * With no server list (null or empty array), every level is reported. Otherwise only listed
     * levels are. For example, with tracking_level [5,10], trackLevel(10) reports and
     * trackLevel(7) does nothing. A level listed twice is reported once per match. Nothing happens
     * when logged out.
     */
    public void trackLevel(int level) {
        if(context == null) {
            Log.e(TAG, "Main SDK context is NULL. Are you missing call configure?");
            return;
        }

        Log.e(TAG,"trackLevel");

        if(encryptedPreferences.getBoolean("isLogin", false)) {
            if(levelsConfig != null) {
                if (levelsConfig.length > 0) {
                    for (int i = 0; i < levelsConfig.length; i++) {
                        if (level == levelsConfig[i]) {
                            if(preferenceHelper.isDebug()) {
                                Log.e("SDK_level_config", String.valueOf(levelsConfig[i]));
                            }
                            doTrackLevel(level);
                        }
                    }
                } else {
                    doTrackLevel(level);
                    if(preferenceHelper.isDebug()) {
                        Log.e("SDK_level", String.valueOf(level));
                    }
                }
            } else {
                doTrackLevel(level);
                if(preferenceHelper.isDebug()) {
                    Log.e("SDK_level", String.valueOf(level));
                }
            }
        }
    }

    /**
     * Reports one level-up to Firebase, AppsFlyer and the SDK server ("level_up" with role
     * fields), reading the current session each time.
     */
    private void doTrackLevel(int level) {
        GMOUserLoginResult loginResult = Util.createLoginResult(context, encryptedPreferences);
        GMOFBEventTracking.trackLevel(this.mFirebaseAnalytics, loginResult, level, encryptedPreferences);
        GMOAFEventTracking.trackLevel(level, context, encryptedPreferences, loginResult);
        UserRoleInfo userRoleInfo = Util.getUserRoleInfo(encryptedPreferences);
        JSONObject jsonEvent = new JSONObject();
        try {
            jsonEvent.put("level", level);
            jsonEvent.put("username", userRoleInfo.getUsername());
            jsonEvent.put("user_id", userRoleInfo.getUser_id());
            jsonEvent.put("role_id", userRoleInfo.getRole_id());
            jsonEvent.put("role_name", userRoleInfo.getRole_name());
            jsonEvent.put("server_id", userRoleInfo.getServer_id());
            jsonEvent.put("server_name", userRoleInfo.getServer_name());
            SelriFenTracking.SDKTracking(networkOperator, "level_up", jsonEvent.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only Firebase gets this event; there is no server or AppsFlyer call and no signature check.
     */
    public void trackTutorialComplete() {
        if(context == null) {
            Log.e(TAG, "Main SDK context is NULL. Are you missing call configure?");
            return;
        }
        if(encryptedPreferences.getBoolean("isLogin", false)) {
            GMOFBEventTracking.trackTutorialComplete(this.mFirebaseAnalytics, encryptedPreferences);
        }
    }

    private void hideFloatingButton() {
        if(sdkFloatingButton != null) {
            sdkFloatingButton.hide();
        }
    }

    /**
     * Opens the stored fanpage URL in the default browser. It runs even when the signature is
     * invalid or nobody is logged in.
     */
    public void openFanpage()
    {
        if(context == null) {
            Log.e(TAG, "Main SDK context is NULL. Are you missing call configure?");
            return;
        }
        GMOFBEventTracking.trackOpenFanpage(this.mFirebaseAnalytics, preferenceHelper.getSupportFanpage());
        Util.openDefaultBrowser(context, preferenceHelper.getSupportFanpage());
    }

    public void openGroup()
    {
        if(context == null) {
            Log.e(TAG, "Main SDK context is NULL. Are you missing call configure?");
            return;
        }
        GMOFBEventTracking.trackOpenGroup(this.mFirebaseAnalytics, preferenceHelper.getSupportFbGroup());
        Util.openDefaultBrowser(context, preferenceHelper.getSupportFbGroup());
    }

    /**
     * Only the first call after creation or destroySDK does any work. Later calls return without
     * replacing the activity or the callback.
     */
    public SelriFen configure(final Activity activity, final GMOSDKCallback callback) throws GMOSDKException {
        Log.e(TAG,"configure");
        if (!isCallConfigure) {
            initializeConfigure(activity, callback);

            isCallConfigure = true;
        }
        return this;
    }

    /**
     * Order matters here. context and the callback are set first because every later step reads
     * them. initFirebase assigns mFirebaseAnalytics before setUserProperty uses it.
     * preferenceHelper and networkOperator exist before the cached-user check and the event-bus
     * subscribers that call them.
     */
    private void initializeConfigure(Activity activity, GMOSDKCallback callback) {
        this.sdkCallback = callback;
        this.context = activity;
        initException(this.context);
        initFirebase(activity);

        // Built with a fixed password, so the session, tokens and role written in one launch can
        // be read again by the next launch.
        encryptedPreferences = new EncryptedPreferences.Builder(this.context)
                .withEncryptionPassword("YOUR_ENCRYPTION_PASSWORD")
                .build(); // initialize

        this.preferenceHelper = GamotaPreferencesHelper.getInstance().init(this.context);
        this.networkOperator = NetworkOperator.getInstance().init(context);

        FacebookSdk.sdkInitialize(activity);
        AppEventsLogger.activateApp(activity.getApplication());

        // Only when a cached login user ID exists, that user is identified to AppsFlyer and
        // Firebase right away, before the server round trips finish.
        if(!TextUtils.isEmpty(preferenceHelper.getCacheLoginSessionUserID())) {
            GMOAFEventTracking.setCustomerUserId(preferenceHelper);
            GMOFBEventTracking.setUserProperty(this.mFirebaseAnalytics, preferenceHelper);
        }

        Log.e("AppsFlyerLibVer", AppsFlyerLib.getInstance().getSdkVersion());
        // Both collection flags are turned off before trackAppLaunch and startTracking, so those
        // calls already run with them off.
        AppsFlyerLib.getInstance().setCollectIMEI(false);
        AppsFlyerLib.getInstance().setCollectAndroidID(false);

        GMOAFEventTracking.trackAppLaunch(activity);
        GMOAFEventTracking.enableUninstallTracking();
        GMOAFEventTracking.startTracking(activity);

        // Subscribe this instance to the event bus
        EventBus.getDefault().register(this);

        setupGoogleApiClient(this.context);
        setLanguage(preferenceHelper.getLang());

        shareDialog = new ShareDialog(this.context);



        this.db = new LogReceiptHelper(this.context);
        CRMHelper crmHelper = new CRMHelper();
        crmHelper.init(this.context);



        // initializeSDK runs one second later on the Looper of the thread that called configure.
        // configure therefore returns before any session callbacks or network requests start.
        if(this.context != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    initializeSDK();
                }
            }, 1000);
        }
    }

    /**
     * Startup sequence: read the session flag, check in, keep or clear the session, drop stale
     * role data, then resolve the advertising ID and call ckme, which starts the server-config
     * chain.
     */
    private void initializeSDK() {
        long installtime = Util.installTimeFromPackageManager(this.context.getPackageManager(), this.context.getPackageName());
        Log.e("VendorSDKV5","inst:" +  installtime);

        isLogin = encryptedPreferences.getBoolean("isLogin", false);

        if(!isLogin) {
            // A logged-out client checks in twice: once with an empty push token, then again with
            // the token saved by the push code, if any.
            clientCheckIn("",encryptedPreferences.getString("push_group",""), isLogin);
            checkinWithPushToken(isLogin);
        }

        if(!keepLoginSession) {
            clearLoginData();
        } else {
            if(isLogin) {
                // With a kept session, the game receives onUserLoginSuccess from stored data
                // without a network call. The server-side login tracking happens later through
                // loginAfterTrack.
                GMOUserLoginResult loginResult = Util.createLoginResult(this.context, encryptedPreferences);
                if(sdkCallback != null) {
                    sdkCallback.onUserLoginSuccess(loginResult);
                }
            }
        }

        // "00000" is the default that marks no stored role. Any saved role is removed at each
        // startup with synchronous commits, so the game must call setRoleWithRoleName again in
        // every session.
        String roleId = encryptedPreferences.getString("roleId", "00000");
        if(!roleId.equals("00000")) {
            encryptedPreferences.edit().remove("roleName").commit();
            encryptedPreferences.edit().remove("roleId").commit();
            encryptedPreferences.edit().remove("serverName").commit();
            encryptedPreferences.edit().remove("serverId").commit();
        }

        String googleAdvertising = preferenceHelper.getGoogleAdvertising();
        // The lookup runs on a background thread because AdvertisingIdClient blocks. Any failure
        // leaves adInfo null; the resulting NullPointerException is caught and "" is used, and
        // storing "" means the next launch tries again.
        if(TextUtils.isEmpty(googleAdvertising)) {

            new AsyncTask<Void, Void, String>() {

                @Override
                protected String doInBackground(Void... voids) {
                    AdvertisingIdClient.Info adInfo = null;
                    try {
                        adInfo = AdvertisingIdClient.getAdvertisingIdInfo(SelriFen.this.context);
                    } catch (GooglePlayServicesNotAvailableException e) {
                        e.printStackTrace();
                    } catch (GooglePlayServicesRepairableException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    String advertId = "";
                    try {
                        advertId = adInfo.getId();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }

                    return advertId;
                }

                @Override
                protected void onPostExecute(String advertId) {
                    // Runs on the main thread. ckme is called before the ID is cached, but it
                    // takes the ID as an argument, so the order does not affect it.
                    ckme(advertId);
                    preferenceHelper.setGoogleAdvertising(advertId);
                }
            }.execute();

        } else {
            ckme(googleAdvertising);
        }
    }

    /**
     * Server check of the app. An errorCode of 4 marks the signature invalid, which turns most
     * public methods into no-ops. 0 clears the mark and starts trackOpen. Any other code, or a
     * failed request, leaves the flag as it was and the startup chain stops here.
     */
    private void ckme(final String advertisingId) {
        networkOperator.ckme(advertisingId, new CancelableCallback<ResponseBody>() {

            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                JSONObject jsonEncryptObject = JsonUtil.getResponseData(response);
                if (jsonEncryptObject != null) {
                    try {

                        int code = jsonEncryptObject.getInt("errorCode");
                        Log.e("sdk_code", String.valueOf(code));

                        if(code == 4) {
                            preferenceHelper.setIsSignAppInvalid(true);
                        } else if(code == 0) {
                            preferenceHelper.setIsSignAppInvalid(false);
                            // SDK is OK
                            trackOpen(advertisingId);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
            }
        });
    }

    /**
     * Subscribes to topics and stores the analytics instance that every tracking helper in this
     * class receives.
     */
    private void initFirebase(Activity activity) {
        subscribeToTopic(activity);
        this.mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        GMOFBEventTracking.trackAppOpen(this.mFirebaseAnalytics);
    }

    private void subscribeToTopic(Activity context)
    {
        // Every install joins two topics, one named after its own package and a shared "android"
        // one, so pushes can target one game or all Android clients.
        FirebaseMessaging.getInstance().subscribeToTopic(context.getPackageName());
        FirebaseMessaging.getInstance().subscribeToTopic("android");
    }

    private void initException(Activity context) {
        // Runs the three key checks in GameSDKException against the activity before any SDK
        // library is started.
        GameSDKException.gamotaAPIKeyException(context);
        GameSDKException.appsflyerKeyException(context);
        GameSDKException.gamotaFacebookAppIDException(context);
    }

    /**
     * The client is only built here. It is first connected in clearLoginData, where it is used for
     * Google sign-out.
     */
    private void setupGoogleApiClient(Activity context) {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    /**
     * Builds the token for the bind-phone URL. The fields include a Unix-seconds timestamp and an
     * "fb<appId>://" callback scheme. The sign is computed by createSignSortAZ over these fields
     * before "sign" is added, so it never covers itself. The JSON is then Base64-encoded with
     * NO_WRAP so no newline ends up in the query string. A JSON error yields an empty token.
     */
    private String generateLinkBindPhone() {
        JSONObject jsonObject = new JSONObject();
        try {
            GMOUserLoginResult loginResult = Util.createLoginResult(context, encryptedPreferences);
            jsonObject.put("apiKey", loginResult.getAccessToken());
            jsonObject.put("version", Util.getAppVersion(context));
            jsonObject.put("platform", "AND");
            jsonObject.put("callbackURI", "fb" + Util.getFacebookAppId(context) + "://");
            jsonObject.put("iTime", System.currentTimeMillis() / 1000);

            String sign = Util.createSignSortAZ(jsonObject, "N2U3MDkwZWFmNTI3NjQxMDA2NDc=");
            jsonObject.put("sign", sign);

            return Base64.encodeToString(jsonObject.toString().getBytes(), Base64.NO_WRAP);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    private String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    /**
     * 600000 ms is ten minutes. The one-second ticks do nothing. When it finishes, the Firebase
     * event fires only if the user is still logged in, and the field is cleared so later cancel
     * calls do not touch a finished timer.
     */
    private void trackTenMinutes() {
        if(this.countDownTimerTrackTenMinutes != null) {
            this.countDownTimerTrackTenMinutes.cancel();
        }

        this.countDownTimerTrackTenMinutes = new CountDownTimer(600000, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                if(encryptedPreferences.getBoolean("isLogin", false)) {
                    GMOFBEventTracking.trackTenMinutes(mFirebaseAnalytics, encryptedPreferences);
                }
                countDownTimerTrackTenMinutes = null;
            }
        }.start();
    }

    /**
     * Compares each signing certificate's SHA digest, Base64-encoded, with the server's "keySign".
     * Both sides are trimmed because Base64.DEFAULT appends a newline. A mismatch marks the app
     * invalid; a match continues to keySignIsValid. Package, digest or JSON errors are swallowed
     * and leave the flag unchanged.
     */
    private void checkKeySign(JSONObject jsonObject) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String AppKey = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                if (!AppKey.trim().equals(jsonObject.getString("keySign").trim())) {
                    preferenceHelper.setIsSignAppInvalid(true);
                } else {
                    keySignIsValid(jsonObject);
                }

            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        } catch (JSONException e) {

        }
    }

    /**
     * Applies the open-config JSON step by step. Any missing required key, such as "gameID",
     * "option", "afAppid" or "afKey", throws and skips every later step, including
     * loginAfterTrack, the popups, the support data and the level list.
     */
    private void keySignIsValid(JSONObject jsonObject) {
        try {
            preferenceHelper.setIsSignAppInvalid(false);
            preferenceHelper.setGameID(jsonObject.getString("gameID"));

            String option = jsonObject.getString("option");
            // "option" and its "aw" member are JSON held inside strings, so each layer is parsed
            // again before reading status.
            JSONObject jsonOption = new JSONObject(option);
            String aw = jsonOption.getString("aw");
            JSONObject jsonAw = new JSONObject(aw);
            boolean awStatus = jsonAw.getBoolean("status");
            preferenceHelper.setAWStatus(awStatus);

            // Update AppID,SDK Key Appsflyer
            String afAppId = jsonObject.getString("afAppid");
            if(!TextUtils.isEmpty(afAppId)) {
                AppsFlyerLib.getInstance().setAppId(afAppId);
            }

            String afKey = jsonObject.getString("afKey");
            if(!TextUtils.isEmpty(afKey)) {
                // Restarts AppsFlyer tracking with the server-supplied key. An empty key keeps the
                // tracking started in initializeConfigure.
                AppsFlyerLib.getInstance().startTracking(context.getApplication(), afKey);
            }

            // Login tracking starts only after the signature is accepted here, so an app marked
            // invalid never reaches trackLogin or the CCU scheduler.
            loginAfterTrack();

            SDKPopup(preferenceHelper.getGoogleAdvertising(), "open");

            // Update support status
            SDKSupport(jsonObject);

            NotificationHandle.clearNotifications(context);

            SDKCheckUpdate();

            if(jsonObject.has("support")) {
                String support = jsonObject.getString("support");

                if (!TextUtils.isEmpty(support)) {
                    JSONObject jsonSupport = new JSONObject(support);

                    if(jsonSupport.has("age18")) {
                        String stringFloating18Plus = jsonSupport.getString("age18");

                        if (!TextUtils.isEmpty(stringFloating18Plus)) {
                            JSONObject objectFloating18Plus = new JSONObject(stringFloating18Plus);

                            // All four 18+ settings are saved before the on/off check, so the
                            // Floating18Plus view has them when it is created 500 ms later. A
                            // missing duration is stored as 0 because optInt is used.
                            if(objectFloating18Plus.has("is_18plus")) {
                                String is_18plus = objectFloating18Plus.getString("is_18plus");
                                preferenceHelper.setFloat18PlusDuration(objectFloating18Plus.optInt("duration_18plus"));
                                preferenceHelper.setFloat18PlusMessage(objectFloating18Plus.getString("message"));
                                preferenceHelper.setFloat18PlusOpacity(objectFloating18Plus.getString("opacity_18plus"));
                                preferenceHelper.setFloat18PlusIcon(objectFloating18Plus.getString("icon_18plus"));
                                if(is_18plus.equals("on")) {
                                    new Handler().postDelayed(new Runnable() {
                                        public void run() {
                                            addFloating18Plus();
                                        }
                                    }, 500);
                                }
                            }
                        }
                    }

                    // store sdk configuration
                    if(jsonSupport.has("sdk")) {
                        String supportSDK = jsonSupport.getString("sdk");
                        JSONObject jsonSDK = new JSONObject(supportSDK);
                        String sdk_logo = jsonSDK.getString("sdk_logo");
                        preferenceHelper.setSDKLogo(sdk_logo);
                    }

                    // store sdk button configuration
                    if(jsonSupport.has("float_btn")) {
                        String supportButtonSDK = jsonSupport.getString("float_btn");
                        JSONObject jsonButtonSDK = new JSONObject(supportButtonSDK);
                        preferenceHelper.setFloatSDKIcon(jsonButtonSDK.getString("icon_float_button"));
                        preferenceHelper.setFloatSDKOpacity(jsonButtonSDK.getString("opacity_float_button"));
                    }
                }
            }

            if(jsonObject.has("tracking_level")) {
                JSONArray trackingLevelJSonArray = jsonObject.getJSONArray("tracking_level");

                // The array is copied even when empty. A zero-length array then makes trackLevel
                // report every level. Entries that are not numbers become 0.
                levelsConfig = new int[trackingLevelJSonArray.length()];
                if (trackingLevelJSonArray.length() > 0) {
                    for (int i = 0; i < trackingLevelJSonArray.length(); ++i) {
                        levelsConfig[i] = trackingLevelJSonArray.optInt(i);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the support contacts and the CCU interval from the "support" object. "ccu_duration"
     * and the seven contact keys are required, so a missing one throws and skips the optional
     * "rating_url" and "age18" parts. The object is parsed again here, separately from the parse
     * in keySignIsValid.
     */
    private void SDKSupport(JSONObject jsonObject) {
        try {
            if(jsonObject.has("support")) {
                String support = jsonObject.getString("support");

                if(!TextUtils.isEmpty(support)) {
                    JSONObject jsonSupport = new JSONObject(support);

                    if(jsonSupport != null) {
                        ccuDuration = jsonSupport.getInt("ccu_duration");
                        preferenceHelper.setSupportPhone(jsonSupport.getString("phone"));
                        preferenceHelper.setSupportWebsite(jsonSupport.getString("website"));
                        preferenceHelper.setSupportFbGroup(jsonSupport.getString("fbGroup"));
                        preferenceHelper.setSupportFanpage(jsonSupport.getString("fanpage"));
                        preferenceHelper.setSupportMessenger(jsonSupport.getString("messenger"));
                        preferenceHelper.setSupportEmail(jsonSupport.getString("email"));
                        preferenceHelper.setSupportForgotPassword(jsonSupport.getString("forgotPassword"));

                        if(jsonSupport.has("rating_url")) {
                            preferenceHelper.setSupportRatingUrl(jsonSupport.getString("rating_url"));
                        }

                        if(jsonSupport.has("age18")) {
                            String age18WarningStr = jsonSupport.getString("age18");
                            JSONObject jsonAge18Warning = new JSONObject(age18WarningStr);

                            if(jsonAge18Warning.has("status")) {
                                preferenceHelper.setAgeWarningStatus(jsonAge18Warning.getBoolean("status"));
                            }

                            if(jsonAge18Warning.has("image")) {
                                preferenceHelper.setAgeWarningImage(jsonAge18Warning.getString("image"));
                            }

                            if(jsonAge18Warning.has("message")) {
                                preferenceHelper.setAgeWarningMessage(jsonAge18Warning.getString("message"));
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses an existing button and only makes it visible again, so repeated configs never stack a
     * second button on the screen.
     */
    private void addFloatingButton() {
         if(sdkFloatingButton == null) {
             sdkFloatingButton = new FloatingButton(context, !showFloatButton, true);
             sdkFloatingButton.setVisibility(true);
         } else {
             sdkFloatingButton.setVisibility(true);
         }
    }

    private void addFloating18Plus() {
        if(sdkFloating18Plus == null) {
            sdkFloating18Plus = new Floating18Plus(context, !showFloatButton, true);
            sdkFloating18Plus.setVisibility(true);
        } else {
            sdkFloating18Plus.setVisibility(true);
        }
    }

    /**
     * If the session is kept and a login is stored, login tracking runs. In every other case the
     * login view is offered, and only if autoShowLoginDialog allows it.
     */
    private void loginAfterTrack() {
        if(keepLoginSession) {
            if(encryptedPreferences.getBoolean("isLogin", false)) {
                trackLoginSuccess();
            } else {
                runAutoShowLoginView();
            }
        } else {
            runAutoShowLoginView();
        }
    }

    /**
     * Runs after a stored or fresh login. It identifies the user to AppsFlyer and Firebase, then
     * sends the login, config and push-registration requests, applies the quick-login info check,
     * checks in with the push token, and shows the welcome banner unless it is hidden.
     */
    private void trackLoginSuccess() {
        if(encryptedPreferences.getBoolean("isLogin", false)) {
            GMOUserLoginResult loginResult = Util.createLoginResult(context, encryptedPreferences);
            GMOAFEventTracking.trackEventLogin(context, loginResult, preferenceHelper);
            GMOFBEventTracking.setUserProperty(mFirebaseAnalytics, preferenceHelper);
        }

        String ads_id  = preferenceHelper.getGoogleAdvertising();
        trackLogin(ads_id);
        trackConfig(ads_id);
        registerPushFirebase(ads_id);
        checkForceUpdateInfoQuickLogin();

        isLogin = encryptedPreferences.getBoolean("isLogin", false);
        checkinWithPushToken(isLogin);

        if(!hideWelcomeView) {
           showWelcome();
        }
    }

    /**
     * Applies only to "login_quick" accounts and counts down one step per login. For example, from
     * 6: counts 6 and 5 show nothing, 4 down to 1 show the optional info screen, and once the
     * count reaches 0 the forced screen appears on every login without further decrements.
     */
    private void checkForceUpdateInfoQuickLogin() {
        String loginType = encryptedPreferences.getString("loginType", "");

        if(loginType.equals("login_quick")) {
            int force_number = preferenceHelper.getForceUpdateInfoQuickLogin();
            Log.e("force_number", String.valueOf(force_number));
            if(force_number <= 0) {
                // show force update
                redirectInfoUser(true);
            } else {
                if(force_number >= 1 && force_number < 5) {
                    // show suggest update
                    redirectInfoUser(false);
                }
                // decrement value
                preferenceHelper.setForceUpdateInfoQuickLogin(force_number-1);
            }
        }
    }

    private void setLanguage(String lang) {
       Util.setLanguage(context, lang);
    }

    /**
     * Clears the whole encrypted store, including role, phone and payment code, not just the login
     * keys. It also clears the button message ID and logs out of Facebook. Google sign-out needs a
     * connected client, so it is requested from onConnected, and the callback unregisters itself
     * so it runs once.
     */
    private void clearLoginData() {
        // Clear saved data in preferences
        encryptedPreferences.edit().clear().apply();

        preferenceHelper.clearSDKButtonMessageId();
        LoginManager.getInstance().logOut();

        // Google Logout
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
            mGoogleApiClient.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                @Override
                public void onConnected(@Nullable Bundle bundle) {
                    mGoogleApiClient.unregisterConnectionCallbacks(this);
                    if (mGoogleApiClient.isConnected()) {
                        Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                                new ResultCallback<com.google.android.gms.common.api.Status>() {
                                    @Override
                                    public void onResult(@NonNull com.google.android.gms.common.api.Status status) {
                                        if (status.isSuccess()) {
                                        }
                                    }
                                });
                    }
                }

                @Override
                public void onConnectionSuspended(int i) {
                    Log.d(TAG, "Google API Client Connection Suspended");
                }
            });
        }
    }

    /**
     * Each present, non-empty key opens its own screen, so one alert containing several kinds
     * shows several popups. The fullscreen, image and slide kinds also need "clickNumberLimit" and
     * "alertID" and pass through the click-limit check; webview and native do not. The whole alert
     * string goes to each screen.
     */
    private void showAlert(String strData, String type) {
        if(!TextUtils.isEmpty(strData)) {
            try {
                JSONObject jsonAlert = new JSONObject(strData);

                if(jsonAlert != null) {
                    if (jsonAlert.has("webview")) {
                        String webView = jsonAlert.getString("webview");

                        if (!TextUtils.isEmpty(webView)) {
                            doShowPopupWebview(strData, type);
                        }
                    }

                    if (jsonAlert.has("native")) {
                        String nativeAlert = jsonAlert.getString("native");

                        if (!TextUtils.isEmpty(nativeAlert)) {
                            doShowPopupNative(strData, type);
                        }
                    }

                    if (jsonAlert.has("fullscreen")) {
                        String fullscreen = jsonAlert.getString("fullscreen");

                        if (!TextUtils.isEmpty(fullscreen)) {

                            int clickLimitNumber = jsonAlert.getInt("clickNumberLimit");
                            String alertID = jsonAlert.getString("alertID");
                            if(isClickLimitShowPopup(clickLimitNumber, alertID)) {
                                doShowPopupFullScreen(strData, type, "");
                            }
                        }
                    }

                    if (jsonAlert.has("image")) {
                        String alertImage = jsonAlert.getString("image");

                        if (!TextUtils.isEmpty(alertImage)) {

                            int clickLimitNumber = jsonAlert.getInt("clickNumberLimit");
                            String alertID = jsonAlert.getString("alertID");
                            if(isClickLimitShowPopup(clickLimitNumber, alertID)) {
                                doShowPopupImage(strData, type);
                            }
                        }
                    }

                    if(jsonAlert.has("slide")) {
                        String popupSlide = jsonAlert.getString("slide");
                        if(!TextUtils.isEmpty(popupSlide)) {
                            int clickLimitNumber = jsonAlert.getInt("clickNumberLimit");
                            String alertID = jsonAlert.getString("alertID");
                            if(isClickLimitShowPopup(clickLimitNumber, alertID)) {
                                doShowPopupSlide(strData, type);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A limit of 0 or less means no limit. Otherwise the popup shows while the stored click count
     * for that alert ID is below the limit. For example, with limit 3, a count of 2 shows and a
     * count of 3 does not.
     */
    private boolean isClickLimitShowPopup(int clickLimitNumber, String alertIDConfig) {
        boolean isClickNumber = true;
        if(clickLimitNumber > 0) {
            int clientPopupClickNumber = preferenceHelper.getClickPopupLimit(alertIDConfig);
            Log.e("sdkdev_sdk_config", String.valueOf(clickLimitNumber));
            Log.e("sdkdev_sdk_client", String.valueOf(clientPopupClickNumber));
            if (clientPopupClickNumber >= clickLimitNumber) {
                isClickNumber = false;
            } else {
                isClickNumber = true;
            }
        }
        return isClickNumber;
    }

    /**
     * Decides whether a popup of this trigger type may show. A "not show today" mark blocks it
     * until its stored time passes. After that, each window allows "number" shows per "duration"
     * seconds. For example, with duration 600 and number 3, a show at t=1000 opens a window until
     * 1600 with 2 left. Shows at 1200 and 1300 use them up, 1400 is skipped, and 1700 opens a new
     * window.
     */
    private void SDKAlert(JSONObject jsonObject, final String type) {

        try {
            if(jsonObject.has("alert")) {
                String strAlert = jsonObject.getString("alert");

                if(!TextUtils.isEmpty(strAlert)) {
                    JSONObject jsonAlert = new JSONObject(strAlert);


                    if(jsonAlert != null) {
                        final String alertID = jsonAlert.getString("alertID");

                        Boolean is_show_today = false;
                        if(!preferenceHelper.getIsNotShowToday(alertID)) {
                            // show everyday
                            is_show_today = true;
                        } else {
                            // show today ? compare time
                            Log.d("remain_notshowtoday_", alertID + "|" + String.valueOf(preferenceHelper.getTimeNotShowToday(alertID) - Util.getTimeStamp()));
                            // Once the stored time has passed, both "not show today" entries are
                            // cleared, so the alert goes back to the normal window rules.
                            if(preferenceHelper.getTimeNotShowToday(alertID) - Util.getTimeStamp() <= 0) {
                                is_show_today = true;
                                preferenceHelper.clearTimeNotShowToday(alertID);
                                preferenceHelper.clearIsNotShowToday(alertID);
                            }
                        }

                        //If popup is allowed to show
                        if(is_show_today) {
                            long curentTime = System.currentTimeMillis() / 1000;
                            long remain_time_alert = getRemainTimeAlert(alertID, type);
                            int number_alert = getNumberAlert(alertID, type);

                            Log.d("popup_remain_number", "alertId: " + alertID+ "|type: " + type + "|" + number_alert);
                            Log.d("popup_remain", "alertId: " + alertID+ "|type: " + type + "|" + remain_time_alert);

                            // start show popup
                            if(remain_time_alert <= 0) {
                                delayPopup(jsonAlert, strAlert, type);
                            } else {
                                if (number_alert > 0) {
                                    setNumberAlert(alertID, type, --number_alert);
                                    delayPopup(jsonAlert, strAlert, type);
                                }
                            }

                            if (remain_time_alert <= 0) {
                                if (jsonAlert.has("duration")) {
                                    String alert_duration = jsonAlert.getString("duration");

                                    if (!TextUtils.isEmpty(alert_duration) && !alert_duration.equals("null")) {
                                        alertDuration = Long.parseLong(alert_duration);
                                    }

                                    // The window end is written only when the alert has a
                                    // "duration" key. Without one, the remaining time stays at 0
                                    // or less and the alert shows on every trigger.
                                    setRemainTimeAlert(alertID, type, (curentTime + alertDuration));
                                }

                                if (jsonAlert.has("number")) {
                                    String alert_number = jsonAlert.getString("number");
                                    if (!TextUtils.isEmpty(alert_number) && !alert_number.equals("null")) {
                                        alertNumber = Integer.parseInt(alert_number);
                                    }
                                    // Stores number minus one, because this opening show already
                                    // used one of the allowed shows.
                                    setNumberAlert(alertID, type, (alertNumber - 1));
                                }
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each trigger type keeps its own timer per alert ID. "set_role" falls into the empty default,
     * which has the same effect as a break. Any other type, such as "check-update", stores
     * nothing.
     */
    private void setRemainTimeAlert(String id, String type, Long remain_time_alert) {
        switch (type) {
            case "payment":
                preferenceHelper.setRemainTimeAlertPayment(id, remain_time_alert);
                break;
            case "login":
                preferenceHelper.setRemainTimeAlertLogin(id, remain_time_alert);
                break;
            case "open":
                preferenceHelper.setRemainTimeAlert(id, remain_time_alert);
                break;
            case "set_role":
                preferenceHelper.setRemainTimeAlertSetRole(id, remain_time_alert);
            default:

                break;
        }
    }

    /**
     * Returns stored end time minus now, in seconds. An unknown type reads 0, which gives a large
     * negative result, so it always counts as an expired window.
     */
    private long getRemainTimeAlert(String id, String type) {
        long curentTime = System.currentTimeMillis() / 1000;
        long remain_time_alert = 0;

        switch (type) {
            case "payment":
                remain_time_alert = preferenceHelper.getRemainTimeAlertPayment(id);
                break;
            case "login":
                remain_time_alert = preferenceHelper.getRemainTimeAlertLogin(id);
                break;
            case "open":
                remain_time_alert = preferenceHelper.getRemainTimeAlert(id);
                break;
            case "set_role":
                remain_time_alert = preferenceHelper.getRemainTimeAlertSetRole(id);
            default:
                break;
        }

        return remain_time_alert - curentTime;
    }

    /**
     * Same per-type split as setRemainTimeAlert; an unknown type stores no count.
     */
    private void setNumberAlert(String id, String type, int number_alert) {
        switch (type) {
            case "payment":
                preferenceHelper.setNumberAlertPayment(id, number_alert);
                break;
            case "login":
                preferenceHelper.setNumberAlertLogin(id, number_alert);
                break;
            case "open":
                preferenceHelper.setNumberAlert(id, number_alert);
                break;
            case "set_role":
                preferenceHelper.setNumberAlertSetRole(id, number_alert);
            default:
                break;
        }
    }

    /**
     * An unknown type reports 0 shows left, but SDKAlert only reads the count while a window is
     * still open.
     */
    private int getNumberAlert(String id, String type) {
        int number_alert = 0;
        switch (type) {
            case "payment":
                number_alert = preferenceHelper.getNumberAlertPayment(id);
                break;
            case "login":
                number_alert =  preferenceHelper.getNumberAlertLogin(id);
                break;
            case "open":
                number_alert = preferenceHelper.getNumberAlert(id);
                break;
            case "set_role":
                number_alert = preferenceHelper.getNumberAlertSetRole(id);
            default:
                break;
        }
        return number_alert;
    }

    /**
     * "set_role" popups wait showAfterTime seconds. If that key is missing or not positive, they
     * are never shown, even though SDKAlert has already updated their counters. All other types
     * show immediately.
     */
    private void delayPopup(final JSONObject jsonAlert, final String strAlert, final String type) {
        try {
            if(type.equals("set_role")) {
                if (jsonAlert.has("showAfterTime")) {
                    int showAfterTime = jsonAlert.getInt("showAfterTime");
                    if (showAfterTime > 0) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showAlert(strAlert, type);
                            }
                        }, showAfterTime * 1000);
                    }
                }
            } else {
                showAlert(strAlert, type);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Replaces any earlier scheduler so only one CCU loop runs at a time. The first tick is
     * immediate and later ticks come every ccuDuration seconds on a background thread.
     */
    private void startLogCCU() {
        if (this.scheduler != null) {
            this.scheduler.shutdown();
        }
        scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduler.scheduleAtFixedRate(new Runnable() {
            public void run() {
                handleLogCCU();
            }
        }, 0, ccuDuration, TimeUnit.SECONDS);
    }

    /**
     * One immediate tick on the caller's thread. handleLogCCU is synchronized because this call
     * can overlap with the scheduler's thread.
     */
    private void startLogCCUSetRole() {
       handleLogCCU();
    }

    /**
     * In the foreground, adds ccuDuration to timeOnApp and sends the total. In the background, the
     * first tick records the start and counts ccuDuration, and later ticks add the time elapsed
     * since that start. Once background time reaches 180, the foreground total restarts. For
     * example, with ccuDuration 180: foreground ticks send 180, then 360; one background tick
     * resets the total, and the next foreground tick sends 180.
     */
    private synchronized void handleLogCCU() {
        boolean isbackGround = Util.isAppIsInBackground(context);
        if(!isbackGround) {
            timeOnApp += ccuDuration;
            timeBackground = 0;
            Log.e("sdkdev_sdk_time_onapp", timeOnApp + "");
            logCCU(timeOnApp);
        } else {
            if(timeBackground == 0) {
                timeStartBackground = Util.getTimeStamp();
                timeBackground += ccuDuration;
            } else {
                timeBackground += Util.getTimeStamp() - timeStartBackground;
            }
            Log.e("sdk_time_background", timeBackground + "");
            if(timeBackground >= 180) {
                timeOnApp = 0;
                Log.e("sdk_time_onapp_rest", timeOnApp + "");
            }
        }
    }

    private void registerPushFirebase(String ads_id) {
        if(context != null) {
            String regId = preferenceHelper.getFirebaseToken();
            if (preferenceHelper.isDebug()) {
                Log.e(TAG, "PushToken|" + regId);
            }

            // Push registration is skipped until a Firebase token has been saved in the helper.
            if (!TextUtils.isEmpty(regId) && regId != null) {
                registerPush(ads_id, regId);
            }
        }
    }

    /**
     * Reads the token from the plain "ah_firebase" preferences under "regId". When nothing has
     * been saved, null is passed through to the check-in as-is.
     */
    private void checkinWithPushToken(boolean isLogin) {

        SharedPreferences pref = context.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        String regId = pref.getString("regId", null);

        clientCheckIn(regId,encryptedPreferences.getString("push_group",""), isLogin);
    }

    /**
     * Only for logged-in users: quick-login accounts get the UserInfo update screen, forced or not
     * as requested, and other accounts get the about screen.
     */
    private void redirectInfoUser(boolean isForceUpdate) {
        Log.e("force_number1", "ok");
        if(encryptedPreferences.getBoolean("isLogin", false)) {
            Log.e("force_number2", "ok");
            String loginType = encryptedPreferences.getString("loginType", "");
            if (loginType.equals("login_quick")) {
                Log.e("force_number3", "ok");
                doShowForceUpdateUserInfo(isForceUpdate);
            } else {
                doShowAboutUserInfo();
            }
        }
    }

    /**
     * Shows a "Welcome <userName>" banner in a transparent overlay added to the activity's window.
     * It animates for 1000 ms and stays for 5000 ms. The view is not focusable, so it does not
     * take key focus from the game.
     */
    private void showWelcome() {
        if(context != null && !hideWelcomeView) {
            windowManager = context.getWindowManager();
            containerWlc = new RelativeLayout(context);
            containerWlc.setBackgroundColor(Color.TRANSPARENT);

            WindowManager.LayoutParams containerWlcparams = new WindowManager.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);

            containerWlcparams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            containerWlc.setId(R.id.wlc_view_id);

            this.windowManager.addView(containerWlc, containerWlcparams);

            NotificationConfig cfg = new NotificationConfig.Builder()
                    .setAnimDuration(1000)
                    .setDispalyDuration(5000)
                    .setBackgroundColor("#666666")
                    .setIconBackgroundColor("#666666")
                    .setTextColor("#FFFFFF")
                    .setViewHeight(40)
                    .setTextLines(2)
                    .setTextGravity(Gravity.CENTER_VERTICAL)
                    .build();

            NiftyNotificationView notificationView = NiftyNotificationView.build(
                    this.context,
                    String.format("Welcome " + encryptedPreferences.getString("userName", ""), ""),
                    Effects.standard,
                    110,                     // viewgroup Id - msg container.
                    cfg                                // configuration
            );
            notificationView.setIcon(R.drawable.com_gamota_floating_button_v2);
            // The manager and container are captured in locals so the end-of-animation removal
            // takes away this banner's container, even if a later showWelcome has replaced the
            // fields.
            final WindowManager shownWindowManager = windowManager;
            final RelativeLayout shownContainer = containerWlc;
            notificationView.show(new FinishAnimationCallback() {
                @Override
                public void onFinishAnimationCallback() {
                    shownWindowManager.removeView(shownContainer);
                }
            });
        }
    }

    /**
     * Order matters. The CCU loop stops and the button hides first. The user name and access token
     * are read for the callback and the server logout before clearLoginData wipes the store.
     * isOpenLoginView is cleared just before the login view is offered again.
     */
    private void confirmlogout() {
        if (this.scheduler != null) {
            this.scheduler.shutdown();
        }

        hideFloatingButton();

        if(sdkCallback != null) {
            sdkCallback.onUserLogout(encryptedPreferences.getString("userName", ""));
        }

        isOpenLoginView = false;

        runAutoShowLoginView();

        logoutService(encryptedPreferences.getString("accessToken",""));
        preferenceHelper.clearCacheLoginSessionUserID();
        preferenceHelper.clearCacheLoginSessionUsername();
        clearLoginData();
    }

    private void sendToMessenger(String mFilePath) {
        if(mFilePath != null && !TextUtils.isEmpty(mFilePath)) {
            File mFile = new File(mFilePath);
            try {
                Intent intentSend = context.getIntent();
                if (Intent.ACTION_PICK.equals(intentSend.getAction())) {
                    mPicking = true;
                }

                String mimeType = "image/*";
                Uri imageUri;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    String authority = context.getApplicationContext().getPackageName() + ".provider";
                    imageUri = FileProvider.getUriForFile(context, authority, new File(mFile.getPath()));
                } else {
                    imageUri = Uri.fromFile(new File(mFile.getPath()));
                }

                ShareToMessengerParams shareToMessengerParams =
                        ShareToMessengerParams.newBuilder(imageUri, mimeType)
                                .setMetaData("{ \"image\" : \"trees\" }")
                                .build();

                if (mPicking) {
                    MessengerUtils.finishShareToMessenger(context, shareToMessengerParams);
                } else {
                    MessengerUtils.shareToMessenger(
                            context,
                            REQUEST_CODE_SHARE_TO_MESSENGER,
                            shareToMessengerParams);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Shown before confirmlogout whenever a server reply uses code 401.
     */
    private void alertLogout() {
        ErrorNotifier.showErrorToast(context,"Tài khoản này đã bị đăng xuất, vui lòng đăng nhập lại!");
    }

    /**
     * Asks the server for popups of this trigger type. On errorCode 0 the "data" field is
     * decrypted with the fixed key. "[]" means there is nothing to show; anything else goes to
     * SDKAlert. Other codes that carry a message are logged to Firebase, and failed requests are
     * ignored.
     */
    private void SDKPopup(String adsId, final String type) {
         networkOperator.popup(adsId, type, new CancelableCallback<ResponseBody>() {

            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                JsonUtil.getResponseHTTPStatus(response,mFirebaseAnalytics,"sdk/popup");
                JSONObject jsonEncryptObject = JsonUtil.getResponseData(response);
                if (jsonEncryptObject != null) {
                    try {
                        int code = jsonEncryptObject.getInt("errorCode");
                        if (code == 0) {
                            String data = jsonEncryptObject.getString("data");
                            if(!TextUtils.isEmpty(data)) {
                                String decrypt_data = Util.getDecryptData("OGZlZjM1MDU5MzI3NjkwNGIyM2U0ODU0ZTgwZWYyMDM=", data);
                                if(preferenceHelper.isDebug()) {
                                    Log.e(TAG,"SDKPopup|" + decrypt_data);
                                }
                                if(!decrypt_data.equals("[]")) {
                                    JSONObject jsonObject = new JSONObject(decrypt_data);
                                    SDKAlert(jsonObject, type);
                                }
                            }
                        } else {
                            if(jsonEncryptObject.has("message")) {

                                String message = jsonEncryptObject.getString("message");
                                GMOFBEventTracking.trackAPIError(mFirebaseAnalytics,"sdk/popup", code, message);
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {

            }
        });
    }

    /**
     * Fetches the open config. Its terms link is saved first. A non-empty "keySign" must match the
     * signing certificate; an empty or missing one is accepted directly. A 401 reply logs the user
     * out.
     */
    private void trackOpen(String adsId) {
        networkOperator.trackOpen(adsId, new CancelableCallback<ResponseBody>() {

            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                JsonUtil.getResponseHTTPStatus(response,mFirebaseAnalytics,"sdk/open");
                JSONObject jsonEncryptObject = JsonUtil.getResponseData(response);
                if (jsonEncryptObject != null) {
                    try {
                        int code = jsonEncryptObject.getInt("errorCode");
                        if (code == 0) {
                            String data = jsonEncryptObject.getString("data");
                            if(!TextUtils.isEmpty(data)) {
                                String decrypt_data = Util.getDecryptData("OGZlZjM1MDU5MzI3NjkwNGIyM2U0ODU0ZTgwZWYyMDM=", data);

                                if(preferenceHelper.isDebug()) {
                                    Log.e(TAG,"trackOpen|" + decrypt_data);
                                }

                                JSONObject jsonObject = new JSONObject(decrypt_data);

                                saveTerms(jsonObject);
                                if(jsonObject.has("keySign")) {
                                    if(!TextUtils.isEmpty(jsonObject.getString("keySign"))) {
                                        checkKeySign(jsonObject);
                                    } else {
                                        keySignIsValid(jsonObject);
                                    }
                                } else {
                                    keySignIsValid(jsonObject);
                                }
                            }
                        } else if(code == 401) {
                            alertLogout();
                            confirmlogout();
                        } else {
                            if(jsonEncryptObject.has("message")) {
                                String message = jsonEncryptObject.getString("message");
                                GMOFBEventTracking.trackAPIError(mFirebaseAnalytics,"sdk/open", code, message);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {

            }
        });
    }

    /**
     * Falls back to the built-in privacy URL when "support.terms" is missing, so a terms link is
     * stored in every case.
     */
    private void saveTerms(JSONObject data) {
        String terms = "https://sdk-vendor.example/privacy.html";
        try {
            terms = data.getJSONObject("support").getString("terms");
            Log.i("test", "saved");
        }catch (Exception e){
            e.printStackTrace();
        }
        GamotaPreferencesHelper.getInstance().setTerms(terms);
    }

    /**
     * On errorCode 0, the "login" popups are requested only when the reply carries data, but the
     * CCU loop starts either way. A 401 logs the user out.
     */
    private void trackLogin(String adsId) {
        networkOperator.trackLogin(adsId, new CancelableCallback<ResponseBody>() {

            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                JsonUtil.getResponseHTTPStatus(response,mFirebaseAnalytics,"sdk/login");
                JSONObject jsonEncryptObject = JsonUtil.getResponseData(response);
                if (jsonEncryptObject != null) {
                    try {
                        int code = jsonEncryptObject.getInt("errorCode");

                        if(code == 0) {
                            String data = jsonEncryptObject.getString("data");
                            if(!TextUtils.isEmpty(data)) {
                                SDKPopup(preferenceHelper.getGoogleAdvertising(), "login");
                            }

                            startLogCCU();
                        } else if(code == 401) {
                            alertLogout();
                            confirmlogout();
                        } else {
                            if(jsonEncryptObject.has("message")) {
                                String message = jsonEncryptObject.getString("message");
                                GMOFBEventTracking.trackAPIError(mFirebaseAnalytics,"sdk/login", code, message);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {

            }
        });
    }

    /**
     * The reply config is labelled "sdk/news" in error tracking. It is stored raw for the floating
     * menu and then applied. Its "is_debug" switches the debug-only logs used throughout this
     * class.
     */
    private void trackConfig(String adsId) {
        networkOperator.trackConfig(adsId, new CancelableCallback<ResponseBody>() {

            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                JsonUtil.getResponseHTTPStatus(response,mFirebaseAnalytics,"sdk/news");
                JSONObject jsonEncryptObject = JsonUtil.getResponseData(response);
                if (jsonEncryptObject != null) {
                    try {
                        int code = jsonEncryptObject.getInt("errorCode");

                        if (code == 0) {
                            String data = jsonEncryptObject.getString("data");
                            if(!TextUtils.isEmpty(data)) {
                                String decrypt_data = Util.getDecryptData("OGZlZjM1MDU5MzI3NjkwNGIyM2U0ODU0ZTgwZWYyMDM=", data);
                                if(preferenceHelper.isDebug()) {
                                    Log.e(TAG,"trackConfig|" + decrypt_data);
                                }
                                // update floating menu message
                                preferenceHelper.setFloatMenuJsonString(decrypt_data);

                                JSONObject jsonObject = new JSONObject(decrypt_data);

                                SDKFloatMenu(jsonObject);

                                if(jsonObject.has("is_debug")) {
                                    preferenceHelper.setDebug(jsonObject.getBoolean("is_debug"));
                                }

                            }
                        } else if(code == 401) {
                            alertLogout();
                            confirmlogout();
                        } else {
                            if(jsonEncryptObject.has("message")) {
                                String message = jsonEncryptObject.getString("message");
                                GMOFBEventTracking.trackAPIError(mFirebaseAnalytics,"sdk/news", code, message);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {

            }
        });
    }

    /**
     * Saves the link for each menu item the server lists: "ne", "ev" and "gc" also turn their tabs
     * on, and "ib" only turns the inbox tab on. A startup menu of 3, 4 or 5 falls back to 1 when
     * its tab is missing. For example, "floating_startup_menu": 4 with no "ev" item becomes 1.
     * "floating_status" is required; without it no button is added.
     */
    private void SDKFloatMenu(JSONObject jsonObject) {
        try {
            JSONArray listFunction = null;
            int listFunctionLength = 0;
            if(jsonObject.has("listFunction")) {
                listFunction = jsonObject.getJSONArray("listFunction");
                listFunctionLength = listFunction.length();
            }

            boolean isMenuNews = false;
            boolean isMenuEvent = false;
            boolean isMenuGC = false;
            boolean isMenuInbox = false;

            if(listFunctionLength > 0) {
                for(int l = 0; l < listFunctionLength; l++) {
                    JSONObject itemsObj = listFunction.getJSONObject(l);

                    if(itemsObj.getString("type").equals("ne")) {
                        isMenuNews = true;
                        preferenceHelper.setFloatButtonNewsLink(itemsObj.getString("link"));
                    }

                    if(itemsObj.getString("type").equals("ev")) {
                        isMenuEvent = true;
                        preferenceHelper.setFloatButtonEventLink(itemsObj.getString("link"));
                    }

                    if(itemsObj.getString("type").equals("gc")) {
                        isMenuGC = true;
                        preferenceHelper.setFloatButtonGCLink(itemsObj.getString("link"));
                    }

                    if(itemsObj.getString("type").equals("ib")) {
                        isMenuInbox = true;
                    }

                    if(itemsObj.getString("type").equals("ui")) {
                        preferenceHelper.setProfileUrl(itemsObj.getString("link"));
                    }

                    if(itemsObj.getString("type").equals("ic")) {
                        preferenceHelper.setFloatButtonICLink(itemsObj.getString("link"));
                    }
                }
            }

            int floating_startup_menu_default = 1;
            if(jsonObject.has("floating_startup_menu")) {
                floating_startup_menu_default = jsonObject.getInt("floating_startup_menu");
                if(floating_startup_menu_default == 3 && !isMenuNews) {
                    floating_startup_menu_default = 1;
                }
                if(floating_startup_menu_default == 4 && !isMenuEvent) {
                    floating_startup_menu_default = 1;
                }
                if(floating_startup_menu_default == 5 && !isMenuGC) {
                    floating_startup_menu_default = 1;
                }
            }

            // Load Floating Configuration
            preferenceHelper.setFloatButtonStartupMenu(floating_startup_menu_default);
            preferenceHelper.setFloatButtonNewsStatus(isMenuNews);
            preferenceHelper.setFloatButtonEventStatus(isMenuEvent);
            preferenceHelper.setFloatButtonGCStatus(isMenuGC);
            preferenceHelper.setFloatButtonInboxStatus(isMenuInbox);

            if(jsonObject.getBoolean("floating_status") && showFloatButton) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        addFloatingButton();
                    }
                }, 500);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A 401 both logs the user out and, because 401 is not 0, is reported to Firebase when a
     * message is present.
     */
    private void logCCU(int time) {
        networkOperator.logCCU(time, new CancelableCallback<ResponseBody>() {

            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                JsonUtil.getResponseHTTPStatus(response,mFirebaseAnalytics,"sdk/ccu");
                JSONObject jsonEncryptObject = JsonUtil.getResponseData(response);
                if (jsonEncryptObject != null) {
                    try {
                        int code = jsonEncryptObject.getInt("errorCode");
                        if(code == 401) {
                            alertLogout();
                            confirmlogout();
                        }

                        if(code != 0) {
                            if(jsonEncryptObject.has("message")) {
                                String message = jsonEncryptObject.getString("message");
                                GMOFBEventTracking.trackAPIError(mFirebaseAnalytics,"sdk/ccu", code, message);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {

            }
        });
    }

    /**
     * Only non-zero codes that carry a message are reported to Firebase; there is nothing else to
     * handle on success.
     */
    private void registerPush(String adsId, String regId) {
        networkOperator.registerPush(adsId, regId, new CancelableCallback<ResponseBody>() {

            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                JsonUtil.getResponseHTTPStatus(response,mFirebaseAnalytics,"sdk/register-push");
                JSONObject jsonObject = JsonUtil.getResponseData(response);
                if (jsonObject != null) {
                    try {
                        int code = jsonObject.getInt("errorCode");

                        if(code != 0) {
                            if(jsonObject.has("message")) {
                                String message = jsonObject.getString("message");
                                GMOFBEventTracking.trackAPIError(mFirebaseAnalytics,"sdk/register-push", code, message);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {

            }
        });
    }

    /**
     * The reply is ignored in both cases, because confirmlogout has already cleared the local
     * session.
     */
    private void logoutService(String token) {
        networkOperator.logoutService(token, new CancelableCallback<ResponseBody>() {

            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
            }

            @Override
            public void onFailure(Throwable error) {

            }
        });
    }

    /**
     * On success, the reply's "qr_id" is kept as "paymentCode" in the encrypted store.
     * clearLoginData removes it again at the next logout.
     */
    private void setRole(String ads_id) {
        networkOperator.setRole(ads_id,  new CancelableCallback<ResponseBody>() {

            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                JsonUtil.getResponseHTTPStatus(response,mFirebaseAnalytics,"sdk/set-role");
                JSONObject jsonEncryptObject = JsonUtil.getResponseData(response);
                if (jsonEncryptObject != null) {
                    try {
                        int code = jsonEncryptObject.getInt("errorCode");
                        if(code == 0) {
                            if(jsonEncryptObject.has("qr_id")) {
                                String qrID = jsonEncryptObject.getString("qr_id");
                                encryptedPreferences.edit().putString("paymentCode", qrID).apply();
                            }
                        } else {
                            if(jsonEncryptObject.has("message")) {
                                String message = jsonEncryptObject.getString("message");
                                GMOFBEventTracking.trackAPIError(mFirebaseAnalytics,"sdk/set-role", code, message);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {

            }
        });
    }

    /**
     * This reply uses "error_code" instead of the "errorCode" used by the other endpoints. On 0 it
     * stores "pirate_id" from the nested data; on 401 it logs the user out.
     */
    private void clientCheckIn(String firebase_token, String user_groups, boolean isLogined) {
        networkOperator.clientCheckIn(firebase_token,user_groups,isLogined,  new CancelableCallback<ResponseBody>() {

            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                JSONObject jsonObject = JsonUtil.getResponseData(response);
                if (jsonObject != null) {
                    try {
                        int error_code = jsonObject.getInt("error_code");
                        if(error_code == 0) {
                            if(jsonObject.has("data")) {
                                String data = jsonObject.getString("data");
                                if(!TextUtils.isEmpty(data)) {
                                    JSONObject jsonData = new JSONObject(data);
                                    if(jsonData != null) {
                                        String Pid  = jsonData.getString("pirate_id");
                                        preferenceHelper.setCurrentPirateID(Pid);
                                    }
                                }
                            }
                        } else if(error_code == 401) {
                            alertLogout();
                            confirmlogout();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                error.printStackTrace();

            }
        });
    }

    /**
     * When the update status is "on", it builds a native alert and shows it directly through
     * showAlert. The "check-update" type bypasses SDKAlert's counters. forceUpdate decides only
     * the last flag passed to nativeAlertJSonString.
     */
    private void SDKCheckUpdate() {
        networkOperator.checkUpdate(new CancelableCallback<ResponseBody>() {

            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                JsonUtil.getResponseHTTPStatus(response,mFirebaseAnalytics,"sdk/check-version");
                JSONObject jsonEncryptObject = JsonUtil.getResponseData(response);
                if (jsonEncryptObject != null) {
                    try {
                        int code = jsonEncryptObject.getInt("errorCode");
                        if(code == 0) {
                            String data = jsonEncryptObject.getString("data");
                            if(!TextUtils.isEmpty(data)) {
                                String decrypt_data = Util.getDecryptData("OGZlZjM1MDU5MzI3NjkwNGIyM2U0ODU0ZTgwZWYyMDM=", data);
                                if(preferenceHelper.isDebug()) {
                                    Log.e(TAG,"SDKCheckUpdate|" + decrypt_data);
                                }
                                JSONObject jsonObject = new JSONObject(decrypt_data);
                                boolean forceUpdate = jsonObject.getBoolean("forceUpdate");
                                String updateURI = jsonObject.getString("updateURI");
                                String statusUpdate = jsonObject.getString("status");
                                String alert = jsonObject.getString("alert");

                                JSONObject jsonAlertObject = new JSONObject(alert);
                                String title = jsonAlertObject.getString("title");
                                String content = jsonAlertObject.getString("body");

                                if(statusUpdate.equals("on")) {
                                    if (forceUpdate) {
                                        String alertCheckUpdate = JsonUtil.nativeAlertJSonString(title, content, updateURI, true, false);
                                        showAlert(alertCheckUpdate, "check-update");
                                    } else {
                                        String alertCheckUpdate = JsonUtil.nativeAlertJSonString(title, content, updateURI, true, true);
                                        showAlert(alertCheckUpdate, "check-update");
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {

            }
        });
    }

    /**
     * Caches a fetched number as "phonestr", so later getPhonenumber calls answer without the
     * network until the store is cleared at logout.
     */
    private void getPhone(String apikey, String signature) {
        networkOperator.getPhonenumber(apikey,signature,  new CancelableCallback<ResponseBody>() {

            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                JSONObject jsonObject = JsonUtil.getResponseData(response);
                if (jsonObject != null) {
                    try {
                        int error_code = jsonObject.getInt("error_code");
                        if(error_code == 0) {
                            String phone = jsonObject.getString("phonestr");
                            encryptedPreferences.edit().putString("phonestr", phone).apply();
                            if(sdkCallback != null) {
                                sdkCallback.onGetPhonenumber(phone);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {

            }
        });
    }

    private void runAutoShowLoginView() {
        if(autoShowLoginDialog) {
            this.doShowLoginView();
        }
    }

    /**
     * Two guards apply: the debounce and isOpenLoginView. The flag stays true until a close,
     * logout, switchAccount or language event clears it, so repeated calls open nothing in the
     * meantime.
     */
    private void doShowLoginView() {
        if(spamClick.isSpam()) {
            return;
        }

        if(!isOpenLoginView) {
            isOpenLoginView = true;
            OpenScreenUtil.loginView(context);
        }
    }

    /**
     * Reopens the entry screen at pager item 4 after a language change.
     */
    private void doShowLanguageView() {
        Intent intent = new Intent(context, BaseActivity.class);
        intent.putExtra("fragment", "Entry");
        intent.putExtra("viewPagerCurentItem", 4);
        context.startActivity(intent);
    }

    private void doShowPaymentView() {
        if(spamClick.isSpam()) {
            return;
        }
        OpenScreenUtil.showPaymentView(context,"");
    }

    private void doShowPaymentViewWithPackageID(String packageID) {
        if(spamClick.isSpam()) {
            return;
        }
        preferenceHelper.setPackageId(packageID);
        OpenScreenUtil.showPaymentView(context,packageID);
    }

    private void doShowRegisterView() {
        if(spamClick.isSpam()) {
            return;
        }
        OpenScreenUtil.registerView(context);
    }

    private void doShowUpdatePhoneNumberView() {
        if(spamClick.isSpam()) {
            return;
        }
        // The token is appended unescaped after "?token=".
        String urlBindPhone = "https://api.sdk-vendor.example/sdk/bind-phone" + "?token=" + generateLinkBindPhone();
        doShowBrowser(urlBindPhone, "Update phone");
    }

    private void doShowPopupNative(String strAlert, String type) {
        OpenScreenUtil.popupView(context, "Alert", strAlert, type);
    }

    private void doShowPopupWebview(String strAlert, String type) {
        OpenScreenUtil.popupView(context, "WebViewAlert", strAlert, type);
    }

    private void doShowPopupFullScreen(String strAlert, String type, String htmlData) {
        OpenScreenUtil.popupView(context, "FullscreenWebViewAlert", strAlert, type);
    }

    private void doShowPopupImage(String strAlert, String type) {
        OpenScreenUtil.popupView(context, "AlertImage", strAlert, type);
    }

    private void doShowPopupSlide(String strAlert, String type) {
        OpenScreenUtil.popupView(context, "PopupSlide", strAlert, type);
    }

    private void doShowBrowser(String url, String title) {
        OpenScreenUtil.browserView(context,url,title,true);
    }

    private void doShowAboutUserInfo() {
        if(spamClick.isSpam()) {
            return;
        }
        OpenScreenUtil.showUserView(context, 0, 0);
    }

    /**
     * Unlike the other screen helpers, this one is not debounced, so forced info updates always
     * open.
     */
    private void doShowForceUpdateUserInfo(boolean isForceUpdate) {
        Intent intent = new Intent(context, BaseActivity.class);
        intent.putExtra("fragment", "UserInfo");
        intent.putExtra("isForceUpdate", isForceUpdate);
        context.startActivity(intent);
    }

    private void doShowModuleView(int tabPosition, int page) {
        if(spamClick.isSpam()) {
            return;
        }
        OpenScreenUtil.showUserView(context, tabPosition, page);
    }

    /**
     * The event bus calls these private methods by tag. They run only between the register call in
     * initializeConfigure and the unregister call in destroySDK.
     */
    @Subscriber(tag = "CloseLoginViewSuccess")
    private void onCloseLoginViewSuccess(String code) {

        Log.e("sdkdev_hix1", "ok");
        isOpenLoginView = false;
        if(sdkCallback != null) {
            sdkCallback.onCloseLoginView();
        }
    }

    @Subscriber(tag = "CloseEntryFragment")
    private void onCloseEntryFragment(boolean isDestroy) {
        isOpenLoginView = false;
    }

    @Subscriber(tag = "LoginSuccess")
    private void onLoginSuccess(GMOUserLoginResult result) {
        // Logins whose package name differs from this app's are ignored. The NetworkOperator is
        // reinitialised with the current context before trackLoginSuccess sends its requests.
        if(result.getPackageName().equals(context.getPackageName())) {
            if(sdkCallback != null) {
                sdkCallback.onUserLoginSuccess(result);
                sdkCallback.onCloseLoginView();
            }
            networkOperator = NetworkOperator.getInstance().init(context);
            trackLoginSuccess();
        }
    }

    @Subscriber(tag = "ChangeLanguageSuccess")
    private void onChangeLanguageSuccess(String lang) {
        // An empty language code is ignored. Otherwise the login guard is cleared, the language is
        // applied, and the entry screen reopens in that language.
        if(!TextUtils.isEmpty(lang)) {
            isOpenLoginView = false;
            setLanguage(lang);
            doShowLanguageView();
        }
    }

    @Subscriber(tag = "ShowModuleFromPopup")
    private void onShowModuleFromPopup(String type) {
        // Modules requested from a popup open only for a logged-in user; the type string is passed
        // on to OpenScreenUtil unchanged.
        if(encryptedPreferences.getBoolean("isLogin", false)) {
            OpenScreenUtil.openModuleView(context, type, preferenceHelper);
        }
    }

    @Subscriber(tag = "EventLogout")
    private void onEventLogout(boolean isLogout) {
        // A false value is ignored; only true runs the full logout sequence.
        if(isLogout) {
            confirmlogout();
        }
    }
}
