/*
 * Holds one record row as five strings, with no parsing and no checks.
 */
package com.teltatec.aiyoubao.bean;

/**
 * One row of the transaction records (listAccountDetail).
 */
public class JyjlBean {
    private String type;
    /**
     * The amount is text, so any sum or comparison has to parse it first.
     */
    private String amount;
    private String createTime;
    /**
     * The status is a String here, while PayForRecordBean keeps its status as an int.
     */
    private String status;
    private String orderNo;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }
}
