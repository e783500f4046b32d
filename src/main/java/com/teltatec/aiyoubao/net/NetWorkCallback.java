package com.teltatec.aiyoubao.net;

/**
 * Result of an HttpClient request, delivered on the main thread. The tag is the request URL as
 * it was passed to HttpClient.
 */
public interface NetWorkCallback {
    /**
     * Only HTTP 2xx with a body; a server error code inside the body still lands here.
     */
    void onSuccess(String tag, String response);

    void onFailure(String tag, ErrorResponse e);
}
