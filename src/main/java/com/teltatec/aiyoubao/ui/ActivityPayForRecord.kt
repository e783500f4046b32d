/*
 * Shows a paged, filterable list of payout records fetched from the server. The filter inputs come
 * from two text fields that are read at request time, and from a date picker and two option
 * dialogs that store their choices in the string fields. The search button calls the refresh
 * layout's auto-refresh, whose refresh callback clears the list and requests page 1. Load-more
 * requests the next page and appends it. dataList is shared with the adapter by reference, so
 * every change to it is followed by notifyDataSetChanged.
 */
package com.teltatec.aiyoubao.ui

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.blankj.utilcode.util.ToastUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.teltatec.aiyoubao.R
import com.teltatec.aiyoubao.ServerApi
import com.teltatec.aiyoubao.adapter.PayforRecorderAdapter
import com.teltatec.aiyoubao.base.BaseActivity
import com.teltatec.aiyoubao.bean.ParseUtils
import com.teltatec.aiyoubao.bean.PayForRecordBean
import com.teltatec.aiyoubao.net.ErrorResponse
import com.teltatec.aiyoubao.net.HttpClient
import com.teltatec.aiyoubao.net.HttpParams
import com.teltatec.aiyoubao.net.NetWorkCallback
import com.teltatec.aiyoubao.util.CustomTitle
import com.teltatec.aiyoubao.util.pick.SelectTimeDialog

import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * The activity is its own click listener, so every clickable filter view is handled in onClick by
 * its id.
 */
class ActivityPayForRecord : BaseActivity(), View.OnClickListener {
    private var adapter: PayforRecorderAdapter? = null
    /**
     * Built in initTimePopup and shared by both date fields; timeType decides which field a picked
     * date is written to.
     */
    private var pvTime: TimePickerView? = null
    var selectPayTypeDialog: SelectTimeDialog? = null
    var selectPayStatusDialog: SelectTimeDialog? = null
    /**
     * 0 means the picker fills the start date and any other value means the end date; onClick sets
     * it just before showing the picker.
     */
    private var timeType = 0

