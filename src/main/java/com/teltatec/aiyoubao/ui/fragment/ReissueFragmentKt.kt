@file:JvmName("ReissueFragmentKt")

package com.teltatec.aiyoubao.ui.fragment

import com.teltatec.aiyoubao.bean.AccountPremissBean

/**
 * Private to this file and repeating the key both fragments write literally.
 */
private const val ARG_PARAM1 = "param1"
internal var customItem: AccountPremissBean? = null
/**
 * Shared by both fragments and never reset to false, so once set it lasts for the whole process.
 */
var booRecord: Boolean = false
var month :String = ""
var day:String = ""
