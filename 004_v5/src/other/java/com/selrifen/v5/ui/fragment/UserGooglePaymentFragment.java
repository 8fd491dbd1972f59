/*
 * Shows purchasable packages from the payment-config endpoint in a grid and starts an in-app
 * purchase through the HMS IAP client when one is tapped. The purchase screen is launched on the
 * host activity, and its result is expected back as a local broadcast with
 * HMS_PAYMENT_RESULT_ACTION. The receiver registered in initVariables passes that broadcast to an
 * anonymous callback. The callback checks the purchase signature against a public key from the
 * manifest and stores the receipt locally. It then reports the receipt to the server through a log
 * call, which deletes the local row on success, and a confirm call, which notifies the SDK
 * callback and closes the screen, and finally consumes the purchase. The payment state and the
 * user target string are computed once in initVariables and reused for every purchase.
 */
package com.selrifen.v5.ui.fragment;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.selrifen.v5.SelriFen;
import com.selrifen.v5.R;
import com.selrifen.v5.adapter.PackagesGridAdapter;
import com.selrifen.v5.commons.CipherUtil;
import com.selrifen.v5.commons.ErrorNotifier;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.commons.JsonUtil;
import com.selrifen.v5.commons.SpamClick;
import com.selrifen.v5.commons.Util;
import com.selrifen.v5.database.LogReceipt;
import com.selrifen.v5.database.LogReceiptHelper;
import butterknife.ButterKnife;
import com.pddstudio.preferences.encrypted.EncryptedPreferences;
import com.selrifen.v5.libs.picasso.Picasso;
import com.selrifen.v5.model.GMOPaymentResult;
import com.selrifen.v5.model.PackagesModel;
import com.selrifen.v5.network.CancelableCallback;
import com.selrifen.v5.network.NetworkOperator;
import com.selrifen.v5.ui.BaseActivity;
import com.selrifen.v5.ui.BaseFragment;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Fragment that holds the package grid, a close button and an update-user-info button.
 * onCreateView reads encryptedPreferences and networkOperator, so it relies on initVariables
 * having already run.
 */
public class UserGooglePaymentFragment extends BaseFragment implements View.OnClickListener {

    private final String TAG = this.getClass().getSimpleName();

    private ImageButton btnClose;

    private NetworkOperator networkOperator;

    private Picasso picasso;

    private GridView packagesItem;

    private Button btnUpdateUserInfo;

    private ProgressDialog progressDialog;

    /**
     * Action string that the broadcast receiver filters on. Whatever forwards the purchase result
     * must send a local broadcast with exactly this action, or the purchase is never verified.
     */
    public static final String HMS_PAYMENT_RESULT_ACTION = "HMS_RES_ACT";
    /**
     * Same value as the literal request code that gotoPay passes to startResolutionForResult.
     */
    public static final int REQ_CODE_BUY = 4002;

    /**
     * Kept as a field so onDestroy can unregister the same instance that initVariables registered.
     */
    private HMSPaymentResultReceiver hmsPaymentResultReceiver;

    private GamotaPreferencesHelper preferenceHelper;

    /**
     * Package id taken from the fragment arguments; clientGetPaymentConfig passes it to
     * JsonUtil.parsePackages when building the grid list.
     */
    private String packageID;

    LogReceipt logReceipt;

    LogReceiptHelper db;

    List<PackagesModel> packagesList;

    /**
     * Payment state from the SDK callback. It stays the empty string when there is no callback or
     * the callback returns null, so the logging and confirm calls never receive null here.
     */
    private String state = "";

    /**
     * User descriptor built in initVariables, for example userName "alice" and userId "42" give
     * "username:alice|userid:42". Missing values give "username:|userid:".
     */
    private String target;
    private EncryptedPreferences encryptedPreferences;
    private String appPackageName;

    /**
     * Set from the verified purchase result only when the signature check passes; responseData
     * holds the matching purchase data.
     */
    private String signature;
    private String responseData;

