/*
 * Callbacks delivering a SelectAreaGroupBean list, a ReissueListBean list or an ErrorResponse,
 * each together with the tag of its request.
 */
package com.teltatec.aiyoubao.inf

import com.teltatec.aiyoubao.bean.ReissueListBean
import com.teltatec.aiyoubao.bean.SelectAreaGroupBean
import com.teltatec.aiyoubao.net.ErrorResponse

interface ReissueRecodInf {
    fun onInfoSuccess(tag: String?, response:ArrayList<SelectAreaGroupBean>)
    fun onReissueSuccess(tag: String?, response:ArrayList<ReissueListBean>)

    fun oninfoFailure(tag: String?, e: ErrorResponse?)

}
