/*
 * Runs the SDK login screen, which offers four ways in: username and password, Facebook, a one-tap
 * quick login, and a phone option that opens another screen. Each network path checks
 * connectivity, shows a blocking progress dialog and reads the reply's status and error_code. A
 * success goes through a shared step that saves the session in encryptedPreferences, sends a
 * tracking event, posts a GMOUserLoginResult under the EventBus tag "LoginSuccess" and finishes
 * the activity. The fields loginType and isQuickLogin are set before a request starts and read
 * when its reply arrives, so each reply is handled according to how the login started.
 * preferenceHelper is read during view creation, so initVariables must have set it by then.
 */
package com.selrifen.v5.ui.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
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

import java.util.Arrays;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * As the FacebookCallback, this fragment receives the Facebook login result in onSuccess, onCancel
 * or onError. Results only arrive because onActivityResult passes them to callbackManager.
 */
public class LoginFragment extends BaseFragment implements FacebookCallback<LoginResult>, View.OnClickListener {
    private static final String TAG = "GamotaSDK_" + LoginFragment.class.getSimpleName();
    private long mLastClickTime = 0;
    private Button btnLogin, btnPlayNow, btnLoginFacebook, btnPhone;
    private ImageButton btnClose;
    private EditText editUserName, editPassword;
    private LinearLayout layoutAge18;
    private TextView tvWarningMessage;
    private ImageView logoAge18;
    private NetworkOperator networkOperator;
    /**
     * Each login path sets this before its request, and loginSuccess reads it to store the session
     * type and pick the tracking key. Because there is one field for all flows, the value in force
     * when a reply arrives is the one used.
     */
    private String loginType = "login_appota";
    /**
     * Set by the button clicks; when true, a rejection in login() is treated as stale stored
     * quick-login credentials rather than a user error.
     */
    private boolean isQuickLogin = false;
    private ProgressDialog progressDialog;
    private CallbackManager callbackManager;
    private GamotaPreferencesHelper preferenceHelper;

    private PermissionUtil.PermissionRequestObject mRequestObject;
    private final static int REQ_SIGN_IN_REQUIRED = 55664;
    private final static int RC_SIGN_IN = 0;

    public static LoginFragment newInstance() {
        LoginFragment loginFragment = new LoginFragment();
        return loginFragment;

    }

