/*
 * Area presenter that posts caller-built HttpParams to three endpoints and reports through
 * AreaListInf. The paged query unwraps the reply's data object, reads its list field and parses
 * that with fastjson into AreaListBean objects. The detection and load requests instead pass the
 * whole raw reply text to onSuccess and also show toasts. Only the paged query forwards transport
 * failures to the view.
 */
package com.teltatec.aiyoubao.presenter

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
import com.blankj.utilcode.util.ToastUtils
import com.teltatec.aiyoubao.ServerApi
import com.teltatec.aiyoubao.base.BasePresenter
import com.teltatec.aiyoubao.bean.AreaListBean
import com.teltatec.aiyoubao.bean.ParseUtils
import com.teltatec.aiyoubao.inf.AreaListInf
import com.teltatec.aiyoubao.net.ErrorResponse
import com.teltatec.aiyoubao.net.HttpClient
import com.teltatec.aiyoubao.net.HttpParams
import com.teltatec.aiyoubao.net.NetWorkCallback

class AreaListPresener(val areaListInf: AreaListInf) : BasePresenter() {
    /** selpage 查询
     *
     */
    fun getAreaList(params: HttpParams) {
        HttpClient.post(ServerApi.getBaseUrl(ServerApi.ACCOUNT_PARTITION_SEECTPAGE), params, object : NetWorkCallback {
            override fun onSuccess(tag: String, response: String) {
                val utils = ParseUtils(response)
                if (utils.isSuccess()) {
                    // The catch covers parsing and also the oninfoSuccess call itself. An
                    // exception thrown there, by the parser or by the view, ends in a call to
                    // oninfoSuccess with an empty list, so the view may be called twice.
                    try {
                        val dataJsonObject = JSON.parseObject(utils.getData())
                        val list = dataJsonObject.getString("list")
                      // The anonymous TypeReference subclass keeps the generic
                      // ArrayList<AreaListBean> type at runtime, so fastjson builds AreaListBean
                      // elements rather than plain maps.
                      val  listmodel = JSON.parseObject(list, object : TypeReference<ArrayList<AreaListBean>>() {

                    })

                        areaListInf.oninfoSuccess(tag, listmodel)
                    } catch (e: Exception) {
                        areaListInf.oninfoSuccess(tag, java.util.ArrayList())
                    }

                } else {
                    // A server-side failure goes to the view with code 100 and the server message,
                    // like a network failure.
                    areaListInf.oninfoFailure(tag, ErrorResponse(100, utils.getMsg()))
                }
            }

            override fun onFailure(tag: String, e: ErrorResponse) {
                areaListInf.oninfoFailure(tag, e)
            }
        })
    }

    fun getDetectionList(params: HttpParams) {
        HttpClient.post(ServerApi.getBaseUrl(ServerApi.ACCOUNT_TESTING), params, object : NetWorkCallback {
            override fun onSuccess(tag: String, response: String) {
                val utils = ParseUtils(response)
                if (utils.isSuccess()) {
                    // The full reply, not just its data part, is handed over unparsed.
                    areaListInf.onSuccess(tag,response)

                }
                // This line runs after the if, so the server message is toasted on success and on
                // refusal alike.
                ToastUtils.showShort(utils.getMsg())
            }

            override fun onFailure(tag: String, e: ErrorResponse) {

            }
        })
    }
    /** loadPartion
     *
     */
    fun getProList(params: HttpParams) {
        HttpClient.post(ServerApi.getBaseUrl(ServerApi.ACCOUNT_LOADPARTION), params, object : NetWorkCallback {
            override fun onSuccess(tag: String, response: String) {
                val utils = ParseUtils(response)
                if (utils.isSuccess()) {
                    // A success shows a fixed "loaded" toast before the raw reply is passed on; a
                    // refusal only toasts the server message.
                    ToastUtils.showShort("加载成功")

                    areaListInf.onSuccess(tag,response)

                } else {
                        ToastUtils.showShort(utils.getMsg())

                }
            }

            override fun onFailure(tag: String, e: ErrorResponse) {

            }
        })
    }

}
