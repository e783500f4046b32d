/*
 * Holds a bank's type, icon and name as strings, with no checks.
 */
package com.teltatec.aiyoubao.bean;

/**
 * A bank from supportList: bankType "1" debit only, "2" credit only, anything else both.
 */
public class SuppBankBean {
    /**
     * bankType is compared as text, so "1" and "2" must be matched as strings.
     */
    private String bankType;
    /**
     * This name is bankImgIco, while BCardBean uses bankImgeIco; with name-based JSON mapping,
     * each field matches only its own key.
     */
    private String bankImgIco;
    private String bankName;

    public String getBankType() {
        return bankType;
    }

    public void setBankType(String bankType) {
        this.bankType = bankType;
    }

    public String getBankImgIco() {
        return bankImgIco;
    }

    public void setBankImgIco(String bankImgIco) {
        this.bankImgIco = bankImgIco;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }
}
