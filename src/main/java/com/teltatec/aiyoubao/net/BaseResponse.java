package com.teltatec.aiyoubao.net;

/**
 * The reply envelope {code, msg, data}. Its field names must differ from those of the beans that
 * extend it, because Gson refuses two fields of one name.
 */
public class BaseResponse<T> {
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
