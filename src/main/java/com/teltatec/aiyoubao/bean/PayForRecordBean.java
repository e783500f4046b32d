/*
 * Holds either kind of record in one class, so fields from both kinds sit side by side. One set is
 * applyTime, merchantOrderNo, accountNo and accountName; the other is createTime, tradeNumber,
 * cardNo and tradeStatus. A field that is not set stays null, or 0 for status. The class is
 * Serializable, so a record can be passed whole through Java serialisation.
 */
package com.teltatec.aiyoubao.bean;

import java.io.Serializable;

/**
 * A pay-for-another (代付) record or a merchant withdraw record.
 */
public class PayForRecordBean implements Serializable {
    private String applyTime;
    private String merchantOrderNo;
    /**
     * amount, fee and actualAmount are all text. Any check between them, such as amount minus fee,
     * has to parse them first, for example with BigDecimal.
     */
    private String amount;
    private String fee;
    /**
     * As an int, status defaults to 0 when it is never set, so an unset value cannot be told apart
     * from a real 0.
     */
    private int status;
    private String accountNo;
    private String accountName;
    private String bankName;
    /**
     * City and province are kept as two separate strings.
     */
    private String bankCity;
    private String bankProvince;
    private String remark;
    private String finishTime;
    /**
     * failReason is only a string; nothing here sets it from the status.
     */
    private String failReason;
    /**
     * createTime is a separate field from applyTime, and neither one fills the other.
     */
    private String createTime;
    private String tradeNumber;
    private String actualAmount;
    private String cardNo;
    /**
     * tradeStatus is text, while status above is an int; the two fields are independent.
     */
    private String tradeStatus;

    public String getApplyTime() {
        return applyTime;
    }

    public void setApplyTime(String applyTime) {
        this.applyTime = applyTime;
    }

    public String getMerchantOrderNo() {
        return merchantOrderNo;
    }

    public void setMerchantOrderNo(String merchantOrderNo) {
        this.merchantOrderNo = merchantOrderNo;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankCity() {
        return bankCity;
    }

    public void setBankCity(String bankCity) {
        this.bankCity = bankCity;
    }

    public String getBankProvince() {
        return bankProvince;
    }

    public void setBankProvince(String bankProvince) {
        this.bankProvince = bankProvince;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getFinishTime() {
        return finishTime;
    }

    public void setFinishTime(String finishTime) {
        this.finishTime = finishTime;
    }

    public String getFailReason() {
        return failReason;
    }

    public void setFailReason(String failReason) {
        this.failReason = failReason;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getTradeNumber() {
        return tradeNumber;
    }

    public void setTradeNumber(String tradeNumber) {
        this.tradeNumber = tradeNumber;
    }

    public String getActualAmount() {
        return actualAmount;
    }

    public void setActualAmount(String actualAmount) {
        this.actualAmount = actualAmount;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getTradeStatus() {
        return tradeStatus;
    }

    public void setTradeStatus(String tradeStatus) {
        this.tradeStatus = tradeStatus;
    }
}
