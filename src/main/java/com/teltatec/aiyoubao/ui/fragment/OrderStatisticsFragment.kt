/*
 * Shows today's and yesterday's order totals from the server, and enables the order record button
 * only when a permission list passed to the fragment allows it. newInstance stores the list as a
 * Serializable argument and onCreate reads it back. onActivityCreated then wires the refresh
 * control and the record button, posts a request for the current day, and scans the list. Pulling
 * down repeats the same request. A successful reply closes the refresh animation and fills six
 * counters, showing zeros where a value is missing.
 */
@file:JvmName("OrderStatisticsFragmentKt")

package com.teltatec.aiyoubao.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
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
import com.teltatec.aiyoubao.net.ErrorResponse
import com.teltatec.aiyoubao.net.HttpClient
import com.teltatec.aiyoubao.net.HttpParams
import com.teltatec.aiyoubao.net.NetWorkCallback
import com.teltatec.aiyoubao.ui.ActivityOrderRecord

import java.util.ArrayList
import java.util.Calendar

/**
 * The argument key that newInstance writes and onCreate reads.
 */
private const val ARG_PARAM1 = "param1"

class OrderStatisticsFragment : Fragment() {
    /**
     * Permission entries from the arguments; stays null when no list was passed, and then
     * initAccountView returns at once and the record button stays inactive.
     */
    private var param1: ArrayList<AccountPremissBean>? = null
    private var customItem: AccountPremissBean? = null
    /**
     * Only updataView sets this to true. The click listener set up in initView reads it on each
     * tap, so the button can be wired before the permission scan has run.
     */
    private  var booRecord: Boolean = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            it.getSerializable(ARG_PARAM1)?.let {
                param1 = it as ArrayList<AccountPremissBean>
            }
        }

    }
    /**
     * Calls updataView once for each top-level entry whose ename is "DingDanTongJi", so if there
     * are duplicates the last one stays in customItem.
     */
    private fun initAccountView(){
        if(param1 ==null){
            return
        }
        for(i in param1!!){
            when(i.ename){
                "DingDanTongJi"->{
                    if(i.ename == "DingDanTongJi"){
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
                "ChaKanDingDanXiangQing"->{
                    booRecord = true
                    // Without a child named "ChaKanDingDanXiangQing" the button keeps its layout
                    // background and a tap does nothing.
                    requireView().findViewById<TextView>(R.id.search_order_list).setBackgroundResource(R.drawable.shap_2_blue)
                }
            }
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_order_statistics, container, false)

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // initView calls requireView, so it has to run after onCreateView has returned the
        // inflated layout, which is the case by onActivityCreated.
        initView()

        initData()
        // initData only sends the request, so this permission scan runs before the reply comes
        // back.
        initAccountView()
    }

    private fun initData(){
        val instance: Calendar = Calendar.getInstance()
        // Calendar.MONTH counts from zero, so one is added; for example, a MONTH of 2 gives 3,
        // which is padded to "03", and a day of 5 becomes "05".
        var month = instance.get(Calendar.MONTH) + 1
        var day = instance.get(Calendar.DAY_OF_MONTH)
        var monthStr = if(month<10) "0"+month else month.toString()
        var dayStr = if(day<10) "0"+day else day.toString()
        var startTime = "${instance.get(Calendar.YEAR)}-${monthStr}-${dayStr} 00:00:00"
        // Together with startTime this covers the whole current local day, down to the last
        // second.
        var endTime = "${instance.get(Calendar.YEAR)}-${monthStr}-${dayStr} 23:59:59"
        var params = HttpParams()
        params.put("startTime",startTime)
        params.put("endTime",endTime)
        HttpClient.post(ServerApi.getBaseUrl(ServerApi.ACCOUNT_ORDER_LIST), params,object : NetWorkCallback {
            override fun onSuccess(tag: String?, body: String?) {
                // The user may have left the page before the reply came; its view is gone then.
                if (view == null) return
                val parseUtils = ParseUtils(body)
                if (parseUtils.isSuccess) {
                    if(requireView().findViewById<SmartRefreshLayout>(R.id.order_refresh) != null){
                        // This closes the pull-to-refresh animation after a manual refresh; the
                        // same call runs after the first load as well.
                        requireView().findViewById<SmartRefreshLayout>(R.id.order_refresh).closeHeaderOrFooter()  //关闭刷新动画
                    }
                    // Counts go through JudgeNullInt and money amounts through JudgeNull, so
                    // missing fields show "0" and "0.00" respectively.
                    val mInfo: AccountInfoBean =  Gson().fromJson(parseUtils.data,AccountInfoBean::class.java)
                    requireView().findViewById<TextView>(R.id.today_succes_num).JudgeNullInt(mInfo.successTotal)
                    requireView().findViewById<TextView>(R.id.today_order_num).JudgeNull(mInfo.successTotalAmount)
                    requireView().findViewById<TextView>(R.id.today_income_num).JudgeNull(mInfo.merchantTotalIncome)

                    requireView().findViewById<TextView>(R.id.yesterday_succes_num).JudgeNullInt(mInfo.yesterdayTotal)
                    requireView().findViewById<TextView>(R.id.yesterday_order_num).JudgeNull(mInfo.yesterdayTotalAmount)
                    requireView().findViewById<TextView>(R.id.yesterday_income_num).JudgeNull(mInfo.yesterdayMerchantTotalIncome)

                } else {
                    ToastUtils.showShort(parseUtils.msg)
                }
            }

            override fun onFailure(tag: String?, error: ErrorResponse?) {

            }
        })
    }

    /**
     * A non-null value is shown exactly as the server sent it, with no formatting.
     */
    private fun TextView.JudgeNull(str:String?){
        if(str == null)this.text = "0.00" else this.text = str
    }
    private fun TextView.JudgeNullInt(str:String?){
        if(str == null)this.text = "0" else this.text = str
    }

    private fun initView() {
        // With load-more turned off, only a pull-down refresh reaches this listener, which reruns
        // initData.
        requireView().findViewById<SmartRefreshLayout>(R.id.order_refresh).setEnableLoadMore(false)  //是否启用上拉加载功能
        requireView().findViewById<SmartRefreshLayout>(R.id.order_refresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
               initData()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
            }
        })
        requireView().findViewById<TextView>(R.id.search_order_list).setOnClickListener {
            if(booRecord) startActivity(Intent(activity, ActivityOrderRecord::class.java))
        }
    }

    companion object {

        /**
         * The list goes into the arguments as a Serializable, so its elements must be serializable
         * too for the fragment state to be saved.
         */
        @JvmStatic
        fun newInstance(param1: ArrayList<AccountPremissBean>) =
            OrderStatisticsFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(ARG_PARAM1, param1)
                }
            }
    }
}
