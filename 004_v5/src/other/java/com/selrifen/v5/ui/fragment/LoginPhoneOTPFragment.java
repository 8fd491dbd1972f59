/*
 * Shows the number the OTP was sent to, lets the user request the code again, and submits the
 * typed code for verification. The number comes from the fragment arguments and is read in
 * onCreate, so it is already set when onCreateView builds the label and the resend handler. Resend
 * calls checkPhone with a fresh hash and on error_code 0 only shows a confirmation alert. Submit
 * runs doSubmitOTP and then verifyPhone, and on error_code 0 opens the register fragment in a new
 * BaseActivity with the same number and finishes this one. Both requests share one non-cancelable
 * progress dialog and the same error toasts.
 */
package com.selrifen.v5.ui.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrifen.v5.R;
import com.selrifen.v5.commons.ErrorNotifier;
import com.selrifen.v5.commons.JsonUtil;
import com.selrifen.v5.commons.Util;
import butterknife.ButterKnife;
import com.selrifen.v5.network.CancelableCallback;
import com.selrifen.v5.network.NetworkOperator;
import com.selrifen.v5.ui.BaseActivity;
import com.selrifen.v5.ui.BaseFragment;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class LoginPhoneOTPFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = LoginPhoneOTPFragment.class.getSimpleName();

    private Button btnBack;
    private Button btnSubmit;
    private EditText editOTP;
    private TextView tvSendOTP;
    private TextView tvResendOTP;
    private RelativeLayout powered;

    private NetworkOperator networkOperator;
    private ProgressDialog progressDialog;

    private String phoneNumber;
    private String loginType = "login_phone";

    /**
     * Stores the number under the phoneNumber key that onCreate reads back; a fragment created
     * without these arguments has null arguments and onCreate throws.
     */
    public static LoginPhoneOTPFragment NewInstance(String phoneNumber) {
        Bundle args = new Bundle();
        args.putString("phoneNumber", phoneNumber);

        LoginPhoneOTPFragment fragment = new LoginPhoneOTPFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Read in onCreate so the value, kept in the arguments across re-creation, is ready before
        // onCreateView uses it.
        phoneNumber = args.getString("phoneNumber");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.com_gamota_fragment_login_phone_otp, container, false);
        ButterKnife.bind(this, mParent);
        btnBack = ButterKnife.findById(mParent, R.id.btnBack);
        btnSubmit = ButterKnife.findById(mParent, R.id.com_gamota_button_submit);
        editOTP = ButterKnife.findById(mParent, R.id.com_gamota_edit_otp);
        tvSendOTP = ButterKnife.findById(mParent, R.id.tvSendOTP);
        tvResendOTP = ButterKnife.findById(mParent, R.id.tvResendOTP);
        powered = ButterKnife.findById(mParent, R.id.powered);
        if (!preferenceHelper.getAWStatus()) {
            powered.setVisibility(View.GONE);
        } else {
            powered.setVisibility(View.VISIBLE);
        }

        btnBack.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        // Shows the number exactly as passed in, country prefix included.
        tvSendOTP.setText("Mã OTP gửi đến số điện thoại " + phoneNumber);
        // Two font runs give the prompt and the resend link different colors; Html.fromHtml turns
        // them into styled spans.
        String htmlResendOTP = "<font color=\"#8590A6\">Bạn chưa nhận được mã? </font> <font color=\"#0090D3\">Gửi lại</font>";
        tvResendOTP.setText(Html.fromHtml(htmlResendOTP));
        tvResendOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resend rebuilds the same check hash the phone screen uses, from the device id
                // and the number only; no OTP goes into it.
                String hash = Util.generateHashCheckPhone(Util.getAppotaDeviceId(encryptedPreferences), phoneNumber);
                checkPhone(hash);
            }
        });
        return mParent;
    }

    /**
     * Same request as on the phone screen, but here a reply is used only to confirm the resend;
     * any non-zero code, 501 included, shows the server message.
     */
    private void checkPhone(String hash) {
        if (!Util.isNetworkConnected(mContext)) {
            showErrorDefault();
            return;
        }

        showDialog();
        networkOperator.checkPhone(phoneNumber, hash, new CancelableCallback<ResponseBody>(TAG) {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                dimissDialog();
                if (response != null && response.body() != null) {
                    try {
                        String result = response.body().string();
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject != null) {
                            try {
                                int errorCode = jsonObject.getInt("error_code");
                                if (errorCode == 0) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                    // The alert cannot be dismissed by tapping outside, and its OK
                                    // button has a null listener, so tapping it only closes the
                                    // alert.
                                    builder.setCancelable(false);
                                    builder.setMessage("Đã gửi mã OTP!")
                                            .setPositiveButton("OK", null).show();
                                } else {
                                    showErrorWithMessage(jsonObject.getString("message"));
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                showErrorDefault();
                            }
                        }
                    } catch (IOException | JSONException e) {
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

    @Override
    public void initVariables() {
        // Resend and submit both call networkOperator, so this must have run before either is
        // tapped.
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
            doSubmitOTP();
        }
    }

    private void doSubmitOTP() {
        // An empty OTP stops with a field error; no length or digit check is made, so any
        // non-empty text is sent.
        if (TextUtils.isEmpty(editOTP.getText().toString())) {
            editOTP.setFocusableInTouchMode(true);
            editOTP.requestFocus();
            editOTP.setError("OTP không được trống");
            return;
        }

        // The verify hash covers the device id, the number and the OTP, so it is rebuilt from the
        // current field text on every submit.
        String hash = Util.generateHashVerifyPhone(Util.getAppotaDeviceId(encryptedPreferences), phoneNumber, editOTP.getText().toString());
        verifyPhone(phoneNumber, editOTP.getText().toString(), hash);
    }

    private void verifyPhone(String phone, String otp, String hash) {
        if (!Util.isNetworkConnected(mContext)) {
            showErrorDefault();
            return;
        }

        showDialog();
        // On success the same number, not the OTP, is passed on to the register screen.
        networkOperator.verifyPhone(phone, otp, hash, new CancelableCallback<ResponseBody>(TAG) {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                dimissDialog();
                // When this yields null, the dialog is already gone and the default error is shown.
                JSONObject jsonObject = JsonUtil.getResponseData(response);
                if (jsonObject != null) {
                    try {
                        // A missing error_code, or a missing message for a non-zero code, throws
                        // JSONException and ends in the default toast.
                        int errorCode = jsonObject.getInt("error_code");
                        if (errorCode == 0) {
                            Intent intent = new Intent(mContext, BaseActivity.class);
                            intent.putExtra("fragment", "LoginPhoneRegisterFragment");
                            intent.putExtra("phoneNumber", phoneNumber);
                            mContext.startActivity(intent);
                            // Finishing drops the OTP screen, so back from the register screen
                            // does not return here.
                            getActivity().finish();

                        } else {
                            showErrorWithMessage(jsonObject.getString("message"));
                        }

                    } catch (JSONException e) {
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

    private void showErrorDefault() {
        ErrorNotifier.showErrorToast(mContext, "Có lỗi xảy ra, vui lòng thử lại");
    }

    /**
     * The isShowing checks here and in dimissDialog make repeated calls harmless.
     */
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
}
