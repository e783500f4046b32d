/*
 * Serves a reissue record screen with four lookups: the reissue list, the area list, the group
 * list and the pay product list. Only getReissueList unwraps a nested "list" field and guards its
 * parsing with a try/catch. The other three parse data directly as SelectAreaGroupBean arrays.
 * Those three all report through onInfoSuccess, so only the tag distinguishes their results. On a
 * server rejection getReissueList calls oninfoFailure with a null error before toasting; the other
 * three only toast.
 */
package com.teltatec.aiyoubao.presenter

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
import com.blankj.utilcode.util.ToastUtils
import com.teltatec.aiyoubao.ServerApi
import com.teltatec.aiyoubao.base.BasePresenter
import com.teltatec.aiyoubao.bean.ParseUtils
import com.teltatec.aiyoubao.bean.ReissueListBean
import com.teltatec.aiyoubao.bean.SelectAreaGroupBean
import com.teltatec.aiyoubao.inf.ReissueRecodInf
import com.teltatec.aiyoubao.net.ErrorResponse
import com.teltatec.aiyoubao.net.HttpClient
import com.teltatec.aiyoubao.net.HttpParams
import com.teltatec.aiyoubao.net.NetWorkCallback

class ReissueRecodePresenter(val inf: ReissueRecodInf) : BasePresenter() {

    fun getReissueList(params: HttpParams) {
        HttpClient.post(ServerApi.getBaseUrl(ServerApi.ACCOUNT_REISSUE_LIST), params, object : NetWorkCallback {
            override fun onSuccess(tag: String, response: String) {
                var parseUtils = ParseUtils(response)
                if (parseUtils.isSuccess) {

                    try {
                        // Data is an object whose "list" string is parsed a second time into
                        // ReissueListBean items. If either parse step throws, the empty list in
                        // the catch is delivered instead.
                        var list = JSON.parseObject<ArrayList<ReissueListBean>>(JSON.parseObject(parseUtils.data).getString("list"), object : TypeReference<ArrayList<ReissueListBean>>() {})

                        inf.onReissueSuccess(tag, list)
                    } catch (e: Exception) {
                        inf.onReissueSuccess(tag, ArrayList())
                    }

                } else {
                    // Passing null as the ErrorResponse signals a server-side rejection rather
                    // than a transport error. oninfoFailure must accept null here, and the message
                    // is shown by the toast that follows.
                    inf.oninfoFailure(tag, null)
                    ToastUtils.showShort(parseUtils.msg)
                }
            }

            override fun onFailure(tag: String, e: ErrorResponse) {
                inf.oninfoFailure(tag, e)
            }
        })
    }

    fun getAreaList(params: HttpParams) {
        HttpClient.post(ServerApi.getBaseUrl(ServerApi.ACCOUNT_SELECT_AREALIST), params, object : NetWorkCallback {
            override fun onSuccess(tag: String, response: String) {
                var parseUtils = ParseUtils(response)
                if (parseUtils.isSuccess) {
                    // Unlike the reissue list, this parse has no try/catch, so malformed data ends
                    // onSuccess without any view callback.
                    val list = JSON.parseObject<ArrayList<SelectAreaGroupBean>>(parseUtils.data, object : TypeReference<ArrayList<SelectAreaGroupBean>>() {})
                    inf.onInfoSuccess(tag, list)
                } else {
                    ToastUtils.showShort(parseUtils.msg)
                }
            }

            override fun onFailure(tag: String, e: ErrorResponse) {
                inf.oninfoFailure(tag, e)
            }
        })
    }

    /**
     * This is the same request and handling as GroupIfnoPresenter.getGroupList, delivered to this
     * screen's onInfoSuccess.
     */
    fun getGroupList() {
        HttpClient.post(ServerApi.getBaseUrl(ServerApi.ACCOUNT_SELECT_GROUPLIST), null, object : NetWorkCallback {
            override fun onSuccess(tag: String, response: String) {
                val parseUtils = ParseUtils(response)
                if (parseUtils.isSuccess) {
                    val list = JSON.parseObject<ArrayList<SelectAreaGroupBean>>(parseUtils.data, object : TypeReference<ArrayList<SelectAreaGroupBean>>() {})
                    inf.onInfoSuccess(tag, list)
                } else {
                    ToastUtils.showShort(parseUtils.msg)
                }
            }

            override fun onFailure(tag: String, e: ErrorResponse) {
                inf.oninfoFailure(tag, e)
            }
        })
    }

    fun getPayProductList(params: HttpParams) {
        HttpClient.post(ServerApi.getBaseUrl(ServerApi.ACCOUNT_PAY_PRODUCT), params, object : NetWorkCallback {
            override fun onSuccess(tag: String, response: String) {
                var parseUtils = ParseUtils(response)
                if (parseUtils.isSuccess) {
                    // Pay products are read with the same SelectAreaGroupBean shape as areas and
                    // groups, so the view receives them as that type.
                    val list = JSON.parseObject<ArrayList<SelectAreaGroupBean>>(parseUtils.data, object : TypeReference<ArrayList<SelectAreaGroupBean>>() {})
                    inf.onInfoSuccess(tag, list)
                } else {
                    ToastUtils.showShort(parseUtils.msg)
                }
            }

            override fun onFailure(tag: String, e: ErrorResponse) {
                inf.oninfoFailure(tag, e)
            }
        })
    }
}
