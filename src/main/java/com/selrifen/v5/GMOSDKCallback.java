package com.selrifen.v5;

import com.selrifen.v5.model.GMOPaymentResult;
import com.selrifen.v5.model.GMOUserLoginResult;

/**
 * Implemented by the game and passed to SelriFen.configure; the SDK reports logins, payments,
 * shares and closed screens through it.
 */
public interface GMOSDKCallback {

    void onUserLoginSuccess(GMOUserLoginResult result);

    void onCloseLoginView();

    void onGetPhonenumber(String phone);

    void onUserLogout(String userName);

    void onRatingSuccess();

    void onClosePaymentView();

    void onPaymentSuccess(GMOPaymentResult result, String productId);

    /**
     * The game's state string that goes with every receipt of the payment screen; null counts as "".
     */
    String getPaymentState(String packageId);

    void onShareFacebookSuccess(GMOUserLoginResult result);

    void onShareFacebookFail(GMOUserLoginResult result);
}
