/*
 * Shows a paged, filterable list of order records and lets the user narrow it by time range,
 * group, area, pay product, order status and send status. Group, area and pay-product options come
 * from presenter requests started in initView; each reply is routed by its tag in onInfoSuccess,
 * stored in a list and turned into a picker dialog, while the two status pickers are built locally
 * in initDialog. Every picker writes its choice into a field, and initData reads those fields plus
 * the current text of the input views each time it posts the list request. Refresh and load-more
 * both go through initData; they share the page counter and dataList, which the adapter displays.
 */
package com.teltatec.aiyoubao.ui

import android.os.Bundle
import android.text.TextUtils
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
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.teltatec.aiyoubao.R
import com.teltatec.aiyoubao.ServerApi
import com.teltatec.aiyoubao.adapter.OrderRecodAdapter
import com.teltatec.aiyoubao.base.BaseMVPActivity
import com.teltatec.aiyoubao.bean.OrderRecordBean
import com.teltatec.aiyoubao.bean.ParseUtils
import com.teltatec.aiyoubao.bean.ReissueListBean
import com.teltatec.aiyoubao.bean.SelectAreaGroupBean
import com.teltatec.aiyoubao.inf.ReissueRecodInf
import com.teltatec.aiyoubao.net.ErrorResponse
import com.teltatec.aiyoubao.net.HttpClient
import com.teltatec.aiyoubao.net.HttpParams
import com.teltatec.aiyoubao.net.NetWorkCallback
import com.teltatec.aiyoubao.presenter.ReissueRecodePresenter
import com.teltatec.aiyoubao.util.CustomTitle
import com.teltatec.aiyoubao.util.pick.SelectTimeDialog

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar

