/*
 * Callbacks for install-area screens: a template list, one InstallAreaBean looked up by id, the
 * text returned by a commit, or an error, each tagged.
 */
package com.teltatec.aiyoubao.inf

import com.teltatec.aiyoubao.bean.InstallAreaBean
import com.teltatec.aiyoubao.bean.TemplateListBean
import com.teltatec.aiyoubao.net.ErrorResponse

interface InstallAreaInf {
    fun oninfoSuccess(tag: String?, bean: ArrayList<TemplateListBean>)
    fun onfindByIdSuccess(tag: String?, bean: InstallAreaBean)
    fun commitInfo(tag: String?, info: String?)
    fun oninfoFailure(tag: String?, e: ErrorResponse?)

}
