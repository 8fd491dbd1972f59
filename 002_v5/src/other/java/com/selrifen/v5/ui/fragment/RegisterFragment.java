/*
 * Validates a sign-up form, sends the registration request and, when the server accepts it, logs
 * in with the same password and closes the host activity. A button click runs doRegister, which
 * checks the fields in order and stops at the first failure; only when every check passes does
 * register make the network call. A successful register response chains into login, whose success
 * goes to loginSuccess to store the session, record sign-up events and post a LoginSuccess event.
 * One non-cancelable progress dialog is shown before each request and dismissed at the start of
 * each callback.
 */
package com.selrifen.v5.ui.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.selrifen.v5.GMOAdjustTracking;
import com.selrifen.v5.GMOFBEventTracking;
import com.selrifen.v5.R;
import com.selrifen.v5.commons.ErrorNotifier;
import com.selrifen.v5.commons.JsonUtil;
import com.selrifen.v5.commons.Util;
import butterknife.ButterKnife;
import com.selrifen.v5.libs.eventbus.EventBus;
import com.selrifen.v5.network.CancelableCallback;
import com.selrifen.v5.network.NetworkOperator;
import com.selrifen.v5.ui.BaseFragment;
import com.google.firebase.analytics.FirebaseAnalytics;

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
     * Login type stored with the saved session; login sets it again before each request.
     */
    private String loginType = "login_appota";

    private FirebaseAnalytics mFirebaseAnalytics;

    public RegisterFragment() {
    }

    public static RegisterFragment newInstance() {
        return new RegisterFragment();
    }

    @Override
    public void initVariables() {
        firstLogin = encryptedPreferences.getInt("firstLogin", 0);
        networkOperator = NetworkOperator.getInstance().init(mContext);
        progressDialog = new ProgressDialog(mContext);
        // Not cancelable, so the user cannot close it while a request runs; only dimissDialog
        // hides it.
        progressDialog.setCancelable(false);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);

    }

    @Override
    public void loadData() {

    }

    //END BASEFRAGMENT


    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.com_gamota_fragment_register, container, false);
        ButterKnife.bind(this, mParent);

        // These lookups must succeed, because doRegister reads all five views without null checks.
        editUserName = ButterKnife.findById(mParent, R.id.com_gamota_edit_username);
        editPassword = ButterKnife.findById(mParent, R.id.com_gamota_editPassword);
        editConfirmPassword = ButterKnife.findById(mParent, R.id.com_gamota_editConfirmPassword);
        editEmail = ButterKnife.findById(mParent, R.id.com_gamota_edit_email);
        btnRegister = ButterKnife.findById(mParent, R.id.com_gamota_btn_register);
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                doRegister();
            }
        });

        // Applies the stored language to the freshly inflated views.
        setLanguage(preferenceHelper.getLang());

        return mParent;
    }

    /**
     * Checks run in a fixed order, and only the first failing field gets focus and an error. For
     * example, a 5-character username is rejected before the password is looked at, while a
     * 16-character one passes.
     */
    private void doRegister(){
        // Matches any single whitespace character; find() below then flags a password with a space
        // anywhere in it, such as "ab cdef".
        Pattern pattern = Pattern.compile("\\s");
        if(editUserName.getText().toString().length() < 6 || editUserName.getText().toString().length() > 16){
            editUserName.setFocusableInTouchMode(true);
            editUserName.requestFocus();
            editUserName.setError(mContext.getString(R.string.username_characters));
        }
        else{
            // Only a minimum length of 6 applies to the password; there is no upper bound here.
            if(editPassword.getText().toString().length() < 6){
                editPassword.setFocusableInTouchMode(true);
                editPassword.requestFocus();
                editPassword.setError(mContext.getString(R.string.password_characters));
            }
            else{
                Matcher matcher = pattern.matcher(editPassword.getText().toString());

                if(matcher.find()){
                    editPassword.setFocusableInTouchMode(true);
                    editPassword.requestFocus();
                    editPassword.setError(mContext.getString(R.string.password_contain_white_space));
                }
                else{
                    // Exact string comparison, so a trailing space in the confirm field alone
                    // makes the two differ.
                    if(!editPassword.getText().toString().equals(editConfirmPassword.getText().toString())){
                        editConfirmPassword.setFocusableInTouchMode(true);
                        editConfirmPassword.requestFocus();
                        editConfirmPassword.setError(mContext.getString(R.string.password_not_match));
                    }
                    else{
                        register();
                    }
                }
            }
        }
    }

    /**
     * Offline, shows the generic toast without a request; online, shows the progress dialog and
     * sends username, password and email as typed.
     */
    private void register(){
        if (!Util.isNetworkConnected(mContext)) {
            showErrorDefault();
        } else {
            showDialog();
            networkOperator.register(editUserName.getText().toString(), editPassword.getText().toString() , editEmail.getText().toString(), new CancelableCallback<ResponseBody>(TAG) {
                @Override
                public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                    dimissDialog();
                    JSONObject jsonObject = JsonUtil.getResponseData(response);
                    // If the body cannot be read as JSON, the dialog is closed and nothing else is
                    // shown.
                    if (jsonObject != null) {
                        try {
                            boolean status = jsonObject.getBoolean("status");
                            int code = jsonObject.getInt("error_code");
                            if (status && code == 0) {
                                // Logs in with the username the server returns and the password
                                // still in the field, so that field must keep its text until this
                                // callback runs.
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
                public void onFailure(Throwable error) {
                    dimissDialog();
                    error.printStackTrace();
                    showErrorDefault();
                }
            });
        }
    }

    private void login(String username,String password) {
        if (!Util.isNetworkConnected(mContext)) {
            // Unlike register, the offline case here shows a dialog rather than a toast.
            ErrorNotifier.showErrorDialog(mContext, mContext.getString(R.string.no_network_connection));
        } else {
            showDialog();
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
                            if (status && code == 0) {
                                // The user data may be wrapped under "data"; when that key is
                                // absent the top-level object is passed on, so user_id must then
                                // sit at the top level.
                                if(jsonObject.has("data")){
                                    jsonObject = jsonObject.getJSONObject("data");
                                }
                                loginSuccess(jsonObject);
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
                public void onFailure(Throwable error) {
                    dimissDialog();
                    error.printStackTrace();
                    showErrorDefault();
                }
            });
        }

    }

    /**
     * Saving and sign-up tracking happen before user_id is read. If user_id is missing, the
     * JSONException reaches login's catch after the session is already stored, and the activity
     * stays open.
     */
    private void loginSuccess(JSONObject dataObj) throws JSONException {
        //save info login
        Util.saveUserInfoLoginSuccess(encryptedPreferences, loginType, dataObj, getActivity());

        //tracking
        GMOFBEventTracking.trackSignUp(mFirebaseAnalytics);
        GMOAdjustTracking.trackEventRegister(getContext(), "register", dataObj.getString("user_id"));

        // Builds the posted login result from the preferences saved above, so it must come after
        // the save; the host activity is then finished.
        EventBus.getDefault().post(Util.createLoginResult(getActivity(), encryptedPreferences), "LoginSuccess");
        getActivity().finish();
    }

    private void showDialog() {
        // The isShowing guard means a second call while a request is pending changes nothing.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void dimissDialog() {
        // Does nothing when the dialog is not showing, so each callback can call it
        // unconditionally.
        if(progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    private void showErrorDefault(){
        // Fixed error text used for the offline case, failed calls and unreadable response fields.
        ErrorNotifier.showErrorToast(mContext,"Có lỗi xảy ra, vui lòng thử lại");
    }

    private void showErrorWithMessage(String message){
        ErrorNotifier.showErrorToast(mContext,message);
    }
}
