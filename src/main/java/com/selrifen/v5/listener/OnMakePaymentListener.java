package com.selrifen.v5.listener;

/**
 * Callbacks for the result of a payment
 */
public interface OnMakePaymentListener {
    void onPaymentCompleted();
    void onPaymentConfirm();
    void onPaymentFailed();
}
