/*
 * Pairs a recharge amount with a script command and an equipment name-number string. All three
 * default to empty and are stored without parsing or checks.
 */
package com.teltatec.aiyoubao.bean;

import java.io.Serializable;

public class EquipmentListBean implements Serializable {
    private String rechargeAmount="";
    private String scriptCommand="";
    private String equipmentNameNumber="";

    public EquipmentListBean() {
    }

    /**
     * The argument order is amount, command, name-number; since all three are strings, a swapped
     * order compiles silently.
     */
    public EquipmentListBean(String rechargeAmount, String scriptCommand, String equipmentNameNumber) {
        this.rechargeAmount = rechargeAmount;
        this.scriptCommand = scriptCommand;
        this.equipmentNameNumber = equipmentNameNumber;
    }

    public String getRechargeAmount() {
        return rechargeAmount;
    }

    public void setRechargeAmount(String rechargeAmount) {
        this.rechargeAmount = rechargeAmount;
    }

    public String getScriptCommand() {
        return scriptCommand;
    }

    public void setScriptCommand(String scriptCommand) {
        this.scriptCommand = scriptCommand;
    }

    public String getEquipmentNameNumber() {
        return equipmentNameNumber;
    }

    public void setEquipmentNameNumber(String equipmentNameNumber) {
        this.equipmentNameNumber = equipmentNameNumber;
    }
}
