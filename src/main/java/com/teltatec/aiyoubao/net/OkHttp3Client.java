/*
 * Builds OkHttp requests from a URL and an HttpParams bag, all meant to run on the shared mClient
 * with its fixed timeouts. createRequest picks an Authorization header from a stored token and
 * logs the params and headers. It then attaches a body by request type: a JSON body for POST and
 * PUT, a multipart form for FORM, and none otherwise. Tokens are read from SPUtils on each call
 * rather than cached, except privateKey, which is cached once it is non-empty. addExtQuery carries
 * the same credential in the query string instead of a header.
 */
package com.teltatec.aiyoubao.net;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.SPUtils;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/***********
 * 说明:网络请求工具类
 ***********/
public class OkHttp3Client {
    /**
     * Lazily filled by getPrivateKey from the stored "privateKey" entry; while it is empty, every
     * call reads storage again.
     */
    public static String privateKey = "";
    /**
     * Scratch value that addExtQuery overwrites on every call, so a token from an earlier call is
     * never reused.
     */
    private static String mToken;
    /**
     * When non-empty, addExtQuery uses this string verbatim as the Authorization value, with no
     * "OAuth " prefix added.
     */
    public static String token = "";
    private static final int REQ_WIDTH = 360;

    private static final int REQ_HEIGHT = 640;
    /**
     * 10 * 60 = 600, so uploads may take ten minutes to write; like the read and connect values
     * below, it is read as seconds by the builder.
     */
    private static final long DEFAULT_WRITE_TIMEOUT = 10 * 60;
    private static final long DEFAULT_READ_TIMEOUT = 60;
    private static final long DEFAULT_CONN_TIMEOUT = 30;
    private static final MediaType JSON_TYPE = MediaType.Companion.parse("application/json; charset=utf-8");

    /**
     * Codes compared against params.getRequestType(); REQUEST_GET or any unlisted value leaves the
     * builder without a body, so OkHttp sends a GET.
     */
    public static final int REQUEST_GET = 1;
    public static final int REQUEST_POST = 2;
    public static final int REQUEST_FORM = 3;
    public static final int REQUEST_PUT = 4;

