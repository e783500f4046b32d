/*
 * Holds one account summary: balance, bank card details, cash in and withdrawal, settlement
 * figures and daily and previous-day transaction figures, each with a getter and setter pair. It
 * is declared as a BaseResponse of its own type. Every value is a plain string, and nothing in the
 * class relates one figure to another.
 */
package com.teltatec.aiyoubao.bean;

import com.teltatec.aiyoubao.net.BaseResponse;

public class AccountInfoBean extends BaseResponse<AccountInfoBean> {
    /**
     * Every amount and count is kept as text, and nothing here parses, rounds or checks it.
     * Numeric conversion and display formatting fall to the caller, and a field that was never set
     * stays null.
     */
    private String cashIn;
    private String cashWithdrawal;
    private String balance;
    /**
     * Card holder fields; cardNo is stored whole, and nothing here masks it.
     */
    private String bankName;
    private String accountName;
    private String cardNo;
    private String sellteAmount;// 已结算金额
    private String total;// 当日交易笔数
    private String yesterdayMerchantTotalIncome;// 昨日交易收益
    private String yesterdayTotal;// 昨日交易笔数
    private String yesterdayTotalAmount;// 昨日交易金额
    private String successTotalAmount;// 交易成功金额
    private String totalAmount;// 当日交易金额
    private String failTotalAmount;// 交易失败金额
    private String merchantTotalIncome;// 交易收益
    private String todySettledAmt;// 当日结算金额
    private String freezing;// 冻结金额

    /**
     * These two fields have no default and no stated format; both stay null until their setters
     * run.
     */
    private String successTotal;
    private String payStatus;

    public String getSuccessTotal() {
        return successTotal;
    }

    public void setSuccessTotal(String successTotal) {
        this.successTotal = successTotal;
    }

    /**
     * Returns the stored status text unchanged; no set of allowed values is enforced here.
     */
    public String getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(String payStatus) {
        this.payStatus = payStatus;
    }

    /**
     * Returns the text exactly as stored; a caller doing arithmetic must parse it and handle null.
     */
    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    /**
     * Returns the full stored card number, unmasked.
     */
    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getSellteAmount() {
        return sellteAmount;
    }

    public void setSellteAmount(String sellteAmount) {
        this.sellteAmount = sellteAmount;
    }

    /**
     * Returns a count as text; a caller comparing it with other counts must convert it first,
     * since string order differs from numeric order.
     */
    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getYesterdayMerchantTotalIncome() {
        return yesterdayMerchantTotalIncome;
    }

    public void setYesterdayMerchantTotalIncome(String yesterdayMerchantTotalIncome) {
        this.yesterdayMerchantTotalIncome = yesterdayMerchantTotalIncome;
    }

    public String getYesterdayTotal() {
        return yesterdayTotal;
    }

    public void setYesterdayTotal(String yesterdayTotal) {
        this.yesterdayTotal = yesterdayTotal;
    }

    public String getYesterdayTotalAmount() {
        return yesterdayTotalAmount;
    }

    public void setYesterdayTotalAmount(String yesterdayTotalAmount) {
        this.yesterdayTotalAmount = yesterdayTotalAmount;
    }

    public String getSuccessTotalAmount() {
        return successTotalAmount;
    }

    public void setSuccessTotalAmount(String successTotalAmount) {
        this.successTotalAmount = successTotalAmount;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getFailTotalAmount() {
        return failTotalAmount;
    }

    public void setFailTotalAmount(String failTotalAmount) {
        this.failTotalAmount = failTotalAmount;
    }

    public String getMerchantTotalIncome() {
        return merchantTotalIncome;
    }

    public void setMerchantTotalIncome(String merchantTotalIncome) {
        this.merchantTotalIncome = merchantTotalIncome;
    }

    public String getTodySettledAmt() {
        return todySettledAmt;
    }

    public void setTodySettledAmt(String todySettledAmt) {
        this.todySettledAmt = todySettledAmt;
    }

    /**
     * Returns the frozen amount as stored; nothing in this class subtracts it from balance.
     */
    public String getFreezing() {
        return freezing;
    }

    public void setFreezing(String freezing) {
        this.freezing = freezing;
    }

    /**
     * Like every getter here, this returns null until the matching setter has been called.
     */
    public String getCashIn() {
        return cashIn;
    }

    public void setCashIn(String cashIn) {
        this.cashIn = cashIn;
    }

    public String getCashWithdrawal() {
        return cashWithdrawal;
    }

    public void setCashWithdrawal(String cashWithdrawal) {
        this.cashWithdrawal = cashWithdrawal;
    }
}
