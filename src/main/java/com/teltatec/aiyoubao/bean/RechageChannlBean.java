/*
 * Holds one channel's name, alias and ratio as strings, with no checks.
 */
package com.teltatec.aiyoubao.bean;

import java.io.Serializable;

/**
 * A recharge channel of an exchange template.
 */
public class RechageChannlBean implements Serializable {
    private String channelName;
    private String aliasName;
    /**
     * The ratio is text and is never parsed here, so any calculation needs a conversion first.
     */
    private String donationRatio;

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getAliasName() {
        return aliasName;
    }

    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }

    public String getDonationRatio() {
        return donationRatio;
    }

    public void setDonationRatio(String donationRatio) {
        this.donationRatio = donationRatio;
    }
}