    /**
     * Guard against repeated taps, used by the update-user-info button.
     */
    private SpamClick spamClick = new SpamClick();

    /**
     * Factory that stores packageID in the arguments bundle under the key that onCreate reads
     * back.
     */
    public static UserGooglePaymentFragment NewInstance(String packageID){

        Bundle bd = new Bundle();
        bd.putString("packageID", packageID);

        UserGooglePaymentFragment fragment = new UserGooglePaymentFragment();
        fragment.setArguments(bd);
        return fragment;
    }

    /**
     * Restores packageID from the arguments bundle set by NewInstance.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bd = getArguments();
        packageID = bd.getString("packageID");
    }

    /**
     * Sets up the network, image, database and preference helpers. It also derives state and
     * target and registers the purchase-result receiver, so it must run before any purchase result
     * can arrive.
     */
    @Override
    public void initVariables() {
        networkOperator = NetworkOperator.getInstance().init(mContext);
        this.picasso = Picasso.with(mContext);

        db = new LogReceiptHelper(mContext);

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);

        preferenceHelper = GamotaPreferencesHelper.getInstance().init(mContext);
        encryptedPreferences = new EncryptedPreferences.Builder(mContext).withEncryptionPassword("ENCRYPTION_PASSWORD_PLACEHOLDER").build();
        appPackageName = mContext.getPackageName();
        // The SDK callback is optional; without it state keeps its empty-string default.
        if(SelriFen.getInstance().sdkCallback != null){
            state = SelriFen.getInstance().sdkCallback.getPaymentState(null);
            if(state == null) state = "";
        }

        target = "username:" + encryptedPreferences.getString("userName", "") + "|userid:" + encryptedPreferences.getString("userId","");

        // Handles the purchase result Intent delivered by the broadcast receiver. A null Intent
        // only shows an error toast.
        HMSPaymentResultCallback hmsPaymentResultCallback = new HMSPaymentResultCallback() {
            @Override
            public void onReceiveResultData(Intent data) {
                Log.e("nam_purchase_callback","ok");
                Log.e("nam_purchase_callback1","nam_purchase: requestCode:,data is null?" + (null == data));
                if (data == null) {
                    Toast.makeText(getActivity(), "error", Toast.LENGTH_SHORT).show();
                    return;
                }
                PurchaseResultInfo purchaseResultInfo = Iap.getIapClient(getActivity()).parsePurchaseResultInfoFromIntent(data);

                // Only return code 0 triggers verification and delivery. 60000 and 60051 get the
                // specific messages shown in their toasts, and every other code falls to a generic
                // failure toast.
                switch (purchaseResultInfo.getReturnCode()) {

                    case 0:

                        // 验签
                        boolean success = CipherUtil.doCheck(purchaseResultInfo.getInAppPurchaseData(),
                                purchaseResultInfo.getInAppDataSignature(),
                                getPubKeyFromManifest());
                        // On a passing signature check, order matters. The receipt is first
                        // written to the local database, then logReceiptConfirm sends it and
                        // deletes that row once the server answers errorCode 0.
                        // HMSRequestConfirmPayment then confirms the payment and
                        // consumeOwnedPurchase consumes the item. If the log call fails, the local
                        // row stays behind.
                        if (success) {
                            responseData = purchaseResultInfo.getInAppPurchaseData();
                            signature = purchaseResultInfo.getInAppDataSignature();
                            Log.e("nam_purchase_res", responseData);
                            Log.e("nam_purchase_sig", signature);

                            logGGPM(responseData, state, target, signature);
                            logReceiptConfirm(responseData, state, target, signature);
                            HMSRequestConfirmPayment(responseData, signature, state, target);

                            consumeOwnedPurchase(getActivity(), purchaseResultInfo.getInAppPurchaseData());

                        } else {
                            // A failed signature check stops the flow here, so the purchase is
                            // neither confirmed with the server nor consumed.
                            Toast.makeText(getActivity(), "Pay successful,sign failed", Toast.LENGTH_SHORT).show();
                        }
                        break;

                    case 60000:
                        Toast.makeText(getActivity(), "user cancel", Toast.LENGTH_SHORT).show();
                        break;

                    case 60051:
                        Toast.makeText(getActivity(), "you have owned the product", Toast.LENGTH_SHORT).show();
                        break;

                    default:
                        Toast.makeText(getActivity(), "Pay failed", Toast.LENGTH_SHORT).show();
                        break;

                }
            }
        };

