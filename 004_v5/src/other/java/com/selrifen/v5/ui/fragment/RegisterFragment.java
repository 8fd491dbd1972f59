/*
 * Registers an account from a username, password and email, then immediately logs in with the new
 * credentials. doRegister validates the fields, register sends them, and on a success reply login
 * requests a session using the username returned by the server and the password still in the
 * field; loginSuccess saves the session in encryptedPreferences, posts a GMOUserLoginResult under
 * the "LoginSuccess" tag and finishes the host activity. The progress dialog is dismissed after
 * the first reply and shown again for the login request. networkOperator and progressDialog come
 * from initVariables, which must run before the register button is used.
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

public class RegisterFragment extends BaseFragment {
    private static final String TAG = RegisterFragment.class.getSimpleName();
    private EditText editUserName, editEmail, editPassword, editConfirmPassword;
    private Button btnRegister;
    private NetworkOperator networkOperator;
    private int firstLogin;
    private ProgressDialog progressDialog;
    /**
     * Recorded with the stored session and in the result object by loginSuccess.
     */
    private String loginType = "login_appota";

    /**
     * Takes no arguments; all input comes from the form.
     */
    public static RegisterFragment newInstance() {
        final RegisterFragment registerFragment = new RegisterFragment();
        return registerFragment;
    }

    @Override
    public void initVariables() {
        firstLogin = encryptedPreferences.getInt("firstLogin", 0);
        networkOperator = NetworkOperator.getInstance().init(mContext);
        progressDialog = new ProgressDialog(mContext);
        // Non-cancelable, so only dimissDialog closes it while a request runs.
        progressDialog.setCancelable(false);
    }

    @Override
    public void loadData() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.com_gamota_fragment_register, container, false);
        ButterKnife.bind(this, mParent);
        editUserName = ButterKnife.findById(mParent, R.id.com_gamota_edit_username);
        editPassword = ButterKnife.findById(mParent, R.id.com_gamota_editPassword);
        editConfirmPassword = ButterKnife.findById(mParent, R.id.com_gamota_editConfirmPassword);
        editEmail = ButterKnife.findById(mParent, R.id.com_gamota_edit_email);
        btnRegister = ButterKnife.findById(mParent, R.id.com_gamota_btn_register);
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doRegister();
            }
        });
        // Applies the saved language after the views are bound.
        setLanguage(preferenceHelper.getLang());
        return mParent;
    }

    /**
     * Checks in order and stops at the first failure, focusing that field and setting its error:
     * username length 6 to 16 inclusive, password at least 6 characters, no whitespace in the
     * password, email non-empty and well formed, confirmation equal. Example: username "abcde" (5
     * characters) fails the first check whatever the other fields hold; "abcdef" (6) moves on to
     * the password.
     */
    private void doRegister() {
        final Pattern pattern = Pattern.compile("\\s");
        // Length counts every character of the raw text, so spaces inside a username count toward
        // the limit and are not rejected here.
        if (editUserName.getText().toString().length() < 6 || editUserName.getText().toString().length() > 16) {
            editUserName.setFocusableInTouchMode(true);
            editUserName.requestFocus();
            editUserName.setError(mContext.getString(R.string.username_characters));
            return;
        } else {
            // Only a lower bound; there is no maximum password length.
            if (editPassword.getText().toString().length() < 6) {
                editPassword.setFocusableInTouchMode(true);
                editPassword.requestFocus();
                editPassword.setError(mContext.getString(R.string.password_characters));
                return;
            } else {
                Matcher matcher = pattern.matcher(editPassword.getText().toString());
                if (matcher.find()) {
                    editPassword.setFocusableInTouchMode(true);
                    editPassword.requestFocus();
                    editPassword.setError(mContext.getString(R.string.password_contain_white_space));
                    return;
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
                // Exact, case-sensitive comparison, run after the email checks, so email errors
                // are reported first.
                if (!editPassword.getText().toString().equals(editConfirmPassword.getText().toString())) {
                    editConfirmPassword.setFocusableInTouchMode(true);
                    editConfirmPassword.requestFocus();
                    editConfirmPassword.setError(mContext.getString(R.string.password_not_match));
                    return;
                }
                register();
            }
        }
    }

    private void register() {
        // Offline means a default toast and no request; the dialog is never shown.
        if (!Util.isNetworkConnected(mContext)) {
            showErrorDefault();
            return;
        }

        showDialog();
        // Values are read again from the fields at call time; they are the ones doRegister has
        // just validated.
        networkOperator.register(editUserName.getText().toString(),
                editPassword.getText().toString(),
                editEmail.getText().toString(),
                new CancelableCallback<ResponseBody>(TAG) {
                    @Override
                    public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                        dimissDialog();
                        final JSONObject jsonObject = JsonUtil.getResponseData(response);
                        if (jsonObject != null) {
                            try {
                                boolean status = jsonObject.getBoolean("status");
                                int code = jsonObject.getInt("error_code");
                                if (status && (code == 0)) {
                                    // Logs in with the username from the reply rather than the
                                    // field, and with the password field's text as it reads when
                                    // the reply arrives.
                                    login(jsonObject.getString("username"), editPassword.getText().toString());
                                } else {
                                    showErrorWithMessage(jsonObject.getString("message"));
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                showErrorDefault();
                            }
                        } else {
                            // An empty or unparseable body gets the default toast.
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

    private void login(String username, String password) {
        if (!Util.isNetworkConnected(mContext)) {
            // Offline here shows a dialog with a resource message, unlike the toast used by
            // register.
            ErrorNotifier.showErrorDialog(mContext, mContext.getString(R.string.no_network_connection));
            return;
        }

        showDialog();
        // Set before the request so loginSuccess stores and posts this type.
        loginType = "login_appota";
        networkOperator.login(username, password, new CancelableCallback<ResponseBody>() {

            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                dimissDialog();
                final JSONObject jsonObject = JsonUtil.getResponseData(response);
                if (jsonObject != null) {
                    try {
                        boolean status = jsonObject.getBoolean("status");
                        int code = jsonObject.getInt("error_code");
                        if (status && code == 0) {
                            JSONObject data = jsonObject;
                            // Account fields may be wrapped in "data" or sit at the top level;
                            // both reply shapes are accepted.
                            if (jsonObject.has("data"))
                                data = jsonObject.getJSONObject("data");
                            loginSuccess(data);
                        } else {
                            showErrorWithMessage(jsonObject.getString("message"));
                        }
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
     * Expects "access_token" directly in the account object, not under a "token" object, plus
     * "user_id", "username" and "email". If a getter throws, apply is never reached, so nothing is
     * saved or posted; login's handler shows the default toast.
     */
    private void loginSuccess(JSONObject jsonObject) throws JSONException {
        encryptedPreferences.edit().putString("accessToken", jsonObject.getString("access_token"))
                .putString("userId", jsonObject.getString("user_id"))
                .putString("userName", jsonObject.getString("username"))
                .putString("userEmail", jsonObject.getString("email"))
                .putString("loginType", loginType)
                .putBoolean("isLogin", true)
                .apply();


        final GMOUserLoginResult loginResult = new GMOUserLoginResult();
        loginResult.setUserName(jsonObject.getString("username"));
        loginResult.setLoginType(loginType);
        loginResult.setUserId(jsonObject.getString("user_id"));
        loginResult.setEmail(jsonObject.getString("email"));
        loginResult.setAccessToken(jsonObject.getString("access_token"));
        loginResult.setPackageName(mContext.getPackageName());

        // Posted before finish so "LoginSuccess" listeners get the result while the activity is
        // still alive.
        EventBus.getDefault().post(loginResult, "LoginSuccess");
        getActivity().finish();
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
    private void showErrorDefault() {
        ErrorNotifier.showErrorToast(mContext, "Có lỗi xảy ra, vui lòng thử lại");
    }
    private void showErrorWithMessage(String message) {
        ErrorNotifier.showErrorToast(mContext, message);
    }
}
