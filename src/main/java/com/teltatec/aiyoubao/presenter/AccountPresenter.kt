/*
 * Account presenter that issues three POST requests with no parameters and answers each through
 * the AccountInf passed in. Every reply is wrapped in ParseUtils. When isSuccess holds, Gson reads
 * the data as an AccountInfoBean and hands it to onInfoSuccess. All three requests share that one
 * callback, so the view must use the tag to know which request answered. Transport failures go
 * straight to oninfoFailure.
 */
package com.teltatec.aiyoubao.presenter

import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.teltatec.aiyoubao.ServerApi
import com.teltatec.aiyoubao.base.BasePresenter
import com.teltatec.aiyoubao.bean.AccountInfoBean
import com.teltatec.aiyoubao.bean.ParseUtils
import com.teltatec.aiyoubao.inf.AccountInf
import com.teltatec.aiyoubao.net.ErrorResponse
import com.teltatec.aiyoubao.net.HttpClient
import com.teltatec.aiyoubao.net.NetWorkCallback

class AccountPresenter(val accountInf: AccountInf) : BasePresenter() {
    /**
     *  account info Selectaccount  账户详情
     */
    fun getSelectAccount() {
        HttpClient.post(ServerApi.getBaseUrl(ServerApi.ACCOUNT_INFO), null, object : NetWorkCallback {
            override fun onSuccess(tag: String, response: String) {
                val utils = ParseUtils(response)
                if (utils.isSuccess()) {
                    val accountInfoBean = Gson().fromJson(utils.getData(), AccountInfoBean::class.java)
                    accountInf.onInfoSuccess(tag, accountInfoBean)
                } else {
                    // A refusal from the server reaches the view the same way as a transport
                    // failure: code 100 with the server's message.
                    val errorResponse = ErrorResponse(100, utils.getMsg())
                    accountInf.oninfoFailure(tag,errorResponse)
                }
            }

            override fun onFailure(tag: String, e: ErrorResponse) {
                accountInf.oninfoFailure(tag, e)
            }
        })
    }

    /**
     *  account  getTodaySum 账户今日数据总
     */
    fun getTodaySum() {
        // Today's totals are parsed into the same AccountInfoBean type as the account details and
        // reported through the same onInfoSuccess; only the tag tells the two apart.
        HttpClient.post(ServerApi.getBaseUrl(ServerApi.ACCOUNT_TODAYSUM), null, object : NetWorkCallback {
            override fun onSuccess(tag: String, response: String) {
                val utils = ParseUtils(response)
                if (utils.isSuccess()) {
                    val accountInfoBean = Gson().fromJson(utils.getData(), AccountInfoBean::class.java)
                    accountInf.onInfoSuccess(tag, accountInfoBean)
                } else {
                    val errorResponse = ErrorResponse(100, utils.getMsg())
                    accountInf.oninfoFailure(tag,errorResponse)
                }
            }

            override fun onFailure(tag: String, e: ErrorResponse) {
                accountInf.oninfoFailure(tag, e)
            }
        })
    }

    /**
     *  account info selectconfig 账户配置
     */
    fun getSelectConfig() {
        HttpClient.post(ServerApi.getBaseUrl(ServerApi.ACCOUNT_SELECTCONFIG), null, object : NetWorkCallback {
            override fun onSuccess(tag: String, response: String) {
                val utils = ParseUtils(response)
                if (utils.isSuccess()) {
                    val accountInfoBean = Gson().fromJson(utils.getData(), AccountInfoBean::class.java)
                    accountInf.onInfoSuccess(tag, accountInfoBean)
                } else {
                    // Unlike the other two requests, a refused config reply is shown only as a
                    // short toast, and the view gets no failure callback.
                    ToastUtils.showShort(utils.getMsg())

                }
            }

            // Transport failures still reach the view through oninfoFailure.
            override fun onFailure(tag: String, e: ErrorResponse) {
                accountInf.oninfoFailure(tag, e)
            }
        })
    }

}
