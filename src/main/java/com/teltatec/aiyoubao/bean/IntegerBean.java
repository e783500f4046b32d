/*
 * Describes one integral entry: ratio, id, file path, name, status, visibility and template id.
 * All are strings with defaults, so getters return null only if a setter stored null. Unlike
 * AdditionListBean, it does not implement Serializable.
 */
package com.teltatec.aiyoubao.bean;

public class IntegerBean {
    /**
     * donationRatio starts at "1", where AdditionListBean's starts empty; integralStatus starts at
     * "CLOSE" and isShow at "NO".
     */
    private String donationRatio="1";
    private String id = "";
    private String integralFilePath = "";
    private String integralName = "";
    private String integralStatus="CLOSE";
    private String isShow="NO";
    private String templateId="";

    public IntegerBean() {
    }

    /**
     * Sets only the file path and name; the rest keep their defaults, e.g. donationRatio "1",
     * integralStatus "CLOSE" and empty id.
     */
    public IntegerBean(String integralFilePath, String integralName) {
        this.integralFilePath = integralFilePath;
        this.integralName = integralName;
    }

    public String getDonationRatio() {
        return donationRatio;
    }

    public void setDonationRatio(String donationRatio) {
        this.donationRatio = donationRatio;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIntegralFilePath() {
        return integralFilePath;
    }

    public void setIntegralFilePath(String integralFilePath) {
        this.integralFilePath = integralFilePath;
    }

    public String getIntegralName() {
        return integralName;
    }

    public void setIntegralName(String integralName) {
        this.integralName = integralName;
    }

    public String getIntegralStatus() {
        return integralStatus;
    }

    public void setIntegralStatus(String integralStatus) {
        this.integralStatus = integralStatus;
    }

    public String getIsShow() {
        return isShow;
    }

    public void setIsShow(String isShow) {
        this.isShow = isShow;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }
}
