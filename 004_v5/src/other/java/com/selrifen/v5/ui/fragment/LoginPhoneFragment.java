/*
 * Collects a phone number, joins it to the country-code prefix shown on a button, and asks the
 * server through NetworkOperator whether login can go on. onCreateView binds the views and
 * registers for EventBus events, initVariables prepares the network client and a non-cancelable
 * progress dialog, and a submit click runs doSubmitPhone and then checkPhone. The server's
 * error_code picks the next screen: 0 opens the OTP fragment and 501 the password fragment, each
 * inside a new BaseActivity and given the full number, and this activity finishes. The country
 * button's text changes only through an EventBus subscriber.
 */
package com.selrifen.v5.ui.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.selrifen.v5.R;
import com.selrifen.v5.commons.ErrorNotifier;
import com.selrifen.v5.commons.Util;
import butterknife.ButterKnife;
import com.selrifen.v5.libs.eventbus.EventBus;
import com.selrifen.v5.libs.eventbus.Subscriber;
import com.selrifen.v5.model.CountryCode;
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

public class LoginPhoneFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = LoginPhoneFragment.class.getSimpleName();

    private Button btnBack;
    private Button btnSubmit;
    private Button btnCountryCode;
    private EditText editPhone;
    private RelativeLayout powered;

    private NetworkOperator networkOperator;
    private ProgressDialog progressDialog;
    /**
     * Full number with its prefix, built in doSubmitPhone and read later inside the async callback
     * to hand it to the next screen.
     */
    private String phoneNumber;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.com_gamota_fragment_login_phone, container, false);
        ButterKnife.bind(this, mParent);
        // Paired with the unregister in onDestroy; without this registration onChangeCountryCode
        // never receives a new code.
        EventBus.getDefault().register(this);
        btnBack = ButterKnife.findById(mParent, R.id.btnBack);
        btnSubmit = ButterKnife.findById(mParent, R.id.com_gamota_button_submit);
        btnCountryCode = ButterKnife.findById(mParent, R.id.com_gamota_btn_country_code);
        editPhone = ButterKnife.findById(mParent, R.id.com_gamota_edit_phone);
        powered = ButterKnife.findById(mParent, R.id.powered);
        // The powered block is shown only when the stored AW status is true.
        if (!preferenceHelper.getAWStatus()) {
            powered.setVisibility(View.GONE);
        } else {
            powered.setVisibility(View.VISIBLE);
        }

        btnBack.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        btnCountryCode.setOnClickListener(this);

        return mParent;
    }

    @Override
    public void initVariables() {
        // checkPhone calls networkOperator, so initVariables must have run before the first submit
        // click.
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
            doSubmitPhone();

        } else if (view_id == R.id.com_gamota_btn_country_code) {
            // Opens the country picker in a separate BaseActivity; no result is requested, so this
            // fragment sees a new code only through the changeCountryCode subscriber.
            Intent intent = new Intent(mContext, BaseActivity.class);
            intent.putExtra("fragment", "CountryCodeFragment");
            mContext.startActivity(intent);
        }
    }

    private void doSubmitPhone() {
        // An empty field stops here with focus and a field error, so charAt(0) below never runs on
        // an empty string.
        if (TextUtils.isEmpty(editPhone.getText().toString())) {
            editPhone.setFocusableInTouchMode(true);
            editPhone.requestFocus();
            editPhone.setError("Số điện thoại không được trống");
            return;
        }
        // Make sure phone has no zero first
        String phoneTmp = editPhone.getText().toString();
        char phoneNumberFirstInput = editPhone.getText().toString().charAt(0);
        // Only one leading zero is removed: 0912 becomes 912, while 00912 becomes 0912.
        // Character.isDigit accepts any Unicode digit, so a non-ASCII zero is stripped as well.
        if (Character.isDigit(phoneNumberFirstInput)) {
            int phoneNumberFirst = Character.getNumericValue(phoneNumberFirstInput);
            if (phoneNumberFirst == 0) {
                phoneTmp = editPhone.getText().toString().substring(1);
            }
        }
        // No separator or trimming is added: with the button reading +84 and the field 0912345678,
        // phoneNumber becomes +84912345678.
        phoneNumber = String.format("%s%s", btnCountryCode.getText().toString(), phoneTmp);

        // The hash covers the device id and the full number, so it has to be computed after the
        // prefix is joined.
        String hash = Util.generateHashCheckPhone(Util.getAppotaDeviceId(encryptedPreferences), phoneNumber);
        checkPhone(hash);
    }

    private void checkPhone(String hash) {
        // When offline, only the toast appears; no dialog or request starts.
        if (!Util.isNetworkConnected(mContext)) {
            showErrorDefault();
            return;
        }

        showDialog();
        networkOperator.checkPhone(phoneNumber, hash, new CancelableCallback<ResponseBody>(TAG) {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Dismissed first, so every branch below, parse failures included, leaves no
                // spinner on screen.
                dimissDialog();
                if (response != null && response.body() != null) {
                    try {
                        // The body is read once; an IOException or malformed JSON falls to the
                        // outer catch and the default toast.
                        String result = response.body().string();
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject != null) {
                            try {
                                // A missing error_code, or a missing message in the last branch,
                                // throws and ends in the inner catch with the default toast.
                                int errorCode = jsonObject.getInt("error_code");
                                if (errorCode == 0) {
                                    Intent intent = new Intent(mContext, BaseActivity.class);
                                    intent.putExtra("fragment", "LoginPhoneOTPFragment");
                                    intent.putExtra("phoneNumber", phoneNumber);
                                    mContext.startActivity(intent);
                                    // Finishing removes this screen, so going back from the OTP
                                    // screen does not return here.
                                    getActivity().finish();

                                } else if (errorCode == 501) {
                                    Intent intent = new Intent(mContext, BaseActivity.class);
                                    intent.putExtra("fragment", "LoginPhonePasswordFragment");
                                    intent.putExtra("phoneNumber", phoneNumber);
                                    mContext.startActivity(intent);
                                    getActivity().finish();

                                } else {
                                    // Any other code shows the server's message text unchanged.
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

    /**
     * Shared fallback toast for offline, transport and parse failures.
     */
    private void showErrorDefault() {
        ErrorNotifier.showErrorToast(mContext, "Có lỗi xảy ra, vui lòng thử lại");
    }

    /**
     * The isShowing checks here and in dimissDialog make repeated show or dismiss calls do nothing
     * extra.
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

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy, so later events no longer reach this fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Receives CountryCode objects posted under the changeCountryCode tag; the new code becomes
     * the prefix used by the next submit.
     */
    @Subscriber(tag = "changeCountryCode")
    private void onChangeCountryCode(CountryCode countryCode) {
        btnCountryCode.setText(countryCode.getCode());
    }

}
