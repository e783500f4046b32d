/*
 * View callbacks for area requests: raw reply text, a parsed AreaListBean list, or an error, each
 * with the request tag.
 */
package com.teltatec.aiyoubao.inf

import com.teltatec.aiyoubao.bean.AreaListBean
import com.teltatec.aiyoubao.net.ErrorResponse

interface AreaListInf {
    fun onSuccess(tag: String?, response: String?)
    fun oninfoSuccess(tag: String?, bean: ArrayList<AreaListBean>)

    fun oninfoFailure(tag: String?, e: ErrorResponse?)

}
