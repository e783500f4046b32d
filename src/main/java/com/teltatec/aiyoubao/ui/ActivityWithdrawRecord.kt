/*
 * Lists withdrawal records in pages of 10, filtered by date range and trade status. The filter
 * popup sets the startTime, endTime and tradeStatus fields through a date picker and a status
 * dialog. Its search button hides the popup and calls autoRefresh. That triggers onRefresh, which
 * clears dataList, resets page to 1 and calls initData. Load-more increments page and calls
 * initData again. initData reads the current filters and page, appends the parsed records to
 * dataList, which the adapter shares, and toggles the empty-data view.
 */
package com.teltatec.aiyoubao.ui

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.blankj.utilcode.util.ToastUtils
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.teltatec.aiyoubao.R
import com.teltatec.aiyoubao.ServerApi
import com.teltatec.aiyoubao.adapter.WithdrawRecordAdapter
import com.teltatec.aiyoubao.base.BaseActivity
import com.teltatec.aiyoubao.bean.ParseUtils
import com.teltatec.aiyoubao.bean.PayForRecordBean
import com.teltatec.aiyoubao.net.ErrorResponse
import com.teltatec.aiyoubao.net.HttpClient
import com.teltatec.aiyoubao.net.HttpParams
import com.teltatec.aiyoubao.net.NetWorkCallback
import com.teltatec.aiyoubao.util.pick.SelectTimeDialog
import kotlinx.android.synthetic.main.activity_withdraw_record.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class ActivityWithdrawRecord : BaseActivity() ,View.OnClickListener{


    private var timeType: Int=0// 0 起始时间 1:结束时间
    /**
     * Stays null until the first window focus change builds it, so date clicks before then do
     * nothing.
     */
    private var pvTime: TimePickerView? = null
    /**
     * Dates are held as yyyyMMdd with the dashes removed; an empty string sends no bound.
     */
    private var startTime:String=""
    private var endTime:String=""
    /**
     * Empty means all statuses; otherwise it holds the numeric code chosen in the status dialog.
     */
    private var tradeStatus:String=""
    /**
     * The page number is 1-based. Load-more increments it, a failed request takes that back, and
     * refresh resets it to 1.
     */
    private var page=1
    /**
     * The adapter is given this same list, so adding to it and calling notifyDataSetChanged is
     * what updates the view.
     */
    private val dataList = ArrayList<PayForRecordBean>()
    private val  withdrawStatusList = ArrayList<String>()
    private var adapter: WithdrawRecordAdapter?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdraw_record)
        initView()
        initStatusDialog()
    }

    private fun initView() {
        withdraw_recode_title.setTitle("提现记录")
        withdraw_search.setOnClickListener(this)
        withdraw_select_start_time.setOnClickListener(this)
        withdraw_select_end_time.setOnClickListener(this)
        withdraw_select_status.setOnClickListener(this)
        withdraw_select_search.setOnClickListener(this)

        withdraw_list.layoutManager=LinearLayoutManager(this)
        adapter= WithdrawRecordAdapter(this,dataList)
        withdraw_list.adapter=adapter
        withdraw_refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                page+=1
                initData()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // The list is cleared before the request, so a refresh shows an empty list until
                // page 1 arrives.
                dataList.clear()
                adapter?.notifyDataSetChanged()
                page=1
                initData()
            }

        })
        // The initial load: autoRefresh runs onRefresh, which fetches page 1 with empty filters.
        withdraw_refresh.autoRefresh()

        // Touching the list hides the filter popup; returning false lets the list still scroll.
        withdraw_list.setOnTouchListener(object :View.OnTouchListener{
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                search_withdraw_popup_layout.visibility=View.GONE
                return false
            }
        })
    }


    private var selectPayStatusDialog: SelectTimeDialog?=null
    private fun initStatusDialog() {
        // The order of this list sets the dialog positions that selectItem turns into status
        // codes.
        withdrawStatusList.add("全部")
        withdrawStatusList.add("等待审核")
        withdrawStatusList.add("拒绝付款")
        withdrawStatusList.add("等待付款")
        withdrawStatusList.add("付款成功")
        withdrawStatusList.add("付款失败")
        withdrawStatusList.add("代付中")
        withdrawStatusList.add("拒绝提现")

        selectPayStatusDialog= SelectTimeDialog(this,withdrawStatusList)
        selectPayStatusDialog?.setOnSelectItemListener(object :SelectTimeDialog.OnSelectItemListener{
            override fun selectItem(position: Int) {
                withdraw_select_status.setText(withdrawStatusList[position])
                // Position 0 ("全部") sends an empty status, meaning no filter. Any other position
                // sends its index minus one, so "等待审核" at 1 is sent as "0"; "拒绝提现" is "7".
                tradeStatus=if(position==0){
                     ""
                }else{
                    ""+(if(position==7) 7 else position-1)
                }
            }
        })
    }

    private fun initData() {
        val params=HttpParams()
        params.put("endDate",endTime)
        // pageNum is sent as a number and pageSize as the string "10".
        params.put("pageNum",page)
        params.put("pageSize","10")
        params.put("startDate",startTime)
        params.put("tradeStatus",tradeStatus)

        HttpClient.post(ServerApi.getBaseUrl(ServerApi.ACCOUNT_WIDTHDRAW_RECORD),params,object :NetWorkCallback{
            override fun onSuccess(tag: String?, response: String?) {
                // Closing the header or footer in both callbacks stops the spinner whether the
                // request was a refresh or a load-more.
                withdraw_refresh.closeHeaderOrFooter()
                var parse=ParseUtils(response)
                if(parse.isSuccess()){
                    // data is a JSON object whose "list" field holds the records. They are
                    // appended, not replaced, so a refresh depends on onRefresh having cleared the
                    // list first.
                    var list =JSON.parseObject(JSON.parseObject(parse.data).getString("list"),object :TypeReference<ArrayList<PayForRecordBean>>(){})
                    dataList.addAll(list)
                    adapter?.notifyDataSetChanged()

                    // The check uses the whole list so far, so an empty later page keeps the rows
                    // from earlier pages and does not show the empty view.
                    if(dataList.size>0){
                        no_withdraw_data_view.visibility=View.GONE
                    }else{
                        no_withdraw_data_view.visibility=View.VISIBLE
                    }
                }else{
                    ToastUtils.showShort(parse.msg)
                    // Example: if load-more for page 3 fails, page returns to 2, so the next
                    // load-more asks for page 3 again.
                    if(page>1) page-=1
                }
            }

            override fun onFailure(tag: String?, e: ErrorResponse?) {
                withdraw_refresh.closeHeaderOrFooter()
                if(page>1) page-=1
            }

        })
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.withdraw_search -> search_withdraw_popup_layout.visibility=View.VISIBLE
            R.id.withdraw_select_start_time -> {
                timeType=0
                pvTime?.show()
            }
            R.id.withdraw_select_end_time -> {
                timeType=1
                pvTime?.show()
            }
            R.id.withdraw_select_status ->{
                selectPayStatusDialog?.show()
            }

            // The filters chosen in the popup take effect only here, through the refresh that
            // reloads from page 1.
            R.id.withdraw_select_search->{
                search_withdraw_popup_layout.visibility=View.GONE
                withdraw_refresh.autoRefresh()
            }
        }
    }

    /**
     * Runs on every focus gain or loss, so pvTime is rebuilt each time with the selected date
     * reset to today.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        initTimePopup()
    }

    private fun initTimePopup() {
        val formatter=SimpleDateFormat("yyyy-MM-dd")
        val selectedDate = Calendar.getInstance()
        val startDate = Calendar.getInstance()
        // Calendar months are zero-based, so 1 and 2 here are the second and third months.
        startDate[1900, 1] = 1
        val endDate = Calendar.getInstance()
        endDate[2050, 2] = 28

        pvTime = TimePickerBuilder(this, object : OnTimeSelectListener {
            // timeType, set in onClick just before show, decides whether the pick goes to the
            // start or the end field.
            override fun onTimeSelect(date: Date?, v: View?) { //选中事件回调
                var  time = formatter.format(date)
                if(timeType==0) {
                    if (withdraw_select_start_time != null) {
                        withdraw_select_start_time.setText("" + formatter.format(date))
                    }
                    // The button shows yyyy-MM-dd, while the request value drops the dashes.
                    startTime=time.replace("-","")
                }else{
                    if (withdraw_select_end_time != null) {
                        withdraw_select_end_time.setText("" + formatter.format(date))
                    }
                    endTime=time.replace("-","")
                }
            }
        })
            .setDate(selectedDate)
            .setRangDate(startDate, endDate)
            .setType(booleanArrayOf(true, true, true, false, false, false))
            .setLabel("", "", "", "", "", "")
            .isCenterLabel(false)
            .setDividerColor(-0xdb5263)
            .isCyclic(false)
            .build()
    }
}
