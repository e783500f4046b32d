/*
 * Callbacks for group editing: a SelectAreaGroupBean list when loading, a string reply after an
 * update, or an error.
 */
package com.teltatec.aiyoubao.inf

import com.teltatec.aiyoubao.bean.SelectAreaGroupBean
import com.teltatec.aiyoubao.net.ErrorResponse

interface GroupEditorInf {
    fun onInfoSuccess(tag: String?, response: ArrayList<SelectAreaGroupBean>)
    fun onUpdateSuccess(tag: String?, response: String)

    fun oninfoFailure(tag: String?, e: ErrorResponse?)
}
