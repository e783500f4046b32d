/*
 * Holds one editor section: a name, an int type, and a list of child rows. The list starts empty,
 * not null.
 */
package com.teltatec.aiyoubao.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One section of the exchange-template editor: its title, its type and its rows.
 */
public class TemplateParentBean implements Serializable {
    private String parentName;
    /**
     * The type is an int, so it defaults to 0 until it is set.
     */
    private int type;
    /**
     * getChildList returns this same list, so adding to the returned list changes the section.
     * After setChildList(null), getChildList returns null.
     */
    private ArrayList<TemplateChildBean> childList = new ArrayList<>();

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ArrayList<TemplateChildBean> getChildList() {
        return childList;
    }

    public void setChildList(ArrayList<TemplateChildBean> childList) {
        this.childList = childList;
    }
}
