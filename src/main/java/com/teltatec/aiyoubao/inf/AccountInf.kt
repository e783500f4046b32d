/*
 * Callback contract for account requests: a parsed AccountInfoBean on success, otherwise a
 * possibly null ErrorResponse.
 */
package com.teltatec.aiyoubao.inf

import com.teltatec.aiyoubao.bean.AccountInfoBean
import com.teltatec.aiyoubao.net.ErrorResponse

interface AccountInf {
    fun onInfoSuccess(tag: String?, response: AccountInfoBean)

    fun oninfoFailure(tag: String?, e: ErrorResponse?)

}
