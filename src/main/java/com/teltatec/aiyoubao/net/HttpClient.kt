/*
 * Sends requests through the shared OkHttp3Client client and hands each result back on the main
 * thread. post and get fill in an empty HttpParams when none is given and stamp the request type
 * on it. They then let OkHttp3Client build the request and pass it to send, which enqueues it. The
 * callback receives the url as its tag, with the raw body on success or an ErrorResponse on
 * failure.
 */
package com.teltatec.aiyoubao.net

import android.os.Handler
import android.os.Looper
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

/**
 * Requests of the merchant ("account") API. The callback runs on the main thread, and its tag is
 * exactly the url given here.
 */
object HttpClient {
    private val mainHandler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun post(url: String, params: HttpParams?, callback: NetWorkCallback) {
        post(false, url, params, callback)
    }

    /** isAyb sends the player's accessToken instead of the merchant's account_token. */
    @JvmStatic
    fun post(isAyb: Boolean, url: String, params: HttpParams?, callback: NetWorkCallback) {
        // A null params becomes a new empty HttpParams; a given one is changed in place, and its
        // request type is overwritten with POST.
        val p = params ?: HttpParams()
        p.requestType = OkHttp3Client.REQUEST_POST
        send(OkHttp3Client.createRequest(isAyb, url, p), url, callback)
    }

    @JvmStatic
    fun get(url: String, params: HttpParams?, callback: NetWorkCallback) {
        val p = params ?: HttpParams()
        p.requestType = OkHttp3Client.REQUEST_GET
        send(OkHttp3Client.createRequest(url, p), url, callback)
    }

    private fun send(request: okhttp3.Request, url: String, callback: NetWorkCallback) {
        OkHttp3Client.mClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // Network failures carry code -1 and the exception's message, which may be null.
                mainHandler.post { callback.onFailure(url, ErrorResponse(-1, e.message)) }
            }

            override fun onResponse(call: Call, response: Response) {
                val code = response.code
                // The status and body are read here, on OkHttp's callback thread, because string()
                // reads from the network; only the finished values are posted to the main thread.
                val body = response.body?.string()
                mainHandler.post {
                    // Anything else, such as a non-2xx status or a missing body, goes to onFailure
                    // with the HTTP status code and reason phrase.
                    if (response.isSuccessful && body != null) {
                        callback.onSuccess(url, body)
                    } else {
                        callback.onFailure(url, ErrorResponse(code, response.message))
                    }
                }
            }
        })
    }
}
