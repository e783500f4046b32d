package com.teltatec.aiyoubao.net;

/**
 * A failed request: the HTTP or server code and its message. toString gives the message, which
 * the screens show to the user.
 */
public class ErrorResponse {
    private int code;
    private String msg;

    /**
     * HttpClient passes -1 when no response arrived, otherwise the HTTP status.
     */
    public ErrorResponse(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return msg;
    }
}
