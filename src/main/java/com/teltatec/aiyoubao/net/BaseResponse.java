package com.teltatec.aiyoubao.net;

/**
 * The reply envelope {code, msg, data}. Its field names must differ from those of the beans that
 * extend it, because Gson refuses two fields of one name.
 */
public class BaseResponse<T> {
    private int code;
    private String msg;
    /**
     * data is parsed as T, whose shape depends on the request.
     */
    private T data;
}
