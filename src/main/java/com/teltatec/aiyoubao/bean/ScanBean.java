/*
 * Carries the fields read from a scanned code's JSON as plain strings. Nothing here checks them.
 */
package com.teltatec.aiyoubao.bean;

/**
 * The JSON text of a bind, unbind or login QR code.
 */
public class ScanBean {
    private String url;
    /**
     * type is text, so callers compare it as a string.
     */
    private String type;
    private String account;
    /**
     * account and loginAccount are separate fields, and neither one falls back to the other.
     */
    private String loginAccount;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getLoginAccount() {
        return loginAccount;
    }

    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }
}
