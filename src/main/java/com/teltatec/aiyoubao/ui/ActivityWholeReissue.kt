/*
 * Screen that gathers settings for a whole-partition reissue and posts them to the server. On
 * creation it asks the presenter for the area and group lists, and the results arrive in
 * onInfoSuccess, which builds the bottom pick dialogs. Picking a group clears the chosen area and
 * reloads areas for that group. Two switches and three checkboxes keep isAutoReissue, isCleanData
 * and reissueList current. onClick sets selectTimeType before opening the time picker, so the
 * picker writes into the right field. commit validates the form, joins the checked codes into
 * autoType and sends everything to ACCOUNT_SAVE_AUTO; on success it posts a refresh event and
 * closes.
 */
package com.teltatec.aiyoubao.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.CompoundButton

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.blankj.utilcode.util.ToastUtils
import com.teltatec.aiyoubao.R
import com.teltatec.aiyoubao.ServerApi
import com.teltatec.aiyoubao.base.BaseMVPActivity
import com.teltatec.aiyoubao.bean.ParseUtils
import com.teltatec.aiyoubao.bean.ReissueListBean
import com.teltatec.aiyoubao.bean.SelectAreaGroupBean
import com.teltatec.aiyoubao.inf.EventParams
import com.teltatec.aiyoubao.inf.ReissueRecodInf
import com.teltatec.aiyoubao.net.ErrorResponse
import com.teltatec.aiyoubao.net.HttpClient
import com.teltatec.aiyoubao.net.HttpParams
import com.teltatec.aiyoubao.net.NetWorkCallback
import com.teltatec.aiyoubao.presenter.ReissueRecodePresenter
import com.teltatec.aiyoubao.util.SwitchButton
import com.teltatec.aiyoubao.util.pick.SelectTimeDialog

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar

import kotlinx.android.synthetic.main.activity_whole_reissue.*

import org.greenrobot.eventbus.EventBus

class ActivityWholeReissue : BaseMVPActivity<ReissueRecodePresenter>(), View.OnClickListener, ReissueRecodInf {

    /**
     * Partitions from the latest area response; selectAreaDialog rows are built from it, so a
     * dialog position indexes straight into this list.
     */
    private val areaList = ArrayList<SelectAreaGroupBean>()
    /**
     * Groups backing selectGroupDialog, in the same order as the dialog rows.
     */
    private val groupList = ArrayList<SelectAreaGroupBean>()
    /**
     * Both dialogs stay null until their list arrives, and onClick calls them with ?., so a tap
     * before then does nothing.
     */
    var selectAreaDialog: SelectTimeDialog? = null
    var selectGroupDialog: SelectTimeDialog? = null

    /**
     * Starts empty, matching the first area request, and is set only when a group is picked.
     */
    private var groupId=""
    private var partitionId=""
    /**
     * Chooses which view the picker writes to: "0" start time, "1" end time, "2" auto reissue
     * time; onClick sets it before each picker opens.
     */
    private var selectTimeType = ""
    /**
     * Both flags mirror their switches as 1 or 0 and start at 1; commit sends them unchanged.
     */
    private var isAutoReissue = 1
    private var isCleanData = 1
    private var autoType = "1"
    /**
     * Checkbox codes in the order they were checked; commit joins them in this order.
     */
    private val reissueList = ArrayList<String>()

