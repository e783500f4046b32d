package com.teltatec.aiyoubao.bean;

/**
 * An image of a complaint: the local path, the name the server stored it under, or the "add" tile.
 */
public class UpImgBean {
    /**
     * When set, this entry is the add tile rather than an image.
     */
    private boolean add;
    private String name;
    /**
     * The local path; name is what the server stored the image as.
     */
    private String imgurl;

    public boolean isAdd() {
        return add;
    }

    public void setAdd(boolean add) {
        this.add = add;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }
}
