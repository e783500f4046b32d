/*
 * Activity base that calls createPresenter once in onCreate, after the superclass setup, and keeps
 * the result in mBasePresenter.
 */
package com.teltatec.aiyoubao.base

import android.os.Bundle

abstract class BaseMVPActivity<T : BasePresenter> : BaseActivity() {


    var mBasePresenter: T? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mBasePresenter = createPresenter()

    }

    /**
     * 创建presenter
     */
    protected abstract fun createPresenter(): T?


}
