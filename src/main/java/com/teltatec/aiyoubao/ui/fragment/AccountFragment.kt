/*
 * Shows account figures and links to withdrawal, pay-for-another, their records and settlement,
 * with access controlled by a permission list. newInstance puts the list into the arguments, and
 * onCreate reads it back. onViewCreated then sets up listeners, sends three presenter requests and
 * hides the overlay for each permitted child entry. The presenter answers through onInfoSuccess or
 * oninfoFailure, and the request URL passed as tag decides which text views are filled or whether
 * the settlement entry shows. Pull-to-refresh repeats the three requests, and every view lookup
 * goes through requireView(), so it works only while the view exists.
 */
package com.teltatec.aiyoubao.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.teltatec.aiyoubao.R
import com.teltatec.aiyoubao.ServerApi
import com.teltatec.aiyoubao.base.BaseMVPFragment
import com.teltatec.aiyoubao.bean.AccountInfoBean
import com.teltatec.aiyoubao.bean.AccountPremissBean
import com.teltatec.aiyoubao.inf.AccountInf
import com.teltatec.aiyoubao.net.ErrorResponse
import com.teltatec.aiyoubao.presenter.AccountPresenter
import com.teltatec.aiyoubao.ui.ActivityCloseAndAccount
import com.teltatec.aiyoubao.ui.ActivityPayForAnother
import com.teltatec.aiyoubao.ui.ActivityPayForRecord
import com.teltatec.aiyoubao.ui.ActivityWithdraw
import com.teltatec.aiyoubao.ui.ActivityWithdrawRecord

/**
 * Bundle key used by newInstance when storing the permission list and by onCreate when reading it
 * back; the two must stay identical.
 */
private const val ARG_PARAM1 = "param1"

class AccountFragment : BaseMVPFragment<AccountPresenter>(), AccountInf, View.OnClickListener {
    /**
     * Permission list taken from the arguments; it stays null when the fragment is built without
     * them, and then initAccountView leaves every overlay in place.
     */
    private var param1: ArrayList<AccountPremissBean>? = null

