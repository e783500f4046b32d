/*
 * Callbacks for template detail screens: a RechageChannlBean list, one TemplateChildBean, the
 * reply text of a commit, or an error; every method also receives the request tag.
 */
package com.teltatec.aiyoubao.inf

import com.teltatec.aiyoubao.bean.RechageChannlBean
import com.teltatec.aiyoubao.bean.TemplateChildBean
import com.teltatec.aiyoubao.net.ErrorResponse

interface TemplateDetailsInf {
    fun onInfoSuccess(tag: String?, response: ArrayList<RechageChannlBean>)
    fun onInfoDetailsSuccess(tag: String?, response: TemplateChildBean)

    fun onCommitSuccess(tag: String?, response:String?)

    fun oninfoFailure(tag: String?, e: ErrorResponse?)

}
