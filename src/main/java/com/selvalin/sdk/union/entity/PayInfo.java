/*
 * Holds one eagerly created, process-wide record of a payment: order and product ids, product
 * name, count, amount and pay type. The setters overwrite in place without checks. Fields stay
 * null or zero until they are set and keep their last values until they are set again.
 */
package com.selvalin.sdk.union.entity;

/**
 * The charge that the game reported last, shared with the statistics observers.
 */
public class PayInfo {
    /**
     * Built at class load, so every getInstance call returns this same object.
     */
    private static final PayInfo instance = new PayInfo();
    private String orderID;
    private String productID;
    private String productName;
    private int count;
    private int amount;
    private String payType;

    public static PayInfo getInstance() {
        return instance;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }
}
