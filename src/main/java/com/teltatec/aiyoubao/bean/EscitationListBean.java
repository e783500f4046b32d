/*
 * Pairs a recharge amount with an escitation amount, both strings that start empty. There is no
 * constructor beyond the default, so values arrive only through the setters.
 */
package com.teltatec.aiyoubao.bean;

import java.io.Serializable;

public class EscitationListBean implements Serializable {
    private String rechargeAmount = "";
    private String escitationAmount = "";

    public String getRechargeAmount() {
        return rechargeAmount;
    }

    public void setRechargeAmount(String rechargeAmount) {
        this.rechargeAmount = rechargeAmount;
    }

    public String getEscitationAmount() {
        return escitationAmount;
    }

    public void setEscitationAmount(String escitationAmount) {
        this.escitationAmount = escitationAmount;
    }
}
