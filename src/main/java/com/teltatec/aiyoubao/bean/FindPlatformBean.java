package com.teltatec.aiyoubao.bean;

/**
 * One platform of the user (platformList): its icon url and description, and the merchant id and
 * account token that the merchant screens use once it is chosen.
 */
public class FindPlatformBean {
    private String url;
    private String des;
    private String merchantId;
    /**
     * This accountToken is separate from the player accessToken that RequstOkHttp sends in the
     * Authorization header.
     */
    private String accountToken;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getAccountToken() {
        return accountToken;
    }

    public void setAccountToken(String accountToken) {
        this.accountToken = accountToken;
    }
}
