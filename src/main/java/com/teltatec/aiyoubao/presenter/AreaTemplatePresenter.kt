/*
 * Template and game presenter that reports through TemplateInf. The select-all GET parses the
 * reply's data directly as a TemplateListBean array. The paged template query and the game info
 * query instead read the list field of the data object. All three deliver through onInfoSuccess,
 * so the tag identifies which request answered. Game update and game add skip ParseUtils and pass
 * the raw reply to updateGameSuccess. Only the paged query forwards transport failures to
 * oninfoFailure.
 */
package com.teltatec.aiyoubao.presenter

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
import com.teltatec.aiyoubao.ServerApi
import com.teltatec.aiyoubao.base.BasePresenter
import com.teltatec.aiyoubao.bean.ParseUtils
import com.teltatec.aiyoubao.bean.TemplateListBean
import com.teltatec.aiyoubao.inf.TemplateInf
import com.teltatec.aiyoubao.net.ErrorResponse
import com.teltatec.aiyoubao.net.HttpClient
import com.teltatec.aiyoubao.net.HttpParams
import com.teltatec.aiyoubao.net.NetWorkCallback

class AreaTemplatePresenter(val templateInf: TemplateInf) : BasePresenter() {
    /**  selectall 查询
     *
     */
    fun getAreaSelectAll() {
        // This is the only GET in this presenter, and it sends no parameters.
        HttpClient.get(ServerApi.getBaseUrl(ServerApi.ACCOUNT_SELECTALL), null, object : NetWorkCallback {
            override fun onSuccess(tag: String, response: String) {
                val utils = ParseUtils(response)
                // Only a reply that ParseUtils reports as successful reaches the view; a refusal
                // calls nothing.
                if (utils.isSuccess()) {

                    // The data string itself is the array here, so there is no list field to
                    // unwrap, unlike the paged queries below.
                    val selectList = JSON.parseObject(utils.getData(), object : TypeReference<ArrayList<TemplateListBean>>() {

                    })


                    templateInf.onInfoSuccess(tag, selectList)
                }
            }

            override fun onFailure(tag: String, e: ErrorResponse) {

            }
        })
    }

    /** selpage 查询
     *
     */
    fun getAreaSelectList(params: HttpParams) {
        HttpClient.post(ServerApi.getBaseUrl(ServerApi.ACCOUNT_SELECTPAGE), params, object : NetWorkCallback {
            override fun onSuccess(tag: String, response: String) {
                val utils = ParseUtils(response)
                // A refused reply calls nothing on the view, although transport failures are
                // forwarded below.
                if (utils.isSuccess()) {
                    // As in the area query, an exception from parsing or from onInfoSuccess itself
                    // is caught and followed by a call with an empty list.
                    try {
                        val dataJsonObject = JSON.parseObject(utils.getData())
                    val list = dataJsonObject.getString("list")
                      val  listmodel = JSON.parseObject(list, object : TypeReference<ArrayList<TemplateListBean>>() {

                    })

                        templateInf.onInfoSuccess(tag, listmodel)
                    } catch (e: Exception) {
                        templateInf.onInfoSuccess(tag, java.util.ArrayList())
                    }

                }
            }

            override fun onFailure(tag: String, e: ErrorResponse) {
                templateInf.oninfoFailure(tag, e)
            }
        })
    }

    /**
     * Game info is posted to its own endpoint but parsed the same way as the paged template query
     * and delivered through the same onInfoSuccess, so the view tells them apart by tag.
     */
    fun getGameInfo(params: HttpParams) {
        HttpClient.post(ServerApi.getBaseUrl(ServerApi.ACCOUNT_GAME_INFO), params, object : NetWorkCallback {
            override fun onSuccess(tag: String, response: String) {
                val utils = ParseUtils(response)
                if (utils.isSuccess()) {
                    try {
                        val dataJsonObject = JSON.parseObject(utils.getData())
                        val list = dataJsonObject.getString("list")
                        val  listmodel = JSON.parseObject(list, object : TypeReference<ArrayList<TemplateListBean>>() {

                        })
                        templateInf.onInfoSuccess(tag, listmodel)
                    } catch (e: Exception) {
                        templateInf.onInfoSuccess(tag, java.util.ArrayList())
                    }

                }
            }

            override fun onFailure(tag: String, e: ErrorResponse) {

            }
        })
    }
    /** gameUpdateData
     *
     */
    fun updateGameInfoList(params: HttpParams) {
        HttpClient.post(ServerApi.getBaseUrl(ServerApi.ACCOUNT_GAME_UPDATE), params, object : NetWorkCallback {
            override fun onSuccess(tag: String, response: String) {

                    // The reply is not checked with ParseUtils, so the view receives any reply
                    // text, including a server refusal, and must interpret it itself.
                    templateInf.updateGameSuccess(tag,response)

            }

            override fun onFailure(tag: String, e: ErrorResponse) {
            }
        })
    }

    fun addGameInfoList(params: HttpParams) {
        HttpClient.post(ServerApi.getBaseUrl(ServerApi.ACCOUNT_GAME_ADD), params, object : NetWorkCallback {
            override fun onSuccess(tag: String, response: String) {

                // Adding a game also reports through updateGameSuccess with the unchecked raw
                // reply, so the view tells add and update apart only by the tag.
                templateInf.updateGameSuccess(tag,response)

            }

            override fun onFailure(tag: String, e: ErrorResponse) {
            }
        })
    }

}
