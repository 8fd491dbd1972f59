/*
 * Presents in-app purchase packages and carries a Google Play Billing purchase through to server
 * confirmation. Creating the view opens a BillingClient. Once setup succeeds, a payment config is
 * fetched, decrypted and shown as a package grid, and tapping a package queries its SKU and
 * launches the billing flow. Completed purchases return to onPurchasesUpdated, which stores a
 * local receipt record, logs the receipt remotely, consumes the purchase and asks the server to
 * confirm it. The shared receiptInfo field ties the later steps to the current order: confirmation
 * failures rewrite and report that local record, and a successful confirmation or an accepted
 * notice deletes it.
 */
package com.selrifen.v5.ui.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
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

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.selrifen.v5.GMOFBEventTracking;
import com.selrifen.v5.SelriFen;
import com.selrifen.v5.R;
import com.selrifen.v5.adapter.PackagesGridAdapter;
import com.selrifen.v5.commons.BillingHelper;
import com.selrifen.v5.commons.ErrorNotifier;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.commons.JsonUtil;
import com.selrifen.v5.commons.OpenScreenUtil;
import com.selrifen.v5.commons.SpamClick;
import com.selrifen.v5.commons.Util;
import com.selrifen.v5.database.LogReceipt;
import com.selrifen.v5.database.LogReceiptHelper;
import butterknife.ButterKnife;
import com.pddstudio.preferences.encrypted.EncryptedPreferences;
import com.selrifen.v5.libs.eventbus.EventBus;
import com.selrifen.v5.libs.eventbus.Subscriber;
import com.selrifen.v5.libs.picasso.Picasso;
import com.selrifen.v5.model.GMOPaymentResult;
import com.selrifen.v5.model.GMOUserLoginResult;
import com.selrifen.v5.model.PackagesModel;
import com.selrifen.v5.model.ReceiptInfo;
import com.selrifen.v5.network.CancelableCallback;
import com.selrifen.v5.network.NetworkOperator;
import com.selrifen.v5.ui.BaseFragment;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Acts as its own purchases listener, so results of launchBillingFlow in purchaseItem arrive at
 * onPurchasesUpdated below.
 */
public class UserGooglePaymentFragment extends BaseFragment implements View.OnClickListener, PurchasesUpdatedListener, ConsumeResponseListener {
    private final String TAG = getClass().getSimpleName();
    private NetworkOperator networkOperator;
    private GridView packagesItem;
    private ImageButton btnClose;
    private Button btnUpdateInfo;
    private long mLastClickTime = 0;
    List<PackagesModel> packagesList;
    private FirebaseAnalytics mFirebaseAnalytics;
    private BillingClient billingClient;
    /**
     * state comes from the SDK callback in initVariables and is empty when that callback is absent
     * or returns null. target is built by createTarget. Both are sent unchanged with every receipt
     * log and confirmation.
     */
    private String responseData, signature, state = "", target;
    private EncryptedPreferences encryptedPreferences;
    private String appPackageName;
    private Picasso picasso;
    private ProgressDialog progressDialog;
    private GamotaPreferencesHelper preferenceHelper;
    private String packageID;
    /**
     * Set for each purchase by createReceiptInfo. sendNoticeReceiptError and deleteReceiptLocal
     * look up the local record by its order id, so they act on the most recently created receipt.
     */
    private ReceiptInfo receiptInfo;
    /**
     * Local store of receipt records keyed by order id. A record is kept until the server accepts
     * a confirmation or an error notice.
     */
    LogReceiptHelper db;
    private SpamClick spamClick = new SpamClick();

    public UserGooglePaymentFragment() {
    }

    /**
     * Stores packageID in the arguments bundle, which onCreate reads back. The id is later passed
     * to JsonUtil.parsePackages when the config arrives.
     */
    public static UserGooglePaymentFragment NewInstance(String packageID) {
        Bundle args = new Bundle();
        args.putString("packageID", packageID);
        UserGooglePaymentFragment fragment = new UserGooglePaymentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Expects creation through NewInstance: without arguments, getArguments() returns null and
        // this line throws.
        packageID = args.getString("packageID");
    }

