/*
 * Callbacks for template lists: parsed TemplateListBean lists, the raw reply of a game update, or
 * an error, each tagged.
 */
package com.teltatec.aiyoubao.inf

import com.teltatec.aiyoubao.bean.TemplateListBean
import com.teltatec.aiyoubao.net.ErrorResponse

interface TemplateInf {
    fun onInfoSuccess(tag :String?, response: ArrayList<TemplateListBean>)
    fun updateGameSuccess(tag :String?, response: String?)

    fun oninfoFailure(tag :String?, e: ErrorResponse?)

}
