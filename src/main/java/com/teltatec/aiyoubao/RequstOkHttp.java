/*
 * Builds okhttp requests for the player API and enqueues them on the shared client
 * OkHttp3Client.mClient, through one shared instance. Every request goes through builder, which
 * reads the accessToken from SPUtils each time it is called, so a token saved after login is used
 * by the next request. The three send methods differ only in their body: none, JSON text, or one
 * multipart file. Each call returns at once, and the result arrives only through the callback.
 */
package com.teltatec.aiyoubao;

import com.blankj.utilcode.util.SPUtils;
import com.teltatec.aiyoubao.net.OkHttp3Client;

import java.io.File;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Requests of the player (wallet) API. Each carries the stored accessToken; the okhttp callback
 * runs on okhttp's own thread.
 */
public class RequstOkHttp {
    private static final MediaType JSON = MediaType.Companion.parse("application/json; charset=utf-8");
    private static final RequstOkHttp instance = new RequstOkHttp();

    public static RequstOkHttp getInstance() {
        return instance;
    }

    /**
     * The Authorization value is "OAuth " followed by the stored token, and the Platform header is
     * fixed to "app".
     */
    private Request.Builder builder(String url) {
        return new Request.Builder().url(url)
                .header("Authorization", "OAuth " + SPUtils.getInstance().getString("accessToken"))
                .header("Platform", "app");
    }

    public void Get(String url, Callback callback) {
        OkHttp3Client.mClient.newCall(builder(url).get().build()).enqueue(callback);
    }

    public void Post(String json, String url, Callback callback) {
        // The json text is sent exactly as given, so the caller must serialise it first.
        RequestBody body = RequestBody.Companion.create(json, JSON);
        OkHttp3Client.mClient.newCall(builder(url).post(body).build()).enqueue(callback);
    }

    /** Uploads one file as the multipart part "file". */
    public void UpFile(String url, File file, Callback callback) {
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(),
                        RequestBody.Companion.create(file, MediaType.Companion.parse("image/*")))
                .build();
        OkHttp3Client.mClient.newCall(builder(url).post(body).build()).enqueue(callback);
    }
}
