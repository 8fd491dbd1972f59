/*
 * Gathers a purchase's store data, the buyer and the game role into one object that Gson writes
 * out. Setters overwrite without checks, and any String field never set stays null.
 */
package com.selrifen.v5.model;

/**
 * A purchase with the user and role it was made for, kept as Gson JSON in the local receipt log
 * and sent with a failed confirmation.
 */
public class ReceiptInfo {

    private String apiKey;
    private String userId;
    private String userName;
    private String orderId;
    private String receipt;
    private String packageName;
    private String purchaseToken;
    private String signature;
    private String sku;
    /**
     * target and state match keys that JsonUtil.createLogGooglePayment also writes into a payment
     * log.
     */
    private String target;
    private String roleId;
    private String roleName;
    private String serverId;
    private String serverName;
    private String state;
    /**
     * A primitive int, so a code that was never set serializes as 0 instead of being left out like
     * a null String.
     */
    private int errorCode;
    private String message;

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * This is the only getter here, so orderId is the one field other code can read back without
     * serializing.
     */
    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setReceipt(String receipt) {
        this.receipt = receipt;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
