/*
 * Holds one record of a reissue list as sixteen string properties, each read and written only
 * through its own getter and setter pair, with no checks or conversions between them. None of the
 * fields has an initializer, so every getter returns null until the matching setter runs. Each
 * setter stores whatever string it is given, null included. Implementing Serializable lets a whole
 * record be written and restored through Java serialization.
 */
package com.teltatec.aiyoubao.bean;

import java.io.Serializable;

public class ReissueListBean implements Serializable {

    private String channelName;
    private String exchangeTime;
    private String exchangeTimeIndex;
    private String giveDetail;
    private String manualType;
    private String operateIp;
    private String operatorId;
    private String partitionName;
    private String payCode;
    private String ratId;
    /**
     * Amounts and numbers are kept as text, so any arithmetic or sorting on them needs parsing by
     * the caller first; compared as strings, "100" would sort before "20".
     */
    private String rechargeAmount;
    private String rechargeNumber;
    /**
     * Type and status values are also plain strings, and nothing here limits them to a fixed set,
     * so any value a setter receives is stored as is.
     */
    private String reissueType;
    private String remark;
    private String scriptStatus;
    private String serialNumber;

    /**
     * Getters hand back the stored reference directly; since every field is an immutable String, a
     * caller cannot alter this record through a returned value, only through the setters.
     */
    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getExchangeTime() {
        return exchangeTime;
    }

    public void setExchangeTime(String exchangeTime) {
        this.exchangeTime = exchangeTime;
    }

    public String getExchangeTimeIndex() {
        return exchangeTimeIndex;
    }

    public void setExchangeTimeIndex(String exchangeTimeIndex) {
        this.exchangeTimeIndex = exchangeTimeIndex;
    }

    public String getGiveDetail() {
        return giveDetail;
    }

    public void setGiveDetail(String giveDetail) {
        this.giveDetail = giveDetail;
    }

    public String getManualType() {
        return manualType;
    }

    public void setManualType(String manualType) {
        this.manualType = manualType;
    }

    public String getOperateIp() {
        return operateIp;
    }

    public void setOperateIp(String operateIp) {
        this.operateIp = operateIp;
    }

    public String getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(String operatorId) {
        this.operatorId = operatorId;
    }

    public String getPartitionName() {
        return partitionName;
    }

    public void setPartitionName(String partitionName) {
        this.partitionName = partitionName;
    }

    public String getPayCode() {
        return payCode;
    }

    public void setPayCode(String payCode) {
        this.payCode = payCode;
    }

    public String getRatId() {
        return ratId;
    }

    public void setRatId(String ratId) {
        this.ratId = ratId;
    }

    public String getRechargeAmount() {
        return rechargeAmount;
    }

    public void setRechargeAmount(String rechargeAmount) {
        this.rechargeAmount = rechargeAmount;
    }

    public String getRechargeNumber() {
        return rechargeNumber;
    }

    public void setRechargeNumber(String rechargeNumber) {
        this.rechargeNumber = rechargeNumber;
    }

    public String getReissueType() {
        return reissueType;
    }

    public void setReissueType(String reissueType) {
        this.reissueType = reissueType;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getScriptStatus() {
        return scriptStatus;
    }

    public void setScriptStatus(String scriptStatus) {
        this.scriptStatus = scriptStatus;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

}
