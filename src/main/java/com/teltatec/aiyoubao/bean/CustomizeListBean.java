/*
 * Holds a customize command, its variable and its ratio as three strings. With the no-argument
 * constructor, all three default to empty, so getters return "" rather than null.
 */
package com.teltatec.aiyoubao.bean;

import java.io.Serializable;

public class CustomizeListBean implements Serializable {
    private String customizeCommand="";
    private String customizeVariable="";
    private String customizeRatio="";

    public CustomizeListBean() {
    }

    /**
     * Arguments are stored without checks; passing null replaces the empty default, and all three
     * being strings means a swapped order still compiles.
     */
    public CustomizeListBean(String customizeCommand, String customizeVariable, String customizeRatio) {
        this.customizeCommand = customizeCommand;
        this.customizeVariable = customizeVariable;
        this.customizeRatio = customizeRatio;
    }

    public String getCustomizeCommand() {
        return customizeCommand;
    }

    public void setCustomizeCommand(String customizeCommand) {
        this.customizeCommand = customizeCommand;
    }

    public String getCustomizeVariable() {
        return customizeVariable;
    }

    public void setCustomizeVariable(String customizeVariable) {
        this.customizeVariable = customizeVariable;
    }

    public String getCustomizeRatio() {
        return customizeRatio;
    }

    public void setCustomizeRatio(String customizeRatio) {
        this.customizeRatio = customizeRatio;
    }
}
