/*
 * Holds one bank card's display data as strings, plus two flags that are not card data. select
 * marks the chosen row, and card tells a real card from the other rows. Every string starts as
 * null and has no check.
 */
package com.teltatec.aiyoubao.bean;

/**
 * A bound bank card from the "select" reply; the balance and "add card" rows of the pay dialog reuse it with card false.
 */
public class BCardBean {
    private String id;
    private String bankName;
    /**
     * The card number is kept as a String, which keeps leading zeros and any digits longer than a
     * long could hold.
     */
    private String bankCardNo;
    private String bankType;
    /**
     * The colour and icon are stored as text with no parsing; whoever draws the card interprets
     * them.
     */
    private String bankBackcolor;
    private String bankImgeIco;
    private String name;
    private String bankPhone;
    /**
     * Starts false, so a new instance is not selected until setSelect(true) is called.
     */
    private boolean select;
    /**
     * Starts true, so every new instance counts as a card until setCard(false) is called.
     */
    private boolean card = true;
    private String mn;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankCardNo() {
        return bankCardNo;
    }

    public void setBankCardNo(String bankCardNo) {
        this.bankCardNo = bankCardNo;
    }

    public String getBankType() {
        return bankType;
    }

    public void setBankType(String bankType) {
        this.bankType = bankType;
    }

    public String getBankBackcolor() {
        return bankBackcolor;
    }

    public void setBankBackcolor(String bankBackcolor) {
        this.bankBackcolor = bankBackcolor;
    }

    public String getBankImgeIco() {
        return bankImgeIco;
    }

    public void setBankImgeIco(String bankImgeIco) {
        this.bankImgeIco = bankImgeIco;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBankPhone() {
        return bankPhone;
    }

    public void setBankPhone(String bankPhone) {
        this.bankPhone = bankPhone;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public boolean isCard() {
        return card;
    }

    public void setCard(boolean card) {
        this.card = card;
    }

    public String getMn() {
        return mn;
    }

    public void setMn(String mn) {
        this.mn = mn;
    }
}
