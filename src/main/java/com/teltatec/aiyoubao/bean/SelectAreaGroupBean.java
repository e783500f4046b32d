/*
 * One class stands for three kinds of option, so the fields of all three sit side by side. A field
 * that is not set stays null. There is no equals override, so two instances are equal only if they
 * are the same object.
 */
package com.teltatec.aiyoubao.bean;

/**
 * An option of the merchant pickers: a partition, a group or a pay product.
 */
public class SelectAreaGroupBean {
    /**
     * id and groupsId are separate fields; neither one is copied from the other.
     */
    private String id;
    private String partitionName;
    private String groupName;
    private String groupsId;
    private String aliasName;
    /**
     * aliasName and businessCode are stored as plain text with no checks.
     */
    private String businessCode;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPartitionName() {
        return partitionName;
    }

    public void setPartitionName(String partitionName) {
        this.partitionName = partitionName;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupsId() {
        return groupsId;
    }

    public void setGroupsId(String groupsId) {
        this.groupsId = groupsId;
    }

    public String getAliasName() {
        return aliasName;
    }

    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }

    public String getBusinessCode() {
        return businessCode;
    }

    public void setBusinessCode(String businessCode) {
        this.businessCode = businessCode;
    }
}