    @Override
    public void initVariables() {
        // Sets up the helpers that the billing and network callbacks below rely on:
        // networkOperator, db, analytics and the preferences.
        networkOperator = NetworkOperator.getInstance().init(mContext);
        picasso = Picasso.with(mContext);
        db = new LogReceiptHelper(mContext);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        // Registration lets onEventLogout receive the event tagged "EventLogout" and close the
        // screen.
        EventBus.getDefault().register(this);
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        preferenceHelper = GamotaPreferencesHelper.getInstance().init(mContext);
        encryptedPreferences = new EncryptedPreferences.Builder(mContext).withEncryptionPassword("YOUR_ENCRYPTION_PASSWORD").build();
        appPackageName = mContext.getPackageName();

        // Without an SDK callback, state keeps its field default of "".
        if (SelriFen.getInstance().sdkCallback != null) {
            state = SelriFen.getInstance().sdkCallback.getPaymentState(null);
            if (state == null)
                state = "";
        }
        // Must follow the building of encryptedPreferences, since createTarget reads the stored
        // user name and id from it.
        createTarget();
        setLanguage(preferenceHelper.getLang());
    }

    private void createTarget() {
        // Missing values fall back to "", so the target keeps its fixed shape. For example, user
        // "u1" with id "42" gives "username:u1|userid:42", and no stored user gives
        // "username:|userid:".
        String userName = encryptedPreferences.getString("userName", "");
        String userId = encryptedPreferences.getString("userId", "");
        target = "username:" + userName + "|userid:" + userId;
    }

