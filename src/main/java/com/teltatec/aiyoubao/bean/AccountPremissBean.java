/*
 * Models a two-level tree of names: each entry has an ename and a son list of SO children, and
 * each child carries only its own ename. Both levels are Serializable, so the whole tree can be
 * passed as one extra.
 */
package com.teltatec.aiyoubao.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class AccountPremissBean implements Serializable {
    private String ename;
    /**
     * Stays null until setSon is called, so code iterating the children must check for null first.
     */
    private ArrayList<SO> son;

    public static class SO implements Serializable {
        private String ename;

        public String getEname() {
            return ename;
        }

        public void setEname(String ename) {
            this.ename = ename;
        }
    }

    public String getEname() {
        return ename;
    }

    public void setEname(String ename) {
        this.ename = ename;
    }

    public ArrayList<SO> getSon() {
        return son;
    }

    public void setSon(ArrayList<SO> son) {
        this.son = son;
    }
}
