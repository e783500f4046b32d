/*
 * Describes one install area: game and partition ids, server IP and port, install path, opening
 * time, sort key, service agreement and two flags, plus a nested TemplateListBean list in
 * groupAndPartitions. Every string field has a non-null default. isCScript starts at "0" and
 * treasureOn at "NO". Fields and accessors are interleaved, but all initialisers still run before
 * the constructor body.
 */
package com.teltatec.aiyoubao.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class InstallAreaBean implements Serializable {
    private String gameId = "";

    /**
     * Reads partitionId, which is declared further down; the position of a field in the source
     * does not affect access.
     */
    public String getPartitionId() {
        return partitionId;
    }

    public void setPartitionId(String partitionId) {
        this.partitionId = partitionId;
    }

    private String partitionId = "";
    private String gameInfoId = "";
    private String gameInfoName = "";

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getGameInfoId() {
        return gameInfoId;
    }

    public void setGameInfoId(String gameInfoId) {
        this.gameInfoId = gameInfoId;
    }

    public String getGameInfoName() {
        return gameInfoName;
    }

    public void setGameInfoName(String gameInfoName) {
        this.gameInfoName = gameInfoName;
    }

    public ArrayList<TemplateListBean> getGroupAndPartitions() {
        return groupAndPartitions;
    }

    public void setGroupAndPartitions(ArrayList<TemplateListBean> groupAndPartitions) {
        this.groupAndPartitions = groupAndPartitions;
    }

    /**
     * This is the only field without a default, so getGroupAndPartitions returns null until the
     * setter runs. The setter keeps the caller's own list, so later changes to that list show
     * through here.
     */
    private ArrayList<TemplateListBean> groupAndPartitions;
    private String id = "";
    private String installPath = "";
    /**
     * Flags use string markers: isCScript defaults to "0" and treasureOn to "NO", and no other
     * value is rejected here.
     */
    private String isCScript = "0";
    private String openingTime = "";
    private String partitionName = "";
    /**
     * Sort key as text; ordering by it with string comparison puts "10" before "9".
     */
    private String partitionSort = "";
    /**
     * Port and IP are held as text, and nothing here checks their format or range, so code that
     * opens a connection must parse portNum itself.
     */
    private String portNum = "";
    private String serverIp = "";
    private String serviceAgreement = "";
    private String templateId = "";
    private String treasureOn = "NO";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getInstallPath() {
        return installPath;
    }

    public void setInstallPath(String installPath) {
        this.installPath = installPath;
    }

    public String getIsCScript() {
        return isCScript;
    }

    public void setIsCScript(String isCScript) {
        this.isCScript = isCScript;
    }

    public String getOpeningTime() {
        return openingTime;
    }

    public void setOpeningTime(String openingTime) {
        this.openingTime = openingTime;
    }

    public String getPartitionName() {
        return partitionName;
    }

    public void setPartitionName(String partitionName) {
        this.partitionName = partitionName;
    }

    public String getPartitionSort() {
        return partitionSort;
    }

    public void setPartitionSort(String partitionSort) {
        this.partitionSort = partitionSort;
    }

    public String getPortNum() {
        return portNum;
    }

    public void setPortNum(String portNum) {
        this.portNum = portNum;
    }

    public String getServerIp() {
        return serverIp;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public String getServiceAgreement() {
        return serviceAgreement;
    }

    public void setServiceAgreement(String serviceAgreement) {
        this.serviceAgreement = serviceAgreement;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getTreasureOn() {
        return treasureOn;
    }

    public void setTreasureOn(String treasureOn) {
        this.treasureOn = treasureOn;
    }
}
