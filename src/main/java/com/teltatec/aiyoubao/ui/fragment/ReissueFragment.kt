/*
 * Shows the current day's reissue totals and controls which reissue entries can be used, based on
 * a permission list passed to the fragment. The flow is the same as the order statistics screen:
 * newInstance writes the list and onCreate reads it back. onViewCreated then subscribes to
 * EventBus, wires the buttons, overlays and refresh, posts the request and scans the permissions.
 * A REFRESH_REISSUE event or a pull-down reruns the request. Three child permissions decide the
 * entries: one enables the record button, and the other two hide the overlays that block touches
 * on the two reissue entries.
 */
@file:JvmName("ReissueFragmentKt")

package com.teltatec.aiyoubao.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.teltatec.aiyoubao.R
import com.teltatec.aiyoubao.ServerApi
import com.teltatec.aiyoubao.bean.AccountInfoBean
import com.teltatec.aiyoubao.bean.AccountPremissBean
import com.teltatec.aiyoubao.bean.ParseUtils
import com.teltatec.aiyoubao.inf.EventParams
import com.teltatec.aiyoubao.net.ErrorResponse
import com.teltatec.aiyoubao.net.HttpClient
import com.teltatec.aiyoubao.net.HttpParams
import com.teltatec.aiyoubao.net.NetWorkCallback
import com.teltatec.aiyoubao.ui.ActivityRecharge
import com.teltatec.aiyoubao.ui.ActivityReissueReocde
import com.teltatec.aiyoubao.ui.ActivityWholeReissue

import java.util.ArrayList
import java.util.Calendar

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The argument key that newInstance writes and onCreate reads.
 */
private const val ARG_PARAM1 = "param1"
/**
 * This is a top-level variable, so every ReissueFragment shares it, and the last matching entry
 * scanned by any instance is the one kept.
 */
internal var customItem: AccountPremissBean? = null
/**
 * File-level and never reset to false, so once set it lasts for the whole process.
 * OrderStatisticsFragment keeps its own flag.
 */
var booRecord: Boolean = false
/**
 * Top-level strings holding the zero-padded month and day of the latest initData call; they are
 * empty until the first call and are overwritten on every refresh.
 */
var month :String = ""
var day:String = ""

