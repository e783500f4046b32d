/*
 * Describes one addition entry: status, ratio, visibility, material name, script command, template
 * id and count. All are strings with non-null defaults, so getters return null only if a setter
 * stored null. The two-argument constructor fills just materialName and scriptCommand and leaves
 * the rest at their defaults. toString prints every field in declaration order, which makes it
 * useful for logging.
 */
package com.teltatec.aiyoubao.bean;

import java.io.Serializable;

public class AdditionListBean implements Serializable {
    /**
     * New entries start with additionalStatus "CLOSE" and isShow "NO"; the other fields start
     * empty, not null.
     */
    private String additionalStatus = "CLOSE";
    private String donationRatio="";
    private String id="";
    private String isShow="NO";
    private String materialName="";
    private String scriptCommand="";

    /**
     * For example, new AdditionListBean("a", "b") gives additionalStatus "CLOSE", isShow "NO", and
     * empty id, donationRatio, templateId and totalCount.
     */
    public AdditionListBean(String materialName, String scriptCommand) {
        this.materialName = materialName;
        this.scriptCommand = scriptCommand;
    }

    public AdditionListBean() {
    }

    /**
     * These fields are declared after the constructors, but their initialisers still run before
     * any constructor body, so their defaults hold in both constructors.
     */
    private String templateId="";
    private String totalCount="";

    @Override
    public String toString() {
        return "AdditionListBean{" +
                "additionalStatus='" + additionalStatus + '\'' +
                ", donationRatio='" + donationRatio + '\'' +
                ", id='" + id + '\'' +
                ", isShow='" + isShow + '\'' +
                ", materialName='" + materialName + '\'' +
                ", scriptCommand='" + scriptCommand + '\'' +
                ", templateId='" + templateId + '\'' +
                ", totalCount='" + totalCount + '\'' +
                '}';
    }

    public String getAdditionalStatus() {
        return additionalStatus;
    }

    public void setAdditionalStatus(String additionalStatus) {
        this.additionalStatus = additionalStatus;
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

    public String getIsShow() {
        return isShow;
    }

    public void setIsShow(String isShow) {
        this.isShow = isShow;
    }

    public String getMaterialName() {
        return materialName;
    }

    public void setMaterialName(String materialName) {
        this.materialName = materialName;
    }

    public String getScriptCommand() {
        return scriptCommand;
    }

    public void setScriptCommand(String scriptCommand) {
        this.scriptCommand = scriptCommand;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(String totalCount) {
        this.totalCount = totalCount;
    }
}
