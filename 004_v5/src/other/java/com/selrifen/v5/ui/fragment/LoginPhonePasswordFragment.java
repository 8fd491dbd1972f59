/*
 * Logs in with the phone number from the fragment arguments and a typed password, then saves the
 * session and announces it. onCreate reads the number, and a submit click runs doSubmitLogin,
 * which builds a hash from the device id, number and password and calls loginPhone. A reply with
 * status true and error_code 0 goes to loginSuccess, which writes the token and user fields to
 * encrypted preferences, sends a tracking event, posts a GMOUserLoginResult under the LoginSuccess
 * tag and finishes the activity. Any other reply shows the server message or a default toast.
 */
package com.selrifen.v5.ui.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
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

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class LoginPhonePasswordFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = LoginPhonePasswordFragment.class.getSimpleName();

    private Button btnBack;
    private Button btnSubmit;
    private EditText editPassword;
    private RelativeLayout powered;

    private NetworkOperator networkOperator;
    private ProgressDialog progressDialog;

    private String phoneNumber;
    /**
     * Never reassigned, so it stays login_phone; it is saved as the login type, set on the result
     * and used as the tracking key.
     */
    private String loginType = "login_phone";

    /**
     * Puts the number under the phoneNumber key that onCreate reads; a fragment created without
     * arguments makes onCreate throw.
     */
    public static LoginPhonePasswordFragment NewInstance(String phoneNumber) {
        Bundle args = new Bundle();
        args.putString("phoneNumber", phoneNumber);

        LoginPhonePasswordFragment fragment = new LoginPhonePasswordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        phoneNumber = args.getString("phoneNumber");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.com_gamota_fragment_login_phone_password, container, false);
        ButterKnife.bind(this, mParent);
        btnBack = ButterKnife.findById(mParent, R.id.btnBack);
        btnSubmit = ButterKnife.findById(mParent, R.id.com_gamota_button_submit);
        editPassword = ButterKnife.findById(mParent, R.id.com_gamota_edit_password);
        powered = ButterKnife.findById(mParent, R.id.powered);
        if (!preferenceHelper.getAWStatus()) {
            powered.setVisibility(View.GONE);
        } else {
            powered.setVisibility(View.VISIBLE);
        }

        btnBack.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);

        return mParent;
    }

    @Override
    public void initVariables() {
        networkOperator = NetworkOperator.getInstance().init(mContext);
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setCancelable(false);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onClick(View view) {
        int view_id = view.getId();

        if (view_id == R.id.btnBack) {
            getActivity().finish();

        } else if (view_id == R.id.com_gamota_button_submit) {
            doSubmitLogin();
        }
    }

    private void doSubmitLogin() {
        // An empty password stops with a field error; otherwise the text is sent unchanged, spaces
        // included.
        if (TextUtils.isEmpty(editPassword.getText().toString())) {
            editPassword.setFocusableInTouchMode(true);
            editPassword.requestFocus();
            editPassword.setError("Password không được trống");
            return;
        }

        // The hash includes the password, so it is recomputed from the field on every submit.
        String hash = Util.generateHashLoginPhone(Util.getAppotaDeviceId(encryptedPreferences), phoneNumber, editPassword.getText().toString());
        loginPhone(phoneNumber, editPassword.getText().toString(), hash);
    }

    private void loginPhone(String phone, String password, String hash) {
        if (!Util.isNetworkConnected(mContext)) {
            showErrorDefault();
            return;
        }

        showDialog();
        networkOperator.loginPhone(phone, password, hash, new CancelableCallback<ResponseBody>(TAG) {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                dimissDialog();
                JSONObject jsonObject = JsonUtil.getResponseData(response);
                if (jsonObject != null) {
                    try {
                        // Both checks must pass: status false with error_code 0, or the reverse,
                        // shows the message instead. A missing status, error_code or message key
                        // throws and ends in the default toast.
                        boolean status = jsonObject.getBoolean("status");
                        int errorCode = jsonObject.getInt("error_code");
                        if (status && errorCode == 0) {
                            // User fields may sit under data or at the top level; without a data
                            // key the whole reply is used.
                            JSONObject data = jsonObject;
                            if (jsonObject.has("data")) {
                                data = jsonObject.getJSONObject("data");
                            }
                            // loginSuccess throws JSONException for any missing field, which the
                            // catch below turns into the default toast.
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

    private void loginSuccess(JSONObject jsonObject) throws JSONException {
        JSONObject token = jsonObject.getJSONObject("token");
        // Every get in this chain runs before apply, so a missing access_token, user_id, username,
        // email or require_update_password key throws before anything is saved.
        encryptedPreferences.edit()
                .putString("accessToken", token.getString("access_token"))
                .putString("userId", jsonObject.getString("user_id"))
                .putString("userName", jsonObject.getString("username"))
                .putString("userEmail", jsonObject.getString("email"))
                .putString("loginType", loginType)
                .putBoolean("shouldUpdateInfo", jsonObject.getBoolean("require_update_password"))
                .putBoolean("isLogin", true)
                .apply();

        // Built from the same fields just stored, plus this app's package name, for subscribers to
        // LoginSuccess.
        GMOUserLoginResult result = new GMOUserLoginResult();
        result.setUserName(jsonObject.getString("username"));
        result.setLoginType(loginType);
        result.setUserId(jsonObject.getString("user_id"));
        result.setEmail(jsonObject.getString("email"));
        result.setAccessToken(token.getString("access_token"));
        result.setPackageName(mContext.getPackageName());

        // Only one other login type is mapped to login_normal; with loginType always login_phone
        // here, the key stays login_phone.
        String keyLogEvent = loginType;
        if (loginType.equals("login_appota")) {
            keyLogEvent = "login_normal";
        }
        trackEventLogin(keyLogEvent, jsonObject.getString("user_id"));
        // Subscribers to the LoginSuccess tag receive the result, and the activity then closes.
        EventBus.getDefault().post(result, "LoginSuccess");
        getActivity().finish();
    }

    private void showErrorDefault() {
        ErrorNotifier.showErrorToast(mContext, "Có lỗi xảy ra, vui lòng thử lại");
    }

    private void showDialog() {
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
     * Only the key is sent, with an empty parameter string.
     */
    private void trackEventLogin(String keyLogEvent, String user_id) {
        saveEventTracking(keyLogEvent, "");
    }

    private void saveEventTracking(String eventKey, String eventParams) {
        // Fire-and-forget: both callbacks are empty, so a tracking failure neither blocks the
        // login nor alerts the user.
        networkOperator.saveEventTracking(eventKey, eventParams, new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {

            }

            @Override
            public void onFailure(Throwable error) {

            }
        });
    }

}
