/*
 * Lets a signed-in user complete or change account details: username, email and, when required, a
 * password. loadData fetches the current profile with the stored access token and fills the
 * username and email fields. onCreateView reads the shouldUpdateInfo preference to decide whether
 * a password field is shown or a change-password button is offered. The update button passes
 * onClick's checks and then calls updateUserInfo, while the change-password button opens a
 * separate dialog flow. A successful update clears shouldUpdateInfo and firstLogin in
 * encryptedPreferences and closes the activity.
 */
package com.selrifen.v5.ui.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.selrifen.v5.R;
import com.selrifen.v5.commons.ErrorNotifier;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.commons.JsonUtil;
import com.selrifen.v5.commons.Util;
import butterknife.ButterKnife;
import com.selrifen.v5.network.CancelableCallback;
import com.selrifen.v5.network.NetworkOperator;
import com.selrifen.v5.ui.BaseFragment;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class UserForceUpdateFragment extends BaseFragment implements View.OnClickListener {
    private EditText editUserName;
    private EditText editPassword;
    private EditText editEmail;
    private Button btnUpdate;
    private Button btnChangePass;
    private Button btnClose;
    private long mLastClickTime = 0;
    private NetworkOperator networkOperator;
    /**
     * Set in onCreateView from shouldUpdateInfo; tells onClick whether a password must be entered
     * and sent.
     */
    private boolean requireUpdatePassword;
    private boolean isForceUpdate;
    private int firstLogin;
    private GamotaPreferencesHelper preferenceHelper;

    @Override
    public void initVariables() {
        preferenceHelper = GamotaPreferencesHelper.getInstance().init(mContext);
        firstLogin = encryptedPreferences.getInt("firstLogin", 0);
        networkOperator = NetworkOperator.getInstance().init(mContext);
    }

    @Override
    public void loadData() {
        getUserInfo();
    }

    /**
     * Only a reply with status true and error_code 0 changes anything. Email, phone and username
     * are all read before anything is written, so a reply missing any of them changes nothing. The
     * phone is stored in encryptedPreferences, not shown. Failures and malformed replies are only
     * logged, and the fields stay as they were.
     */
    private void getUserInfo() {
        // An absent token is sent as an empty string.
        networkOperator.getUserInfo(encryptedPreferences.getString("accessToken", ""), new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                JSONObject jsonObject = JsonUtil.getResponseData(response);
                if (jsonObject != null) {
                    try {
                        int error = jsonObject.getInt("error_code");
                        boolean status = jsonObject.getBoolean("status");
                        if (status && error == 0) {
                            jsonObject = jsonObject.getJSONObject("data");
                            String email = jsonObject.getString("email");
                            String phone = jsonObject.getString("phone");
                            String username = jsonObject.getString("username");
                            encryptedPreferences.edit().putString("phone", phone).apply();
                            editUserName.setText(username);
                            editEmail.setText(email);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * The flag travels in the arguments Bundle, so it survives the fragment being recreated.
     */
    public static UserForceUpdateFragment NewInstance(boolean isForceUpdate) {
        Bundle args = new Bundle();
        args.putBoolean("isForceUpdate", isForceUpdate);
        UserForceUpdateFragment fragment = new UserForceUpdateFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Relies on creation through NewInstance; otherwise getArguments() returns null and this
        // line throws.
        isForceUpdate = bundle.getBoolean("isForceUpdate", false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.com_gamota_fragment_user_info, container, false);
        ButterKnife.bind(this, mParent);
        editUserName = ButterKnife.findById(mParent, R.id.com_gamota_editUserName);
        editPassword = ButterKnife.findById(mParent, R.id.com_gamota_edit_password);
        editEmail = ButterKnife.findById(mParent, R.id.com_gamota_editEmail);
        btnUpdate = ButterKnife.findById(mParent, R.id.com_gamota_btn_update);
        btnChangePass = ButterKnife.findById(mParent, R.id.com_gamota_btn_change_pass);
        btnClose = ButterKnife.findById(mParent, R.id.com_gamota_button_close);
        btnClose.setOnClickListener(this);
        btnChangePass.setOnClickListener(this);
        btnUpdate.setOnClickListener(this);
        if (firstLogin == 1) {
            editUserName.setEnabled(true);
        } else {
            editUserName.setEnabled(true);
        }
        // When true, the password must be set on this screen and the change-password button is
        // hidden. When false, the password field is hidden and the button opens the change dialog
        // instead.
        boolean shouldUpdatePassword = encryptedPreferences.getBoolean("shouldUpdateInfo", false);
        if (shouldUpdatePassword) {
            editPassword.setVisibility(View.VISIBLE);
            btnChangePass.setVisibility(View.GONE);
            requireUpdatePassword = true;
        } else {
            editPassword.setVisibility(View.GONE);
            requireUpdatePassword = false;
            btnChangePass.setVisibility(View.VISIBLE);
            // Replaces the fragment listener set above, so a tap on this button opens
            // showChangePass.
            btnChangePass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showChangePass();
                }
            });
        }
        setLanguage(preferenceHelper.getLang());

        return mParent;
    }

    /**
     * Change-password flow, shown in a dialog. Both fields must be non-empty. The new password goes
     * in the JSON body, while the old one is passed as a separate argument.
     */
    private void showChangePass() {
        // Inflated without a parent because the AlertDialog owns the view. The layout's own button
        // does the submit, so the dialog stays open after a request until Close is pressed.
        View view = LayoutInflater.from(mContext).inflate(R.layout.com_gamota_layout_change_pass, null);
        new AlertDialog.Builder(mContext).setView(view).setNegativeButton(R.string.com_gamota_close, null).show();
        EditText editOldPass = view.findViewById(R.id.com_gamota_edit_old_pass);
        EditText editNewPass = view.findViewById(R.id.com_gamota_edit_new_pass);
        // Shares its id with the screen's update button but lives in the dialog's view, so the
        // fragment's onClick never receives it.
        Button btnChangePass = view.findViewById(R.id.com_gamota_btn_update);
        // A progress dialog local to this change-password flow, left cancelable by default.
        ProgressDialog progressDialog = new ProgressDialog(mContext);
        btnChangePass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field on either side gives only the generic error toast, with no
                // field-specific message.
                if (TextUtils.isEmpty(editOldPass.getText().toString())) {
                    showErrorDefault();
                    return;
                }

                if (TextUtils.isEmpty(editNewPass.getText().toString())) {
                    showErrorDefault();
                    return;
                }

                progressDialog.show();
                JSONObject jsonData = new JSONObject();
                try {
                    jsonData.put("password", editNewPass.getText().toString());
                    networkOperator.updateUserInfo(encryptedPreferences.getString("accessToken", ""), jsonData.toString(), editOldPass.getText().toString(), new CancelableCallback<ResponseBody>() {
                        @Override
                        public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                            progressDialog.dismiss();
                            JSONObject jsonObject = JsonUtil.getResponseData(response);
                            if (jsonObject != null) {
                                try {
                                    int errorCode = jsonObject.getInt("error_code");
                                    boolean status = jsonObject.getBoolean("status");
                                    // The server message is toasted whatever status and error_code
                                    // hold. Reading those two keys only makes a missing key fall
                                    // into the catch below.
                                    Toast.makeText(mContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    showErrorDefault();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            progressDialog.dismiss();
                            t.printStackTrace();
                            showErrorDefault();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Handles only the close and update buttons. Close finishes the activity without saving.
     * Update requires a password only in required-password mode, and an email in every case.
     * Otherwise password stays null, and updateUserInfo then leaves the password out of the
     * request.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.com_gamota_button_close) {
            getActivity().finish();
        } else if (id == R.id.com_gamota_btn_update) {
            String password = null;
            if(requireUpdatePassword){
                if(TextUtils.isEmpty(editPassword.getText().toString())){
                    ErrorNotifier.showErrorToast(mContext, Util.getStringFromResource(mContext, R.string.password_please_input));
                    return;
                }
                password = editPassword.getText().toString();
            }
            if(TextUtils.isEmpty(editEmail.getText().toString())){
                ErrorNotifier.showErrorToast(mContext, Util.getStringFromResource(mContext, R.string.email_empty));
                return;
            }
            updateUserInfo(password);
        }
    }

    private void updateUserInfo(String password) {
        final ProgressDialog dialog = new ProgressDialog(mContext);
        dialog.show();
        String email = editEmail.getText().toString();
        String phone = "";
        JSONObject jsonObject = new JSONObject();
        try {
            if (!TextUtils.isEmpty(email)) {
                jsonObject.put("email", email);
            }
            if (!TextUtils.isEmpty(phone)) {
                jsonObject.put("phone", phone);
            }
            if (password != null) {
                jsonObject.put("password", password);
            }
            if(TextUtils.isEmpty(editUserName.getText().toString())){
                dialog.dismiss();
                ErrorNotifier.showErrorToast(mContext, "Tên đăng nhập không được để trống");
                return;
            }

            if (TextUtils.isEmpty(editEmail.getText().toString())) {
                dialog.dismiss();
                ErrorNotifier.showErrorToast(mContext, "Email không được để trống");
                return;
            }

            jsonObject.put("username", editUserName.getText().toString());

            // Sends null where the change-password dialog passes the old password.
            networkOperator.updateUserInfo(encryptedPreferences.getString("accessToken", ""), jsonObject.toString(), null, new CancelableCallback<ResponseBody>() {
                @Override
                public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                    dialog.dismiss();
                    JSONObject jsonObject = JsonUtil.getResponseData(response);
                    if (jsonObject != null) {
                        try {
                            // Runs for any parsed reply, before status is checked, so even a
                            // rejected update stores 5.
                            preferenceHelper.setForceUpdateInfoQuickLogin(5);
                            int error = jsonObject.getInt("error_code");
                            boolean status = jsonObject.getBoolean("status");
                            Toast.makeText(mContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            if (status && error == 0) {
                                // Quick-login credentials follow the typed username, as does the
                                // userName preference below.
                                preferenceHelper.setQuickLoginUsername(editUserName.getText().toString());
                                // With the password field hidden no password was sent, so the
                                // stored quick-login password stays as it was.
                                if (password != null) {
                                    preferenceHelper.setQuickLoginPassword(password);
                                }
                                // Clearing shouldUpdateInfo means the next opening of this screen
                                // hides the password field and offers the change-password button.
                                // The stored userName is the typed one, not a value from the
                                // server.
                                encryptedPreferences.edit()
                                        .putBoolean("shouldUpdateInfo", false)
                                        .putInt("firstLogin", 0)
                                        .putString("loginType", "login_appota")
                                        .putString("userName", editUserName.getText().toString())
                                        .apply();
                                if (mContext != null) {
                                    getActivity().finish();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showErrorDefault();
                        }
                    } else {
                        // A reply that yields no JSON gets the generic error here, while
                        // getUserInfo stays silent in the same case.
                        showErrorDefault();
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    t.printStackTrace();
                    dialog.dismiss();
                    showErrorDefault();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showErrorDefault() {
        ErrorNotifier.showErrorToast(mContext, "Có lỗi xảy ra, vui lòng thử lại");
    }

    private void showErrorWithMessage(String message) {
        ErrorNotifier.showErrorToast(mContext, message);
    }
}
