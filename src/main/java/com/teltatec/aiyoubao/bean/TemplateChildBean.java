/*
 * Holds the settings of one template as a serializable bean: lists of child beans for additions,
 * channels, equipment, escitation entries, NPC maps, integrals and customize items, plus string
 * switches and texts. Values go in through setters and come out through getters, which hand back
 * the very list objects the bean holds, so a caller that adds to a returned list changes the bean
 * itself. Fields start with defaults, most string switches as "NO" and both status fields as
 * "CLOSE", while four of the list fields start as null. toString renders every field, so a logged
 * bean shows its full state.
 */
package com.teltatec.aiyoubao.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class TemplateChildBean implements Serializable {

    /**
     * A real boolean, unlike the string switches below that default to "NO"; its accessors are
     * isOpen and setOpen, so bean tools see the property under the name "open".
     */
    private boolean isOpen;

    //附加项列表
    private ArrayList<AdditionListBean> additionalList;

    //浏览器说明
    private String browserInstructions = "";
    //渠道列表
    private ArrayList<RechageChannlBean> channelList;
    //装备列表
    private ArrayList<EquipmentListBean> equipmentList = new ArrayList<>();
    //装备展示状态
    private String equipmentStatus = "CLOSE";
    /**
     * Starts as an empty list like equipmentList and customizeList, whereas additionalList,
     * channelList, npcMapList and integralList start as null, so the getters for those four return
     * null until their setters run and callers must check before iterating.
     */
    private ArrayList<EscitationListBean> escitationList = new ArrayList<>();
    //NPC地图列表
    private ArrayList<NPCMapBean> npcMapList;
    //积分列表
    private ArrayList<IntegerBean> integralList;
    //货币名称
    private String gameCurrencyName = "";
    /**
     * Text fields default to the empty string rather than null, so concatenating them or calling
     * equals on them does not fail before a setter has run.
     */
    private String gameCurrencyType = "";
    private String gameEngine = "";
    private String gameId = "";
    private String id = "";
    /**
     * The is* switches hold text, not booleans; each defaults to "NO" except isGiveIntegral, which
     * starts at "0", so code testing these must compare against the matching form for each field.
     */
    private String isCardRecharge = "NO";
    private String isGiveIntegral = "0";
    private String isRepaidGift = "NO";
    private String isShow = "NO";
    private String isShowAdditional = "NO";
    private String isShowAmount = "NO";
    private String isShowEquipment = "NO";
    private String isShowIntegral = "NO";
    private String merchantId = "";
    /**
     * Default NPC name and script command text, kept until setNpcName or setScriptCommand replaces
     * them.
     */
    private String npcName = "充值使者";
    private String scriptCommand = "Give 金币";
    /**
     * The two type selectors and the ratio are numbers kept as strings, defaulting to "1", "1" and
     * "10"; any calculation with subscriptionRatio must parse it first.
     */
    private String showAmountType = "1";
    private String showEquipmentType = "1";
    private String subscriptionRatio = "10";
    private String templateName = "";
    private String templateStatus = "";

    private String customizeStatus = "CLOSE";//自定义状态
    /**
     * Starting as an empty list lets getCustomizeList be iterated without a null check, unless
     * setCustomizeList is later given null.
     */
    private ArrayList<CustomizeListBean> customizeList = new ArrayList<>();

    @Override
    public String toString() {
        // Concatenates every field in declaration order; a null list prints as "null" and a
        // non-null list prints each element through that element's own toString.
        return "TemplateChildBean{" +
                "isOpen=" + isOpen +
                ", additionalList=" + additionalList +
                ", browserInstructions='" + browserInstructions + '\'' +
                ", channelList=" + channelList +
                ", equipmentList=" + equipmentList +
                ", equipmentStatus='" + equipmentStatus + '\'' +
                ", escitationList=" + escitationList +
                ", npcMapList=" + npcMapList +
                ", integralList=" + integralList +
                ", gameCurrencyName='" + gameCurrencyName + '\'' +
                ", gameCurrencyType='" + gameCurrencyType + '\'' +
                ", gameEngine='" + gameEngine + '\'' +
                ", gameId='" + gameId + '\'' +
                ", id='" + id + '\'' +
                ", isCardRecharge='" + isCardRecharge + '\'' +
                ", isGiveIntegral='" + isGiveIntegral + '\'' +
                ", isRepaidGift='" + isRepaidGift + '\'' +
                ", isShow='" + isShow + '\'' +
                ", isShowAdditional='" + isShowAdditional + '\'' +
                ", isShowAmount='" + isShowAmount + '\'' +
                ", isShowEquipment='" + isShowEquipment + '\'' +
                ", isShowIntegral='" + isShowIntegral + '\'' +
                ", merchantId='" + merchantId + '\'' +
                ", npcName='" + npcName + '\'' +
                ", scriptCommand='" + scriptCommand + '\'' +
                ", showAmountType='" + showAmountType + '\'' +
                ", showEquipmentType='" + showEquipmentType + '\'' +
                ", subscriptionRatio='" + subscriptionRatio + '\'' +
                ", templateName='" + templateName + '\'' +
                ", templateStatus='" + templateStatus + '\'' +
                ", customizeStatus='" + customizeStatus + '\'' +
                ", customizeList=" + customizeList +
                '}';
    }

    public String getCustomizeStatus() {
        return customizeStatus;
    }

    public void setCustomizeStatus(String customizeStatus) {
        this.customizeStatus = customizeStatus;
    }

    /**
     * Returns the held list itself, so adding or removing items through the result changes this
     * bean's customize items.
     */
    public ArrayList<CustomizeListBean> getCustomizeList() {
        return customizeList;
    }

    /**
     * Stores the caller's list reference, so the caller and this bean share one list after the
     * call.
     */
    public void setCustomizeList(ArrayList<CustomizeListBean> customizeList) {
        this.customizeList = customizeList;
    }

    public boolean isOpen() {
        return isOpen;
    }

    /**
     * The parameter is named open while the field keeps the is prefix, so a plain assignment is
     * needed without this.
     */
    public void setOpen(boolean open) {
        isOpen = open;
    }

    public ArrayList<AdditionListBean> getAdditionalList() {
        return additionalList;
    }

    public void setAdditionalList(ArrayList<AdditionListBean> additionalList) {
        this.additionalList = additionalList;
    }

    public String getBrowserInstructions() {
        return browserInstructions;
    }

    public void setBrowserInstructions(String browserInstructions) {
        this.browserInstructions = browserInstructions;
    }

    public ArrayList<RechageChannlBean> getChannelList() {
        return channelList;
    }

    public void setChannelList(ArrayList<RechageChannlBean> channelList) {
        this.channelList = channelList;
    }

    /**
     * Returns the live list; unlike getChannelList or getNpcMapList, it is non-null by default.
     */
    public ArrayList<EquipmentListBean> getEquipmentList() {
        return equipmentList;
    }

    public void setEquipmentList(ArrayList<EquipmentListBean> equipmentList) {
        this.equipmentList = equipmentList;
    }

    public String getEquipmentStatus() {
        return equipmentStatus;
    }

    public void setEquipmentStatus(String equipmentStatus) {
        this.equipmentStatus = equipmentStatus;
    }

    public ArrayList<EscitationListBean> getEscitationList() {
        return escitationList;
    }

    public void setEscitationList(ArrayList<EscitationListBean> escitationList) {
        this.escitationList = escitationList;
    }

    public ArrayList<NPCMapBean> getNpcMapList() {
        return npcMapList;
    }

    public void setNpcMapList(ArrayList<NPCMapBean> npcMapList) {
        this.npcMapList = npcMapList;
    }

    public ArrayList<IntegerBean> getIntegralList() {
        return integralList;
    }

    public void setIntegralList(ArrayList<IntegerBean> integralList) {
        this.integralList = integralList;
    }

    public String getGameCurrencyName() {
        return gameCurrencyName;
    }

    public void setGameCurrencyName(String gameCurrencyName) {
        this.gameCurrencyName = gameCurrencyName;
    }

    public String getGameCurrencyType() {
        return gameCurrencyType;
    }

    public void setGameCurrencyType(String gameCurrencyType) {
        this.gameCurrencyType = gameCurrencyType;
    }

    public String getGameEngine() {
        return gameEngine;
    }

    public void setGameEngine(String gameEngine) {
        this.gameEngine = gameEngine;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIsCardRecharge() {
        return isCardRecharge;
    }

    public void setIsCardRecharge(String isCardRecharge) {
        this.isCardRecharge = isCardRecharge;
    }

    public String getIsGiveIntegral() {
        return isGiveIntegral;
    }

    public void setIsGiveIntegral(String isGiveIntegral) {
        this.isGiveIntegral = isGiveIntegral;
    }

    public String getIsRepaidGift() {
        return isRepaidGift;
    }

    public void setIsRepaidGift(String isRepaidGift) {
        this.isRepaidGift = isRepaidGift;
    }

    public String getIsShow() {
        return isShow;
    }

    public void setIsShow(String isShow) {
        this.isShow = isShow;
    }

    public String getIsShowAdditional() {
        return isShowAdditional;
    }

    public void setIsShowAdditional(String isShowAdditional) {
        this.isShowAdditional = isShowAdditional;
    }

    public String getIsShowAmount() {
        return isShowAmount;
    }

    public void setIsShowAmount(String isShowAmount) {
        this.isShowAmount = isShowAmount;
    }

    public String getIsShowEquipment() {
        return isShowEquipment;
    }

    public void setIsShowEquipment(String isShowEquipment) {
        this.isShowEquipment = isShowEquipment;
    }

    public String getIsShowIntegral() {
        return isShowIntegral;
    }

    public void setIsShowIntegral(String isShowIntegral) {
        this.isShowIntegral = isShowIntegral;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getNpcName() {
        return npcName;
    }

    public void setNpcName(String npcName) {
        this.npcName = npcName;
    }

    public String getScriptCommand() {
        return scriptCommand;
    }

    public void setScriptCommand(String scriptCommand) {
        this.scriptCommand = scriptCommand;
    }

    public String getShowAmountType() {
        return showAmountType;
    }

    public void setShowAmountType(String showAmountType) {
        this.showAmountType = showAmountType;
    }

    public String getShowEquipmentType() {
        return showEquipmentType;
    }

    public void setShowEquipmentType(String showEquipmentType) {
        this.showEquipmentType = showEquipmentType;
    }

    public String getSubscriptionRatio() {
        return subscriptionRatio;
    }

    public void setSubscriptionRatio(String subscriptionRatio) {
        this.subscriptionRatio = subscriptionRatio;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public String getTemplateStatus() {
        return templateStatus;
    }

    public void setTemplateStatus(String templateStatus) {
        this.templateStatus = templateStatus;
    }


}
