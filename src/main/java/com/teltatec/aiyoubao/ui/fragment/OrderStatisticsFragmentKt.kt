@file:JvmName("OrderStatisticsFragmentKt")

package com.teltatec.aiyoubao.ui.fragment

/**
 * Holds the same key that newInstance and onCreate write out literally.
 */
private const val ARG_PARAM1 = "param1"
