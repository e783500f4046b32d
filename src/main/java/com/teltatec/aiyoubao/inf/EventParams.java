/*
 * Wraps a single type string for an event, set in the constructor and changeable later; the static
 * strings hold type values that senders can pass in.
 */
package com.teltatec.aiyoubao.inf;

public class EventParams {
    public static String GAME_CHANGELORY = "CHANGEGLORY";
    public static String GAME_CHANGE_NATION = "ChangeNationCredit";

    public static  String REFRESH_REISSUE="refresh_reissue";//刷新补单查询列表
    private String paramsType;

    public EventParams(String type) {
        this.paramsType = type;
    }

    public String getParamsType() {
        return paramsType;
    }

    public void setParamsType(String paramsType) {
        this.paramsType = paramsType;
    }
}
