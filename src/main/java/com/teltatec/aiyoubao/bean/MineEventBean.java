/*
 * Carries two int values, showDetailsDot and showDot, which start at 0 and change only through
 * their setters.
 */
package com.teltatec.aiyoubao.bean;

public class MineEventBean {
    private int showDetailsDot;
    private int showDot;

    public int getShowDetailsDot() {
        return showDetailsDot;
    }

    public void setShowDetailsDot(int showDetailsDot) {
        this.showDetailsDot = showDetailsDot;
    }

    public int getShowDot() {
        return showDot;
    }

    public void setShowDot(int showDot) {
        this.showDot = showDot;
    }
}
