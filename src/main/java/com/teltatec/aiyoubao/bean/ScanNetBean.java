/*
 * Holds a scanned payment order as five strings, with no checks. Callers compare type as text to
 * tell a finished order apart.
 */
package com.teltatec.aiyoubao.bean;

/**
 * A payment order posted from a scanned URL; type "end" means it is already finished.
 */
public class ScanNetBean {
    /**
     * Kept exactly as received; nothing here decodes it.
     */
    private String encryptOrderNo;
    private String productName;
    private String merchantName;
    /**
     * The amount is a String, so showing it needs no conversion, but any arithmetic must parse it.
     */
    private String payAmt;
    /**
     * type is text, so it must be matched with equals("end") and not with ==.
     */
    private String type;

    public String getEncryptOrderNo() {
        return encryptOrderNo;
    }

    public void setEncryptOrderNo(String encryptOrderNo) {
        this.encryptOrderNo = encryptOrderNo;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getPayAmt() {
        return payAmt;
    }

    public void setPayAmt(String payAmt) {
        this.payAmt = payAmt;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