    /**
     * One-based page number sent as pageNum; onRefresh resets it to 1.
     */
    private var page = 1
    /**
     * Handed to the adapter by reference, so it is changed in place and never replaced.
     */
    private val dataList = ArrayList<PayForRecordBean>()
    /**
     * Dates are kept as yyyyMMdd strings with the dashes removed; an empty string is sent as is
     * and sets no bound.
     */
    private var startTime = ""
    private var endTime = ""
    /**
     * Server codes for the chosen pay type and status, both empty while 全部 is selected.
     */
    private var payType = ""
    private var payStatus = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_for_record)
        initView()
        initPayTypeDialog()
        initStatusDialog()
    }

    val paytypeList = ArrayList<String>()
    private fun initPayTypeDialog() {
        paytypeList.add("全部")
        paytypeList.add("银行卡")
        paytypeList.add("支付宝")
        selectPayTypeDialog = SelectTimeDialog(this, paytypeList)
        selectPayTypeDialog?.setOnSelectItemListener(object :
            SelectTimeDialog.OnSelectItemListener {
            override fun selectItem(position: Int) {
                findViewById<TextView>(R.id.payfor_select_paytype).text = paytypeList[position]
                // Position 0 is 全部 and sends no filter; every other position shifts down by one,
                // so 银行卡 gives "0" and 支付宝 gives "1".
                payType = if (position == 0) {
                    ""
                } else {
                    (position - 1).toString() + ""
                }
            }

        })
    }

    val payStatusList = ArrayList<String>()
    private fun initStatusDialog() {
        payStatusList.add("全部")
        payStatusList.add("等待付款")
        payStatusList.add("付款中")
        payStatusList.add("付款成功")
        payStatusList.add("付款失败")
        selectPayStatusDialog = SelectTimeDialog(this, payStatusList)
        selectPayStatusDialog?.setOnSelectItemListener(object :
            SelectTimeDialog.OnSelectItemListener {
            override fun selectItem(position: Int) {
                findViewById<TextView>(R.id.payfor_select_status).text = payStatusList[position]
                // Same mapping as the pay type: "全部" gives an empty string, "等待付款" gives "0" and
                // "付款失败" gives "3".
                payStatus = if (position == 0) {
                    ""
                } else {
                    (position - 1).toString() + ""
                }
            }

        })
    }

    private fun initView() {
        findViewById<TextView>(R.id.payfor_select_start_time)?.setOnClickListener(this)
        findViewById<TextView>(R.id.payfor_select_end_time)?.setOnClickListener(this)
        findViewById<TextView>(R.id.payfor_select_paytype)?.setOnClickListener(this)
        findViewById<TextView>(R.id.payfor_select_status)?.setOnClickListener(this)
        findViewById<TextView>(R.id.payfor_select_search)?.setOnClickListener(this)
        findViewById<CustomTitle>(R.id.payfor_recode_title).setTitle("代付记录")

        findViewById<RecyclerView>(R.id.pay_for_list).layoutManager = LinearLayoutManager(this)
        adapter = PayforRecorderAdapter(this, dataList)
        findViewById<RecyclerView>(R.id.pay_for_list).adapter = adapter

        findViewById<SmartRefreshLayout>(R.id.pay_for_refresh)
            .setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    // The page is advanced before the request and rolled back if the request
                    // fails, so the next load-more asks for the same page again.
                    page++
                    initData()
                }

                override fun onRefresh(refreshLayout: RefreshLayout) {
                    // Clearing and notifying first means the old rows are not shown while page 1
                    // loads.
                    dataList.clear()
                    adapter?.notifyDataSetChanged()
                    page = 1
                    initData()
                }

            })
        // This fires onRefresh, so page 1 loads as soon as the screen opens.
        findViewById<SmartRefreshLayout>(R.id.pay_for_refresh).autoRefresh()
        findViewById<LinearLayout>(R.id.pay_for_search).setOnClickListener(this)
        findViewById<RecyclerView>(R.id.pay_for_list).setOnTouchListener(object :
            View.OnTouchListener {
            // Any touch on the list hides the search popup; returning false leaves the event to
            // the RecyclerView, so scrolling still works.
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                findViewById<LinearLayout>(R.id.search_popup_layout).visibility = View.GONE
                return false
            }

        })
    }

    /**
     * Builds the query from the current filter state and posts it. The order and batch filters are
     * read from their EditTexts at call time, while the dates, type and status come from fields
     * that the pickers set.
     */
    private fun initData() {
        val params = HttpParams()
        params.put("batchNo", findViewById<EditText>(R.id.payfor_select_picinum).text.toString())
        params.put("endDate", endTime)
        params.put(
            "merchantOrderNo",
            findViewById<EditText>(R.id.payfor_select_order).text.toString()
        )
        params.put("pageNum", page)
        // The page size is fixed at 10 rows per request.
        params.put("pageSize", "10")
        params.put("payType", payType)
        params.put("startDate", startTime)
        params.put("status", payStatus)
        HttpClient.post(
            ServerApi.getBaseUrl(ServerApi.ACCOUNT_PAY_ORDER_LIST),
            params,
            object : NetWorkCallback {
                override fun onSuccess(tag: String?, response: String?) {
                    // The header or footer is closed on success and on failure, so the refresh or
                    // load-more spinner always stops.
                    findViewById<SmartRefreshLayout>(R.id.pay_for_refresh).closeHeaderOrFooter()
                    val parser = ParseUtils(response)
                    if (parser.isSuccess) {
                        val jsonObject = JSON.parseObject(parser.data)
                        val list = JSON.parseObject(
                            jsonObject.getString("list"),
                            object : TypeReference<ArrayList<PayForRecordBean>>() {})
                        // Rows are appended, not replaced: onRefresh has already emptied the list
                        // for page 1, and each load-more page extends it.
                        dataList.addAll(list)
                        adapter?.notifyDataSetChanged()
                        // The empty view depends on the whole list, so a load-more page with no
                        // rows keeps the earlier rows visible.
                        if (dataList.isNotEmpty()) {
                            findViewById<TextView>(R.id.no_pay_for_data_view).visibility =
                                View.GONE
                        } else {
                            findViewById<TextView>(R.id.no_pay_for_data_view).visibility =
                                View.VISIBLE
                        }
                    } else {
                        ToastUtils.showShort(parser.msg)
                        // Undoes the increment made in onLoadMore; page 1 is never decremented.
                        if (page > 1) page--
                    }
                }

                override fun onFailure(tag: String?, e: ErrorResponse?) {
                    findViewById<SmartRefreshLayout>(R.id.pay_for_refresh).closeHeaderOrFooter()
                    if (page > 1) page--
                }

            })
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // A new picker is built every time window focus changes, and it replaces the one held in
        // pvTime.
        initTimePopup()
    }

    private fun initTimePopup() {
        val format = SimpleDateFormat("yyyy-MM-dd")
        val selectedDate = Calendar.getInstance()

        val startDate = Calendar.getInstance()
        // Kotlin's indexed assignment calls Calendar.set(year, month, day) with a zero-based
        // month, so these two calendars set the earliest and latest dates the picker allows.
        startDate[1900, 1] = 1
        val endDate = Calendar.getInstance()
        endDate[2050, 2] = 28

        pvTime =
            TimePickerBuilder(this, OnTimeSelectListener { date, v ->
                val time = format.format(date)
                if (timeType == 0) {
                    findViewById<TextView>(R.id.payfor_select_start_time)?.text = "$time"
                    startTime = time.replace("-", "")
                } else {
                    findViewById<TextView>(R.id.payfor_select_end_time)?.text = "$time"
                    endTime = time.replace("-", "")
                }
            }).setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .setType(booleanArrayOf(true, true, true, false, false, false))
                .setLabel("", "", "", "", "", "")
                .isCenterLabel(false)
                .setDividerColor(-0xdb5263)
                .isCyclic(false).build()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.payfor_select_start_time -> {//选择开始时间
                timeType = 0
                pvTime?.show()
            }
            R.id.payfor_select_end_time -> {//选择结束时间
                timeType = 1
                pvTime?.show()
            }
            R.id.payfor_select_paytype -> {//选择支付方式
                selectPayTypeDialog?.show()
            }
            R.id.payfor_select_status -> {//选择支付状态
                selectPayStatusDialog?.show()
            }
            R.id.payfor_select_search -> {//点击搜索
                // autoRefresh fires onRefresh, which clears the list and reloads page 1 with the
                // current filters.
                findViewById<SmartRefreshLayout>(R.id.pay_for_refresh).autoRefresh()
                findViewById<LinearLayout>(R.id.search_popup_layout).visibility = View.GONE
            }
            R.id.pay_for_search -> {//开启搜索弹窗
                findViewById<LinearLayout>(R.id.search_popup_layout).visibility = View.VISIBLE
            }
        }
    }
}
