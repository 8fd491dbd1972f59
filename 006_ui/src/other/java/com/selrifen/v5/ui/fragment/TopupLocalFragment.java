/*
 * Fetches a payment link for a package ID and shows it in the base class's web view. onCreateView
 * binds the inherited views, creates the network operator and the progress dialog, then starts the
 * request. The callback dismisses the dialog and loads the link when errorCode is 0. onDestroyView
 * also dismisses the dialog, so it does not outlive the view if the reply is late.
 */
package com.selrifen.v5.ui.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selrifen.v5.R;
import com.selrifen.v5.commons.ErrorNotifier;
import com.selrifen.v5.commons.JsonUtil;
import butterknife.ButterKnife;
import com.selrifen.v5.network.CancelableCallback;
import com.selrifen.v5.network.NetworkOperator;
import com.selrifen.v5.ui.BaseWebViewFragment;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class TopupLocalFragment extends BaseWebViewFragment{
    private String TAG = TopupLocalFragment.class.getSimpleName();
    /**
     * Stays empty unless the argument holds a non-empty ID; an empty ID is still sent in the
     * request.
     */
    private String packageID = "";
    private ProgressDialog progressDialog;
    private NetworkOperator networkOperator;

    public static TopupLocalFragment NewInstance(String packageID) {


        Bundle args = new Bundle();
        args.putString("packageID", packageID);
        TopupLocalFragment fragment = new TopupLocalFragment();
        fragment.setArguments(args);


        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if(!args.getString("packageID").isEmpty()) {
            packageID = args.getString("packageID");
        }
    }

    @Override
    public void initVariables() {

    }

    @Override
    public void loadData() {

    }

    @Override
    public String initTag() {
        return TAG;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.com_gamota_fragment_topup_local, container, false);
        ButterKnife.bind(this, mParent);
        mWebView = ButterKnife.findById(mParent, R.id.com_gamota_webview);
        btnBack = ButterKnife.findById(mParent, R.id.com_gamota_btn_back);
        mProgressBar = ButterKnife.findById(mParent, R.id.com_gamota_progressbar);

        // Both objects must exist before getPaymentLink runs, because it shows the dialog and
        // calls the operator.
        networkOperator = NetworkOperator.getInstance().init(mContext);
        progressDialog = new ProgressDialog(getActivity());
        getPaymentLink(packageID);
        return mParent;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dimissDialog();
    }


    private void showDialog() {
        // The checks let show and dismiss be called repeatedly, by the callback and by
        // onDestroyView, without acting twice.
        if(progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void dimissDialog() {
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    private void getPaymentLink(String packageID) {
        showDialog();
        networkOperator.getPaymentLink(packageID, new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A reply that arrives after the screen is gone is ignored.
                if(!isAdded()) {
                    return;
                }
                // The dialog is dismissed before parsing, so it closes whether the body gives an
                // object, null or a parse error.
                JSONObject jsonObject = JsonUtil.getResponseData(response);
                dimissDialog();
                try {


                    if (jsonObject != null) {


                        // Example: {"errorCode":0,"data":{"link":"..."}} loads the link; data is
                        // read as text and parsed again. A non-zero code or a null object leaves
                        // the web view unloaded and shows no message.
                        int code = jsonObject.getInt("errorCode");
                        if (code == 0) {
                            String data = jsonObject.getString("data");
                            JSONObject dataObj = new JSONObject(data);
                            String link = dataObj.getString("link");
                            Log.e("payment_link", link);
                            initWebView(false, link, "normal");

                        }
                    }
                } catch (JSONException e) {
                    // Only a missing or malformed field reaches here and shows the generic error
                    // toast; a network failure below prints its trace without any toast.
                    e.printStackTrace();
                    ErrorNotifier.showErrorToast(mContext, getString(R.string.com_gamota_error));
                }
            }

            @Override
            public void onFailure(Throwable error) {
                dimissDialog();
                error.printStackTrace();
            }
        });
    }
}
