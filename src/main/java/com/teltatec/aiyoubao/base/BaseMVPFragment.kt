/*
 * Fragment counterpart: onCreate stores the subclass's non-null presenter in mBasePresenter, which
 * stays null until onCreate has run.
 */
package com.teltatec.aiyoubao.base

import android.os.Bundle

import androidx.fragment.app.Fragment

abstract class BaseMVPFragment<T:BasePresenter> : Fragment(){

    var mBasePresenter :T?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mBasePresenter=createPresenter()
    }

    protected abstract fun createPresenter():T

}
