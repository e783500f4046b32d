/*
 * Shows a paged, filterable list of reissue records. A presenter loads the group list, the area
 * list and pages of records, and answers through callbacks that tell replies apart by comparing
 * the tag with a server URL. The filter choices (times, group, area, type, status, account,
 * number) sit in fields and views that initListData reads each time it builds a request. A refresh
 * resets the page to 1 and clears the list, and a load-more appends the next page. Picking a group
 * clears the area and reloads the areas for that group.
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
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.blankj.utilcode.util.ToastUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.teltatec.aiyoubao.R
import com.teltatec.aiyoubao.ServerApi
import com.teltatec.aiyoubao.adapter.ReissueRecodAdapter
import com.teltatec.aiyoubao.base.BaseMVPActivity
import com.teltatec.aiyoubao.bean.ReissueListBean
import com.teltatec.aiyoubao.bean.SelectAreaGroupBean
import com.teltatec.aiyoubao.inf.ReissueRecodInf
import com.teltatec.aiyoubao.net.ErrorResponse
import com.teltatec.aiyoubao.net.HttpParams
import com.teltatec.aiyoubao.presenter.ReissueRecodePresenter
import com.teltatec.aiyoubao.util.CustomTitle
import com.teltatec.aiyoubao.util.pick.SelectTimeDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class ActivityReissueReocde : BaseMVPActivity<ReissueRecodePresenter>(),ReissueRecodInf,View.OnClickListener {

    /**
     * Areas and groups hold the items behind the two pickers; a picker's position indexes straight
     * into its list.
     */
    private val areaList = arrayListOf<SelectAreaGroupBean>()
    private val groupList = arrayListOf<SelectAreaGroupBean>()
    /**
     * One-based page number sent as pageNum; the paging listener and the failure callback change
     * it.
     */
    private var page = 1
    /**
     * Empty until a group or area is picked; an empty string is sent when nothing is chosen.
     */
    private var groupId = ""
    private var partitionId = ""
    var selectAreaDialog: SelectTimeDialog?=null
    var selectGroupDialog: SelectTimeDialog?=null
    private var adapter: ReissueRecodAdapter?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reissue_reocde)
        initView()
        initDialog()
    }


    /**
     * Builds one request from the current filter state and page. Times are sent as the text shown
     * in the time views. Unset filters are sent as empty strings, and the page size is fixed at
     * 10.
     */
    private fun initListData(){

        val params = HttpParams()
        params.put("startTime",findViewById<TextView>(R.id.reissue_select_start_time).text)
        params.put("endTime",findViewById<TextView>(R.id.reissue_select_end_time).text)
        params.put("groupId",groupId)
        params.put("operatorId","")
        params.put("pageNum",page)
        params.put("pageSize","10")
        params.put("ratId",findViewById<EditText>(R.id.reissue_select_picinum).text.toString())
        params.put("scriptStatus",statusId)
        params.put("reissueType",typeId)
        params.put("rechargeNumber",findViewById<EditText>(R.id.reissue_user_account).text.toString())
        params.put("partitionId",partitionId)
        mBasePresenter?.getReissueList(params)
    }
    /**
     * Asks for all groups and, with an empty groupsId, for areas before any group is picked; both
     * replies arrive in onInfoSuccess.
     */
    private fun initView() {
        mBasePresenter?.getGroupList()
        val params = HttpParams()
        params.put("groupsId","")
        mBasePresenter?.getAreaList(params)
        findViewById<RecyclerView>(R.id.reissue_list).setOnTouchListener(object :
            View.OnTouchListener {
            // Returns false so the touch still reaches the list and scrolling works; any touch on
            // the list closes the filter panel.
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                findViewById<LinearLayout>(R.id.reissue_popup_layout).visibility = View.GONE
                return false
            }

        })
        findViewById<SmartRefreshLayout>(R.id.reissue_refresh).setOnRefreshLoadMoreListener(object :
            OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page is advanced before the request and rolled back in oninfoFailure, so
                // after a failed load-more the next one asks for the same page again.
                page += 1
                initListData()
            }

            // Clears the shown rows before asking for page 1, because onReissueSuccess only
            // appends.
            override fun onRefresh(refreshLayout: RefreshLayout) {
                dataList.clear()
                adapter?.notifyDataSetChanged()
                page = 1
                initListData()
            }
        })
        findViewById<SmartRefreshLayout>(R.id.reissue_refresh).autoRefresh()
        findViewById<CustomTitle>(R.id.reissue_recode_title).setTitle("补发记录")
        findViewById<LinearLayout>(R.id.reissue_search).setOnClickListener(this)
        findViewById<RecyclerView>(R.id.reissue_list).layoutManager = LinearLayoutManager(this)
        // The adapter shares dataList, so adding to or clearing that list and then notifying is
        // how rows change.
        adapter = ReissueRecodAdapter(this,dataList)
        findViewById<RecyclerView>(R.id.reissue_list).adapter = adapter

    }

    override fun createPresenter(): ReissueRecodePresenter {
        return ReissueRecodePresenter(this)
    }

    /**
     * Replies are told apart by tag: an area reply replaces areaList, a group reply is added to
     * groupList, and each rebuilds its picker so positions match the list.
     */
    override fun onInfoSuccess(tag: String?, response: ArrayList<SelectAreaGroupBean>) {

        if (tag == ServerApi.getBaseUrl(ServerApi.ACCOUNT_SELECT_AREALIST)){
            areaList.clear()
            areaList.addAll(response)
            initBottomSelectDialog(1)
        }else if (tag == ServerApi.getBaseUrl(ServerApi.ACCOUNT_SELECT_GROUPLIST)){
            groupList.addAll(response)
            initBottomSelectDialog(2)
        }

    }

    override fun oninfoFailure(tag: String?, e: ErrorResponse?) {
        // Closing the header or footer on failure stops the refresh or load-more spinner from
        // running forever; a failed page of records is taken back.
        findViewById<SmartRefreshLayout>(R.id.reissue_refresh).closeHeaderOrFooter()
        if (tag == ServerApi.getBaseUrl(ServerApi.ACCOUNT_REISSUE_LIST) && page > 1) page -= 1
    }

    val dataList = arrayListOf<ReissueListBean>()

    /**
     * Appends a page and stops the spinner. The no-data view depends on the whole list, not on
     * this page: if a refresh returns 0 rows it shows, but if a later page returns 0 rows after 10
     * earlier rows it stays hidden.
     */
    override fun onReissueSuccess(tag: String?, response: ArrayList<ReissueListBean>) {

        findViewById<SmartRefreshLayout>(R.id.reissue_refresh).closeHeaderOrFooter()
        dataList.addAll(response)
        adapter?.notifyDataSetChanged()
        if (dataList.size > 0 ){
            findViewById<TextView>(R.id.no_reissue_data_view).visibility = View.GONE
        }else{
            findViewById<TextView>(R.id.no_reissue_data_view).visibility = View.VISIBLE
        }

    }


    /**
     * Type 1 builds the area picker from areaList, and any other type builds the group picker from
     * groupList. The picker shows names in list order, so the chosen position maps back to the
     * item and its id.
     */
    private fun initBottomSelectDialog(type: Int) {

        if (type == 1) {
            val list = arrayListOf<String>()
            for (info in areaList) {
                list.add(info.partitionName)
            }

            selectAreaDialog = SelectTimeDialog(this, list)
            selectAreaDialog?.setOnSelectItemListener(object : SelectTimeDialog.OnSelectItemListener {
                override fun selectItem(position: Int) {

                    // Guards the index into the list when the picker was built from an empty list.
                    if (areaList.size > 0) {
                        findViewById<TextView>(R.id.reissue_select_area).text =
                            this@ActivityReissueReocde.areaList[position].partitionName
                        partitionId = areaList[position].id
                    }
                }
            })
        } else {
            val list = arrayListOf<String>()
            for (info in groupList) {
                list.add(info.groupName)
            }

            this.selectGroupDialog = SelectTimeDialog(this, list)
            selectGroupDialog?.setOnSelectItemListener(object : SelectTimeDialog.OnSelectItemListener {
                override fun selectItem(position: Int) {

                    if (groupList.size > 0) {
                        // Picking a group clears the chosen area and its id and reloads the
                        // areas for that group.
                        findViewById<TextView>(R.id.reissue_select_area).text = ""
                        partitionId = ""
                        findViewById<TextView>(R.id.reissue_select_group).text =
                            this@ActivityReissueReocde.groupList[position].groupName
                        groupId = groupList[position].groupsId
                        val params = HttpParams()
                        params.put("groupsId", groupId)
                        mBasePresenter?.getAreaList(params)
                    }
                }
            })
        }
    }


    /**
     * The time picker is built again on every focus change, so pvTime always points to the most
     * recent build.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        initTimePopup()
    }

    private var pvTime: TimePickerView?=null
    private fun initTimePopup(){

        // Output such as "yyyy-MM-dd HH:mm" matches the picker, which shows year to minute and
        // hides seconds.
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm")

        var selectedDate = Calendar.getInstance()//系统当前时间
        var startDate = Calendar.getInstance()
        // Calendar months count from zero, so the range runs from 1 February 1900 to 28 March
        // 2050.
        startDate.set(1900, 1, 1)
        var endDate = Calendar.getInstance()
        endDate.set(2050, 2, 28)
        pvTime = TimePickerBuilder(this, object : OnTimeSelectListener {

            override fun onTimeSelect(date: Date?, v: View?) {
                val str = format.format(date)
                // timeType is set by onClick just before the picker opens, so it says which field
                // gets the picked time.
                if (timeType == 0){
                    findViewById<TextView>(R.id.reissue_select_start_time)?.text = ""+str
                }else{
                    findViewById<TextView>(R.id.reissue_select_end_time)?.text = ""+str
                }
            }
        })
            .setDate(selectedDate)// 如果不设置的话，默认是系统时间
            .setRangDate(startDate, endDate)
            .setType(booleanArrayOf(true, true, true, true, true, false))
            .setLabel("", "", "", "", "", "")
            .isCenterLabel(false)
            .setDividerColor(0xFF24AD9D.toInt())
            .isCyclic(false)
            .build()
    }

    /**
     * 0 means the start time is being picked; any other value means the end time.
     */
    private var timeType = 0

    /**
     * Registers this activity as the click handler of the filter views each time it runs, then
     * acts on the clicked view's id.
     */
    override fun onClick(v: View?) {
        findViewById<TextView>(R.id.reissue_select_start_time).setOnClickListener(this)
        findViewById<TextView>(R.id.reissue_select_end_time).setOnClickListener(this)
        findViewById<TextView>(R.id.reissue_select_type).setOnClickListener(this)
        findViewById<TextView>(R.id.reissue_select_status).setOnClickListener(this)
        findViewById<TextView>(R.id.reissue_select_group).setOnClickListener(this)
        findViewById<TextView>(R.id.reissue_select_area).setOnClickListener(this)
        findViewById<TextView>(R.id.reissue_select_search).setOnClickListener(this)

        when(v?.id){

            R.id.reissue_search->{

                findViewById<LinearLayout>(R.id.reissue_popup_layout).visibility = View.VISIBLE
            }
            R.id.reissue_select_start_time->{

                timeType = 0
                pvTime?.show()
            }

            R.id.reissue_select_end_time->{

                timeType = 1
                pvTime?.show()
            }
            R.id.reissue_select_group->{

                selectGroupDialog?.show()
            }

            R.id.reissue_select_area->{

                // The area picker opens only once areas have loaded; if the area list is empty, a
                // short toast is shown.
                if (areaList.size > 0){

                    selectAreaDialog?.show()
                }else{

                    ToastUtils.showShort("暂无分区")
                }
            }

            // autoRefresh leads to onRefresh, which resets to page 1, clears the rows and sends
            // the current filters.
            R.id.reissue_select_search->{
                findViewById<LinearLayout>(R.id.reissue_popup_layout).visibility = View.GONE
                findViewById<SmartRefreshLayout>(R.id.reissue_refresh)?.autoRefresh()


            }

            R.id.reissue_select_status->{

                selectStatusDialog?.show()
            }

            R.id.reissue_select_type->{
                selectTypeDialog?.show()
            }
        }


    }

    val typeList = arrayListOf<String>() // MANUAL, WHOLE
    val statusList = arrayListOf<String>() // 1、成功，-1、失败，0处理中
    private var selectTypeDialog : SelectTimeDialog?=null
    var typeId = ""
    var statusId = ""
    private var selectStatusDialog: SelectTimeDialog?=null

    /**
     * Fills the fixed type and status choices and builds their pickers. It runs once from
     * onCreate, since a second run would append the choices again.
     */
    private fun initDialog(){

        typeList.add("全部")
        typeList.add("手动充值")
        typeList.add("整区补发")

        selectTypeDialog = SelectTimeDialog(this, typeList)

        selectTypeDialog?.setOnSelectItemListener(object : SelectTimeDialog.OnSelectItemListener {
            override fun selectItem(position: Int) {

                findViewById<TextView>(R.id.reissue_select_type).text = typeList.get(position)
                // Position 0 clears the filter; positions 1 and 2 send "MANUAL" and "WHOLE" as
                // reissueType.
                when(position){
                    0->{
                        typeId = ""
                    }
                    1->{
                        typeId = "MANUAL"
                    }
                    2->{
                        typeId = "WHOLE"
                    }
                }
            }
        })

        statusList.add("全部")
        statusList.add("成功")
        statusList.add("失败")
        statusList.add("处理中")

        selectStatusDialog = SelectTimeDialog(this, statusList)

        selectStatusDialog?.setOnSelectItemListener(object : SelectTimeDialog.OnSelectItemListener {
            override fun selectItem(position: Int) {

                findViewById<TextView>(R.id.reissue_select_status).text = statusList.get(position)
                // Positions map to scriptStatus values: 0 sends an empty string, 1 sends "1", 2
                // sends "-1" and 3 sends "0". For example, picking the third entry sends "-1".
                when(position){
                    0->{
                        statusId = ""
                    }
                    1->{
                        statusId = "1"
                    }
                    2->{
                        statusId = "-1"
                    }
                    3->{
                        statusId = "0"
                    }
                }
            }
        })
    }

}
