package com.selrifen.v5.database;

/**
 * One row of the local receipt log (LogReceiptHelper): a purchase kept until the server confirms it.
 */
public class LogReceipt {

    private int id;
    private String orderId;
    private String receipt;
    private String time;

    public void setId(int id) {
        this.id = id;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getReceipt() {
        return receipt;
    }

    public void setReceipt(String receipt) {
        this.receipt = receipt;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