    @Override
    public void initVariables() {
        networkOperator = NetworkOperator.getInstance().init(mContext);
        progressDialog = new ProgressDialog(getActivity());
        // The dialog cannot be dismissed by the user, so only the request callbacks close it
        // through dimissDialog.
        progressDialog.setCancelable(false);
        // The Facebook SDK is initialised before the CallbackManager is created and LoginManager
        // is used.
        FacebookSdk.sdkInitialize(mContext);
        callbackManager = CallbackManager.Factory.create();
        preferenceHelper = GamotaPreferencesHelper.getInstance().init(mContext);
        // Registering here routes the results of logInWithReadPermissions to this fragment's
        // FacebookCallback methods.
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
        // Registration lets onLoginSuccess receive "LoginSuccess" posts; onDestroy unregisters.
        EventBus.getDefault().register(this);
        editUserName = ButterKnife.findById(mParent, R.id.com_gamota_editLoginName);
        editPassword = ButterKnife.findById(mParent, R.id.com_gamota_editPassword);
        btnLogin = ButterKnife.findById(mParent, R.id.com_gamota_btnLogin);
        btnLoginFacebook = ButterKnife.findById(mParent, R.id.com_gamota_btn_fb);
        btnPhone = ButterKnife.findById(mParent, R.id.com_gamota_btn_phone);
        btnPlayNow = ButterKnife.findById(mParent, R.id.com_gamota_btnPlay);
        layoutAge18 = ButterKnife.findById(mParent, R.id.ln_com_gamota_logo_age18);
        logoAge18 = ButterKnife.findById(mParent, R.id.com_gamota_logo_age18);
        tvWarningMessage = ButterKnife.findById(mParent, R.id.tvWarningMessage);
        btnClose = ButterKnife.findById(mParent, R.id.com_gamota_btnClose);
        initGoogleClient();
        setup18Warning();
        // Closing tells the host through sdkCallback, when one is set, and then finishes the
        // activity without logging in.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SelriFen.getInstance().sdkCallback != null) {
                    SelriFen.getInstance().sdkCallback.onCloseLoginView();
                }
                getActivity().finish();
            }
        });
        // The cached name is written only after a login whose type is login_appota. The Facebook
        // and play buttons clear it.
        if (!TextUtils.isEmpty(preferenceHelper.getCacheLoginSessionUsername())) {
            // The text is set before the watchers are attached, so a prefilled name does not
            // enable btnLogin.
            editUserName.setText(preferenceHelper.getCacheLoginSessionUsername());
        }
        // Each watcher sets btnLogin from its own field alone, so the button follows whichever
        // field changed last. For example, typing a username after clearing the password enables
        // it again.
        editUserName.addTextChangedListener(new TextWatcher() {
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
        btnPlayNow.setOnClickListener(this);
        btnPhone.setOnClickListener(this);
        setLanguage(preferenceHelper.getLang());
        return mParent;
    }

    private void initGoogleClient() {
    }

    /**
     * The banner starts hidden and is shown only when the stored age-warning flag is set. It loads
     * the stored image URL when there is one, using the avatar drawable as placeholder and error
     * image, and otherwise the bundled age18 drawable.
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

    /**
     * When offline, the message is posted under the "LoginError" tag and also shown as a toast,
     * and no request is sent.
     */
    private void login(String username, String password) {
        if (!Util.isNetworkConnected(mContext)) {
            EventBus.getDefault().post("Bạn hãy kiểm tra lại kết nối mạng", "LoginError");
            showErrorWithMessage("Bạn hãy kiểm tra lại kết nối mạng");
            return;
        }
        showDialog();
        // The login_appota type is set even when the stored quick-login credentials are being
        // replayed, so a session started that way is saved as login_appota and caches its
        // username.
        loginType = "login_appota";
        networkOperator.login(username, password, new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                dimissDialog();
                JSONObject jsonObject = JsonUtil.getResponseData(response);
                if (jsonObject != null) {
                    try {
                        boolean status = jsonObject.getBoolean("status");
                        int code = jsonObject.getInt("error_code");
                        // Both conditions must hold, so a reply with status true and error_code 1
                        // counts as a failure and its message is shown.
                        if (status && code == 0) {

                            // The user fields may be wrapped in "data" or sit at the top level,
                            // and both shapes reach loginSuccess.
                            if (jsonObject.has("data")) {
                                jsonObject = jsonObject.getJSONObject("data");
                            }
                            loginSuccess(jsonObject);
                        } else if (isQuickLogin) {
                            // Stored quick-login credentials were rejected: drop them and request new ones
                            preferenceHelper.clearGmoDeviceId();
                            preferenceHelper.clearQuickLoginUsername();
                            preferenceHelper.clearQuickLoginPassword();
                            preferenceHelper.clearForceUpdateInfoQuickLogin();
                            // quickLogin sets loginType to login_quick and sends its own request.
                            // Its failures end in a toast and never return to login(), so this
                            // cannot loop.
                            quickLogin();
                        } else
                            showErrorWithMessage(jsonObject.getString("message"));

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
                // Show something went wrong and retry later
                showErrorDefault();
            }
        });
    }

    /**
     * All session keys are written in one editor and applied once. If any of the five JSON fields
     * is missing, getString throws before apply(), nothing is stored, and the caller's catch shows
     * the generic error.
     */
    private void loginSuccess(JSONObject jsonObject) throws JSONException {
        encryptedPreferences.edit().putString("accessToken", jsonObject.getString("access_token")).
                putString("userId", jsonObject.getString("user_id")).
                putString("userName", jsonObject.getString("username")).
                putString("userEmail", jsonObject.getString("email")).
                putString("loginType", loginType).
                putBoolean("isLogin", true).
                apply();
        GMOUserLoginResult result = new GMOUserLoginResult();
        result.setUserName(jsonObject.getString("username"));
        result.setLoginType(loginType);
        result.setUserId(jsonObject.getString("user_id"));
        result.setEmail(jsonObject.getString("email"));
        result.setAccessToken(jsonObject.getString("access_token"));
        result.setPackageName(mContext.getPackageName());
        // Only login_appota is renamed, to login_normal; login_facebook is sent unchanged.
        String keyLogEvent = loginType;
        if (loginType.equals("login_appota")) {
            keyLogEvent = "login_normal";
        }
        trackEventLogin(keyLogEvent, jsonObject.getString("user_id"));
        // A subscriber on this tag, including this fragment's onLoginSuccess, also finishes the
        // activity.
        EventBus.getDefault().post(result, "LoginSuccess");
        if (loginType.equals("login_appota")) {
            // The cache is filled from the values just stored, and only for login_appota sessions.
            preferenceHelper.setCacheLoginSessionUserID(encryptedPreferences.getString("userId", ""));
            preferenceHelper.setCacheLoginSessionUsername(encryptedPreferences.getString("userName", ""));

        }
        getActivity().finish();
    }

    private void trackEventLogin(String keyLogEvent, String user_id) {
        saveEventTracking(keyLogEvent, "");
    }

    /**
     * Requests a fresh quick-login account. Unlike the other paths, the reply's data is an array,
     * and only its first element is used.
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
                JSONObject jsonObject = JsonUtil.getResponseData(response);
                if (jsonObject != null) {
                    try {
                        boolean status = jsonObject.getBoolean("status");
                        int code = jsonObject.getInt("error_code");
                        if (status && code == 0) {
                            JSONArray array = jsonObject.getJSONArray("data");
                            // An empty array counts as a failure, and the server's message is
                            // shown.
                            if (array.length() > 0) {
                                JSONObject object = array.getJSONObject(0);
                                JSONObject token = object.getJSONObject("token");
                                // Here the access token sits in a nested "token" object.
                                // shouldUpdateInfo comes from the account, while firstLogin is
                                // read from the top-level first_login.
                                encryptedPreferences.edit().putString("accessToken", token.getString("access_token")).
                                                putString("userId", object.getString("user_id")).
                                                putString("userName", object.getString("username")).
                                                putString("userEmail", object.getString("email")).
                                                putString("loginType", loginType).
                                                putBoolean("shouldUpdateInfo", object.getBoolean("require_update_password")).
                                                putBoolean("isLogin", true).
                                                putInt("firstLogin", jsonObject.getInt("first_login")).
                                                apply();

                                GMOUserLoginResult result = new GMOUserLoginResult();
                                result.setUserName(object.getString("username"));
                                result.setLoginType(loginType);
                                result.setUserId(object.getString("user_id"));
                                result.setEmail(object.getString("email"));
                                result.setAccessToken(token.getString("access_token"));
                                result.setPackageName(mContext.getPackageName());
                                trackEventLogin(loginType, object.getString("user_id"));
                                EventBus.getDefault().post(result, "LoginSuccess");
                                // This path sends its own tracking key, login_quick, and does not
                                // fill the cached-username fields, unlike loginSuccess.
                                getActivity().finish();
                            } else {
                                showErrorWithMessage(jsonObject.getString("message"));
                            }
                        } else showErrorWithMessage(jsonObject.getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Show something went wrong and retry later
                        showErrorDefault();
                    }
                } else {
                    showErrorDefault();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                error.printStackTrace();
                // Show something went wrong and retry later
                dimissDialog();
                showErrorDefault();
            }
        });
    }

    /**
     * When offline, only a toast is shown. The progress dialog appears only later, once Facebook
     * returns a token.
     */
    private void loginFacebook() {
        if (!Util.isNetworkConnected(mContext)) {
            showErrorWithMessage("Bạn hãy kiểm tra lại kết nối mạng");
            return;
        }
        loginType = "login_facebook";
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email", "user_friends"));

    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        // The Facebook access token is exchanged with the server by loginToFacebook.
        String fbToken = loginResult.getAccessToken().getToken();
        loginToFacebook(fbToken);
    }

    @Override
    public void onCancel() {
        // Cancelling the Facebook dialog shows the same generic error as a failure.
        showErrorDefault();
    }

    @Override
    public void onError(FacebookException e) {
        e.printStackTrace();
        showErrorDefault();
    }

    /**
     * The reply is handled as in login() but without the quick-login retry branch; loginType is
     * still login_facebook from loginFacebook.
     */
    private void loginToFacebook(String token) {
        showDialog();
        networkOperator.loginFacebook(token, new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                dimissDialog();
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
                        } else showErrorWithMessage(jsonObject.getString("message"));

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
                // Show something went wrong and retry later
                showErrorDefault();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, the Facebook result never reaches this fragment's
        // FacebookCallback methods.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mRequestObject.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void signIn() {
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Each button sets its own state before starting its flow, and for the two credential
        // flows isQuickLogin tells login() how to handle a rejection.
        if (id == R.id.com_gamota_btnLogin) {
            isQuickLogin = false;
            login(editUserName.getText().toString(), editPassword.getText().toString());
        } else if (id == R.id.com_gamota_btn_fb) {
            preferenceHelper.clearCacheLoginSessionUsername();
            loginFacebook();
        } else if (id == R.id.com_gamota_btn_phone) {
            // The phone option opens BaseActivity with a "fragment" extra naming
            // LoginPhoneFragment, and this activity stays open.
            Intent intent = new Intent(mContext, BaseActivity.class);
            intent.putExtra("fragment", "LoginPhoneFragment");
            mContext.startActivity(intent);
        }
        else if (id == R.id.com_gamota_btnPlay) {
            preferenceHelper.clearCacheLoginSessionUsername();
            isQuickLogin = true;
            // Stored credentials are replayed only when both the username and the password are
            // non-empty; otherwise new ones are requested.
            if (!TextUtils.isEmpty(preferenceHelper.getQuickLoginUsername()) && !TextUtils.isEmpty(preferenceHelper.getQuickLoginPassword())) {
                // The stored quick-login password is Base64-encoded
                String passwordQuick = preferenceHelper.getQuickLoginPassword();
                // Text that is not valid Base64 makes Base64.decode throw
                // IllegalArgumentException. The decoded bytes become a String in the platform
                // charset, which is UTF-8 on Android.
                byte[] decodeValue = Base64.decode(passwordQuick, Base64.DEFAULT);
                login(preferenceHelper.getQuickLoginUsername(), new String(decodeValue));
            } else
                quickLogin();
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscriber(tag = "LoginSuccess")
    private void onLoginSuccess(GMOUserLoginResult loginResult) {
        getActivity().finish();
    }

    private void saveEventTracking(String eventKey, String eventParams) {
        // The tracking call runs in the background, and both callbacks are empty, so its outcome
        // never affects the login.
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
        // The isShowing checks make repeated show and dismiss calls harmless, so every callback
        // can call them unconditionally.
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
        // The same fixed message is used for network failures, unreadable replies and parsing
        // errors.
        ErrorNotifier.showErrorToast(mContext, "Có lỗi xảy ra, vui lòng thử lại");
    }

    private void showErrorWithMessage(String message) {
        ErrorNotifier.showErrorToast(mContext, message);
    }
}
