/*
 * Drives a login screen that offers username/password, Facebook, Google and device quick login;
 * each ends in a server call whose JSON reply counts as success only with status true and
 * error_code 0. Taps go through onClick to one flow, which sets loginType before its request. A
 * successful reply is stored in encryptedPreferences, announced on the EventBus under the
 * "LoginSuccess" tag, and the host activity is finished. Facebook and Google return through
 * onActivityResult: the Facebook SDK calls onSuccess, and the Google result goes through
 * RetrieveTokenTask to fetch an OAuth2 token off the main thread. Preferences decide which buttons
 * show and hold the cached username and the saved quick-login credentials.
 */
package com.selrifen.v5.ui.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.selrifen.v5.R;
import com.selrifen.v5.commons.ErrorNotifier;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.commons.JsonUtil;
import com.selrifen.v5.commons.OpenScreenUtil;
import com.selrifen.v5.commons.Util;
import butterknife.ButterKnife;
import com.selrifen.v5.libs.eventbus.EventBus;
import com.selrifen.v5.libs.eventbus.Subscriber;
import com.selrifen.v5.libs.kayvannj.PermissionUtil;
import com.selrifen.v5.libs.picasso.Picasso;
import com.selrifen.v5.model.GMOUserLoginResult;
import com.selrifen.v5.network.CancelableCallback;
import com.selrifen.v5.network.NetworkOperator;
import com.selrifen.v5.tracking.FirebaseTracking;
import com.selrifen.v5.ui.BaseFragment;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.IOException;
import java.util.Arrays;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Serves as its own Facebook login callback, Google connection-failure listener and click listener
 * for the four login buttons, while the close, register and forgot-password views use separate
 * listener fields.
 */
public class LoginFragment extends BaseFragment implements FacebookCallback<LoginResult>, GoogleApiClient.OnConnectionFailedListener, View.OnClickListener {

    private EditText editUserName, editPassword;
    private Button btnLogin;
    /**
     * Facebook login
     */
    private Button btnLoginFacebook;
    /**
     * Google login
     */
    private Button btnLoginGoogle;
    /**
     * Play Now
     */
    private Button btnPlayNow;
    /**
     * Quên mật khẩu
     */
    private TextView tvForgotPassword;
    /**
     * Đăng ký
     */
    private Button btnRegister;
    /**
     * Bấm vào đây để xem điều khoản và chính sách
     */
    private TextView tvPrivacy;
    /**
     * Close Button
     */
    private ImageButton btnClose;

    /**
     * Hình ảnh text +18
     */
    private ImageView imgLog18;


    private long mLastClickTime = 0;

    private NetworkOperator networkOperator;

    /**
     * Set by each login flow just before its request and read by loginSuccess, so it names the
     * flow whose reply is being handled; it starts as password login.
     */
    private String loginType = "login_appota";

    /**
     * True only after the Play Now button and false after the normal login button; login() reads
     * it to decide whether a failed reply offers to create a fresh quick-login account instead of
     * showing the server message.
     */
    private boolean isQuickLogin = false;

    /**
     * ProgressBar
     */
    private ProgressDialog progressDialog;
    /**
     * FaceBook - Login
     **/
    private CallbackManager callbackManager;

    private GamotaPreferencesHelper preferenceHelper;

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Override
    public void initVariables() {
        networkOperator = NetworkOperator.getInstance().init(mContext);
        // Create the progress dialog
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);

        /** Facebook - Login */
        FacebookSdk.sdkInitialize(mContext);
        // The Facebook SDK is initialized on the line above before this manager is created and
        // registered with this fragment as callback; onActivityResult later feeds results into it
        // so that onSuccess, onCancel or onError run.
        callbackManager = CallbackManager.Factory.create();

        preferenceHelper = GamotaPreferencesHelper.getInstance().init(mContext);

