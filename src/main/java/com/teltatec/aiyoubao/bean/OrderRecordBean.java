/*
 * Holds one recharge order as plain strings, with one getter and setter per field and no checks.
 * Amounts and times are left as text, so any formatting or arithmetic must parse them. The class
 * is Serializable, so an order can be passed whole through Java serialisation.
 */
package com.teltatec.aiyoubao.bean;

import java.io.Serializable;

/**
 * A recharge order of the merchant.
 */
public class OrderRecordBean implements Serializable {
    /**
     * createTime and finishTime are separate strings, and each one is null until it is set.
     */
    private String createTime;
    private String merchantOrderNo;
    /**
     * Kept apart from merchantOrderNo; both are stored only as text.
     */
    private String rechargeNumber;
    private String orderStatus;
    /**
     * The order has two independent status strings, orderStatus and scriptStatus. Neither one is
     * derived from the other.
     */
    private String scriptStatus;
    /**
     * amount and merchantIncome are separate strings, so the income is never worked out here from
     * the amount.
     */
    private String amount;
    private String partitionName;
    private String payTypeName;
    private String merchantIncome;
    private String finishTime;
    private String qq;

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getMerchantOrderNo() {
        return merchantOrderNo;
    }

    public void setMerchantOrderNo(String merchantOrderNo) {
        this.merchantOrderNo = merchantOrderNo;
    }

    public String getRechargeNumber() {
        return rechargeNumber;
    }

    public void setRechargeNumber(String rechargeNumber) {
        this.rechargeNumber = rechargeNumber;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getScriptStatus() {
        return scriptStatus;
    }

    public void setScriptStatus(String scriptStatus) {
        this.scriptStatus = scriptStatus;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getPartitionName() {
        return partitionName;
    }

    public void setPartitionName(String partitionName) {
        this.partitionName = partitionName;
    }

    public String getPayTypeName() {
        return payTypeName;
    }

    public void setPayTypeName(String payTypeName) {
        this.payTypeName = payTypeName;
    }

    public String getMerchantIncome() {
        return merchantIncome;
    }

    public void setMerchantIncome(String merchantIncome) {
        this.merchantIncome = merchantIncome;
    }

    public String getFinishTime() {
        return finishTime;
    }

    public void setFinishTime(String finishTime) {
        this.finishTime = finishTime;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }
}