    /**
     * Picker range bounds, rebuilt every time initSelectTime runs.
     */
    private var startDate: Calendar? = null
    private var endDate: Calendar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_whole_reissue)
        initView()
    }


    private fun initView() {
        val params=HttpParams()
        params.put("groupsId","")
        // An empty groupsId loads areas before any group is chosen.
        mBasePresenter?.getAreaList(params)
        mBasePresenter?.getGroupList()

        whole_reissue_title.setTitle("整区补发")
        whole_select_group.setOnClickListener(this)
        whole_select_area.setOnClickListener(this)
        auto_reissue_time.setOnClickListener(this)
        whole_reissue_starttime.setOnClickListener(this)
        whole_reissue_endtime.setOnClickListener(this)
        whole_reissue_cancle.setOnClickListener(this)
        whole_reissue_ok.setOnClickListener(this)

        // Calendar.MONTH is zero-based, hence the +1; month and day are padded to two digits, so 5
        // March gives "03" and "05" and a start text ending "-03-05 00:00:00".
        val instance = Calendar.getInstance()
        var month  = instance.get(Calendar.MONTH)+1
        var day  = instance.get(Calendar.DAY_OF_MONTH)
        var monthStr=""
        var dayStr=""
        monthStr = if(month<10){
            "0$month"
        }else{
            "$month"
        }

        dayStr = if(day<10){
            "0$day"
        }else{
            "$day"
        }

        val startStr="${instance.get(Calendar.YEAR)}-$monthStr-$dayStr 00:00:00"
        val endStr="${instance.get(Calendar.YEAR)}-$monthStr-$dayStr 23:59:59"

        // By default the range covers the whole current day, with seconds; times picked later use
        // the minute-only format from initSelectTime.
        whole_reissue_starttime.text=startStr
        whole_reissue_endtime.text=endStr

        // Turning auto reissue off also hides the auto time row, and commit then skips the auto
        // time check.
        whole_is_auto_reissue.setOnCheckedChangeListener(object: SwitchButton.OnCheckedChangeListener{
            override fun onCheckedChanged(button: SwitchButton?, isChecked: Boolean) {
                if(isChecked){
                    isAutoReissue=1
                    whole_auto_time_layout.visibility=View.VISIBLE
                }else{
                    isAutoReissue=0
                    whole_auto_time_layout.visibility=View.GONE
                }
            }
        })

        whole_is_auto_clear.setOnCheckedChangeListener(object: SwitchButton.OnCheckedChangeListener{
            override fun onCheckedChanged(button: SwitchButton?, isChecked: Boolean) {
                isCleanData = if(isChecked){
                    1
                } else
                    0
            }
        })

        // Each checkbox adds or removes its own code; the listener fires only on a state change,
        // so a code is normally held at most once.
        whole_reissue_1.setOnCheckedChangeListener(object: CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                addCheckList(isChecked,"1")
            }
        })
        whole_reissue_2.setOnCheckedChangeListener(object: CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                addCheckList(isChecked,"2")
            }
        })
        whole_reissue_3.setOnCheckedChangeListener(object: CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                addCheckList(isChecked,"3")
            }
        })
    }


    /**
     * index is a String, so remove takes the object overload and drops the first equal entry, not
     * a position.
     */
    private fun addCheckList(isChecked:Boolean,index:String){
        if(isChecked){
            reissueList.add(index)
        }else{
            if(reissueList.contains(index)){
                reissueList.remove(index)
            }
        }
    }

    /**
     * type:0自动补发时间，1，设置起始时间段
     */
    private fun initSelectTime(type:Int){
        // Picked times carry no seconds.
        val format  = SimpleDateFormat("yyyy-MM-dd HH:mm")
        val instance = Calendar.getInstance()
        // Calendar months are zero-based: type 0 allows now up to 28 March 2050, and type 1 allows
        // 1 February 1900 up to now. Both open at the current time.
        if(type==0){
            startDate=instance
            endDate= Calendar.getInstance()
            endDate?.set(2050,2,28)
        }else{
            startDate= Calendar.getInstance()
            startDate?.set(1900,1,1)
            endDate=instance
        }
        // selectTimeType is read when the user confirms, not when the picker is built.
        TimePickerBuilder(this, OnTimeSelectListener{ date, v ->
            val selectTime = format.format(date)
            when(selectTimeType){
                "0"->{
                    whole_reissue_starttime.text=selectTime
                }
                "1"->{
                    whole_reissue_endtime.text=selectTime
                }
                "2"->{
                    auto_reissue_time.text=selectTime
                }
            }
        })
                .setDate(instance)
                .setRangDate(startDate,endDate)
                .setType(booleanArrayOf(true,true,  true, true, true, false))
                .setLabel("", "", "", "", "", "")
                .isCenterLabel(false)
                .setDividerColor(0xFF24AD9D.toInt())
                .isCyclic(false)
                .build()
                .show()
    }


    override fun onClick(v: View?) {
        when(v?.id){
            R.id.whole_select_group->{
                selectGroupDialog?.show()
            }
            R.id.whole_select_area->{
                // Unlike the group dialog, the area dialog is guarded by the list size and shows a
                // toast when there are no partitions.
                if(areaList.size>0){
                    selectAreaDialog?.show()
                }else{
                    ToastUtils.showShort("暂无分区")
                }
            }
            R.id.auto_reissue_time->{
                selectTimeType="2"
                initSelectTime(0)
            }
            R.id.whole_reissue_starttime->{
                selectTimeType="0"
                initSelectTime(1)
            }
            R.id.whole_reissue_endtime->{
                selectTimeType="1"
                initSelectTime(1)
            }
            R.id.whole_reissue_ok->{
               commit()
            }
            R.id.whole_reissue_cancle->{
                finish()
            }
        }
    }

    private fun commit(){
        // Joins the codes with "_": checking 3 then 1 gives "3_1", a single check gives just that
        // code, and none gives "".
        autoType = if(reissueList.size>1){
            val stringBuilder = StringBuilder()
            for ((i, value) in reissueList.withIndex()){
                if(i==reissueList.size-1){
                    stringBuilder .append(value)
                }else{
                    stringBuilder .append(value).append("_")
                }
            }
            stringBuilder.toString()
        }else if(reissueList.size==1){
            reissueList[0]
        }else{
            ""
        }

        // Only the area text and, when auto reissue is on, the auto time are required; group,
        // quota and the time range are sent as shown.
        if(TextUtils.isEmpty(whole_select_area.text.toString())){
            ToastUtils.showShort("请选择分区")
            return
        }

        if(isAutoReissue==1){
            if(TextUtils.isEmpty(auto_reissue_time.text.toString())){
                ToastUtils.showShort("请选择自动补发时间")
                return
            }
        }
        // Values come straight from the view texts, so the time strings keep whichever format last
        // filled them.
        val params=HttpParams()
        params.put("autoReissueTime",auto_reissue_time.text.toString())
        params.put("autoType",autoType)
        params.put("groupsId",groupId)
        params.put("isAutoReissue",isAutoReissue)
        params.put("isCleanData",isCleanData)
        params.put("partitionId",partitionId)
        params.put("partitionName",whole_select_area.text.toString())
        params.put("reissueEndTime",whole_reissue_endtime.text.toString())
        params.put("reissueQuota",whole_reissuequota.text.toString())
        params.put("reissueStartTime",whole_reissue_starttime.text.toString())

        // The toast with the server message shows in both cases, but the screen finishes only when
        // ParseUtils reports success.
        HttpClient.post(ServerApi.getBaseUrl(ServerApi.ACCOUNT_SAVE_AUTO),params,object: NetWorkCallback {
            override fun onSuccess(tag: String, response: String) {
                val utils = ParseUtils(response)
                if(utils.isSuccess()){
                    // Tells listeners of REFRESH_REISSUE to reload before this screen closes.
                    EventBus.getDefault().post(EventParams(EventParams.REFRESH_REISSUE))
                    finish()
                }
                ToastUtils.showShort(utils.msg)
            }

            override fun onFailure(tag: String, e: ErrorResponse?) {

            }
        })

    }

    /**
     * The presenter gets this activity as its ReissueRecodInf, so its results come back through
     * the callbacks below.
     */
    override fun createPresenter(): ReissueRecodePresenter {
        return ReissueRecodePresenter(this)
    }

    /**
     * The tag is the full request URL, which tells area responses from group responses.
     */
    override fun onInfoSuccess(tag: String?, response: ArrayList<SelectAreaGroupBean>) {
        if(tag==ServerApi.getBaseUrl(ServerApi.ACCOUNT_SELECT_AREALIST)){
            // Cleared first because areas are reloaded each time a group is picked, and dialog
            // positions must match the new list.
            areaList.clear()
            areaList.addAll(response)
            initBottomSelectDialog(1)
        }else if(tag==ServerApi.getBaseUrl(ServerApi.ACCOUNT_SELECT_GROUPLIST)){
            groupList.addAll(response)
            initBottomSelectDialog(2)
        }
    }

    /**
     * Type 1 builds the area dialog and type 2 the group dialog; each call replaces the earlier
     * dialog and its listener.
     */
    private fun initBottomSelectDialog(type: Int) {
        when(type){
            1->{
                val mutableList = mutableListOf<String>()
                for(value in areaList){
                    mutableList.add(value.partitionName)
                }
                selectAreaDialog = SelectTimeDialog(this, mutableList)
                selectAreaDialog?.setOnSelectItemListener(object : SelectTimeDialog.OnSelectItemListener {
                    override fun selectItem(position: Int) {
                        if (areaList.size>0){
                            whole_select_area.text = areaList[position].partitionName
                            partitionId=areaList[position].id
                        }
                    }
                })
            }
            2->{
                val mutableList = mutableListOf<String>()
                for(value in groupList){
                    mutableList.add(value.groupName)
                }
                selectGroupDialog = SelectTimeDialog(this, mutableList)
                selectGroupDialog?.setOnSelectItemListener(object : SelectTimeDialog.OnSelectItemListener {
                    override fun selectItem(position: Int) {
                        if (groupList.size>0){
                            // The area text is cleared because partitions belong to the earlier
                            // group, and commit's empty-area check then forces a new pick;
                            // partitionId keeps its old value until that pick.
                            whole_select_area.text=""
                            whole_select_group.text = groupList[position].groupName
                            groupId=groupList[position].groupsId
                            //获取分区列表
                            val params=HttpParams()
                            params.put("groupsId",groupId)
                            // The reply comes back through onInfoSuccess, which rebuilds
                            // selectAreaDialog for the new group.
                            mBasePresenter?.getAreaList(params)
                        }
                    }
                })
            }
        }

    }

    /**
     * Reissue list results are not used on this screen.
     */
    override fun onReissueSuccess(tag: String?, response: ArrayList<ReissueListBean>) {

    }

    /**
     * Failures from the presenter requests are ignored, so the dialogs simply stay as they were.
     */
    override fun oninfoFailure(tag: String?, e: ErrorResponse?) {
    }

}
