/*
 * Lets a user create an account and then signs them straight in with the same credentials.
 * onCreateView binds the form, wires the back and register buttons and builds the clickable terms
 * line. A register tap runs doRegister's field checks, then register sends the request, and a
 * successful reply passes the returned username and the typed password to login. login saves the
 * account through Util, posts a LoginSuccess event and closes the hosting activity.
 * networkOperator and the single progressDialog, both created in initVariables, serve both
 * requests.
 */
package com.selrifen.v5.ui.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selrifen.v5.R;
import com.selrifen.v5.commons.ErrorNotifier;
import com.selrifen.v5.commons.JsonUtil;
import com.selrifen.v5.commons.OpenScreenUtil;
import com.selrifen.v5.commons.Util;
import butterknife.ButterKnife;
import com.selrifen.v5.libs.eventbus.EventBus;
import com.selrifen.v5.network.CancelableCallback;
import com.selrifen.v5.network.NetworkOperator;
import com.selrifen.v5.tracking.FirebaseTracking;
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

    private EditText editUserName;
    private EditText editPassword;
    private EditText editConfirmPassword;
    private EditText editEmail;
    private Button btnRegister;

    private Button btnBack;

    private NetworkOperator networkOperator;
    private int firstLogin;
    private ProgressDialog progressDialog;
    /**
     * Passed to Util.saveUserInfoLoginSuccess in loginSuccess; login sets it to login_appota again
     * before each request.
     */
    private String loginType = "login_appota";

    private TextView tvSDKVersion;

    private TextView tvPrivacy;

    public static RegisterFragment newInstance() {
        return new RegisterFragment();
    }

    @Override
    public void initVariables() {
        firstLogin = encryptedPreferences.getInt("firstLogin", 0);
        networkOperator = NetworkOperator.getInstance().init(mContext);
        progressDialog = new ProgressDialog(mContext);
        // Not cancelable, so the back key cannot hide it while a request runs; only dimissDialog
        // closes it.
        progressDialog.setCancelable(false);
    }

    @Override
    public void loadData() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        mParent = inflater.inflate(R.layout.com_gamota_fragment_register, container, false);
        ButterKnife.bind(this, mParent);
        editUserName = ButterKnife.findById(mParent, R.id.com_gamota_edit_username);
        editPassword = ButterKnife.findById(mParent, R.id.com_gamota_editPassword);
        editConfirmPassword = ButterKnife.findById(mParent, R.id.com_gamota_editConfirmPassword);
        editEmail = ButterKnife.findById(mParent, R.id.com_gamota_edit_email);
        btnRegister = ButterKnife.findById(mParent, R.id.com_gamota_btn_register);

        btnBack = ButterKnife.findById(mParent, R.id.com_gamota_button_back);
        tvPrivacy = ButterKnife.findById(mParent, R.id.com_gamota_privacy);
        tvSDKVersion = ButterKnife.findById(mParent, R.id.com_gamota_tv_sdkversion);
        btnBack.setOnClickListener(onClickListenerBack);
        // The register button goes through doRegister, so no request is sent until every field
        // check passes.
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doRegister();
            }
        });
        setLanguage(preferenceHelper.getLang());
        initTextPolicyAndTerm();
        tvSDKVersion.setText("SelriFen 6.1.0");
        FirebaseTracking.trackRegisterShow(mContext);
        return mParent;
    }

    /**
     * Turns one character range of the terms sentence into a link. That range gets a click handler
     * that opens the terms address from preferenceHelper in the in-app browser, plus a colour and
     * an underline.
     */
    private void initTextPolicyAndTerm() {
        String strDisplayTerms = "Tôi đã đọc và đồng ý với điều khoản sử dụng";
        SpannableString ss = new SpannableString(strDisplayTerms);
        ClickableSpan termOnClick = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                OpenScreenUtil.browserView(mContext, preferenceHelper.getTerms(), "Privacy", true);
            }
        };
        // Offsets 25 and 43 are hard-coded against this exact sentence, and the two lines below
        // reuse them. Editing the text means recomputing them, and an end past the string's length
        // makes setSpan throw IndexOutOfBoundsException.
        ss.setSpan(termOnClick, 25, 43, 0);
        ss.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.com_gamota_color_privacy)), 25, 43, 0);
        ss.setSpan(new UnderlineSpan(), 25, 43, 0);
        // Without LinkMovementMethod the TextView ignores taps on the ClickableSpan.
        tvPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
        tvPrivacy.setText(ss, TextView.BufferType.SPANNABLE);
        tvPrivacy.setSelected(true);
    }

    /**
     * Records the close event, then finishes the whole hosting activity rather than only leaving
     * this fragment.
     */
    private View.OnClickListener onClickListenerBack = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            FirebaseTracking.trackRegisterClose(mContext);
            getActivity().finish();
        }
    };

    /**
     * Checks run in a fixed order and stop at the first failure, putting the error on that field
     * and focusing it: username present, username at least 6 characters, password present,
     * password free of whitespace, then confirmation equal to password. For example, "user1" (5
     * characters) fails the length check, and "my pass" fails the whitespace check because \s
     * matches the space. The email field is not checked and is sent as typed.
     */
    private void doRegister() {
        Pattern pattern = Pattern.compile("\\s");
        if (TextUtils.isEmpty(editUserName.getText().toString())) {
            // Making the field focusable in touch mode lets requestFocus succeed on a touch
            // screen, so the error popup appears on this field.
            editUserName.setFocusableInTouchMode(true);
            editUserName.requestFocus();
            editUserName.setError(mContext.getString(R.string.com_gamota_username_empty));
            return;
        } else if (editUserName.getText().toString().length() < 6) {
            editUserName.setFocusableInTouchMode(true);
            editUserName.requestFocus();
            editUserName.setError(mContext.getString(R.string.username_characters));
            return;
        } else if (TextUtils.isEmpty(editPassword.getText().toString())) {
            editPassword.setFocusableInTouchMode(true);
            editPassword.requestFocus();
            editPassword.setError(mContext.getString(R.string.com_gamota_password_empty));
            return;
        } else {
            Matcher match = pattern.matcher(editPassword.getText().toString());
            if (match.find()) {
                editPassword.setFocusableInTouchMode(true);
                editPassword.requestFocus();
                editPassword.setError(mContext.getString(R.string.password_contain_white_space));
                return;
            }
        }

        // Exact, case-sensitive comparison, reached only after both password checks passed.
        if (!editPassword.getText().toString().equals(editConfirmPassword.getText().toString())) {
            editConfirmPassword.setFocusableInTouchMode(true);
            editConfirmPassword.requestFocus();
            editConfirmPassword.setError(mContext.getString(R.string.password_not_match));
            return;
        }
        register();
    }

    private void register() {
        // The offline check comes before showDialog, so the dialog is never left open without a
        // request.
        if (!Util.isNetworkConnected(mContext)) {
            showErrorDefault();
            return;
        }
        showDialog();
        // Username, password and email are sent exactly as typed, without trimming.
        networkOperator.register(editUserName.getText().toString(), editPassword.getText().toString(), editEmail.getText().toString(), new CancelableCallback<ResponseBody>(TAG) {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                dimissDialog();
                // When this is null the callback ends with the dialog closed and no message shown.
                JSONObject jsonObject = JsonUtil.getResponseData(response);
                if (jsonObject != null) {
                    try {
                        boolean status = jsonObject.getBoolean("status");
                        int error = jsonObject.getInt("error_code");
                        // Success needs both status true and error_code 0; otherwise the server's
                        // message is toasted. A missing key throws JSONException, which the catch
                        // below turns into the generic error.
                        if (status && error == 0) {
                            FirebaseTracking.trackSignUp(mContext, encryptedPreferences);
                            // Uses the username from the server reply, not the field, paired with
                            // the password just typed.
                            login(jsonObject.getString("username"), editPassword.getText().toString());
                        } else {
                            showErrorWithMessage(jsonObject.getString("message"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showErrorDefault();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                dimissDialog();
                t.printStackTrace();
                showErrorDefault();
            }
        });
    }

    private void login(String username, String password) {
        if (!Util.isNetworkConnected(mContext)) {
            // When offline this shows a dialog, while register uses the generic toast.
            ErrorNotifier.showErrorDialog(mContext, mContext.getString(R.string.no_network_connection));
            return;
        }
        showDialog();
        loginType = "login_appota";
        networkOperator.login(username, password, new CancelableCallback<ResponseBody>(){
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                dimissDialog();
                JSONObject jsonObject = JsonUtil.getResponseData(response);

                if (jsonObject != null) {
                    try {
                        boolean status = jsonObject.getBoolean("status");
                        int error = jsonObject.getInt("error_code");
                        if (status && error == 0) {
                            JSONObject dataJsonObject = jsonObject;
                            // Account data comes from the nested data object when it is present,
                            // otherwise from the top-level reply itself.
                            if(jsonObject.has("data")) {
                                dataJsonObject = jsonObject.getJSONObject("data");
                            }
                            loginSuccess(dataJsonObject);
                        } else {
                            showErrorWithMessage(jsonObject.getString("message"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showErrorDefault();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                dimissDialog();
                t.printStackTrace();
                showErrorDefault();
            }
        });
    }

    /**
     * The account is saved before the login result is built, and Util.createLoginResult receives
     * the same encryptedPreferences. The event is posted under the LoginSuccess tag before the
     * activity finishes. A JSONException thrown here reaches the caller's catch and shows the
     * generic error.
     */
    private void loginSuccess(JSONObject jsonObjectData) throws JSONException {
        Util.saveUserInfoLoginSuccess(encryptedPreferences, loginType, jsonObjectData, getActivity());
        EventBus.getDefault().post(Util.createLoginResult(getActivity(), encryptedPreferences), "LoginSuccess");
        getActivity().finish();
    }

    private void showDialog() {
        // The isShowing guard makes a repeated show harmless, as when register's success hands
        // over to login.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void dimissDialog() {
        // The isShowing guard makes dismissing an already closed dialog a no-op.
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