        // Call back Facebook Login
        LoginManager.getInstance().registerCallback(callbackManager, this);

    }


    @Override
    public void loadData() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.com_gamota_fragment_login, container, false);
        ButterKnife.bind(this, mParent);
        // Registering lets the @Subscriber method onLoginSuccess receive "LoginSuccess" posts,
        // including the ones this fragment sends itself.
        EventBus.getDefault().register(this);

        editUserName = ButterKnife.findById(mParent, R.id.com_gamota_editLoginName);
        editPassword = ButterKnife.findById(mParent, R.id.com_gamota_editPassword);
        btnLogin = ButterKnife.findById(mParent, R.id.com_gamota_btnLogin);
        btnLoginFacebook = ButterKnife.findById(mParent, R.id.com_gamota_btn_fb);
        btnLoginGoogle = ButterKnife.findById(mParent, R.id.com_gamota_btn_gg);
        btnPlayNow = ButterKnife.findById(mParent, R.id.com_gamota_btnPlay);
        tvForgotPassword = ButterKnife.findById(mParent, R.id.com_gamota_forgot_password);
        btnRegister = ButterKnife.findById(mParent, R.id.com_gamota_button_register);
        tvPrivacy = ButterKnife.findById(mParent, R.id.com_gamota_privacy);
        btnClose = ButterKnife.findById(mParent, R.id.com_gamota_btn_close);
        imgLog18 = ButterKnife.findById(mParent, R.id.com_gamota_logo18);

        btnClose.setOnClickListener(onClickListenerClose);

        initGoogleClient();

        // Prefills the username from the cache that loginSuccess writes after a password login;
        // the social and quick login buttons clear that cache, so only the last password account
        // is offered.
        if (!TextUtils.isEmpty(preferenceHelper.getCacheLoginSessionUsername())) {
            editUserName.setText(preferenceHelper.getCacheLoginSessionUsername());
        }

        btnLogin.setOnClickListener(this);
        btnLoginFacebook.setOnClickListener(this);
        btnLoginGoogle.setOnClickListener(this);
        btnPlayNow.setOnClickListener(this);

        tvForgotPassword.setOnClickListener(forgotPasswordclickListener);
        btnRegister.setOnClickListener(onClickListenerRegister);

        String lang = preferenceHelper.getLang();
        setLanguage(lang);

        initTextPolicyAndTerm();
        initLoginSocial();

        return mParent;
    }

    /**
     * Posts an empty string under "CloseLoginViewSuccess" so listeners learn the screen closed
     * without a login, then finishes the host activity.
     */
    private View.OnClickListener onClickListenerClose = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FirebaseTracking.trackLoginClose(mContext);
            EventBus.getDefault().post("", "CloseLoginViewSuccess");
            getActivity().finish();
        }
    };

    /**
     * Each social button and Play Now stays visible only when its option flag in preferences is
     * true; the 18+ image stays hidden unless its status flag is set, and then Picasso loads it
     * from the stored image address.
     */
    private void initLoginSocial() {
        btnLoginFacebook.setVisibility(View.VISIBLE);
        if (!preferenceHelper.getOptionFacebook()) {
            btnLoginFacebook.setVisibility(View.GONE);
        }

        btnLoginGoogle.setVisibility(View.VISIBLE);
        if (!preferenceHelper.getOptionGoogle()) {
            btnLoginGoogle.setVisibility(View.GONE);
        }

        btnPlayNow.setVisibility(View.VISIBLE);
        if (!preferenceHelper.getOptionQuickLogin()) {
            btnPlayNow.setVisibility(View.GONE);
        }

        imgLog18.setVisibility(View.GONE);
        if (preferenceHelper.get18LogoStatus()) {
            imgLog18.setVisibility(View.VISIBLE);
            Picasso.with(mContext).load(preferenceHelper.get18LogoImage()).into(imgLog18);
        }

    }

    private View.OnClickListener onClickListenerRegister = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            OpenScreenUtil.registerView(mContext);
        }
    };

    private View.OnClickListener forgotPasswordclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Firebase tracking quên mật khẩu
            FirebaseTracking.trackForgotPassword(mContext);
            // Opens the stored forgot-password page in the in-app browser screen after tracking
            // the tap.
            OpenScreenUtil.browserView(mContext, preferenceHelper.getSupportForgotPassword(), "Quên mật khẩu", true);
        }
    };

    /**
     * Builds the terms sentence and turns a fixed character range of it into a colored, underlined
     * link to the stored terms page.
     */
    private void initTextPolicyAndTerm() {
        String stringPolicyTerm = "Tôi đã đọc và đồng ý với điều khoản sử dụng";

        SpannableString spannableString = new SpannableString(stringPolicyTerm);
        ClickableSpan termOnClick = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                OpenScreenUtil.browserView(mContext, preferenceHelper.getTerms(), "Privacy", true);
            }
        };
        // All three spans share the fixed range 25 to 43 with an exclusive end, so changing the
        // sentence text without updating these indices shifts or breaks the link.
        spannableString.setSpan(termOnClick, 25, 43, 0);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.com_gamota_color_privacy));
        spannableString.setSpan(foregroundColorSpan, 25, 43, 0);
        UnderlineSpan underlineSpan = new UnderlineSpan();
        spannableString.setSpan(underlineSpan, 25, 43, 0);

        // LinkMovementMethod is what routes taps to the ClickableSpan; without it the text would
        // be styled but not clickable.
        tvPrivacy.setMovementMethod(LinkMovementMethod.getInstance());

        tvPrivacy.setText(spannableString, TextView.BufferType.SPANNABLE);
        tvPrivacy.setSelected(true);
    }

    /**
     * Google login
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Request code passed to startActivityForResult in signIn and matched in onActivityResult to
     * pick out the Google sign-in result.
     */
    private static final int RC_SIGN_IN = 0;
    /**
     * Used for error logging in the token task and handed to the Google login callback.
     */
    private static final String TAG = "GamotaSDK_" + LoginFragment.class.getSimpleName();
    /**
     * Request code used when the token fetch needs the user to act on a Google consent screen.
     */
    private static final int REQ_SIGN_IN_REQUIRED = 55664;
    private PermissionUtil.PermissionRequestObject mRequestObject;

    private void initGoogleClient() {
        // The email is requested because handleSignInResult passes the account email to
        // RetrieveTokenTask as the account name for the token.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

    }

    /**
     * Password login, also used by quick login with saved credentials; without a network it posts
     * the message under "LoginError", shows it and sends no request.
     */
    private void login(String username, String password) {
        if (!Util.isNetworkConnected(mContext)) {
            EventBus.getDefault().post("Bạn hãy kiểm tra lại kết nối mạng", "LoginError");
            showErrorWithMessage("Bạn hãy kiểm tra lại kết nối mạng");
            return;
        }

        showDialog();
        loginType = "login_appota";
        networkOperator.login(username, password, new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {

                dimissDialog();
                JsonUtil.getResponseHTTPStatus(response, mFirebaseAnalytics, "game/login");

                JSONObject jsonObject = JsonUtil.getResponseData(response);
                if (jsonObject != null) {
                    try {
                        boolean status = jsonObject.getBoolean("status");
                        int error_code = jsonObject.getInt("error_code");
                        // Account fields may sit under "data"; when that key is absent the
                        // top-level object is passed to loginSuccess as is.
                        if (status && error_code == 0) {
                            if (jsonObject.has("data")) {
                                jsonObject = jsonObject.getJSONObject("data");
                            }

                            FirebaseTracking.trackLoginSuccess(mContext, encryptedPreferences, "login_normal");
                            loginSuccess(jsonObject);
                        } else {
                            // When a quick login with saved credentials fails, an alert offers to
                            // clear the saved device id, username, password and update flag and
                            // then request a brand-new quick account; only the positive button
                            // acts.
                            if (isQuickLogin) {
                                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                // Xoa cac device_id & username & password cu va login hoac dang ky 1 tai khoan moi
                                                preferenceHelper.clearGmoDeviceId();
                                                preferenceHelper.clearQuickLoginUsername();
                                                preferenceHelper.clearQuickLoginPassword();
                                                preferenceHelper.clearForceUpdateInfoQuickLogin();

                                                quickLogin();
                                                break;
                                        }
                                    }
                                };

                                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                builder.setMessage(Util.getStringFromResource(mContext, R.string.v6_com_gamota_alert_quick_login))
                                        .setPositiveButton(Util.getStringFromResource(mContext, R.string.ok), dialogClickListener)
                                        .show();
                            } else {
                                // getString throws when "message" is missing, which lands in the
                                // catch below and shows the default error instead.
                                showErrorWithMessage(jsonObject.getString("message"));
                            }

                            if (jsonObject.has("message")) {
                                final String message = jsonObject.getString("message");
                                FirebaseTracking.trackAPIError(mFirebaseAnalytics, "game/login", error_code, message);
                            }
                        }
                        return;
                    } catch (Exception e) {
                        // Any parsing error, including a missing status or error_code, ends in the
                        // default error toast.
                        e.printStackTrace();
                        showErrorDefault();
                    }
                } else {
                    showErrorDefault();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                dimissDialog();
                error.printStackTrace();
                showErrorDefault();
            }
        });
    }

    /**
     * Stores the reply through Util first, because the result posted next is built from those
     * stored preferences. Only password login caches the user id and name, which prefill the next
     * visit. The activity is then finished; this fragment's own "LoginSuccess" subscriber also
     * finishes it.
     */
    private void loginSuccess(JSONObject jsonObject) throws JSONException {
        Util.saveUserInfoLoginSuccess(encryptedPreferences, loginType, jsonObject, getActivity());

        EventBus.getDefault().post(Util.createLoginResult(getActivity(), encryptedPreferences), "LoginSuccess");

        // Cache the recent login session
        if (loginType.equals("login_appota")) {
            preferenceHelper.setCacheLoginSessionUserID(encryptedPreferences.getString("userId", ""));
            preferenceHelper.setCacheLoginSessionUsername(encryptedPreferences.getString("userName", ""));
        }

        getActivity().finish();
    }

    /**
     * Requests a new quick account; on success it writes tokens and profile into
     * encryptedPreferences itself and builds the GMOUserLoginResult by hand instead of going
     * through loginSuccess, so the username cache is left alone.
     */
    private void quickLogin() {
        if (!Util.isNetworkConnected(mContext)) {
            ErrorNotifier.showErrorToast(mContext, getString(R.string.no_network_connection));
            return;
        }

        showDialog();
        loginType = "login_quick";
        networkOperator.quickLogin(new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                dimissDialog();
                JsonUtil.getResponseHTTPStatus(response, mFirebaseAnalytics, "game/quickLogin");

                JSONObject jsonObject = JsonUtil.getResponseData(response);
                if (jsonObject != null) {
                    try {
                        boolean status = jsonObject.getBoolean("status");
                        int error_code = jsonObject.getInt("error_code");
                        if (status && error_code == 0) {
                            // The account sits in the first element of a "data" array with its
                            // tokens in a nested "token" object, while first_login is read from
                            // the top-level object; an empty array shows the server message.
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            if (jsonArray.length() > 0) {
                                JSONObject subJsonObject = jsonArray.getJSONObject(0);
                                JSONObject subJson = subJsonObject.getJSONObject("token");

                                encryptedPreferences.edit()
                                        .putString("accessToken", subJson.getString("access_token"))
                                        .putString("verifyToken", subJson.getString("verify_token"))
                                        .putString("userId", subJsonObject.getString("user_id"))
                                        .putString("userName", subJsonObject.getString("username"))
                                        .putString("userEmail", subJsonObject.getString("email"))
                                        .putString("loginType", loginType)
                                        .putBoolean("isLogin", true)
                                        .putBoolean("shouldUpdateInfo", subJsonObject.getBoolean("require_update_password"))
                                        .putInt("firstLogin", jsonObject.getInt("first_login"))
                                        .apply();

                                GMOUserLoginResult loginResult = new GMOUserLoginResult();
                                loginResult.setUserName(subJsonObject.getString("username"));
                                loginResult.setLoginType(loginType);
                                loginResult.setUserId(subJsonObject.getString("user_id"));
                                loginResult.setEmail(subJsonObject.getString("email"));
                                loginResult.setVerifyToken(subJson.getString("verify_token"));
                                loginResult.setAccessToken(subJson.getString("access_token"));
                                loginResult.setPackageName(mContext.getPackageName());

                                // Firebase tracking login success
                                FirebaseTracking.trackLoginSuccess(mContext, encryptedPreferences, "login_quick");

                                EventBus.getDefault().post(loginResult, "LoginSuccess");
                                getActivity().finish();
                            } else {
                                showErrorWithMessage(jsonObject.getString("message"));
                            }

                        } else {
                            if (jsonObject.has("message")) {
                                final String message = jsonObject.getString("message");
                                FirebaseTracking.trackAPIError(mFirebaseAnalytics, "game/quickLogin", error_code, message);
                            }
                            showErrorWithMessage(jsonObject.getString("message"));
                        }
                    } catch (JSONException e) {
                        // Only JSONException is caught here; a missing key in any of the reads
                        // above ends in the default error toast.
                        e.printStackTrace();
                        showErrorDefault();
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                error.printStackTrace();
                dimissDialog();
                showErrorDefault();
            }
        });
    }

    /*********************************** FACEBOOK **************************************/

    /**
     * Facebook method login
     */
    private void loginFacebook() {
        // Without a network it stops with a toast; otherwise the SDK opens its login, and the
        // outcome arrives in onSuccess, onCancel or onError once onActivityResult passes it to
        // callbackManager.
        if (!Util.isNetworkConnected(mContext)) {
            showErrorWithMessage("Bạn hãy kiểm tra lại kết nối mạng");
            return;
        }

        // Login Facebook to callback onSuccess()
        loginType = "login_facebook";
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email", "user_friends"));
    }

    /**
     * On Success
     *
     * @param loginResult
     */
    @Override
    public void onSuccess(LoginResult loginResult) {
        // Send Facebok token to server to get token of Gamota
        String fbToken = loginResult.getAccessToken().getToken();
        // The Facebook access token is exchanged with the server for this app's own session.
        loginToFacebook(fbToken);
    }


    @Override
    public void onCancel() {
        // Cancelling the Facebook dialog is reported with the same default error as a failure.
        showErrorDefault();
    }

    @Override
    public void onError(FacebookException error) {
        // On Facebook Error
        error.printStackTrace();
        showErrorDefault();

    }

    /**
     * Login To Facebook
     *
     * @param token
     */
    private void loginToFacebook(String token) {
        // Reply handling matches password login, with its own tracking label and no quick-login
        // alert; the network check already happened in loginFacebook.
        showDialog();
        networkOperator.loginFacebook(token, new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                dimissDialog();
                JsonUtil.getResponseHTTPStatus(response, mFirebaseAnalytics, "game/login_facebook");

                JSONObject jsonObject = JsonUtil.getResponseData(response);
                if (jsonObject != null) {
                    try {
                        boolean status = jsonObject.getBoolean("status");
                        int error_code = jsonObject.getInt("error_code");

                        if (status && error_code == 0) {
                            if (jsonObject.has("data")) {
                                jsonObject = jsonObject.getJSONObject("data");
                            }
                            FirebaseTracking.trackLoginSuccess(mContext, encryptedPreferences, "login_facebook");
                            loginSuccess(jsonObject);
                        } else {
                            if (jsonObject.has("message")) {
                                final String message = jsonObject.getString("message");
                                FirebaseTracking.trackAPIError(mFirebaseAnalytics, "game/login_facebook", error_code, message);
                            }
                            showErrorWithMessage(jsonObject.getString("message"));
                        }

                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        showErrorDefault();
                    }
                } else {
                    showErrorDefault();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                dimissDialog();
                error.printStackTrace();
                showErrorDefault();
            }
        });
    }

    /**
     * On Activity Result
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result reaches the Facebook CallbackManager first, which acts only on its own
        // requests; the Google result is then picked out by RC_SIGN_IN.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mRequestObject.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Login With Google
     */
    /*********************************** GOOGLE **************************************/
    private void signIn() {
        // Marks the flow as Google and opens the sign-in screen, whose result comes back through
        // onActivityResult.
        loginType = "login_google";
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    private void handleSignInResult(GoogleSignInResult result) {
        // A failed or cancelled sign-in does nothing here and shows no message.
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();

            // The token fetch blocks on network work, so it runs in an AsyncTask given the account
            // email.
            new RetrieveTokenTask().execute(acct.getEmail());
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // An unresolvable error has occurred and Google APIs (including Sign-In) will not
        // be available.
        showErrorDefault();
    }


    /**
     * Fetches an OAuth2 token for the signed-in email in doInBackground, then on the main thread
     * in onPostExecute sends it to the server's Google login.
     */
    private class RetrieveTokenTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... accounts) {
            String accountName = accounts[0];
            // Scope string in the form GoogleAuthUtil expects: the "oauth2:" prefix followed by
            // space-separated scopes.
            String scopes = "oauth2:profile email";
            String token = null;
            try {
                // Each caught exception leaves token null, which onPostExecute turns into the
                // default error toast.
                token = GoogleAuthUtil.getToken(mContext, accountName, scopes);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
            } catch (UserRecoverableAuthException e) {
                // When consent is needed, the intent carried by the exception is launched with
                // REQ_SIGN_IN_REQUIRED and the task still returns null.
                startActivityForResult(e.getIntent(), REQ_SIGN_IN_REQUIRED);
            } catch (GoogleAuthException e) {
                Log.e(TAG, e.getMessage());
            }
            return token;
        }

        @Override
        protected void onPostExecute(String accessToken) {
            super.onPostExecute(accessToken);

            if (accessToken == null) {
                showErrorDefault();
                return;
            }
            showDialog();

            // Reply handling matches the other flows, except that the dialog is dismissed after
            // the result has been handled.
            networkOperator.loginGoogle(accessToken, new CancelableCallback<ResponseBody>(TAG) {
                @Override
                public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                    JsonUtil.getResponseHTTPStatus(response, mFirebaseAnalytics, "game/login_google");

                    JSONObject jsonObject = JsonUtil.getResponseData(response);

                    if (jsonObject != null) {
                        try {
                            boolean status = jsonObject.getBoolean("status");
                            int error_code = jsonObject.getInt("error_code");
                            if (status && error_code == 0) {
                                if (jsonObject.has("data")) {
                                    jsonObject = jsonObject.getJSONObject("data");
                                }

                                FirebaseTracking.trackLoginSuccess(mContext, encryptedPreferences, "login_google");
                                loginSuccess(jsonObject);
                            } else {
                                if (jsonObject.has("message")) {
                                    final String message = jsonObject.getString("message");
                                    FirebaseTracking.trackAPIError(mFirebaseAnalytics, "game/login_google", error_code, message);
                                }
                                showErrorWithMessage(jsonObject.getString("message"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showErrorDefault();
                        }
                    } else {
                        showErrorDefault();
                    }
                    dimissDialog();
                }

                @Override
                public void onFailure(Throwable error) {
                    dimissDialog();
                    showErrorDefault();
                }
            });
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Button Click
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        // Routes by view id; social and quick logins clear the cached username first so the
        // password form is not prefilled after them.
        int id = view.getId();
        if (id == R.id.com_gamota_btnLogin) {// Normal Login
            // Username is checked before password, so only the first empty field is reported.
            if (TextUtils.isEmpty(editUserName.getText().toString())) {
                ErrorNotifier.showErrorToast(mContext, Util.getStringFromResource(getContext(), R.string.email_empty));
                return;
            } else if (TextUtils.isEmpty(editPassword.getText().toString())) {
                ErrorNotifier.showErrorToast(mContext, Util.getStringFromResource(getContext(), R.string.password_please_input));
                return;
            }
            isQuickLogin = false;
            login(editUserName.getText().toString(), editPassword.getText().toString());

        } else if (id == R.id.com_gamota_btn_fb) {// Login Facebook
            preferenceHelper.clearCacheLoginSessionUsername();
            loginFacebook();

        } else if (id == R.id.com_gamota_btn_gg) {// Login Google
            preferenceHelper.clearCacheLoginSessionUsername();
            signIn();

        } else if (id == R.id.com_gamota_btnPlay) {// Quick Login
            preferenceHelper.clearCacheLoginSessionUsername();
            isQuickLogin = true;

            // Saved quick-login credentials go through the normal password login, with the
            // password Base64-decoded from storage; when either value is missing a new quick
            // account is requested instead.
            if (!TextUtils.isEmpty(preferenceHelper.getQuickLoginUsername()) && !TextUtils.isEmpty(preferenceHelper.getQuickLoginPassword())) {
                String passwordQuick = preferenceHelper.getQuickLoginPassword();
                byte[] decodeValue = Base64.decode(passwordQuick, Base64.DEFAULT);

                login(preferenceHelper.getQuickLoginUsername(), new String(decodeValue));
            } else {
                quickLogin();

            }

        }
    }


    /**
     * Support function
     */
    private void showDialog() {
        // Shows the waiting message as a toast.
        ErrorNotifier.showErrorToast(mContext, "Đang đăng nhập, vui lòng chờ trong giây lát");
    }

    private void dimissDialog() {
    }

    /**
     * Show Error
     */
    private void showErrorDefault() {
        // Generic message shown for network failures, unreadable replies and cancellations.
        ErrorNotifier.showErrorToast(mContext, "Có lỗi xảy ra, vui lòng thử lại");
    }

    private void showErrorWithMessage(String message) {
        ErrorNotifier.showErrorToast(mContext, message);
    }


    /**
     * Finishes the host activity whenever a "LoginSuccess" post arrives, whichever flow or sender
     * posted it.
     */
    @Subscriber(tag = "LoginSuccess")
    private void onLoginSuccess(GMOUserLoginResult loginResult) {
        getActivity().finish();

    }
}
