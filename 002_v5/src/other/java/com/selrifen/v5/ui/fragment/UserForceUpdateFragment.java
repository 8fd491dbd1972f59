/*
 * Shows a form where the signed-in user sets a username and email, and a password when a stored
 * flag requires one, then saves them to the server. initVariables must run before loadData and
 * onCreateView, because it sets the network and preference helpers and reads firstLogin. loadData
 * prefills the form from the server. onCreateView decides from the shouldUpdateInfo flag whether
 * the update button must send a password, or whether the change-password button opens a separate
 * dialog instead. A successful update clears the stored flags and finishes the host activity.
 */
package com.selrifen.v5.ui.fragment;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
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
import butterknife.ButterKnife;
import com.selrifen.v5.libs.materialdialogs.MaterialDialog;
import com.selrifen.v5.libs.tooltip.Tooltip;
import com.selrifen.v5.network.CancelableCallback;
import com.selrifen.v5.network.NetworkOperator;
import com.selrifen.v5.ui.BaseFragment;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class UserForceUpdateFragment extends BaseFragment implements View.OnClickListener {
    EditText editUserName ;
    private EditText editEmail, editPassword ;
    private Button btnUpdate ;
    private Button btnChangePass, btnClose ;
    /**
     * Set in onCreateView from the shouldUpdateInfo preference. When true, onClick rejects an
     * empty password and forwards it to updateUserInfo. When false, the password stays null and is
     * left out of the request.
     */
    private boolean requireUpdatePassword ;

    private long mLastClickTime = 0;
    private NetworkOperator networkOperator ;
    /**
     * Copied from the fragment arguments in onCreate, and false when the key is absent.
     */
    private boolean isForceUpdate ;
    private GamotaPreferencesHelper preferenceHelper ;
    /**
     * The stored firstLogin value, 0 when never written. A successful updateUserInfo writes it
     * back as 0.
     */
    private int firstLogin ;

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
     * Requests the account with the stored access token, which is an empty string if none is
     * stored. Only a body with status true and error_code 0 fills the username and email fields
     * and stores the phone. Any other status, a null parsed body, a missing key (JSONException) or
     * a network failure leaves the fields unchanged and only prints the stack trace.
     */
    private void getUserInfo() {
        networkOperator.getUserInfo(encryptedPreferences.getString("accessToken", ""), new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                JSONObject jsonObject = JsonUtil.getResponseData(response);
                if (jsonObject != null) {
                    try {
                        int code = jsonObject.getInt("error_code");
                        boolean status = jsonObject.getBoolean("status");
                        if (status && code == 0) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            String email = data.getString("email");
                            String phone = data.getString("phone");
                            String username = data.getString("username");
                            //Save info to prefs
                            encryptedPreferences.edit().putString("phone", phone).apply();

                            // These views are assigned in onCreateView, so they must exist before
                            // this callback runs.
                            editUserName.setText(username);
                            editEmail.setText(email);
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
     * The flag goes into the arguments bundle rather than a field, so Android hands it back when
     * it recreates the fragment.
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
        // getArguments is not null-checked, so the fragment must be created through NewInstance.
        isForceUpdate = bundle.getBoolean("isForceUpdate", false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.com_gamota_fragment_user_info, container, false);
        ButterKnife.bind(this, mParent);

        // Views are looked up one by one after binding, so these fields do not depend on binding
        // annotations.
        editUserName = ButterKnife.findById(mParent, R.id.com_gamota_editUserName);
        editPassword = ButterKnife.findById(mParent, R.id.com_gamota_edit_password);
        editEmail = ButterKnife.findById(mParent, R.id.com_gamota_editEmail);
        btnUpdate = ButterKnife.findById(mParent, R.id.com_gamota_btn_update);
        btnChangePass = ButterKnife.findById(mParent, R.id.com_gamota_btn_change_pass);
        btnClose = ButterKnife.findById(mParent, R.id.com_gamota_button_close);


        // All three buttons start out routed to onClick(View), which tells them apart by view id.
        btnClose.setOnClickListener(this);
        btnChangePass.setOnClickListener(this);
        btnUpdate.setOnClickListener(this);

        // For firstLogin 1 or any other value, the username field is made editable. A dismissible
        // tooltip anchored to it shows the setup notice.
        if(firstLogin == 1){
            editUserName.setEnabled(true);
            new Tooltip.Builder(editUserName)
                    .setBackgroundColor(ContextCompat.getColor(mContext, R.color.blue))
                    .setTextColor(ContextCompat.getColor(mContext, R.color.white))
                    .setTypeface(Typeface.DEFAULT_BOLD)
                    .setText(getString(R.string.com_gamota_setup_username_notice))
                    .setCancelable(true)
                    .setDismissOnClick(true)
                    .show();
        }else{
            editUserName.setEnabled(true);
            new Tooltip.Builder(editUserName)
                    .setBackgroundColor(ContextCompat.getColor(mContext, R.color.blue))
                    .setTextColor(ContextCompat.getColor(mContext, R.color.white))
                    .setTypeface(Typeface.DEFAULT_BOLD)
                    .setText(getString(R.string.com_gamota_setup_username_notice))
                    .setCancelable(true)
                    .setDismissOnClick(true)
                    .show();
        }

        // With the flag true, the password field is shown and the change-password button is
        // hidden. With it false, the field is hidden and the button's listener is replaced with
        // one that opens showChangePass. That button therefore never reaches onClick(View).
        boolean shouldUpdatePassword = encryptedPreferences.getBoolean("shouldUpdateInfo", false);
        if (shouldUpdatePassword) {
            editPassword.setVisibility(View.VISIBLE);
            btnChangePass.setVisibility(View.GONE);
            requireUpdatePassword = true;
        } else {
            editPassword.setVisibility(View.GONE);
            requireUpdatePassword = false;
            btnChangePass.setVisibility(View.VISIBLE);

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
     * Opens a dialog asking for the old and new password. Both must be non-empty before anything
     * is sent. The new password goes in the JSON body and the old one as a separate argument. Once
     * a body parses, its message is shown as a toast, but the dialog closes only for status true
     * with error_code 0.
     */
    private void showChangePass() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.com_gamota_layout_change_pass, null);
        EditText editOldPass = view.findViewById(R.id.com_gamota_edit_old_pass);
        EditText editNewPass = view.findViewById(R.id.com_gamota_edit_new_pass);
        // This local shadows the field of the same name and belongs to the dialog's own layout.
        // Its id matches the main update button, but it is handled here, not by onClick(View).
        Button btnChangePass = view.findViewById(R.id.com_gamota_btn_update);

        final MaterialDialog materialDialog = new MaterialDialog.Builder(mContext)
                .customView(view, true)
                .negativeText(R.string.com_gamota_close)
                .build();

        // A single progress dialog serves every submit from this change-password dialog. It is
        // shown before the request and dismissed first in both callbacks.
        final ProgressDialog progressDialog = new ProgressDialog(mContext);

        btnChangePass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(editOldPass.getText().toString())) {
                    showErrorDefault();
                    return;
                }

                if (TextUtils.isEmpty(editNewPass.getText().toString())) {
                    showErrorDefault();
                    return;
                }

                progressDialog.show();

                JSONObject data = new JSONObject();
                try {
                    data.put("password", editNewPass.getText().toString());
                    networkOperator.updateUserInfo(encryptedPreferences.getString("accessToken", ""), data.toString(), editOldPass.getText().toString(), new CancelableCallback<ResponseBody>() {
                        @Override
                        public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                            progressDialog.dismiss();
                            JSONObject jsonObject = JsonUtil.getResponseData(response);
                            // A null parsed body ends here with no toast, after the progress
                            // dialog has already closed.
                            if (jsonObject != null) {
                                try {
                                    int code = jsonObject.getInt("error_code");
                                    boolean status = jsonObject.getBoolean("status");
                                    Toast.makeText(mContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                    if (status && code == 0) {
                                        materialDialog.dismiss();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    showErrorDefault();
                                }
                            }

                        }

                        @Override
                        public void onFailure(Throwable error) {
                            progressDialog.dismiss();
                            error.printStackTrace();
                            showErrorDefault();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        materialDialog.show();
    }

    @Override
    public void onClick(View view) {
        // Close finishes the host activity. Update checks the password first (only when required),
        // then the email, so with both empty only the password toast appears. The username is
        // checked later, in updateUserInfo.
        int id = view.getId();
        if (id == R.id.com_gamota_button_close) {
            getActivity().finish();
        } else if (id == R.id.com_gamota_btn_update) {
            String password = null;
            if (requireUpdatePassword) {
                if (TextUtils.isEmpty(editPassword.getText().toString())) {
                    ErrorNotifier.showErrorToast(mContext, "Bạn phải cập nhật mật khẩu");
                    return;
                } else {
                    password = editPassword.getText().toString();
                }
            }

            if (TextUtils.isEmpty(editEmail.getText().toString())) {
                ErrorNotifier.showErrorToast(mContext, "Bạn phải cập nhật email");
                return;
            }

            updateUserInfo(password);
        }
    }

    /**
     * Builds the update JSON from non-empty values only, and sends null as the old-password
     * argument. phone is the empty string, so it is never added. The username check runs after the
     * progress dialog is shown, so that path must dismiss it before returning.
     */
    private void updateUserInfo(final String password) {
        final ProgressDialog dialog = new ProgressDialog(mContext);
        dialog.show();

        final String email = editEmail.getText().toString();
        final String phone = "";

        final JSONObject data = new JSONObject();
        try {
            if (!TextUtils.isEmpty(email)) {
                data.put("email", email);

            }
            if (!TextUtils.isEmpty(phone)) {
                data.put("phone", phone);
            }

            // A null password means the user was not required to set one, and the key is omitted.
            if (password != null) {
                data.put("password", password);
            }

            if (TextUtils.isEmpty(editUserName.getText().toString())) {
                dialog.dismiss();
                ErrorNotifier.showErrorToast(mContext, "Tên đăng nhập không được để trống");
                return;
            } else {
                data.put("username", editUserName.getText().toString());
            }


            networkOperator.updateUserInfo(encryptedPreferences.getString("accessToken", ""), data.toString(), null, new CancelableCallback<ResponseBody>() {
                @Override
                public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                    dialog.dismiss();
                    final JSONObject jsonObject = JsonUtil.getResponseData(response);
                    if (jsonObject != null) {
                        try {
                            // This runs for every parsed body, before status and error_code are
                            // checked, so failed updates also set the quick-login force-update
                            // value to 5.
                            preferenceHelper.setForceUpdateInfoQuickLogin(5);
                            int code = jsonObject.getInt("error_code");
                            boolean status = jsonObject.getBoolean("status");
                            Toast.makeText(mContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            if (status && code == 0) {
                                // Only after status true with error_code 0 is the username stored
                                // for quick login.
                                preferenceHelper.setQuickLoginUsername(editUserName.getText().toString());
                                // Only a password sent with this update replaces the stored one.
                                if (password != null) {
                                    preferenceHelper.setQuickLoginPassword(password);
                                }
                                // Clearing shouldUpdateInfo and firstLogin means the next
                                // onCreateView shows the change-password button instead of a
                                // required password field. The username is stored again here under
                                // userName, together with a loginType value.
                                encryptedPreferences.edit()
                                        .putBoolean("shouldUpdateInfo", false)
                                        .putInt("firstLogin", 0)
                                        .putString("loginType", "login_appota")
                                        .putString("userName", editUserName.getText().toString())
                                        .apply();
                                // mContext is checked before getActivity is used to finish the
                                // screen.
                                if(mContext != null){
                                    getActivity().finish();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showErrorDefault();
                        }
                    } else {
                        // A null parsed body gives the generic error toast here, while the
                        // change-password flow stays silent in the same case.
                        showErrorDefault();
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    error.printStackTrace();
                    dialog.dismiss();
                    showErrorDefault();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a fixed error toast through ErrorNotifier. It is used for empty dialog fields,
     * unparseable bodies and network failures.
     */
    private void showErrorDefault() {
        ErrorNotifier.showErrorToast(mContext, "Có lỗi xảy ra, vui lòng thử lại");
    }

    /**
     * Passes a caller-supplied message straight to ErrorNotifier as an error toast.
     */
    private void showErrorWithMessage(String message) {
        ErrorNotifier.showErrorToast(mContext, message);
    }
}
