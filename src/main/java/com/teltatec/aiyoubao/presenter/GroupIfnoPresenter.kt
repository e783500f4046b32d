/*
 * Sends the group list, group rename and group creation requests, and reports the results to the
 * GroupEditorInf view passed in the constructor. The list call parses the response before handing
 * it on. The rename and create calls pass the raw response body to the same onUpdateSuccess
 * callback. Transport failures from all three calls go to oninfoFailure.
 */
package com.teltatec.aiyoubao.presenter

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
import com.blankj.utilcode.util.ToastUtils
import com.teltatec.aiyoubao.ServerApi
import com.teltatec.aiyoubao.base.BasePresenter
import com.teltatec.aiyoubao.bean.ParseUtils
import com.teltatec.aiyoubao.bean.SelectAreaGroupBean
import com.teltatec.aiyoubao.inf.GroupEditorInf
import com.teltatec.aiyoubao.net.ErrorResponse
import com.teltatec.aiyoubao.net.HttpClient
import com.teltatec.aiyoubao.net.HttpParams
import com.teltatec.aiyoubao.net.NetWorkCallback

class GroupIfnoPresenter(val inf: GroupEditorInf) : BasePresenter() {

    /**
     * Posts with null params. The view hears back only when isSuccess is true; on a server
     * rejection the message is toasted and no view callback runs.
     */
    fun getGroupList() {
        HttpClient.post(ServerApi.getBaseUrl(ServerApi.ACCOUNT_SELECT_GROUPLIST), null, object : NetWorkCallback {
            override fun onSuccess(tag: String, response: String) {
                val parseUtils = ParseUtils(response)
                if (parseUtils.isSuccess) {
                    // The anonymous TypeReference subclass captures the full generic type, so
                    // fastjson builds SelectAreaGroupBean elements instead of raw JSON maps. This
                    // call has no try/catch, so a parse exception leaves onSuccess without calling
                    // the view.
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
     * The response goes to onUpdateSuccess without passing through ParseUtils, so the view must
     * read the server's status from the body itself.
     */
    fun updateGroupName(params: HttpParams) {
        HttpClient.post(ServerApi.getBaseUrl(ServerApi.ACCPOUNT_GROUP_UPDATE), params, object : NetWorkCallback {
            override fun onSuccess(tag: String, response: String) {

                if (response != null) {
                    inf.onUpdateSuccess(tag, response)
                }

            }

            override fun onFailure(tag: String, e: ErrorResponse) {
                inf.oninfoFailure(tag, e)
            }
        })
    }

    /**
     * Creation reports through the same onUpdateSuccess as renaming, so only the tag tells the two
     * results apart.
     */
    fun addGroupName(params: HttpParams) {
        HttpClient.post(ServerApi.getBaseUrl(ServerApi.ACCPOUNT_GROUP_ADD), params, object : NetWorkCallback {
            override fun onSuccess(tag: String, response: String) {
                if (response != null) {
                    inf.onUpdateSuccess(tag, response)
                }

            }

            override fun onFailure(tag: String, e: ErrorResponse) {
                inf.oninfoFailure(tag, e)
            }
        })
    }
}