    private var customItem: AccountPremissBean? = null //我的账户bean
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            if (arguments?.getSerializable(ARG_PARAM1) != null) {
                // The cast is unchecked: it relies on newInstance having stored an ArrayList of
                // AccountPremissBean under this key.
                param1 = it.getSerializable(ARG_PARAM1) as ArrayList<AccountPremissBean>
            }
        }
    }


    /**
     * Must run after the layout exists, because updataView calls requireView(). Each top-level
     * entry whose ename is "WoDeZhangHu" becomes customItem and is applied at once; if several
     * match, each hides its overlays and the last one stays in customItem.
     */
    private fun initAccountView() {
        param1 ?: return
        param1!!.forEach {
            when (it.ename) {
                "WoDeZhangHu" -> {
                    customItem = it
                    updataView()
                }
            }
        }
    }

    private fun updataView() {
        // customItem is non-null here because the only caller assigns it just before. Each child
        // whose ename matches one of the five names hides the matching overlay; a child with a
        // null or unknown ename changes nothing, so a feature stays covered unless the list grants
        // it.
        customItem!!.son.forEach {
            it.ename ?: return@forEach
            when (it.ename) {
                "ShiShiJieSuan" -> requireView().findViewById<View>(R.id.account_settlement_view).visibility =
                    View.GONE
                "TiXian" -> requireView().findViewById<View>(R.id.account_withdraw_view).visibility =
                    View.GONE
                "DaiFuJiLu" -> requireView().findViewById<View>(R.id.pay_for_recorder_view).visibility =
                    View.GONE
                "DaiFu" -> requireView().findViewById<View>(R.id.pay_for_another_view).visibility =
                    View.GONE
                "TiXianJiLu" -> requireView().findViewById<View>(R.id.pay_for_withdraw_view).visibility =
                    View.GONE
            }
        }
    }

    /**
     * Sends three independent requests; their results come back through onInfoSuccess in any order
     * and are told apart by tag.
     */
    private fun initData() {
        mBasePresenter?.getSelectAccount()
        mBasePresenter?.getTodaySum()
        mBasePresenter?.getSelectConfig()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_account, container, false)
    }

    /**
     * initView runs first, so click and refresh listeners exist before any data arrives;
     * initAccountView runs last and only changes overlay visibility.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
        initAccountView()
    }

    override fun createPresenter(): AccountPresenter = AccountPresenter(this)
    private fun initView() {
        // Load-more is switched off, so only pull-to-refresh triggers onRefresh.
        requireView().findViewById<SmartRefreshLayout>(R.id.account_refresh)
            .setEnableLoadMore(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.account_refresh)
            .setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    // The header closes at once rather than waiting for responses, and then the
                    // same three requests as initData are sent again.
                    requireView().findViewById<SmartRefreshLayout>(R.id.account_refresh)
                        .closeHeaderOrFooter()
                    mBasePresenter?.getSelectAccount()
                    mBasePresenter?.getTodaySum()
                    mBasePresenter?.getSelectConfig()
                }

                override fun onLoadMore(refreshLayout: RefreshLayout) {
                }

            })
        requireView().findViewById<TextView>(R.id.account_withdraw_bt).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.pay_for_another_tv).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.pay_for_another_recorder)
            .setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.pay_for_withdraw_record).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.account_settlement).setOnClickListener(this)
        // Each overlay consumes every touch event it receives by returning true, and stops doing
        // so only once updataView sets it GONE.
        requireView().findViewById<View>(R.id.pay_for_another_view)
            .setOnTouchListener { v, event ->
                true
            }
        requireView().findViewById<View>(R.id.pay_for_recorder_view)
            .setOnTouchListener { v, event ->
                true
            }
        requireView().findViewById<View>(R.id.account_withdraw_view)
            .setOnTouchListener { v, event ->
                true
            }
        requireView().findViewById<View>(R.id.pay_for_withdraw_view)
            .setOnTouchListener { v, event ->
                true
            }
        requireView().findViewById<View>(R.id.account_settlement_view)
            .setOnTouchListener { v, event ->
                true
            }
    }

    /**
     * Each id opens its screen with a plain Intent that carries no extras; a null view or any
     * other id does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            //提现
            R.id.account_withdraw_bt -> {
                startActivity(Intent(this.activity, ActivityWithdraw::class.java))
            }
            //代付
            R.id.pay_for_another_tv -> {
                startActivity(Intent(this.activity, ActivityPayForAnother::class.java))
            }
            //代付记录
            R.id.pay_for_another_recorder -> {
                startActivity(Intent(this.activity, ActivityPayForRecord::class.java))
            }
            //提现记录
            R.id.pay_for_withdraw_record -> {
                startActivity(Intent(this.activity, ActivityWithdrawRecord::class.java))
            }
            //封账结算
            R.id.account_settlement->{
                startActivity(Intent(this.activity, ActivityCloseAndAccount::class.java))
            }

        }
    }

    override fun onInfoSuccess(tag: String?, response: AccountInfoBean) {
        // Every response arrives as AccountInfoBean, and the tag, compared with the full URL from
        // ServerApi.getBaseUrl, decides which fields are read. A null tag or any other URL matches
        // no branch, and the response is dropped.
        if (tag.equals(ServerApi.getBaseUrl(ServerApi.ACCOUNT_INFO)))
        {
            JudgeNull(requireView().findViewById<TextView>(R.id.cash_withdraw_num), response.cashWithdrawal)
            JudgeNull(requireView().findViewById<TextView>(R.id.freezing_text), response.freezing)
            JudgeNull(requireView().findViewById<TextView>(R.id.cash_in), response.cashIn)
        }
        else if (tag.equals(ServerApi.getBaseUrl(ServerApi.ACCOUNT_TODAYSUM)))
        {
            JudgeNull(requireView().findViewById<TextView>(R.id.tody_settledAmt), response.todySettledAmt)
            JudgeNull(requireView().findViewById<TextView>(R.id.total_incom), response.merchantTotalIncome)
        }
        else if (tag.equals(ServerApi.getBaseUrl(ServerApi.ACCOUNT_SELECTCONFIG)))
        {
            // Only the exact string "1" shows the settlement entry; any other value, null
            // included, hides it, so a later response can switch it either way.
            if (response.payStatus == "1")
            {
                requireView().findViewById<FrameLayout>(R.id.account_settlement).visibility = View.VISIBLE
            }
            else
            {
                requireView().findViewById<FrameLayout>(R.id.account_settlement).visibility = View.GONE
            }
        }
    }

    override fun oninfoFailure(tag: String?, e: ErrorResponse?) {
        // Errors from all three requests share this one toast, whatever their tag.
        ToastUtils.showShort(e?.toString())
    }

    /**
     * A null amount is shown as "0.00"; any non-null string is shown unchanged.
     */
    private fun JudgeNull(textView:TextView, value:String?)
    {
        if (value == null)
        {
            textView.setText("0.00")
        }
        else
        {
            textView.setText(value)
        }
    }

    companion object {

        /**
         * Stores the list under ARG_PARAM1 in the arguments Bundle, which the fragment framework
         * keeps across re-creation; a fragment built any other way leaves param1 null.
         */
        @JvmStatic
        fun newInstance(param1: ArrayList<AccountPremissBean>) =
            AccountFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(ARG_PARAM1, param1)

                }
            }
    }
}
