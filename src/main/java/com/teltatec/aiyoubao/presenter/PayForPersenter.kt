/*
 * Creates a payment order and loads merchant account information for an AccountInf view. Both
 * calls turn a server-side rejection into an ErrorResponse with code 100 and the server message.
 * The view therefore handles rejections and transport failures through the same oninfoFailure. The
 * account data is parsed with Gson rather than fastjson.
 */
package com.teltatec.aiyoubao.presenter

import android.app.Activity
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.teltatec.aiyoubao.ServerApi
import com.teltatec.aiyoubao.base.BasePresenter
import com.teltatec.aiyoubao.bean.AccountInfoBean
import com.teltatec.aiyoubao.bean.ParseUtils
import com.teltatec.aiyoubao.inf.AccountInf
import com.teltatec.aiyoubao.net.ErrorResponse
import com.teltatec.aiyoubao.net.HttpClient
import com.teltatec.aiyoubao.net.HttpParams
import com.teltatec.aiyoubao.net.NetWorkCallback

class PayForPersenter(val accountInf: AccountInf) : BasePresenter() {


    /**
     * On success the callback finishes the given Activity directly, so the caller must pass the
     * screen that should close once the order is accepted.
     */
    fun commitPayForInfo(params: HttpParams, context: Activity) {
        HttpClient.post(ServerApi.getBaseUrl(ServerApi.ACCOUNT_ORDER_CREATE), params, object : NetWorkCallback {

            override fun onSuccess(tag: String, response: String) {

                var parseUtils = ParseUtils(response)
                if (parseUtils.isSuccess) {

                    context.finish()
                } else {
                    // Code 100 marks a rejection reported in the response body, as opposed to
                    // whatever codes HttpClient supplies for transport errors.
                    var res = ErrorResponse(100, parseUtils.msg)
                    accountInf.oninfoFailure(tag, res)
                }
                // The toast sits outside the if/else, so the server message appears after a
                // successful order as well as after a rejection.
                ToastUtils.showShort(parseUtils.msg)
            }

            override fun onFailure(tag: String, e: ErrorResponse) {
                accountInf.oninfoFailure(tag, e)
            }
        })
    }


    fun getMerchantAccount() {

        HttpClient.post(ServerApi.getBaseUrl(ServerApi.ACCOUNT_MERCHANTACCOUNT), null, object : NetWorkCallback {
            override fun onSuccess(tag: String, response: String) {
                var parseUtils = ParseUtils(response)
                if (parseUtils.isSuccess) {
                    // Gson maps the data string onto AccountInfoBean by its class; there is no
                    // try/catch around it.
                    var bean = Gson().fromJson<AccountInfoBean>(parseUtils.data, AccountInfoBean::class.java)
                    accountInf.onInfoSuccess(tag, bean)
                } else {
                    var res = ErrorResponse(100, parseUtils.msg)
                    accountInf.oninfoFailure(tag, res)
                }
            }

            override fun onFailure(tag: String, e: ErrorResponse) {
                accountInf.oninfoFailure(tag, e)
            }
        })

    }
}