class ActivityOrderRecord : BaseMVPActivity<ReissueRecodePresenter>(), ReissueRecodInf,
        View.OnClickListener {

    /**
     * Built in initTimePopup and shared by the start-time and end-time views; timeType tells its
     * callback which view to fill.
     */
    private var pvTime: TimePickerView? = null
    //Dialog
    var selectPayProductDialog: SelectTimeDialog? = null
    /**
     * Null until the presenter's group list arrives, so a tap on the group view before then does
     * nothing because of the safe call in onClick.
     */
    var selectGroupDialog: SelectTimeDialog? = null
    /**
     * Replaced by a new dialog each time an area list arrives, including after every group change.
     */
    var selectAreaDialog: SelectTimeDialog? = null
    private var selectStatusDialog: SelectTimeDialog? = null
    private var selectSendStatusDialog: SelectTimeDialog? = null
    //date 类型，0开始时间，1结束时间
    private var timeType = 0
    /**
     * The adapter is given this same list object, so rows are added or cleared here and then
     * followed by notifyDataSetChanged.
     */
    var dataList: ArrayList<OrderRecordBean> = ArrayList()
    var adapter: OrderRecodAdapter? = null
    /**
     * One-based page number sent as pageNum; onRefresh resets it to 1 and onLoadMore raises it by
     * one.
     */
    private var page = 1
    /**
     * groupId and partitionId start empty and are sent empty until a group or an area is picked.
     */
    private var groupId = ""
    private var partitionId = ""
    private val areaList: ArrayList<SelectAreaGroupBean> = ArrayList()
    private val groupList: ArrayList<SelectAreaGroupBean> = ArrayList()
    private val payProductList: ArrayList<SelectAreaGroupBean> = ArrayList()

    /**
     * The position of each label in these lists is the position that initDialog maps to a status
     * code.
     */
    val sendStatusList: ArrayList<String> = ArrayList()
    val statusList: ArrayList<String> = ArrayList()
    /**
     * orderStatus is added to the request only when non-empty, while scriptStatus and payTypeId
     * are always sent, even when empty.
     */
    private var orderStatus = ""
    private var scriptStatus = ""
    private var payTypeId = ""
    override fun onReissueSuccess(tag: String?, response: ArrayList<ReissueListBean>) {
    }

    /**
     * initView runs before initDialog, so the first automatic refresh is sent before the status
     * pickers exist; both status fields are still empty at that point.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_reocde)
        initView()
        initDialog()
    }

    /**
     * Builds the list request from the filter fields and whatever the time, order-number and
     * account views show right now, then posts it. Rows from a successful reply are appended,
     * never replaced, so onRefresh must clear dataList before calling this.
     */
    private fun initData() {
        val map = HttpParams()
        map.put("startTime", findViewById<TextView>(R.id.order_select_start_time).text.toString())
        map.put("endTime", findViewById<TextView>(R.id.order_select_end_time).text.toString())
        map.put("merchantOrderNo", findViewById<EditText>(R.id.order_select_ordernum).text.toString())
        map.put("orderNo", "")
        if (!TextUtils.isEmpty(orderStatus)) {
            map.put("orderStatus", orderStatus)
        }
        map.put("pageNum", page)
        map.put("pageSize", "10")
        map.put("partitionId", partitionId)
        map.put("groupId", groupId)
        map.put("payType", "")
        map.put("payTypeId", payTypeId)
        map.put("qq", "")
        map.put("rechargeNumber", findViewById<EditText>(R.id.order_user_account).text.toString())
        map.put("scriptStatus", scriptStatus)
        HttpClient.post(ServerApi.getBaseUrl(ServerApi.ACCOUNT_ORDER_LIST), map, object : NetWorkCallback {
            override fun onSuccess(tag: String?, response: String) {
                // Runs before the result is checked, so the refresh header or load-more footer
                // stops spinning on success and on a rejected reply alike.
                findViewById<SmartRefreshLayout>(R.id.order_refresh).closeHeaderOrFooter()
                val result = ParseUtils(response)
                if (result.isSuccess()) {
                    try {
                        val typeReference = object : TypeReference<ArrayList<OrderRecordBean>>() {}
                        // The data payload is a JSON object whose "list" field holds the array of
                        // records, so it is parsed twice: once as an object, then the field as a
                        // typed list.
                        val arrayList = JSON.parseObject(JSON.parseObject(result.getData()).getString("list"), typeReference)

                        // The empty-data view is shown only when the parsed list is null; a
                        // non-null list, even an empty one, hides it.
                        if (arrayList != null) {
                            dataList.addAll(arrayList)
                            findViewById<TextView>(R.id.no_order_data_view).visibility = View.GONE

                        } else {
                            findViewById<TextView>(R.id.no_order_data_view).visibility = View.VISIBLE
                        }
                        // Sits inside the try, so a parse exception skips the adapter update and
                        // leaves the visible rows as they were.
                        adapter?.notifyDataSetChanged()
                    } catch (e: Exception) {
                    }
                } else {
                    ToastUtils.showShort(result.getMsg())
                    // Example: a load-more that asked for page 3 and was rejected sets page back
                    // to 2; a rejected first page stays at 1.
                    if (page > 1) page -= 1
                }
            }

            override fun onFailure(tag: String?, e: ErrorResponse?) {
                findViewById<SmartRefreshLayout>(R.id.order_refresh).closeHeaderOrFooter()
                if (page > 1) page -= 1
            }

        })
    }

    /**
     * Starts the three presenter requests whose replies arrive in onInfoSuccess; the first area
     * request uses an empty groupsId, before any group has been chosen.
     */
    private fun initView() {
        findViewById<CustomTitle>(R.id.order_recode_title).setTitle("订单记录")
        val map = HttpParams()
        map.put("groupsId", "")
        mBasePresenter?.getAreaList(map)
        val merchantId = SPUtils.getInstance().getString("merchantId")

        mBasePresenter?.getGroupList()
        val payProductMap = HttpParams()
        payProductMap.put("merchantId", merchantId)
        mBasePresenter?.getPayProductList(payProductMap)
        findViewById<RecyclerView>(R.id.order_list).layoutManager = LinearLayoutManager(this)
        adapter = OrderRecodAdapter(this, dataList)
        findViewById<RecyclerView>(R.id.order_list).adapter = adapter
        findViewById<LinearLayout>(R.id.order_search).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<LinearLayout>(R.id.order_popup_layout).visibility = View.VISIBLE
            }
        })
        // Any touch on the list hides the filter panel; returning false leaves the event
        // unconsumed, so the list still scrolls.
        findViewById<RecyclerView>(R.id.order_list).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                findViewById<LinearLayout>(R.id.order_popup_layout).visibility = View.GONE
                return false
            }

        })
        findViewById<SmartRefreshLayout>(R.id.order_refresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            // The page advances before the request, and a failed request takes it back, so the
            // next load-more asks for the same page again.
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                page += 1
                initData()
            }

            // The list is cleared and the adapter notified before the request, so old rows are
            // gone while the first page loads.
            override fun onRefresh(refreshLayout: RefreshLayout) {
                dataList.clear()
                adapter?.notifyDataSetChanged()
                page = 1
                initData()
            }

        })
        // The listener is registered above before this call because autoRefresh goes through
        // onRefresh, so the first load takes the same path as a pull-down refresh.
        findViewById<SmartRefreshLayout>(R.id.order_refresh).autoRefresh()
        findViewById<TextView>(R.id.order_select_start_time).setOnClickListener(this)
        findViewById<TextView>(R.id.order_select_end_time).setOnClickListener(this)
        findViewById<TextView>(R.id.order_select_group).setOnClickListener(this)
        findViewById<TextView>(R.id.order_select_area).setOnClickListener(this)
        findViewById<TextView>(R.id.order_select_type).setOnClickListener(this)
        findViewById<TextView>(R.id.order_payfor_status).setOnClickListener(this)
        findViewById<TextView>(R.id.order_send_status).setOnClickListener(this)
        findViewById<TextView>(R.id.order_select_search).setOnClickListener(this)
    }

    override fun createPresenter(): ReissueRecodePresenter {
        return ReissueRecodePresenter(this)

    }

    /**
     * Replies are told apart by comparing the tag with each request's full URL. Only the area list
     * is cleared first, since it is requested again on every group change; each reply also builds
     * a new dialog that replaces the previous one.
     */
    override fun onInfoSuccess(tag: String?, response: ArrayList<SelectAreaGroupBean>) {
        if (tag == ServerApi.getBaseUrl(ServerApi.ACCOUNT_SELECT_AREALIST)) {
            areaList.clear()
            areaList.addAll(response)
            initBottomSelectDialog(1)
        } else if (tag == ServerApi.getBaseUrl(ServerApi.ACCOUNT_SELECT_GROUPLIST)) {
            groupList.addAll(response)
            initBottomSelectDialog(2)
        } else if (tag == ServerApi.getBaseUrl(ServerApi.ACCOUNT_PAY_PRODUCT)) {
            payProductList.addAll(response)
            initBottomSelectDialog(3)
        }
    }

    override fun oninfoFailure(tag: String?, e: ErrorResponse?) {
    }

    /**
     * Type 1 is area, 2 is group and 3 is pay product. Labels are copied in list order, so the
     * position a dialog reports indexes the matching source list directly.
     */
    private fun initBottomSelectDialog(type: Int) {
        when (type) {
            1 -> {
                val typeList: ArrayList<String> = ArrayList()
                for (bean in areaList) {
                    typeList.add(bean.partitionName)
                }
                selectAreaDialog = SelectTimeDialog(this, typeList)
                selectAreaDialog?.setOnSelectItemListener(object : SelectTimeDialog.OnSelectItemListener {
                    override fun selectItem(position: Int) {
                        // With an empty list the dialog has no labels; this check keeps a reported
                        // position from indexing the empty list.
                        if (areaList.size > 0) {
                            findViewById<TextView>(R.id.order_select_area).text = areaList[position].partitionName
                            partitionId = areaList[position].id
                        }
                    }
                })
            }
            2 -> {
                val typeList: ArrayList<String> = ArrayList()
                for (bean in groupList) {
                    typeList.add(bean.groupName)
                }
                selectGroupDialog = SelectTimeDialog(this, typeList)
                selectGroupDialog?.setOnSelectItemListener(object : SelectTimeDialog.OnSelectItemListener {
                    override fun selectItem(position: Int) {
                        if (groupList.size > 0) {
                            findViewById<TextView>(R.id.order_select_group).text = groupList[position].groupName
                            // Changing the group clears the chosen area and its id because the
                            // area list is reloaded for the new group.
                            findViewById<TextView>(R.id.order_select_area).text = ""
                            partitionId = ""
                            groupId = groupList[position].groupsId
                            val map = HttpParams()
                            map.put("groupsId", "$groupId")
                            // The reply comes back through onInfoSuccess with the area tag, which
                            // clears areaList and rebuilds selectAreaDialog for this group.
                            mBasePresenter?.getAreaList(map)
                        }
                    }
                })
            }
            3 -> {
                val typeList: ArrayList<String> = ArrayList()
                for (bean in payProductList) {
                    typeList.add(bean.aliasName)
                }
                selectPayProductDialog = SelectTimeDialog(this, typeList)
                selectPayProductDialog?.setOnSelectItemListener(object : SelectTimeDialog.OnSelectItemListener {
                    override fun selectItem(position: Int) {
                        if (payProductList.size > 0) {
                            findViewById<TextView>(R.id.order_select_type).text = payProductList[position].aliasName
                            payTypeId = payProductList[position].id
                        }
                    }
                })
            }
        }
    }

    /**
     * Runs each time the window gains or loses focus, so pvTime is rebuilt every time and opens on
     * the current time again.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        initTimePopup()
    }

    private fun initTimePopup() {
        // The formatted string is put in the view as-is and later sent unchanged as startTime or
        // endTime.
        val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm")
        val selectedDate = Calendar.getInstance()
        val startDate = Calendar.getInstance()
        startDate.set(1900, 1, 1)
        val endDate = Calendar.getInstance()
        endDate.set(2050, 2, 28)

        pvTime = TimePickerBuilder(this, OnTimeSelectListener { date, v ->
            val time = formatter.format(date)
            if (timeType == 0) {
                findViewById<TextView>(R.id.order_select_start_time)?.text = "$time"
            } else {
                findViewById<TextView>(R.id.order_select_end_time)?.text = "$time"
            }
        })
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .setType(booleanArrayOf(true, true, true, true, true, false))
                .setLabel("", "", "", "", "", "")
                .isCenterLabel(false)
                .setDividerColor(-14373475)
                .isCyclic(false)
                .build()
    }

    /**
     * timeType is set before the shared time picker is shown, so its callback writes to the view
     * that was tapped.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.order_select_start_time -> {
                timeType = 0
                pvTime?.show()
            }
            R.id.order_select_end_time -> {
                timeType = 1
                pvTime?.show()
            }
            R.id.order_select_group -> {
                selectGroupDialog?.show()
            }
            R.id.order_select_area -> {
                // Only the area picker checks for an empty list and shows a toast; the other
                // pickers rely on a safe call on a dialog that may still be null.
                if (areaList.size > 0) {
                    selectAreaDialog?.show()
                } else {
                    ToastUtils.showShort("暂无分区")
                }
            }
            R.id.order_select_type -> {
                selectPayProductDialog?.show()
            }
            R.id.order_payfor_status -> {
                selectStatusDialog?.show()
            }
            R.id.order_send_status -> {
                selectSendStatusDialog?.show()
            }
            // Hides the filter panel and runs a refresh through onRefresh, so the search restarts
            // at page 1 with the current filters and inputs.
            R.id.order_select_search -> {
                findViewById<LinearLayout>(R.id.order_popup_layout).visibility = View.GONE
                findViewById<SmartRefreshLayout>(R.id.order_refresh).autoRefresh()
            }
        }
    }

    /**
     * Builds the two status pickers whose labels are fixed here and maps each chosen position to
     * the code that initData sends. Example: picking position 2 in the order-status picker sets
     * orderStatus to "FAIL", and position 0 clears it, so the field is left out of the request.
     */
    private fun initDialog() {
        //订单状态
        statusList.add("全部")
        statusList.add("充值成功")
        statusList.add("充值失败")
        statusList.add("支付中")
        selectStatusDialog = SelectTimeDialog(this, statusList)
        selectStatusDialog?.setOnSelectItemListener(object : SelectTimeDialog.OnSelectItemListener {
            override fun selectItem(position: Int) {
                findViewById<TextView>(R.id.order_payfor_status).text = statusList[position]
                when (position) {
                    0 -> {
                        orderStatus = ""
                    }
                    1 -> {
                        orderStatus = "SUCCESS"

                    }
                    2 -> {
                        orderStatus = "FAIL"

                    }
                    3 -> {
                        orderStatus = "PROCESSING"

                    }
                }
            }
        })
        //发送状态
        sendStatusList.add("全部")
        sendStatusList.add("发送成功")
        sendStatusList.add("发送失败")
        sendStatusList.add("处理中")
        sendStatusList.add("关闭")
        selectSendStatusDialog = SelectTimeDialog(this, sendStatusList)
        selectSendStatusDialog?.setOnSelectItemListener(object : SelectTimeDialog.OnSelectItemListener {
            override fun selectItem(position: Int) {
                findViewById<TextView>(R.id.order_send_status).text = sendStatusList[position]
                // Send-status positions 1 to 4 map to "1", "-1", "0" and "-2"; position 0 sets an
                // empty string, which is still sent as scriptStatus.
                when (position) {
                    0 -> {
                        scriptStatus = ""
                    }
                    1 -> {
                        scriptStatus = "1"

                    }
                    2 -> {
                        scriptStatus = "-1"

                    }
                    3 -> {
                        scriptStatus = "0"

                    }
                    4 -> {
                        scriptStatus = "-2"
                    }
                }
            }
        })


    }
}
