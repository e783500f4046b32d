/*
 * One class stands for four kinds of row, so the fields of all four sit side by side. Any field
 * that is not set stays null. Identity comes from equals and hashCode, and both look only at id
 * and groupsId, so two rows with the same ids are the same row even if their names or amounts
 * differ. The class is Serializable, so a row can be passed whole through Java serialisation.
 */
package com.teltatec.aiyoubao.bean;

import java.io.Serializable;
import java.util.Objects;

/**
 * One row of the merchant lists: a game, a game name, a template or a group.
 */
public class TemplateListBean implements Serializable {
    /**
     * id and groupsId make up the row's identity. Changing either one while the row sits in a
     * HashSet or is a HashMap key leaves it under its old hash, where it can no longer be found.
     */
    private String id;
    private String gameInfoName;
    private String gameName;
    private String templateName;
    private String gameCurrencyName;
    /**
     * The ratio is text and is never parsed here.
     */
    private String subscriptionRatio;
    private String groupName;
    private String groupsId;
    private String describe;
    private String createTime;
    private String gameId;
    private String merchantId;
    /**
     * amount, gameCurrency and total are all strings, so any arithmetic on them must parse them
     * first.
     */
    private String amount;
    private String gameCurrency;
    private String giftStatus;
    private String img;
    private String imgUrl;
    /**
     * This field is typed Object, so any value fits. Callers must check its runtime type before
     * they cast it.
     */
    private Object timeList;
    /**
     * title1 and title2 are two independent strings.
     */
    private String title1;
    private String title2;
    private String total;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGameInfoName() {
        return gameInfoName;
    }

    public void setGameInfoName(String gameInfoName) {
        this.gameInfoName = gameInfoName;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public String getGameCurrencyName() {
        return gameCurrencyName;
    }

    public void setGameCurrencyName(String gameCurrencyName) {
        this.gameCurrencyName = gameCurrencyName;
    }

    public String getSubscriptionRatio() {
        return subscriptionRatio;
    }

    public void setSubscriptionRatio(String subscriptionRatio) {
        this.subscriptionRatio = subscriptionRatio;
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

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getGameCurrency() {
        return gameCurrency;
    }

    public void setGameCurrency(String gameCurrency) {
        this.gameCurrency = gameCurrency;
    }

    public String getGiftStatus() {
        return giftStatus;
    }

    public void setGiftStatus(String giftStatus) {
        this.giftStatus = giftStatus;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public Object getTimeList() {
        return timeList;
    }

    public void setTimeList(Object timeList) {
        this.timeList = timeList;
    }

    public String getTitle1() {
        return title1;
    }

    public void setTitle1(String title1) {
        this.title1 = title1;
    }

    public String getTitle2() {
        return title2;
    }

    public void setTitle2(String title2) {
        this.title2 = title2;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    /**
     * The same row by its ids (id for games, game names and templates; groupsId for groups), so a
     * group loaded again equals the one a partition was saved with.
     */
    @Override
    public boolean equals(Object o) {
        // instanceof is also false for null, so equals(null) returns false without throwing.
        if (!(o instanceof TemplateListBean)) return false;
        TemplateListBean other = (TemplateListBean) o;
        // Both ids must match, and null equals null. A game row with id "3" and no groupsId is not
        // equal to a group row with id "3" and groupsId "5". Two rows with a null id and groupsId
        // "5" are equal, whatever their names.
        return Objects.equals(id, other.id) && Objects.equals(groupsId, other.groupsId);
    }

    @Override
    public int hashCode() {
        // The hash uses the same two fields as equals, so equal rows always give equal hashes.
        return Objects.hash(id, groupsId);
    }
}