    @Override
    public void loadData() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.com_gamota_fragment_google_payment, container, false);
        ButterKnife.bind(this, mParent);
        packagesItem = ButterKnife.findById(mParent, R.id.packagesItem);
        btnClose = ButterKnife.findById(mParent, R.id.com_gamota_btn_close);
        btnUpdateInfo = ButterKnife.findById(mParent, R.id.com_gamota_button_update_info_user);
        // Closing notifies the SDK callback before finishing the host activity, so the host app
        // learns that the view is gone.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SelriFen.getInstance().sdkCallback != null) {
                    SelriFen.getInstance().sdkCallback.onClosePaymentView();
                }
                getActivity().finish();
            }
        });
        btnUpdateInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenScreenUtil.showUserView(mContext, 0, 0);
            }
        });

        // Opening the payment view is tracked only for a logged-in user, using the login result
        // built from stored preferences.
        if(encryptedPreferences.getBoolean("isLogin", false)){
            GMOUserLoginResult result = createLoginResult();
            GMOFBEventTracking.trackOpenPaymentView(mFirebaseAnalytics, result);
        }
        // Called on every view creation, so each new view builds and connects a fresh
        // BillingClient.
        initializeIAP();
        return mParent;
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * BEGIN GOOGLE IN APP PURCHASE
     **/
    public void initializeIAP() {
        // Establish connection to billing client
        billingClient = BillingClient.newBuilder(getActivity()).setListener(this).enablePendingPurchases().build();
        // Connection is asynchronous, and the package grid loads only once setup reports OK. Any
        // other response code leaves the grid empty with no message.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    clientGetPaymentConfig();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Snapshots the purchase plus the stored user, role and server into receiptInfo, marked with
     * error code 0 and "GP_SUCCESS". It then inserts this as JSON into the local store under the
     * order id. Role and server fields default to "00000" when unset, the same sentinel the
     * package click handler refuses to purchase with.
     */
    private void createReceiptInfo(Purchase purchase) {
        receiptInfo = new ReceiptInfo();
        receiptInfo.setApiKey(Util.getApiKey(encryptedPreferences, getActivity()));
        receiptInfo.setUserId(encryptedPreferences.getString("userId", ""));
        receiptInfo.setUserName(encryptedPreferences.getString("userName", ""));
        receiptInfo.setOrderId(purchase.getOrderId());
        receiptInfo.setReceipt(purchase.getOriginalJson());
        receiptInfo.setPackageName(purchase.getPackageName());
        receiptInfo.setPurchaseToken(purchase.getPurchaseToken());
        receiptInfo.setSignature(purchase.getSignature());
        receiptInfo.setSku(purchase.getSku());
        receiptInfo.setTarget(target);
        receiptInfo.setRoleId(encryptedPreferences.getString("roleId", "00000"));
        receiptInfo.setRoleName(encryptedPreferences.getString("roleName", "00000"));
        receiptInfo.setServerId(encryptedPreferences.getString("serverId", "00000"));
        receiptInfo.setServerName(encryptedPreferences.getString("serverName", "00000"));
        receiptInfo.setState(state);
        receiptInfo.setErrorCode(0);
        receiptInfo.setMessage("GP_SUCCESS");
        Gson gson = new Gson();
        String mess = gson.toJson(receiptInfo);
        Log.e("devx_mess", receiptInfo.getOrderId());
        logReceiptLocal(mess, "create", receiptInfo.getOrderId());
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        // A non-OK code, a null list or an empty list is ignored here, so cancellations and errors
        // from the billing flow produce no message.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null && purchases.size() > 0) {
            for (Purchase purchase : purchases) {
                // Order matters: the local record must exist before requestConfirmPayment runs,
                // because its failure paths rewrite that record through sendNoticeReceiptError.
                createReceiptInfo(purchase);
                responseData = purchase.getOriginalJson();
                signature = purchase.getSignature();
                // The remote receipt log is fire-and-forget and runs alongside the confirmation
                // below; its outcome does not affect the purchase path.
                logReceiptConfirm(responseData, state, target, signature);
                // Consumption is started asynchronously and is not awaited before the confirmation
                // request is sent.
                handlePurchase(purchase);
                requestConfirmPayment(responseData, signature, state, target);
            }
        }
    }

    /**
     * Reloads the JSON saved by createReceiptInfo for the current order, overwrites its error code
     * and message, saves it back and posts it as a notice. The row is deleted only if the notice
     * returns errorCode 0. When no local row exists for the order, nothing is updated or sent.
     */
    private void sendNoticeReceiptError(int errorCode, String message) {
        if (db.isExistsReceiptLocal(receiptInfo.getOrderId())) {
            String localOrderId = db.getLogReceipt(receiptInfo.getOrderId()).getOrderId();
            if (!localOrderId.isEmpty()) {
                LogReceipt logReceipt = db.getLogReceipt(receiptInfo.getOrderId());
                String receipt = logReceipt.getReceipt();
                Gson gson = new Gson();
                ReceiptInfo info = gson.fromJson(receipt, ReceiptInfo.class);
                info.setErrorCode(errorCode);
                info.setMessage(message);
                String mess = gson.toJson(info);
                logReceiptLocal(mess, "update", receiptInfo.getOrderId());
                Log.e("devx_local_save", receiptInfo.getOrderId());
                IAPBotNotice("sdk-iap-v3", mess);
            }
        }
    }

    /**
     * A type of "create" inserts a new row; any other value updates the row for orderId. The time
     * is stored as the decimal string of Util.getTimeStamp().
     */
    private void logReceiptLocal(String receipt, String type, String orderId) {
        LogReceipt logReceipt = new LogReceipt();
        logReceipt.setOrderId(orderId);
        logReceipt.setReceipt(receipt);
        logReceipt.setTime(Integer.toString(Util.getTimeStamp()));
        if (type.equals("create")) {
            db.createLogReceipt(logReceipt);
        } else {
            db.updateLogReceipt(logReceipt);
        }
    }

    private void IAPBotNotice(String source, String message) {
        // Success here means an errorCode of 0 in the response body. A failed call, a null body or
        // a non-zero code keeps the local record for the order.
        networkOperator.IAPBotNotice(source, message, new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                JSONObject jsonEncryptObject = JsonUtil.getResponseData(response);
                if (jsonEncryptObject != null) {
                    try {
                        int code = jsonEncryptObject.getInt("errorCode");
                        if (code == 0) {
                            deleteReceiptLocal();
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
     * Both the existence check and a non-empty stored order id are required before the row for the
     * current receiptInfo order is removed.
     */
    private void deleteReceiptLocal() {
        if (db.isExistsReceiptLocal(receiptInfo.getOrderId())) {
            String localOrderId = db.getLogReceipt(receiptInfo.getOrderId()).getOrderId();
            if (!localOrderId.isEmpty()) {
                Log.e("devx_local", localOrderId);
                db.deleteOrderId(receiptInfo.getOrderId());
            }
        }
    }

    /**
     * Not used by the purchase path, because handlePurchase passes its own listener to
     * consumeAsync.
     */
    @Override
    public void onConsumeResponse(BillingResult billingResult, String outToken) {
    }

    /**
     * Consuming the purchase token lets the same in-app item be bought again. The listener takes
     * no action on any response code.
     */
    private void handlePurchase(Purchase purchase) {
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String outToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                }
            }
        };

        billingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * Bắt đầu thanh toán : mua 1 gói cho Acc đang đăng nhập
     *
     * @param sku
     */
    private void purchaseItem(String sku) {
        // Queries details for exactly one INAPP SKU and launches the billing flow with the first
        // match, since launching a purchase needs SkuDetails rather than the plain id.
        String skuToSell = sku;
        List<String> skuList = new ArrayList<>();
        skuList.add(skuToSell);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                // Process the result.
                if (skuDetailsList != null && skuDetailsList.size() > 0) {
                    SkuDetails skuDetails = skuDetailsList.get(0);
                    BillingFlowParams purchaseParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
                    billingClient.launchBillingFlow(getActivity(), purchaseParams);
                } else {
                    // Reached whenever the list is null or empty, whatever the billing response
                    // code.
                    Toast.makeText(getActivity(), "Package not found!", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Gọi API để lấy cấu hình SDK
     */
    private void clientGetPaymentConfig() {
        // The progress dialog is dismissed in both callbacks, so it does not stay up after the
        // request ends.
        showDialog();
        networkOperator.clientGetPaymentConfig(new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                dimissDialog();
                JSONObject jsonEncryptObject = JsonUtil.getResponseData(response);
                if (jsonEncryptObject != null) {
                    try {
                        int code = jsonEncryptObject.getInt("errorCode");
                        // A non-zero errorCode, an empty data field or a config without "packages"
                        // leaves the grid empty without showing any error.
                        if (code == 0) {
                            String data = jsonEncryptObject.getString("data");
                            if (!TextUtils.isEmpty(data)) {
                                // The data field is decrypted with a fixed key string through
                                // Util.getDecryptData before being parsed as JSON.
                                String decrypt_data = Util.getDecryptData("OGZlZjM1MDU5MzI3NjkwNGIyM2U0ODU0ZTgwZWYyMDM=", data);
                                if (preferenceHelper.isDebug()) {
                                    Log.e(TAG, "clientGetPaymentConfig|" + decrypt_data);
                                }
                                JSONObject jsonObject = new JSONObject(decrypt_data);
                                if (jsonObject.has("packages")) {
                                    // packagesList is kept in a field because the click handler
                                    // indexes it by grid position.
                                    packagesList = JsonUtil.parsePackages(jsonObject, packageID);
                                    packagesItem.setAdapter(new PackagesGridAdapter(mContext, packagesList, picasso));
                                    packagesItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                                            // Checks run in this order: network, billing support,
                                            // then role and server. The first failing check shows
                                            // its message and stops the purchase.
                                            if (!Util.isNetworkConnected(mContext)) {
                                                ErrorNotifier.showErrorDialog(mContext, Util.getStringFromResource(mContext, R.string.com_gamota_network_error));
                                                return;
                                            }
                                            if (!isBillingSupported()) {
                                                BillingHelper.displayMessage(mContext, getString(R.string.in_app_support));
                                                return;
                                            }
                                            String roleId = encryptedPreferences.getString("roleId", "00000");
                                            String roleName = encryptedPreferences.getString("roleName", "00000");
                                            String serverId = encryptedPreferences.getString("serverId", "00000");
                                            String serverName = encryptedPreferences.getString("serverName", "00000");
                                            // "00000" is the default getString returns when a
                                            // value is not stored. Any unset role or server field
                                            // therefore blocks the purchase until those values are
                                            // saved.
                                            if (roleId.equals("00000") || roleName.equals("00000") || serverId.equals("00000") || serverName.equals("00000")) {
                                                ErrorNotifier.showErrorDialog(mContext, Util.getStringFromResource(mContext, R.string.v6_com_gamota_alert_gp_no_set_role_message));
                                                return;
                                            }
                                            purchaseItem(packagesList.get(position).getPackageId());

                                        }
                                    });
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Any JSONException while reading the response or the decrypted config
                        // ends here, with the same message text as the null-response case below.
                        ErrorNotifier.showErrorDialog(mContext, mContext.getString(R.string.com_gamota_error) + ". JsonObject = null");
                    }
                } else {
                    ErrorNotifier.showErrorDialog(mContext, mContext.getString(R.string.com_gamota_error) + ". JsonObject = null");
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

    public boolean isBillingSupported() {
        // Billing is always treated as supported
        return true;
    }

    /**
     * Xác nhận lại có thanh toán thành công hay không tới server Gamota
     */
    private void requestConfirmPayment(String receipt, String signature, String state, String target) {
        // Without a network, the error is written into the local record and sent as a notice with
        // code -1 before any confirmation request is made.
        if (!Util.isNetworkConnected(mContext)) {
            sendNoticeReceiptError(-1, "NETWORK_ERROR");
            alertErrorGP("Đã có lỗi xảy ra! [Code = -1]", Util.getStringFromResource(mContext, R.string.v6_com_gamota_alert_gp));
            return;
        }
        showDialog();
        networkOperator.confirmPayment(receipt, signature, state, target, new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                dimissDialog();
                // Reports the HTTP status to analytics for every response, before the body is
                // examined.
                JsonUtil.getResponseHTTPStatus(response, mFirebaseAnalytics, "sdk/google-receipt-confirm");
                // The body is read only for HTTP 200; other statuses go to the branch that shows
                // code -5.
                if (response.code() == 200) {
                    JSONObject jsonObject = JsonUtil.getResponseData(response);
                    if (jsonObject != null) {
                        try {
                            int code = jsonObject.getInt("errorCode");
                            if (code == 0) {
                                String message = jsonObject.getString("message");
                                // The receipt is the purchase's original JSON, so it supplies
                                // packageName, productId, purchaseTime and purchaseState for the
                                // result passed to the SDK callback.
                                JSONObject ggPaymentObj = new JSONObject(receipt);
                                GMOPaymentResult gamotaPaymentResult = new GMOPaymentResult();
                                gamotaPaymentResult.setPackageName(ggPaymentObj.getString("packageName"));
                                gamotaPaymentResult.setProductId(ggPaymentObj.getString("productId"));
                                gamotaPaymentResult.setPurchaseTime(ggPaymentObj.getLong("purchaseTime"));
                                gamotaPaymentResult.setPurchaseState(ggPaymentObj.getInt("purchaseState"));
                                if(encryptedPreferences.getBoolean("isLogin", false)){
                                    GMOUserLoginResult result = createLoginResult();
                                    GMOFBEventTracking.trackAppPurchase(mFirebaseAnalytics, result, ggPaymentObj);
                                    saveEventTracking("app_purchase", receipt);
                                }

                                // The SDK is told of the success first and then of the view
                                // closing, matching the order used by the close button.
                                if(SelriFen.getInstance().sdkCallback != null) {
                                    SelriFen.getInstance().sdkCallback.onPaymentSuccess(gamotaPaymentResult, ggPaymentObj.getString("productId"));
                                    SelriFen.getInstance().sdkCallback.onClosePaymentView();
                                }

                                // Removes the local record of the current order, since the server
                                // has accepted the receipt.
                                deleteReceiptLocal();
                                showErrorWithMessage(message);
                                getActivity().finish();
                            } else {
                                // If the response lacks "message", this getString throws and the
                                // catch below treats it as a parse error.
                                sendNoticeReceiptError(code, jsonObject.getString("message"));
                                if(jsonObject.has("message")) {
                                    String message = jsonObject.getString("message");
                                    GMOFBEventTracking.trackAPIError(mFirebaseAnalytics, "sdk/google-receipt-confirm", code, message);
                                }
                                alertErrorGP("Đã có lỗi xảy ra! [Code = " + code + "]", jsonObject.getString("message"));
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // The notice carries the HTTP code, which is 200 here, while the
                            // dialog shows -3. By contrast, a 500 response reaches the branch
                            // below with notice code 500 and dialog code -5.
                            sendNoticeReceiptError(response.code(), "PARSE_JSON_ERROR");
                            alertErrorGP("Đã có lỗi xảy ra! [Code = -3]", Util.getStringFromResource(mContext, R.string.v6_com_gamota_alert_gp));
                        }
                    } else {
                        sendNoticeReceiptError(response.code(), "NO_RESPONSE");
                        alertErrorGP("Đã có lỗi xảy ra! [Code = -4]", Util.getStringFromResource(mContext, R.string.v6_com_gamota_alert_gp));
                    }
                } else {
                    sendNoticeReceiptError(response.code(), "HTTP_ERROR");
                    alertErrorGP("Đã có lỗi xảy ra! [Code = -5]", Util.getStringFromResource(mContext, R.string.v6_com_gamota_alert_gp));
                }
            }

            @Override
            public void onFailure(Throwable error) {
                // A failed call, such as a timeout, reports -6 both in the notice and in the
                // dialog title.
                sendNoticeReceiptError(-6, "NETWORK_ERROR_EXCEPTION");
                alertErrorGP("Đã có lỗi xảy ra! [Code = -6]", Util.getStringFromResource(mContext, R.string.v6_com_gamota_alert_gp));
                dimissDialog();
            }
        });
    }

    private void alertErrorGP(String title, String message) {
        // With no context, no dialog is shown. The positive button has no listener, so it only
        // dismisses.
        if (mContext != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setCancelable(true);
            builder.setMessage(message)
                    .setTitle(title)
                    .setPositiveButton(Util.getStringFromResource(mContext, R.string.ok), null)
                    .show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sends the receipt to the log endpoint and only reports the HTTP status and any non-zero
     * errorCode to analytics; failures are ignored.
     */
    private void logReceiptConfirm(String receipt, String state, String target, String signature) {
        networkOperator.logReceiptConfirm(receipt, state, target, signature, new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                JsonUtil.getResponseHTTPStatus(response, mFirebaseAnalytics, "sdk/log-receipt-confirm");
                JSONObject jsonObject = JsonUtil.getResponseData(response);
                if (jsonObject != null) {
                    try {
                        int code = jsonObject.getInt("errorCode");
                        if (code != 0) {
                            if(jsonObject.has("message")) {
                                String message = jsonObject.getString("message");
                                GMOFBEventTracking.trackAPIError(mFirebaseAnalytics, "sdk/log-receipt-confirm", code, message);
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
     * Both the result and any failure are ignored, so event tracking never affects the purchase
     * outcome.
     */
    private void saveEventTracking(String eventKey, String eventParams){
        networkOperator.saveEventTracking(eventKey, eventParams, new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {

            }

            @Override
            public void onFailure(Throwable error) {

            }
        });
    }

    /**
     * The isShowing checks make repeated show or dismiss calls harmless, since config loading and
     * confirmation share one dialog.
     */
    private void showDialog() {
        if (progressDialog != null && !progressDialog.isShowing())
            progressDialog.show();
    }

    private void dimissDialog() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    private void showErrorDefault() {
        ErrorNotifier.showErrorToast(mContext, "Có lỗi xảy ra, vui lòng thử lại");
    }

    private void showErrorWithMessage(String message) {
        ErrorNotifier.showErrorToast(mContext, message);
    }

    @Subscriber(tag = "EventLogout")
    private void onEventLogout(boolean isLogout) {
        // Only a true value closes the screen; false is ignored.
        if (isLogout) {
            getActivity().finish();
        }
    }
}
