package com.teltatec.aiyoubao.bean;

import java.util.ArrayList;

/**
 * One message of a message type (messageList): its title, its time (epoch milliseconds) and its
 * rows of label (k) and value (v).
 */
public class MessageDetailsBean {
    private String title;
    /**
     * The epoch milliseconds are held as text, so they need Long.parseLong before use as a time.
     */
    private String createTime;
    /**
     * There is no initial list, so this stays null until setExteraJson is called; check it before
     * iterating.
     */
    private ArrayList<ExteraJson> exteraJson;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public ArrayList<ExteraJson> getExteraJson() {
        return exteraJson;
    }

    public void setExteraJson(ArrayList<ExteraJson> exteraJson) {
        this.exteraJson = exteraJson;
    }

    /**
     * This class is static, so a row can be created without a message instance.
     */
    public static class ExteraJson {
        private String k;
        private String v;

        public String getK() {
            return k;
        }

        public void setK(String k) {
            this.k = k;
        }

        public String getV() {
            return v;
        }

        public void setV(String v) {
            this.v = v;
        }
    }
}
