/*
 * Loads group lists, a single partition record, lists from caller-supplied URLs and game info, and
 * submits an area through a caller-supplied URL. Every lookup parses inside a try/catch. If
 * parsing throws, the view still gets a callback, with an empty list or a newly constructed
 * InstallAreaBean. When ParseUtils reports no success, no callback runs at all. commitArea alone
 * skips ParseUtils and passes the raw body to commitInfo.
 */
package com.teltatec.aiyoubao.presenter

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
import com.teltatec.aiyoubao.ServerApi
import com.teltatec.aiyoubao.base.BasePresenter
import com.teltatec.aiyoubao.bean.InstallAreaBean
import com.teltatec.aiyoubao.bean.ParseUtils
import com.teltatec.aiyoubao.bean.TemplateListBean
import com.teltatec.aiyoubao.inf.InstallAreaInf
import com.teltatec.aiyoubao.net.ErrorResponse
import com.teltatec.aiyoubao.net.HttpClient
import com.teltatec.aiyoubao.net.HttpParams
import com.teltatec.aiyoubao.net.NetWorkCallback

/**
 * Presenter for install areas; network failures of the lookups are ignored, and only a failed
 * commit reaches the view's oninfoFailure.
 */
class InstallAreaPresener(val installAreaInf: InstallAreaInf) : BasePresenter() {

    /**
     * The group list is parsed here as TemplateListBean and delivered through oninfoSuccess, while
     * the other presenters read the same endpoint as SelectAreaGroupBean.
     */
    fun getGroupList() {
        HttpClient.post(ServerApi.getBaseUrl(ServerApi.ACCOUNT_SELECT_GROUPLIST), null, object : NetWorkCallback {
            override fun onSuccess(tag: String, response: String) {
                var parseUtils = ParseUtils(response)
                if (parseUtils.isSuccess) {
                    try {
                        var list = JSON.parseObject<ArrayList<TemplateListBean>>(parseUtils.data, object : TypeReference<ArrayList<TemplateListBean>>() {})
                        installAreaInf.oninfoSuccess(tag, list)
                    } catch (e: Exception) {
                        // If parsing throws, the view gets oninfoSuccess with zero items. This
                        // differs from a false isSuccess, which produces no callback.
                        installAreaInf.oninfoSuccess(tag, ArrayList())
                    }
                }
            }

            override fun onFailure(tag: String, e: ErrorResponse) {

            }
        })
    }

    /**
     * The data payload here is a single object, so it is parsed straight into one InstallAreaBean
     * rather than a list.
     */
    fun getFindListById(params: HttpParams) {
        HttpClient.post(ServerApi.getBaseUrl(ServerApi.ACCOUNT_PARTITION_FIND), params, object : NetWorkCallback {
            override fun onSuccess(tag: String, response: String) {
                var parseUtils = ParseUtils(response)
                if (parseUtils.isSuccess) {

                    try {
                        var bean = JSON.parseObject(parseUtils.data, InstallAreaBean::class.java)
                        installAreaInf.onfindByIdSuccess(tag, bean)
                    } catch (e: Exception) {
                        // A parse exception yields a freshly constructed InstallAreaBean instead
                        // of skipping onfindByIdSuccess.
                        installAreaInf.onfindByIdSuccess(tag, InstallAreaBean())
                    }

                }
            }

            override fun onFailure(tag: String, e: ErrorResponse) {

            }
        })
    }

    /**
     * The list handling matches getGroupList, but the endpoint is the full URL the caller passes,
     * not one built through ServerApi.getBaseUrl. That lets one method serve any endpoint whose
     * data is a TemplateListBean array.
     */
    fun getListById(params: HttpParams, url: String) {
        HttpClient.post(url, params, object : NetWorkCallback {
            override fun onSuccess(tag: String, response: String) {
                var parseUtils = ParseUtils(response)
                if (parseUtils.isSuccess) {

                    try {
                        var bean = JSON.parseObject<ArrayList<TemplateListBean>>(parseUtils.data, object : TypeReference<ArrayList<TemplateListBean>>() {})

                        installAreaInf.oninfoSuccess(tag, bean)
                    } catch (e: Exception) {
                        installAreaInf.oninfoSuccess(tag, ArrayList())
                    }

                }
            }

            override fun onFailure(tag: String, e: ErrorResponse) {

            }
        })
    }

    /**
     * Game info arrives wrapped: data is an object, and its "list" field holds the array.
     */
    fun getGameInfo(params: HttpParams) {
        HttpClient.post(ServerApi.getBaseUrl(ServerApi.ACCOUNT_GAME_INFO), params, object : NetWorkCallback {
            override fun onSuccess(tag: String, response: String) {
                var parseUtils = ParseUtils(response)
                if (parseUtils.isSuccess) {

                    try {
                        // The code parses data as an object, reads "list" back as a string, then
                        // parses that string into TemplateListBean items. For example, data
                        // {"list":[{},{}]} gives two items. If data is not a JSON object, the
                        // exception goes to the empty-list branch.
                        var bean = JSON.parseObject(JSON.parseObject(parseUtils.data).getString("list"), object : TypeReference<ArrayList<TemplateListBean>>() {})
                        installAreaInf.oninfoSuccess(tag, bean)
                    } catch (e: Exception) {
                        installAreaInf.oninfoSuccess(tag, ArrayList())
                    }

                }
            }

            override fun onFailure(tag: String, e: ErrorResponse) {

            }
        })
    }

    /**
     * The submission goes to the caller's URL. On success commitInfo gets the unparsed body, and
     * the view has to work out the server's verdict itself.
     */
    fun commitArea(params: HttpParams, url: String) {
        HttpClient.post(url, params, object : NetWorkCallback {
            override fun onSuccess(tag: String, response: String) {
                installAreaInf.commitInfo(tag, response)

            }

            override fun onFailure(tag: String, e: ErrorResponse) {
                installAreaInf.oninfoFailure(tag, e)
            }
        })
    }
}