class ReissueFragment : Fragment() ,View.OnClickListener{
        /**
         * Stays null when no list was passed; initAccountView then returns at once, so both
         * overlays stay visible and the record button stays inactive.
         */
        private var param1: ArrayList<AccountPremissBean>? = null
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            arguments?.let {
                it.getSerializable(ARG_PARAM1)?.let {
                    param1 = it as ArrayList<AccountPremissBean>
                }
            }

        }

        override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {

            return inflater.inflate(R.layout.fragment_reissue, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // Subscribes in onViewCreated so that a REFRESH_REISSUE event reloads the totals; only
            // events of that type trigger a reload. onDestroyView unsubscribes.
            EventBus.getDefault().register(this)
            // These calls use requireView, which is valid here because onViewCreated receives the
            // view that was just inflated.
            initView()
            initData()
            initAccountView()
        }

        override fun onDestroyView() {
            EventBus.getDefault().unregister(this)
            super.onDestroyView()
        }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refresh(eventRefresh: EventParams?) {
        // A null event gives a null type, which matches no branch and is ignored.
        when (eventRefresh?.getParamsType()) {
            EventParams.REFRESH_REISSUE->
                initData()


        }
    }
    /**
     * Calls updataView once for each top-level entry whose ename is "BuFaQingKuang"; duplicates
     * run it again.
     */
    private fun initAccountView(){
        if(param1 ==null){
            return
        }
        for(i in param1!!){
            when(i.ename){
                "BuFaQingKuang"->{
                    if(i.ename == "BuFaQingKuang"){
                        customItem = i
                        updataView()
                    }
                }


            }
        }


    }
    private fun updataView(){
        // Assumes the matched entry has a non-null son list; a null there throws here.
        val itemList : ArrayList<AccountPremissBean.SO> = customItem!!.son!!
        for(i in itemList){
            when(i.ename){
                "ChaKanBuFaJiLu"->{
                    // booRecord is file-level and is never reset, so the grant lasts for the
                    // process.
                    booRecord = true
                    requireView().findViewById<TextView>(R.id.reissue_recode_bt).setBackgroundResource(R.drawable.shap_2_blue)
                }
                "ShouDongChongZhi"->{
                    // Hiding this overlay lets touches reach the self_reissue entry under it;
                    // without this child the entry stays blocked.
                    requireView().findViewById<View>(R.id.self_reissue_view).visibility = View.GONE
                }
                "ZhengQuBuFa"->{
                    // Same as above for the whole_reissue entry and its overlay.
                    requireView().findViewById<View>(R.id.whole_reissue_view).visibility = View.GONE
                }
            }
        }
    }
    private fun initData(){
        val instance: Calendar = Calendar.getInstance()
        var monthOfYear = instance.get(Calendar.MONTH) + 1
        var dayOfMonth = instance.get(Calendar.DAY_OF_MONTH)
        // Writes the shared month and day values as well as building the request range; for
        // example, a MONTH of 0 gives "01".
        month = if(monthOfYear<10) "0"+monthOfYear else monthOfYear.toString()
        day = if(dayOfMonth<10) "0"+dayOfMonth else dayOfMonth.toString()
        var startTime = "${instance.get(Calendar.YEAR)}-${month}-${day} 00:00:00"
        var endTime = "${instance.get(Calendar.YEAR)}-${month}-${day} 23:59:59"
        var params = HttpParams()
        params.put("startTime",startTime)
        params.put("endTime",endTime)
        HttpClient.post(ServerApi.getBaseUrl(ServerApi.ACCOUNT_REISSUE_TODAYSUM), params,object : NetWorkCallback {
            override fun onSuccess(tag: String?, body: String?) {
                // The user may have left the page before the reply came; its view is gone then.
                if (view == null) return
                val parseUtils = ParseUtils(body)
                if (parseUtils.isSuccess) {
                    if(requireView().findViewById<SmartRefreshLayout>(R.id.reissue_refresh) != null){
                        requireView().findViewById<SmartRefreshLayout>(R.id.reissue_refresh).closeHeaderOrFooter()  //关闭刷新动画
                    }
                    val mInfo: AccountInfoBean =  Gson().fromJson(parseUtils.data,AccountInfoBean::class.java)
                    // The three totals are written only if all three views are found in the
                    // current layout.
                    if(requireView().findViewById<TextView>(R.id.reissue_num) != null
                        && requireView().findViewById<TextView>(R.id.success_reissue_num)!= null
                        && requireView().findViewById<TextView>(R.id.fail_reissue_num)!= null){
                        requireView().findViewById<TextView>(R.id.reissue_num).JudgeNull(mInfo.totalAmount)
                        requireView().findViewById<TextView>(R.id.success_reissue_num).JudgeNull(mInfo.successTotalAmount)
                        requireView().findViewById<TextView>(R.id.fail_reissue_num).JudgeNull(mInfo.failTotalAmount)
                    }

                } else {
                    // Because of the string concatenation, a null msg is shown as the text "null"
                    // instead of being passed as null.
                    ToastUtils.showShort(""+parseUtils.msg)
                }
            }

            override fun onFailure(tag: String?, error: ErrorResponse?) {

            }
        })
    }
    private fun TextView.JudgeNull(str:String?){
        if(str == null)this.text = "0.00" else this.text = str
    }
    private fun initView() {
        requireView().findViewById<TextView>(R.id.self_reissue).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.whole_reissue).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.reissue_recode_bt).setOnClickListener(this)
        // The overlay views swallow all touches so the entries beneath them can't be used
        requireView().findViewById<View>(R.id.self_reissue_view).setOnTouchListener(object: View.OnTouchListener{
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                // Returning true marks every touch as handled, so nothing gets through to the
                // views beneath while the overlay is visible.
                return true
            }

        })
        requireView().findViewById<View>(R.id.whole_reissue_view).setOnTouchListener(object: View.OnTouchListener{
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                return true
            }
        })
        requireView().findViewById<SmartRefreshLayout>(R.id.reissue_refresh).setEnableLoadMore(false)  //是否启用上拉加载功能
        requireView().findViewById<SmartRefreshLayout>(R.id.reissue_refresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                initData()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
            }
        })
    }

    /**
     * The two reissue entries open their screens with no check of their own; they are gated only
     * by whether their overlays are visible.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.self_reissue -> {
                startActivity(
                    Intent(activity, ActivityRecharge::class.java)
                )
            }
            R.id.whole_reissue -> {
                startActivity(
                    Intent(activity, ActivityWholeReissue::class.java)
                )
            }
            R.id.reissue_recode_bt -> {
                // The flag is read at tap time, so the record screen opens only once some instance
                // has found "ChaKanBuFaJiLu".
                if(booRecord) startActivity(
                    Intent(activity, ActivityReissueReocde::class.java)
                )
            }

        }
    }

    companion object {
        /**
         * The permission list goes into the arguments as a Serializable; onCreate reads it back
         * under the same key.
         */
        @JvmStatic
        fun newInstance(param1: ArrayList<AccountPremissBean>) =
            ReissueFragment().apply {
                    arguments = Bundle().apply {
                        putSerializable(ARG_PARAM1, param1)
                    }

            }
    }
}
