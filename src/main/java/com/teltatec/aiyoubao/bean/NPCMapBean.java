/*
 * Places one appearance on a map, holding appearance number, id, map number, x and y coordinates
 * and template id. All are strings that default to empty. The six-argument constructor fills every
 * field, and toString lists them in declaration order for logging.
 */
package com.teltatec.aiyoubao.bean;

import java.io.Serializable;

public class NPCMapBean implements Serializable {
    private String appearanceNo = "";
    private String id = "";
    private String mapNo = "";
    /**
     * Coordinates are text, not numbers, so callers must parse mapX and mapY before any arithmetic
     * and handle the empty string of an unset object.
     */
    private String mapX = "";
    private String mapY = "";
    private String templateId = "";

    public NPCMapBean() {
    }

    /**
     * The parameter order matches the field order; since all six are strings, a swapped argument
     * compiles silently.
     */
    public NPCMapBean(String appearanceNo, String id, String mapNo, String mapX, String mapY, String templateId) {
        this.appearanceNo = appearanceNo;
        this.id = id;
        this.mapNo = mapNo;
        this.mapX = mapX;
        this.mapY = mapY;
        this.templateId = templateId;
    }

    @Override
    public String toString() {
        return "NPCMapBean{" +
                "appearanceNo='" + appearanceNo + '\'' +
                ", id='" + id + '\'' +
                ", mapNo='" + mapNo + '\'' +
                ", mapX='" + mapX + '\'' +
                ", mapY='" + mapY + '\'' +
                ", templateId='" + templateId + '\'' +
                '}';
    }

    public String getAppearanceNo() {
        return appearanceNo;
    }

    public void setAppearanceNo(String appearanceNo) {
        this.appearanceNo = appearanceNo;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMapNo() {
        return mapNo;
    }

    public void setMapNo(String mapNo) {
        this.mapNo = mapNo;
    }

    public String getMapX() {
        return mapX;
    }

    public void setMapX(String mapX) {
        this.mapX = mapX;
    }

    public String getMapY() {
        return mapY;
    }

    public void setMapY(String mapY) {
        this.mapY = mapY;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }
}