    public static final OkHttpClient mClient = new OkHttpClient.Builder()
            .writeTimeout(DEFAULT_WRITE_TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(DEFAULT_READ_TIMEOUT, TimeUnit.SECONDS)
            .connectTimeout(DEFAULT_CONN_TIMEOUT, TimeUnit.SECONDS)
            .build();

    /**
     * isAyb selects the header source: true uses the stored "accessToken", false uses
     * "account_token" through createHeaders.
     */
    public static Request createRequest(boolean isAyb, String url, HttpParams params) {
        String url_real = createUrl(url, params);
        HttpParams.printBody(params.getStringHashMap(), "请求体的参数");
        Headers headers;
        if (isAyb) {
            headers = createAYBHeaders();
        } else {
            headers = createHeaders();
        }
        HttpParams.printHead(headers.toMultimap(), "请求Header的参数");
        Request.Builder requestBuilder = new Request.Builder().url(url_real).headers(headers);

        if (params.getRequestType() == REQUEST_POST) {
            requestBuilder.post(createRequestBody(params));
        } else if (params.getRequestType() == REQUEST_PUT) {
            requestBuilder.put(createRequestBody(params));

        } else if (params.getRequestType() == REQUEST_FORM) {
            requestBuilder.post(createMultipartBody(params));
            // Only form requests carry params.getTag(), which OkHttp exposes again through
            // Request.tag().
            requestBuilder.tag(params.getTag());
        }
        return requestBuilder.build();
    }

    /**
     * Same as the three-argument form with isAyb false: the header always comes from
     * "account_token".
     */
    public static Request createRequest(String url, HttpParams params) {
        String url_real = createUrl(url, params);
        HttpParams.printBody(params.getStringHashMap(), "请求体的参数");
        Headers headers = createHeaders();
        HttpParams.printHead(headers.toMultimap(), "请求Header的参数");

        Request.Builder requestBuilder = new Request.Builder().url(url_real).headers(headers);

        if (params.getRequestType() == REQUEST_POST) {
            requestBuilder.post(createRequestBody(params));
        } else if (params.getRequestType() == REQUEST_PUT) {
            requestBuilder.put(createRequestBody(params));

        } else if (params.getRequestType() == REQUEST_FORM) {
            requestBuilder.post(createMultipartBody(params));
            requestBuilder.tag(params.getTag());
        }
        return requestBuilder.build();
    }

    /**
     * 获取私钥
     *
     * @return 私钥
     */
    public static String getPrivateKey() {
        if (TextUtils.isEmpty(privateKey)) {
            privateKey = SPUtils.getInstance().getString("privateKey");
        }
        return privateKey;
    }

    /**
     * If building fails, for example because the stored token holds characters OkHttp rejects in a
     * header value, empty headers are returned and the request goes out unauthenticated.
     */
    private static Headers createHeaders() {
        try {
            return new Headers.Builder()
                    .add("Authorization", "OAuth " + getAccountToken())
                    .add("Platform", "app")
                    .build();
        } catch (Exception e) {

            return new Headers.Builder()
                    .build();
        }

    }

    private static Headers createAYBHeaders() {
        try {
            return new Headers.Builder()
                    .add("Authorization", "OAuth " + SPUtils.getInstance().getString("accessToken"))
                    .add("Platform", "app")
                    .build();
        } catch (Exception e) {

            return new Headers.Builder()
                    .build();
        }

    }

    public static String getAccountToken() {
        return SPUtils.getInstance().getString("account_token");
    }


    /**
     * Each String or boxed-primitive value becomes "key=value&", and other value types are
     * skipped; for example, {a=1} on "/p" gives "/p?a=1&", with a trailing '&' and unencoded
     * values.
     */
    private static String addQuerys(HttpParams params, String url_real) {
        if (params.getStringHashMap() != null && params.getStringHashMap().size() > 0) {

            if (!url_real.contains("?")) {
                url_real += "?";
            }


            for (String key : params.getStringHashMap().keySet()) {
                Object value = params.getStringHashMap().get(key);

                if (value instanceof String) {
                    url_real += key + "=" + value + "&";
                } else if (value instanceof Integer) {
                    url_real += key + "=" + value + "&";
                } else if (value instanceof Boolean) {
                    url_real += key + "=" + value + "&";
                } else if (value instanceof Long) {
                    url_real += key + "=" + value + "&";
                } else if (value instanceof Short) {
                    url_real += key + "=" + value + "&";
                } else if (value instanceof Byte) {
                    url_real += key + "=" + value + "&";
                } else if (value instanceof Character) {
                    url_real += key + "=" + value + "&";
                } else if (value instanceof Float) {
                    url_real += key + "=" + value + "&";
                } else if (value instanceof Double) {
                    url_real += key + "=" + value + "&";
                }
            }
        }

        return url_real;
    }


    /**
     * Appends "Authorization=..." to the URL. The static token wins when it is set; otherwise
     * "OAuth " plus the stored accessToken is used. A URL already holding "?a=1" becomes
     * "?a=1&Authorization=...".
     */
    public static String addExtQuery(String url) {
        // A null or empty URL returns "" rather than a bare "?Authorization=..." string.
        if (TextUtils.isEmpty(url)) {
            return "";
        }

        // The separator is chosen so exactly one joins the new pair: "/p" becomes "/p?", while
        // "/p?" and "/p?a=1&" stay as they are.
        if (!url.contains("?")) {
            url += "?";
        } else if (!url.endsWith("?") && !url.endsWith("&")) {
            url += "&";
        }
        mToken = token;


        if (TextUtils.isEmpty(mToken)) {
            mToken = "OAuth " + SPUtils.getInstance().getString("accessToken");

        }

        url += "Authorization=" + mToken;

        return url;
    }

    /**
     * The whole params map is serialized with fastjson, so {id=5} becomes the body {"id":5}.
     */
    private static RequestBody createRequestBody(HttpParams params) {
        return RequestBody.Companion.create(JSON.toJSONString(params.getStringHashMap()), JSON_TYPE);
    }


    private static RequestBody createMultipartBody(HttpParams params) {
        MultipartBody.Builder multiBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, Object> entry : params.getStringHashMap().entrySet()) {
            // Every value becomes text through String.valueOf, so a null value is sent as "null";
            // no file parts are added here.
            multiBuilder.addFormDataPart(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return multiBuilder.build();
    }


    /**
     * The params are not used, so the URL passes through as given.
     */
    private static String createUrl(String url, HttpParams params) {
        return url;
    }
}