        // Registered on the LocalBroadcastManager, so only broadcasts sent inside this app process
        // reach it.
        hmsPaymentResultReceiver = new HMSPaymentResultReceiver(hmsPaymentResultCallback);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(HMS_PAYMENT_RESULT_ACTION);
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(hmsPaymentResultReceiver, intentFilter);
    }

    /**
     * Reads the verification key from the application meta-data entry "com.gmo.hms.pubkey". An
     * absent entry or an unknown package name becomes an IllegalArgumentException, which
     * propagates out of the result callback.
     */
    private String getPubKeyFromManifest() {
        try {
            ApplicationInfo appInfo =
                    mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);

            Bundle bundle = appInfo.metaData;
            String apiKey = bundle.getString("com.gmo.hms.pubkey");
            if (apiKey == null) {
                throw new IllegalArgumentException("API key is null");
            }
            return apiKey;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }


    /**
     * No-op; data loading starts from onCreateView through clientGetPaymentConfig.
     */
    @Override
    public void loadData() {

    }

    /**
     * Inflates the layout, wires both buttons, sets the grid column count and starts the package
     * request. If the user is logged in, it also calls createLoginResult.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mParent = inflater.inflate(R.layout.com_gamota_fragment_google_payment, container, false);

        ButterKnife.bind(this, mParent);

        packagesItem = ButterKnife.findById(mParent, R.id.packagesItem);
        btnClose = ButterKnife.findById(mParent, R.id.com_gamota_button_close);
        btnUpdateUserInfo = ButterKnife.findById(mParent, R.id.com_gamota_button_update_info_user);

        // Notifies the SDK callback, when one is set, before finishing the host activity.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(SelriFen.getInstance().sdkCallback != null) {
                    SelriFen.getInstance().sdkCallback.onClosePaymentView();
                }
                getActivity().finish();
            }
        });

        btnUpdateUserInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Repeated taps that SpamClick flags as spam are dropped before a second activity
                // is started.
                if (spamClick.isSpam()) {
                    return;
                }
                Bundle bundleAnimation = ActivityOptions.makeCustomAnimation(
                        getContext(),
                        R.anim.com_gamota_slide_from_left,
                        R.anim.com_gamota_slide_to_right
                ).toBundle();

                // Opens BaseActivity with the "UserAbout" fragment on tab 0 and an empty
                // packageID, using the slide animations built above.
                Intent intent = new Intent(getContext(), BaseActivity.class);
                intent.putExtra("fragment", "UserAbout");
                intent.putExtra("tabHostCurentItem", 0);
                intent.putExtra("packageID", "");
                getContext().startActivity(intent, bundleAnimation);
            }
        });


        // Landscape shows four package columns and every other orientation shows two.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            packagesItem.setNumColumns(4);
        } else {
            packagesItem.setNumColumns(2);
        }

        clientGetPaymentConfig();

        if (encryptedPreferences.getBoolean("isLogin", false)) {
            createLoginResult();
        }
        return mParent;
    }

    /**
     * Registered interface method with no cases; the buttons use their own anonymous listeners.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){

        }
    }

    /**
     * Fetches the payment config with the progress dialog shown. The response must carry errorCode
     * 0 and a non-empty encrypted "data" string. The decrypted JSON must contain "packages" before
     * the grid is filled. A nonzero errorCode or empty data only dismisses the dialog.
     */
    private void clientGetPaymentConfig() {

        showDialog();
        networkOperator.clientGetPaymentConfig(new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                dimissDialog();
                JSONObject jsonEncryptObject = JsonUtil.getResponseData(response);

                if (jsonEncryptObject != null) {

                    try {
                        int errorCode = jsonEncryptObject.getInt("errorCode");
                        if (errorCode == 0) {

                            String dataEncrypt = jsonEncryptObject.getString("data");
                            if (!TextUtils.isEmpty(dataEncrypt)) {
                                String decrypt_data = Util.getDecryptData("DECRYPTION_KEY_PLACEHOLDER",dataEncrypt);
                                Log.e("nampv_hmsp",decrypt_data);
                                JSONObject jsonData = new JSONObject(decrypt_data);
                                if (jsonData.has("packages")) {

                                    // Stored in the field because the item click listener reads it
                                    // by position. This ties each grid position to the same index
                                    // in packagesList.
                                    packagesList = JsonUtil.parsePackages(jsonData, packageID);

                                    packagesItem.setAdapter(new PackagesGridAdapter(mContext, packagesList, picasso));
                                    packagesItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            // The amount is read but purchaseItem buys by package
                                            // id alone.
                                            purchaseItem(packagesList.get(position).getPackageId(), packagesList.get(position).getAmount());

                                        }
                                    });
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // JSON parsing errors and a null response body both end in the same error
                        // dialog text.
                        ErrorNotifier.showErrorDialog(mContext, (mContext.getString(R.string.com_gamota_error) + ". JsonObject = null"));
                    }
                } else {
                    ErrorNotifier.showErrorDialog(mContext, (mContext.getString(R.string.com_gamota_error) + ". JsonObject = null"));
                }
            }

            @Override
            public void onFailure(Throwable error) {
                error.printStackTrace();
                dimissDialog();
                ErrorNotifier.showErrorToast(mContext, mContext.getString(R.string.com_gamota_network_error));
            }
        });
    }

    /**
     * Starts a purchase of the given package id with price type 0.
     */
    private void purchaseItem(String packageId, String amount) {

        gotoPay(getActivity(), packageId, 0);
    }
    /**
     * Asks the IAP client for a purchase intent. When the returned status has a resolution, that
     * resolution is launched on the given activity with request code 4002. The outcome therefore
     * lands in the activity's result handling rather than this fragment's, and is expected to come
     * back through the local broadcast.
     */
    private void gotoPay(final Activity activity, String productId, int type) {

        Log.e("nampv_hmsp2",productId);
        Log.i(TAG, "call createPurchaseIntent");
        IapClient mClient = Iap.getIapClient(activity);
        Task<PurchaseIntentResult> task = mClient.createPurchaseIntent(createPurchaseIntentReq(type, productId));
        task.addOnSuccessListener(new OnSuccessListener<PurchaseIntentResult>() {
            @Override
            public void onSuccess(PurchaseIntentResult result) {
                Log.i(TAG, "createPurchaseIntent, onSuccess");
                // A null result or status only logs and returns, so the user sees nothing further
                // on that path.
                if(result == null) {
                    Log.e(TAG, "result is null");
                    return;
                }
                Status status = result.getStatus();
                if (status == null) {
                    Log.e(TAG,"status is null");
                    return;
                }
                if(status.hasResolution()){
                    try {
                        status.startResolutionForResult(activity, 4002);
                    } catch (IntentSender.SendIntentException exp) {
                        Log.e(TAG, exp.getMessage());
                    }
                } else {
                    Log.e(TAG, "intent is null");
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.e(TAG, e.getMessage());
                Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();

                if(e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException)e;
                    int returnCode = apiException.getStatusCode();
                    Log.e(TAG, "createPurchaseIntent, returnCode: " + returnCode);
                }
            }
        });
    }

    /**
     * Builds the request from the product id and price type with a fixed developer payload string.
     */
    private PurchaseIntentReq createPurchaseIntentReq(int type, String productId) {
        PurchaseIntentReq req = new PurchaseIntentReq();
        req.setProductId(productId);
        req.setPriceType(type);
        req.setDeveloperPayload("test");
        return req;
    }

    /**
     * Delegates only to super; purchase results are handled through the broadcast receiver
     * instead.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Consumes the purchase identified by the token in inAppPurchaseData. A success toast reports
     * delivery and a failure toasts the exception message.
     */
    private void consumeOwnedPurchase(final Context context, String inAppPurchaseData) {
        Log.i(TAG, "call consumeOwnedPurchase");
        IapClient mClient = Iap.getIapClient(context);
        Task<ConsumeOwnedPurchaseResult> task = mClient.consumeOwnedPurchase(createConsumeOwnedPurchaseReq(inAppPurchaseData));
        task.addOnSuccessListener(new OnSuccessListener<ConsumeOwnedPurchaseResult>() {
            @Override
            public void onSuccess(ConsumeOwnedPurchaseResult result) {
                Log.e("nam_purchase_res1",result.getConsumePurchaseData());
                Log.e("nam_purchase_sig2",result.getDataSignature());
                Log.i(TAG, "consumeOwnedPurchase success");
                Toast.makeText(context, "Pay success, and the product has been delivered", Toast.LENGTH_SHORT).show();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.e(TAG, e.getMessage());
                Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                if(e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException)e;
                    int returnCode = apiException.getStatusCode();
                    Log.e(TAG, "consumeOwnedPurchase fail,returnCode: " + returnCode);
                }
            }
        });
    }

    /**
     * Extracts the purchase token from the purchase JSON. If parsing fails, the exception is
     * logged and the request is returned without a token.
     */
    private ConsumeOwnedPurchaseReq createConsumeOwnedPurchaseReq(String purchaseData) {
        ConsumeOwnedPurchaseReq req = new ConsumeOwnedPurchaseReq();
        try {
            InAppPurchaseData inAppPurchaseData = new InAppPurchaseData(purchaseData);
            req.setPurchaseToken(inAppPurchaseData.getPurchaseToken());
        } catch (JSONException e) {
            Log.e(TAG, "createConsumeOwnedPurchaseReq JSONExeption");
        }
        return req;
    }

    /**
     * Saves the receipt, state, target and signature with the current timestamp as a string.
     * logReceiptConfirm later looks the row up by signature to delete it.
     */
    private void logGGPM(String logResponse, String logState, String logTarget, String logSignature){

        int time = Util.getTimeStamp();

        logReceipt = new LogReceipt(logResponse, logState, logTarget, logSignature, Integer.toString(time));
        db.createLogReceipt(logReceipt);

    }

    /**
     * Confirms the purchase with the server. On errorCode 0 it builds a GMOPaymentResult from the
     * receipt's packageName, productId, purchaseTime and purchaseState. It refreshes login state
     * and tracks an "app_purchase" event when logged in, calls onPaymentSuccess and then
     * onClosePaymentView, and finally toasts the server message and finishes the activity.
     */
    private void HMSRequestConfirmPayment(final String receipt, String signature,
                                          String state, String target) {

        showDialog();
        networkOperator.HMSConfirmPayment(receipt, signature, state, target, new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {

                dimissDialog();

                JSONObject jsonObject = JsonUtil.getResponseData(response);
                if(jsonObject != null) {

                    try {
                        int errorCode = jsonObject.getInt("errorCode");
                        if (errorCode == 0) {
                            String message = jsonObject.getString("message");
                            try {
                                // A JSON error while reading the receipt skips the SDK
                                // notification. The server message is still shown and the activity
                                // still finishes.
                                JSONObject jsObject = new JSONObject(receipt);
                                final GMOPaymentResult gamotaPaymentResult = new GMOPaymentResult();
                                gamotaPaymentResult.setPackageName(jsObject.getString("packageName"));
                                gamotaPaymentResult.setProductId(jsObject.getString("productId"));
                                gamotaPaymentResult.setPurchaseTime(jsObject.getInt("purchaseTime"));
                                gamotaPaymentResult.setPurchaseState(jsObject.getInt("purchaseState"));

                                if (encryptedPreferences.getBoolean("isLogin", false)){
                                    createLoginResult();
                                    saveEventTracking("app_purchase", receipt);
                                }

                                if(SelriFen.getInstance().sdkCallback != null){
                                    SelriFen.getInstance().sdkCallback.onPaymentSuccess(gamotaPaymentResult, jsObject.getString("productId"));
                                    SelriFen.getInstance().sdkCallback.onClosePaymentView();
                                }
                            } catch (JSONException e){
                                e.printStackTrace();
                            }
                            showErrorWithMessage(message);
                            getActivity().finish();
                        } else {
                            // A nonzero errorCode shows the server message with its code, for
                            // example message "Denied" and errorCode 3 give "Denied. Code = [3]".
                            // The screen stays open.
                            String error = jsonObject.getString("message");
                            showErrorWithMessage(error + ". Code = [" + errorCode + "]");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {

                dimissDialog();

            }
        });
    }

    /**
     * Sends the receipt to the server's log endpoint without a progress dialog. Only a reply with
     * errorCode 0 removes the local copy saved by logGGPM.
     */
    private void logReceiptConfirm(final String receipt, String logState, String logTarget, final String signature) {

        networkOperator.logReceiptConfirm(receipt, logState, logTarget, signature, new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {

                JSONObject jsonObject = JsonUtil.getResponseData(response);
                if(jsonObject != null) {
                    try {
                        int errorCode = jsonObject.getInt("errorCode");
                        if (errorCode == 0) {


                            String signatureDB = db.getLogReceipt(signature).getSignature();
                            // The row is deleted only when the stored signature equals the one
                            // sent, matched by the signature lookup.
                            if (signatureDB.equals(signature)){
                                db.deleteItem(db.getLogReceipt(signature).getId());
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {

            }
        });
    }

    /**
     * Forwards broadcasts whose action equals HMS_PAYMENT_RESULT_ACTION, passing the whole Intent
     * to the callback. Other or null Intents are ignored.
     */
    private class HMSPaymentResultReceiver extends BroadcastReceiver {

        private HMSPaymentResultCallback hmsPaymentResultCallback;

        public HMSPaymentResultReceiver(HMSPaymentResultCallback hmsPaymentResultCallback) {
            this.hmsPaymentResultCallback = hmsPaymentResultCallback;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null
                    && intent.getAction().equals(HMS_PAYMENT_RESULT_ACTION)) {
                if(hmsPaymentResultCallback != null) {
                    hmsPaymentResultCallback.onReceiveResultData(intent);
                }
            }
        }
    }

    /**
     * Lets initVariables supply the result handling to the receiver as an anonymous class.
     */
    private interface HMSPaymentResultCallback {

        void onReceiveResultData(Intent data);
    }

    /**
     * Unregisters the receiver registered in initVariables. Any exception from unregistering is
     * swallowed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(hmsPaymentResultReceiver != null) {
            try {
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(hmsPaymentResultReceiver);
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Sends a tracking event without reacting to its outcome; both callbacks are empty.
     */
    private void saveEventTracking(String eventName , String eventParams) {

        networkOperator.saveEventTracking(eventName, eventParams, new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {

            }

            @Override
            public void onFailure(Throwable error) {

            }
        });
    }

    /**
     * Shows the dialog only if it is not already showing. A second request started while one is
     * running therefore reuses the same dialog, and the first response to finish dismisses it.
     */
    private void showDialog() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Dismisses only when showing, so calling it from several callbacks has no extra effect.
     */
    private void dimissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Shows a fixed generic error message as a toast.
     */
    private void showErrorDefault() {
        ErrorNotifier.showErrorToast(mContext, "Có lỗi xảy ra, vui lòng thử lại");
    }

    /**
     * Shows the given text as an error toast; used for server messages from the confirm call.
     */
    private void showErrorWithMessage(String message) {
        ErrorNotifier.showErrorToast(mContext, message);
    }
}
