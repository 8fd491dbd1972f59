/*
 * Shows the SDK login screen and runs four sign-in paths: typed username and password, a one-tap
 * quick login, Facebook and Google, plus a button that opens a phone-login screen in BaseActivity.
 * Each path sends credentials or a provider token through NetworkOperator and accepts the JSON
 * reply only when status is true and error_code is 0. On success it stores the session, logs
 * analytics events, posts a GMOUserLoginResult on the EventBus tag LoginSuccess and finishes the
 * host activity. The fields loginType and isQuickLogin are set when a path starts and read when
 * its reply arrives, choosing the event key and whether the username is cached. initVariables sets
 * preferenceHelper and networkOperator, which onCreateView and every login path read, so it has to
 * run first.
 */
package com.selrifen.v5.ui.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.selrifen.v5.GMOAdjustTracking;
import com.selrifen.v5.GMOFBEventTracking;
import com.selrifen.v5.SelriFen;
import com.selrifen.v5.R;
import com.selrifen.v5.commons.ErrorNotifier;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.commons.JsonUtil;
import com.selrifen.v5.commons.Util;
import butterknife.ButterKnife;
import com.selrifen.v5.libs.eventbus.EventBus;
import com.selrifen.v5.libs.eventbus.Subscriber;
import com.selrifen.v5.libs.kayvannj.PermissionUtil;
import com.selrifen.v5.libs.picasso.Picasso;
import com.selrifen.v5.model.GMOUserLoginResult;
import com.selrifen.v5.network.CancelableCallback;
import com.selrifen.v5.network.NetworkOperator;
import com.selrifen.v5.ui.BaseActivity;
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
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.util.Arrays;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class LoginFragment extends BaseFragment implements FacebookCallback<LoginResult>, GoogleApiClient.OnConnectionFailedListener, View.OnClickListener {

    /**
     * Log tag, also passed to the Google login callback's constructor.
     */
    private static final String TAG = "GamotaSDK_" + LoginFragment.class.getSimpleName();

    private Button btnLogin, btnPlayNow;
    private Button btnPhone;
    private Button btnLoginFacebook, btnLoginGoogle;
    private ProgressDialog progressDialog;
    private NetworkOperator networkOperator;
    private ImageButton btnClose;
    private EditText editUserName, editPassword;
    private LinearLayout layoutAge18;
    private TextView tvWarningMessage;
    private ImageView logoAge18;
    /**
     * Login path in progress: login_appota, login_quick, login_facebook or login_google. Each
     * entry point overwrites it before its request, and loginSuccess and quickLogin read it to
     * pick the stored login type and the analytics key.
     */
    private String loginType = "login_appota";
    private long mLastClickTime = 0;

    private FirebaseAnalytics mFirebaseAnalytics;


    //facebook
    private CallbackManager callbackManager;
    /**
     * Holds the prefilled username, the quick-login credentials and the age-warning settings;
     * session tokens are written to encryptedPreferences instead.
     */
    private GamotaPreferencesHelper preferenceHelper;

    private PermissionUtil.PermissionRequestObject mRequestObject;
    //google

    private static final int REQ_SIGN_IN_REQUIRED = 55664;
    /**
     * Request code for the Google sign-in picker; onActivityResult matches it to read the sign-in
     * result.
     */
    private static final int RC_SIGN_IN = 0;

    // Client used to sign in with Google APIs
    private GoogleApiClient mGoogleApiClient;

    /**
     * Set by the play-now button and cleared by the login button. While true, a rejected
     * username/password login wipes the stored quick-login data and requests a new quick-login
     * account instead of showing the error, and a successful one counts as a quick login.
     */
    private boolean isQuickLogin = false;

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Override
    public void initVariables() {
        // Sets up the network client, a progress dialog the user cannot cancel, the Facebook SDK
        // and its callback manager, and the preference helper used by the rest of the fragment.
        networkOperator = NetworkOperator.getInstance().init(mContext);
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        FacebookSdk.sdkInitialize(mContext);
        callbackManager = CallbackManager.Factory.create();
        preferenceHelper = GamotaPreferencesHelper.getInstance().init(mContext);

        // callbackManager must exist before this registration; onSuccess, onCancel and onError
        // below then receive Facebook login outcomes once onActivityResult feeds results into the
        // same manager.
        LoginManager.getInstance().registerCallback(callbackManager, this);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
    }

    @Override
    public void loadData() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.com_gamota_fragment_login, container, false);
        ButterKnife.bind(this, mParent);
        // Registration lets the @Subscriber method onLoginSuccess receive LoginSuccess posts,
        // including ones made outside this fragment.
        EventBus.getDefault().register(this);
        editUserName = ButterKnife.findById(mParent, R.id.com_gamota_editLoginName);
        editPassword = ButterKnife.findById(mParent, R.id.com_gamota_editPassword);
        btnLogin = ButterKnife.findById(mParent, R.id.com_gamota_btnLogin);
        btnLoginFacebook = ButterKnife.findById(mParent, R.id.com_gamota_btn_fb);
        btnLoginGoogle = ButterKnife.findById(mParent, R.id.com_gamota_btn_gg);
        btnPhone = ButterKnife.findById(mParent, R.id.com_gamota_btn_phone);
        btnPlayNow = ButterKnife.findById(mParent, R.id.com_gamota_btnPlay);
        layoutAge18 = ButterKnife.findById(mParent, R.id.ln_com_gamota_logo_age18);
        logoAge18 = ButterKnife.findById(mParent, R.id.com_gamota_logo_age18);
        tvWarningMessage = ButterKnife.findById(mParent, R.id.tvWarningMessage);
        btnClose = ButterKnife.findById(mParent, R.id.com_gamota_btnClose);

        // The Google client is built here, before any click can reach signIn, which needs it to
        // create the sign-in intent.
        initGoogleClient();
        setup18Warning();
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The host's SDK callback is optional; the activity closes either way.
                if (SelriFen.getInstance().sdkCallback != null) {
                    SelriFen.getInstance().sdkCallback.onCloseLoginView();
                }
                getActivity().finish();
            }
        });

        // Prefills the username cached by the last typed username/password login; the Facebook,
        // Google and play-now buttons clear this cache.
        if (!TextUtils.isEmpty(preferenceHelper.getCacheLoginSessionUsername())) {
            editUserName.setText(preferenceHelper.getCacheLoginSessionUsername());
        }

        editUserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each watcher checks only its own field, so the last edited field decides: with
                // username abc and the password cleared the button turns off, but typing in the
                // username field again turns it back on while the password is still empty.
                if (TextUtils.isEmpty(editable.toString())) {
                    btnLogin.setEnabled(false);
                } else {
                    btnLogin.setEnabled(true);
                }
            }
        });

        editPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(editable.toString())) {
                    btnLogin.setEnabled(false);
                } else {
                    btnLogin.setEnabled(true);
                }
            }
        });

        btnLogin.setOnClickListener(this);
        btnLoginFacebook.setOnClickListener(this);
        btnLoginGoogle.setOnClickListener(this);
        btnPlayNow.setOnClickListener(this);
        btnPhone.setOnClickListener(this);

        setLanguage(preferenceHelper.getLang());

        return mParent;
    }


    /**
     * Asks Google sign-in for the email on top of the default profile; that email is the account
     * name later handed to RetrieveTokenTask.
     */
    private void initGoogleClient() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    /**
     * The block starts hidden and is shown only when the stored age-warning flag is set; a stored
     * image URL is loaded with the avatar drawable as placeholder and error image, otherwise the
     * bundled age18 drawable is used.
     */
    private void setup18Warning() {
        boolean isAge18 = preferenceHelper.getAgeWarningStatus();
        layoutAge18.setVisibility(View.GONE);
        if (isAge18) {
            layoutAge18.setVisibility(View.VISIBLE);
            tvWarningMessage.setText(preferenceHelper.getAgeWarningMessage());
            if (!TextUtils.isEmpty(preferenceHelper.getAgeWarningImage())) {
                Picasso.with(mContext).load(preferenceHelper.getAgeWarningImage()).placeholder(R.drawable.avatar).error(R.drawable.avatar).into(logoAge18);
            } else {
                Picasso.with(mContext).load(R.drawable.age18).placeholder(R.drawable.age18).into(logoAge18);
            }
        }
    }

    private void login(String username, String password) {
        // Without a network no request or dialog is started: the same fixed message is posted on
        // the LoginError tag for any subscriber and also shown as a toast.
        if (!Util.isNetworkConnected(mContext)) {
            EventBus.getDefault().post("Bạn hãy kiểm tra lại kết nối mạng", "LoginError");
            showErrorWithMessage("Bạn hãy kiểm tra lại kết nối mạng");
            return;
        }

        showDialog();
        // Set on every call, so the play-now path that reuses stored credentials is also tagged
        // login_appota; loginSuccess then uses isQuickLogin to tell the two apart.
        loginType = "login_appota";
        networkOperator.login(username, password, new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                dimissDialog();
                JsonUtil.getResponseHTTPStatus(response, mFirebaseAnalytics, "game/login");
                JSONObject jsonObject = JsonUtil.getResponseData(response);
                // A null parsed body ends here with no message, the dialog already dismissed. On
                // success the user object is taken from data when present, otherwise the whole
                // reply is passed to loginSuccess.
                if (jsonObject != null) {
                    try {
                        boolean status = jsonObject.getBoolean("status");
                        int code = jsonObject.getInt("error_code");
                        if (status && code == 0) {
                            if (jsonObject.has("data")) {
                                jsonObject = jsonObject.getJSONObject("data");
                            }
                            loginSuccess(jsonObject);
                        } else {
                            // A rejected stored quick-login account is discarded: device id, quick
                            // username, quick password and the force-update flag are cleared, then
                            // quickLogin asks the server for a fresh account instead of showing
                            // the error.
                            if(isQuickLogin) {
                                preferenceHelper.clearGmoDeviceId();
                                preferenceHelper.clearQuickLoginUsername();
                                preferenceHelper.clearQuickLoginPassword();
                                preferenceHelper.clearForceUpdateInfoQuickLogin();
                                //call API Quick Login again
                                quickLogin();
                            } else {
                                // If message is missing, getString throws and the catch below
                                // turns it into the default error toast.
                                showErrorWithMessage(jsonObject.getString("message"));
                            }
                            // The API error is logged whenever a message is present, in both the
                            // retry and the toast cases.
                            if (jsonObject.has("message")) {
                                String message = jsonObject.getString("message");
                                GMOFBEventTracking.trackAPIError(mFirebaseAnalytics, "game/login", code, message);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showErrorDefault();
                    }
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
     * Shared success step for the typed, play-now-with-stored-credentials, Facebook and Google
     * paths: saves the session through Util, logs the login, posts a result rebuilt from the saved
     * preferences and closes the activity. A missing user_id throws to the caller, whose catch
     * shows the default error after the session has already been saved.
     */
    private void loginSuccess(JSONObject jsonObject) throws JSONException {
        Util.saveUserInfoLoginSuccess(encryptedPreferences, loginType, jsonObject, getActivity());

        String keyLogEvent = loginType;
        // Example: login_appota with isQuickLogin true gives the key login_quick, with false gives
        // login_normal; login_facebook and login_google pass through unchanged.
        if(loginType.equals("login_appota")) {
            keyLogEvent = isQuickLogin ? "login_quick" : "login_normal";
        }
        trackEventLogin(keyLogEvent, jsonObject.getString("user_id"));
        EventBus.getDefault().post(Util.createLoginResult(getActivity(), encryptedPreferences), "LoginSuccess");
        // Only username/password logins typed by the user cache the user id and name, which are
        // used to prefill the username field next time.
        if (loginType.equals("login_appota") && !isQuickLogin) {
            preferenceHelper.setCacheLoginSessionUserID(encryptedPreferences.getString("userId", ""));
            preferenceHelper.setCacheLoginSessionUsername(encryptedPreferences.getString("userName", ""));
        }
        getActivity().finish();
    }

    /**
     * Reports one login to three places: Firebase through GMOFBEventTracking, the server through
     * saveEventTracking with empty params, and GMOAdjustTracking for the four known keys; any
     * other key skips GMOAdjustTracking.
     */
    private void trackEventLogin(String keyLogEvent, String user_id) {
        GMOFBEventTracking.trackEventLogin(mFirebaseAnalytics, keyLogEvent, user_id);
        saveEventTracking(keyLogEvent, "");

        switch (keyLogEvent) {
            case "login_normal":
                GMOAdjustTracking.trackEventLogin(getContext(), "login_normal", user_id);
                break;
            case "login_facebook":
                GMOAdjustTracking.trackEventLogin(getContext(), "login_facebook", user_id);
                break;
            case "login_google":
                GMOAdjustTracking.trackEventLogin(getContext(), "login_google", user_id);
                break;
            case "login_quick":
                GMOAdjustTracking.trackEventLogin(getContext(), "login_quick", user_id);
                break;
        }
    }

    /**
     * Asks the server for a quick-login account without credentials. Unlike the other paths it
     * does not call loginSuccess: it writes the session and builds the GMOUserLoginResult itself,
     * so the cached username is not set here and isQuickLogin is not consulted.
     */
    private void quickLogin() {
        if (!Util.isNetworkConnected(mContext)) {
            ErrorNotifier.showErrorToast(mContext, getString(R.string.no_network_connection));
            return;
        }

        showDialog();
        // Overwrites login_appota when reached as a retry from login, so the stored type and event
        // key become login_quick.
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
                        int code = jsonObject.getInt("error_code");
                        if (status && code == 0) {
                            // Here data is an array and only its first element is used; an empty
                            // array shows the top-level message instead.
                            JSONArray array = jsonObject.getJSONArray("data");
                            if (array.length() > 0) {
                                JSONObject object = array.getJSONObject(0);
                                JSONObject token = object.getJSONObject("token");
                                // first_login is read from the top-level reply, not the account
                                // object, and require_update_password is stored as
                                // shouldUpdateInfo. A missing key throws before apply runs, so
                                // nothing is written and the catch shows the default error.
                                encryptedPreferences.edit()
                                        .putString("accessToken", token.getString("access_token"))
                                        .putString("verifyToken", token.getString("verify_token"))
                                        .putString("userId", object.getString("user_id"))
                                        .putString("userName", object.getString("username"))
                                        .putString("userEmail", object.getString("email"))
                                        .putString("loginType", loginType)
                                        .putBoolean("isLogin", true)
                                        .putBoolean("shouldUpdateInfo", object.getBoolean("require_update_password"))
                                        .putInt("firstLogin", jsonObject.getInt("first_login"))
                                        .apply();
                                GMOUserLoginResult result = new GMOUserLoginResult();
                                result.setUserName(object.getString("username"));
                                result.setLoginType(loginType);
                                result.setUserId(object.getString("user_id"));
                                result.setEmail(object.getString("email"));
                                result.setVerifyToken(token.getString("verify_token"));
                                result.setAccessToken(token.getString("access_token"));
                                result.setPackageName(mContext.getPackageName());

                                // loginType is login_quick here, so the key goes straight to the
                                // quick-login events.
                                trackEventLogin(loginType, object.getString("user_id"));
                                EventBus.getDefault().post(result, "LoginSuccess");
                                getActivity().finish();
                            } else {
                                showErrorWithMessage(jsonObject.getString("message"));
                            }
                        } else {
                            if (jsonObject.has("message")) {
                                String message = jsonObject.getString("message");
                                GMOFBEventTracking.trackAPIError(mFirebaseAnalytics, "game/quickLogin", code, message);
                            }
                            // A missing message makes getString throw JSONException, which is the
                            // only exception caught below.
                            showErrorWithMessage(jsonObject.getString("message"));
                        }
                    } catch (JSONException e) {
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

    private void loginFacebook() {
        if (!Util.isNetworkConnected(mContext)) {
            showErrorWithMessage("Bạn hãy kiểm tra lại kết nối mạng");
            return;
        }
        loginType = "login_facebook";
        // Starts the Facebook login with three read permissions; the result comes back through
        // onActivityResult to callbackManager and then to the callbacks below.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email", "user_friends"));
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        // The Facebook token is passed on to the game server, which performs the account login.
        String fbToken = loginResult.getAccessToken().getToken();
        loginToFacebook(fbToken);
    }

    @Override
    public void onCancel() {
        // A canceled Facebook dialog is reported the same way as a failure.
        showErrorDefault();
    }

    @Override
    public void onError(FacebookException error) {
        error.printStackTrace();
        showErrorDefault();
    }

    /**
     * Same reply rules as login but with no quick-login retry: success goes to loginSuccess with
     * loginType login_facebook, any other reply shows its message or the default error.
     */
    private void loginToFacebook(String token) {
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
                        int code = jsonObject.getInt("error_code");
                        if (status && code == 0) {

                            if (jsonObject.has("data")) {
                                jsonObject = jsonObject.getJSONObject("data");
                            }
                            loginSuccess(jsonObject);

                        } else {
                            if (jsonObject.has("message")) {
                                String message = jsonObject.getString("message");
                                GMOFBEventTracking.trackAPIError(mFirebaseAnalytics, "game/login_facebook", code, message);
                            }
                            showErrorWithMessage(jsonObject.getString("message"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showErrorDefault();
                    }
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result goes to the Facebook manager first; the Google branch then checks its own
        // request code, so one override serves both providers.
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

    private void signIn() {
        // Set before the picker opens so loginSuccess later tags the session and event as
        // login_google.
        loginType = "login_google";
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    private void handleSignInResult(GoogleSignInResult result) {
        // A failed or canceled Google sign-in ends here with no message. On success the email
        // names the account whose OAuth token RetrieveTokenTask fetches off the main thread.
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            new RetrieveTokenTask().execute(acct.getEmail());
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        showErrorDefault();
    }

    @Override
    public void onClick(View view) {
        // The Facebook, Google and play-now buttons clear the cached username first, so the next
        // visit does not prefill a typed login's name; the phone button leaves it in place.
        int id = view.getId();
        if (id == R.id.com_gamota_btnLogin) {
            // Cleared so a rejected typed login shows its error instead of triggering the
            // quick-login retry in login.
            isQuickLogin = false;
            login(editUserName.getText().toString(), editPassword.getText().toString());
        } else if (id == R.id.com_gamota_btn_fb) {
            preferenceHelper.clearCacheLoginSessionUsername();
            loginFacebook();
        } else if (id == R.id.com_gamota_btn_phone) {
            Intent intent = new Intent(mContext, BaseActivity.class);
            intent.putExtra("fragment", "LoginPhoneFragment");
            mContext.startActivity(intent);
        } else if (id == R.id.com_gamota_btn_gg) {
            preferenceHelper.clearCacheLoginSessionUsername();
            signIn();
        } else if (id == R.id.com_gamota_btnPlay) {
            preferenceHelper.clearCacheLoginSessionUsername();
            // Set before either branch so the reply handling knows this is a quick login: stored
            // credentials go through the normal login call, otherwise a new quick-login account is
            // requested. Both stored values must be non-empty to reuse them.
            isQuickLogin = true;
            if (!TextUtils.isEmpty(preferenceHelper.getQuickLoginUsername()) && !TextUtils.isEmpty(preferenceHelper.getQuickLoginPassword())) {
                String passwordQuick = preferenceHelper.getQuickLoginPassword();
                // The stored quick-login password is Base64. It is
                // decoded and turned into a string with the platform default charset before a
                // normal login.
                byte[] decodeValue = Base64.decode(passwordQuick, Base64.DEFAULT);
                login(preferenceHelper.getQuickLoginUsername(), new String(decodeValue));
            } else {
                quickLogin();
            }
        }
    }

    /**
     * Exchanges a Google account email for an OAuth token on a background thread, then sends that
     * token to the game server from onPostExecute on the main thread.
     */
    private class RetrieveTokenTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String accountName = params[0];
            String scopes = "oauth2:profile email";
            String token = null;
            try {
                // Each of the three caught exceptions leaves token null; the recoverable case also
                // opens Google's consent screen under REQ_SIGN_IN_REQUIRED.
                token = GoogleAuthUtil.getToken(mContext, accountName, scopes);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
            } catch (UserRecoverableAuthException e) {
                startActivityForResult(e.getIntent(), REQ_SIGN_IN_REQUIRED);
            } catch (GoogleAuthException e) {
                Log.e(TAG, e.getMessage());
            }
            return token;
        }

        @Override
        protected void onPostExecute(String accessToken) {
            super.onPostExecute(accessToken);
            // No token was fetched (see doInBackground), so no login request is sent.
            if (accessToken == null) {
                showErrorDefault();
                return;
            }
            showDialog();
            // Unlike the other callbacks, the success path dismisses the dialog only after the
            // reply is handled, so it stays up while loginSuccess saves the session.
            networkOperator.loginGoogle(accessToken, new CancelableCallback<ResponseBody>(TAG) {
                @Override
                public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                    JsonUtil.getResponseHTTPStatus(response, mFirebaseAnalytics, "game/login_google");
                    JSONObject jsonObject = JsonUtil.getResponseData(response);
                    if (jsonObject != null) {
                        try {
                            boolean status = jsonObject.getBoolean("status");
                            int code = jsonObject.getInt("error_code");
                            if (status && code == 0) {

                                if (jsonObject.has("data")) {
                                    jsonObject = jsonObject.getJSONObject("data");
                                }
                                loginSuccess(jsonObject);

                            } else {
                                if (jsonObject.has("message")) {
                                    String message = jsonObject.getString("message");
                                    GMOFBEventTracking.trackAPIError(mFirebaseAnalytics, "game/login_google", code, message);
                                }
                                showErrorWithMessage(jsonObject.getString("message"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showErrorDefault();
                        }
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


    private void saveEventTracking(String eventKey, String eventParams) {
        // Both callbacks are empty, so the outcome of the event upload never affects the login
        // flow.
        networkOperator.saveEventTracking(eventKey, eventParams, new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
            }

            @Override
            public void onFailure(Throwable error) {
            }
        });
    }


    private void showDialog() {
        // Guarded so a show while already showing, or a dismiss while hidden, is skipped.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void dimissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void showErrorDefault() {
        ErrorNotifier.showErrorToast(mContext, "Có lỗi xảy ra, vui lòng thử lại");
    }

    private void showErrorWithMessage(String message) {
        ErrorNotifier.showErrorToast(mContext, message);
    }

    @Subscriber(tag = "LoginSuccess")
    private void onLoginSuccess(GMOUserLoginResult result) {
        getActivity().finish();
    }

}
