/*
 * Collects a password, email and optional full name for a phone number supplied by the caller,
 * validates them locally, and sends a phone-registration request signed with a hash of the device
 * id, phone and password. On a successful reply it stores the session in encryptedPreferences,
 * logs a tracking event, posts a GMOUserLoginResult on the event bus under the "LoginSuccess" tag
 * and closes the host activity. initVariables must have created networkOperator and progressDialog
 * before the submit button is pressed, because registerPhone and the dialog helpers use both. The
 * phone field is filled only for display; the request always uses the phoneNumber argument.
 */
package com.selrifen.v5.ui.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.selrifen.v5.R;
import com.selrifen.v5.commons.ErrorNotifier;
import com.selrifen.v5.commons.JsonUtil;
import com.selrifen.v5.commons.Util;
import butterknife.ButterKnife;
import com.selrifen.v5.libs.eventbus.EventBus;
import com.selrifen.v5.model.GMOUserLoginResult;
import com.selrifen.v5.network.CancelableCallback;
import com.selrifen.v5.network.NetworkOperator;
import com.selrifen.v5.ui.BaseFragment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class LoginPhoneRegisterFragment extends BaseFragment
        implements View.OnClickListener {

    private static final String TAG = LoginPhoneRegisterFragment.class.getSimpleName();
    private Button btnBack;
    private Button btnSubmit;
    private EditText editPhone, editPassword, editEmail, editFullname;
    private RelativeLayout powered;
    private NetworkOperator networkOperator;
    private ProgressDialog progressDialog;
    private String phoneNumber;
    /**
     * Fixed login type, written to preferences, to the result object and used as the tracking
     * event key; nothing here reassigns it.
     */
    private String loginType = "login_phone";
    /**
     * Stores the number under the "phoneNumber" key that onCreate reads back; a fragment built
     * without this factory has no arguments Bundle, and onCreate then fails on the null.
     */
    public static LoginPhoneRegisterFragment NewInstance(String phoneNumber) {
        Bundle args = new Bundle();
        args.putString("phoneNumber", phoneNumber);
        LoginPhoneRegisterFragment fragment = new LoginPhoneRegisterFragment();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        phoneNumber = args.getString("phoneNumber");
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.com_gamota_fragment_login_phone_register,
                container, false);
        ButterKnife.bind(this, mParent);
        btnBack = ButterKnife.findById(mParent, R.id.btnBack);
        btnSubmit = ButterKnife.findById(mParent, R.id.com_gamota_button_submit);
        editPhone = ButterKnife.findById(mParent, R.id.com_gamota_edit_phone);
        editPassword = ButterKnife.findById(mParent, R.id.com_gamota_edit_password);
        editEmail = ButterKnife.findById(mParent, R.id.com_gamota_edit_email);
        editFullname = ButterKnife.findById(mParent, R.id.com_gamota_edit_fullname);
        powered = ButterKnife.findById(mParent, R.id.powered);
        // The "powered" banner is visible only while preferenceHelper.getAWStatus() returns true.
        if (!preferenceHelper.getAWStatus()) {
            powered.setVisibility(View.GONE);
        } else {
            powered.setVisibility(View.VISIBLE);
        }
        btnBack.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        // Pre-fills the phone field from the argument; doSubmitRegister never reads this field, so
        // edits to it are not sent.
        editPhone.setText(phoneNumber);
        return mParent;
    }

    @Override
    public void initVariables() {
        networkOperator = NetworkOperator.getInstance().init(mContext);
        progressDialog = new ProgressDialog(mContext);
        // Non-cancelable, so the user cannot dismiss it with back while a request runs; only
        // dimissDialog closes it.
        progressDialog.setCancelable(false);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if(id == R.id.btnBack) {
            // Back closes the whole host activity, not just this fragment.
            getActivity().finish();
        } else if (id == R.id.com_gamota_button_submit) {
            doSubmitRegister();
        }
    }
    /**
     * Checks in a fixed order and stops at the first failure, focusing that field and setting its
     * error: empty password, password containing whitespace, empty email, malformed email. The
     * full name is never checked, so an empty one is sent as "". Example: password "ab c" passes
     * the empty check, the \s pattern finds the space, and submission stops at the password field.
     */
    private void doSubmitRegister() {
        final Pattern pattern = Pattern.compile("\\s");
        if (TextUtils.isEmpty(editPassword.getText().toString())) {
            editPassword.setFocusableInTouchMode(true);
            editPassword.requestFocus();
            editPassword.setError("Password không được trống");
            return;
        } else {
            Matcher matcher = pattern.matcher(editPassword.getText().toString());
            if (matcher.find()) {
                editPassword.setFocusableInTouchMode(true);
                editPassword.requestFocus();
                editPassword.setError(mContext.getString(R.string.password_contain_white_space));
                return;
            }
        }
        if (TextUtils.isEmpty(editEmail.getText().toString())) {
            editEmail.setFocusableInTouchMode(true);
            editEmail.requestFocus();
            editEmail.setError(mContext.getString(R.string.email_empty));
            return;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(editEmail.getText().toString()).matches()) {
            editEmail.setFocusableInTouchMode(true);
            editEmail.requestFocus();
            editEmail.setError(mContext.getString(R.string.email_invalid));
            return;
        }
        // The hash is built from the device id, the phoneNumber argument and the raw password, the
        // same phone and password passed to registerPhone below.
        final String hash = Util.generateHashRegisterPhone(Util.getAppotaDeviceId(encryptedPreferences), phoneNumber, editPassword.getText().toString());
        registerPhone(phoneNumber, editPassword.getText().toString(), editEmail.getText().toString(), editFullname.getText().toString(), hash);
    }
    private void registerPhone(String phone, String password, String email, String fullname, String hash) {
        // The offline check runs before the dialog is shown, so no spinner is left open when there
        // is no network.
        if (!Util.isNetworkConnected(mContext)) {
            showErrorDefault();
            return;
        }

        showDialog();
        networkOperator.registerPhone(phone, password, email, fullname,
                hash,
                new CancelableCallback<ResponseBody>(TAG) {
                    @Override
                    public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // Dismissed first so that every branch below, including the exception
                        // path, leaves the dialog closed.
                        dimissDialog();
                        final JSONObject jsonObject = JsonUtil.getResponseData(response);
                        if (jsonObject != null) {
                            try {
                                boolean status = jsonObject.getBoolean("status");
                                int code = jsonObject.getInt("error_code");
                                // Success needs both flags: for example status true with
                                // error_code 3 goes to the server's message toast instead.
                                if (status && code == 0) {
                                    JSONObject data = jsonObject;
                                    // Account fields may be wrapped in "data" or sit at the top
                                    // level; both reply shapes reach loginSuccess.
                                    if (jsonObject.has("data"))
                                        data = jsonObject.getJSONObject("data");
                                    loginSuccess(data);
                                } else {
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
                        dimissDialog();
                        error.printStackTrace();
                        showErrorDefault();
                    }
                });
    }
    /**
     * Needs a "token" object holding "access_token", plus "user_id", "username", "email" and a
     * boolean "require_update_password". The getters run while the editor chain is built, so if
     * one throws, apply is never reached: nothing is saved, no event is posted and the activity
     * stays open.
     */
    private void loginSuccess(JSONObject jsonObject) throws JSONException {
        JSONObject jsonToken = jsonObject.getJSONObject("token");
        encryptedPreferences.edit().putString("accessToken", jsonToken.getString("access_token"))
                .putString("userId", jsonObject.getString("user_id"))
                .putString("userName", jsonObject.getString("username"))
                .putString("userEmail", jsonObject.getString("email"))
                .putString("loginType", loginType)
                .putBoolean("shouldUpdateInfo", jsonObject.getBoolean("require_update_password"))
                .putBoolean("isLogin", true)
                .apply();


        // Carries the same account values just saved, plus this app's package name, to the
        // "LoginSuccess" listeners.
        final GMOUserLoginResult loginResult = new GMOUserLoginResult();
        loginResult.setUserName(jsonObject.getString("username"));
        loginResult.setLoginType(loginType);
        loginResult.setUserId(jsonObject.getString("user_id"));
        loginResult.setEmail(jsonObject.getString("email"));
        loginResult.setAccessToken(jsonToken.getString("access_token"));
        loginResult.setPackageName(mContext.getPackageName());

        String keyLogEvent = loginType;
        if (loginType.equals("login_appota"))
            keyLogEvent = "login_normal";
        trackEventLogin(keyLogEvent, jsonObject.getString("user_id"));
        // Posted before finish so listeners get the result while the activity is still alive.
        EventBus.getDefault().post(loginResult, "LoginSuccess");
        getActivity().finish();
    }

    private void showErrorDefault() {
        ErrorNotifier.showErrorToast(mContext, "Có lỗi xảy ra, vui lòng thử lại");
    }
    private void showDialog() {
        // Both guards make show and dismiss no-ops when already in the target state, so repeated
        // calls are harmless.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }
    private void dimissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
    private void showErrorWithMessage(String message) {
        ErrorNotifier.showErrorToast(mContext, message);
    }
    /**
     * Only the event key goes to the server, with empty params.
     */
    private void trackEventLogin(String keyLogEvent, String user_id) {
        saveEventTracking(keyLogEvent, "");
    }

    private void saveEventTracking(final String eventKey, String eventParams) {
        // Fire-and-forget: both callbacks are empty, so a tracking failure has no effect on the
        // login flow.
        networkOperator.saveEventTracking(eventKey, eventParams,
                new CancelableCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                    }

                    @Override
                    public void onFailure(Throwable error) {
                    }
                });
    }
}
