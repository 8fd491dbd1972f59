/*
 * Holds four purchase fields with plain getters and setters; nothing is checked or derived here,
 * so each value is exactly what its setter last received.
 */
package com.selrifen.v5.model;

/**
 * A confirmed purchase as passed to the game's onPaymentSuccess, read from the store's purchase JSON.
 */
public class GMOPaymentResult {

    private String packageName;
    private String productId;
    /**
     * Kept as a long, unlike the String fields, so a large time value is not cut down to int
     * range.
     */
    private long purchaseTime;
    private int purchaseState;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public void setPurchaseTime(long purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public void setPurchaseState(int purchaseState) {
        this.purchaseState = purchaseState;
    }
}
