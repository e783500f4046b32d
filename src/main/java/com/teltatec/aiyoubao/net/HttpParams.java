/*
 * Collects what one request needs before OkHttp3Client builds it: body entries in a map, a request
 * type that defaults to POST, and an optional tag. Two static helpers log a body map or a header
 * map under a title.
 */
package com.teltatec.aiyoubao.net;

import com.blankj.utilcode.util.LogUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The parameters of one HttpClient request: the body map (sent as JSON), the request type
 * (OkHttp3Client.REQUEST_*) and an optional tag.
 */
public class HttpParams {
    /**
     * LinkedHashMap keeps entries in the order they were put; putting a key again replaces its
     * value but keeps its first position.
     */
    private final Map<String, Object> stringHashMap = new LinkedHashMap<>();
    private int requestType = OkHttp3Client.REQUEST_POST;
    private Object tag;

    public void put(String key, Object value) {
        stringHashMap.put(key, value);
    }

    public Map<String, Object> getStringHashMap() {
        return stringHashMap;
    }

    public int getRequestType() {
        return requestType;
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    public Object getTag() {
        return tag;
    }

    public static void printBody(Map<String, Object> body, String title) {
        LogUtils.e(title + ": " + body);
    }

    public static void printHead(Map<String, List<String>> headers, String title) {
        LogUtils.e(title + ": " + headers);
    }
}
