/*
 * Collects a manual recharge order (player account, partition, pay product, amount and any checked
 * recharge types) and posts it to the ACCOUNT_MANUAL endpoint. On creation it asks the presenter
 * for the group, partition and pay product lists. Each answer arrives in onInfoSuccess, keyed by
 * its request URL, which stores the list and builds a bottom selection dialog for it. Picking an
 * item shows its name and stores its id in groupId, partitionId or payTypeId, and picking a group
 * also clears the partition and reloads partitions for that group. commit validates these fields,
 * posts them, and on success broadcasts REFRESH_REISSUE over EventBus and closes.
 */
package com.teltatec.aiyoubao.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.CompoundButton

import com.blankj.utilcode.util.SPUtils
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
import com.teltatec.aiyoubao.util.CustomTitle
import com.teltatec.aiyoubao.util.pick.SelectTimeDialog
import kotlinx.android.synthetic.main.activity_recharge.*

import org.greenrobot.eventbus.EventBus

class ActivityRecharge :BaseMVPActivity<ReissueRecodePresenter>(), View.OnClickListener
    ,ReissueRecodInf{

    // Each dialog stays null until its list has arrived, and onClick calls show() through ?. so a
    // tap before then does nothing.
    var selectAreaDialog: SelectTimeDialog? =null
    var selectGroupDialog: SelectTimeDialog?=null
    var selectPayProductDialog: SelectTimeDialog?=null
    // Rebuilt from checkList on every commit call.
    private var manualType = ""
    private val areaList= ArrayList<SelectAreaGroupBean>()
    private val groupList= ArrayList<SelectAreaGroupBean>()
    private val payProductList= ArrayList<SelectAreaGroupBean>()
    // groupId, partitionId and payTypeId are empty until a dialog selection sets them; commit
    // rejects an empty partitionId or payTypeId but sends groupId even when empty.
    private var groupId=""
    private var partitionId=""
    private var payTypeId=""
    // Holds the codes "1" to "4" of the checked boxes, in the order they were checked.
    private val checkList=ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recharge)

        initView()
    }

    // The three requests only start loading here; their results come back later through
    // onInfoSuccess. The first partition request sends an empty groupsId, before any group is
    // chosen.
    private fun initView(){
        mBasePresenter?.let {
            it.getGroupList()

            var params= HttpParams()
            params.put("groupsId","")
            it.getAreaList(params)

            var mid=SPUtils.getInstance().getString("merchantId")
            var payProductParams= HttpParams()
            payProductParams.put("merchantId",mid)
            it.getPayProductList(payProductParams)
        }

        this.findViewById<CustomTitle>(R.id.recharge_title).setTitle("手动充值")
        rearge_cancle.setOnClickListener(this)
        rearge_cancle.setOnClickListener(this)
        rechage_select_group.setOnClickListener(this)
        rechage_select_area.setOnClickListener(this)
        rechage_price_type.setOnClickListener(this)
        rearge_cancle.setOnClickListener(this)
        rearge_ok.setOnClickListener(this)

        // Each checkbox adds or removes its own fixed code in checkList.
        rechage_check_1.setOnCheckedChangeListener(object :CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
                addCheckList(isChecked,"1")
            }
        })

        rechage_check_2.setOnCheckedChangeListener(object :CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
                addCheckList(isChecked,"2")
            }
        })

        rechage_check_3.setOnCheckedChangeListener(object :CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
                addCheckList(isChecked,"3")
            }
        })

        rechage_check_4.setOnCheckedChangeListener(object :CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
                addCheckList(isChecked,"4")
            }
        })
    }

    // Checking appends the code and unchecking removes it, so the order is the order of checking:
    // checking 3 then 1 gives ["3","1"], which commit turns into "3_1".
    private fun addCheckList(isChecked: Boolean, index:String) {
        if (isChecked)checkList.add(index)
        else{
            if (checkList.contains(index)){
                checkList.remove(index)
            }
        }
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.rearge_cancle->{
                finish()
            }
            R.id.rearge_ok->{
                commit()
            }
            R.id.rechage_select_group->{
                selectGroupDialog?.show()
            }
            R.id.rechage_select_area->{
                // Only the partition dialog is guarded by list size; the group and pay product
                // dialogs open whenever they exist.
                if (areaList.size>0)
                    selectAreaDialog?.show()
                else ToastUtils.showShort("暂无分区")
            }
            R.id.rechage_price_type->{
                selectPayProductDialog?.show()
            }

        }
    }


    // manualType is computed before validation, so it changes even when a check below returns
    // early. For ["2","4"] the loop appends "2_" then "4", giving "2_4"; one entry gives that
    // entry alone; none gives "", and no type is required.
    private fun commit() {
        // checked types joined with "_", e.g. "1_3"
        manualType=if (checkList.size>1){
            var stringBuilder=StringBuilder()
            for (index in checkList.indices){
                if(index== checkList.size-1) stringBuilder.append(checkList[index])
                else stringBuilder.append(checkList[index]).append("_")
            }
            stringBuilder.toString()
        }else if (checkList.size==1) checkList[0] else ""

        // Checks run in the order account, partition, pay type, amount; the first missing one
        // shows a toast and stops the commit.
        if (TextUtils.isEmpty(rechage_user_account.text.toString())){
            ToastUtils.showShort("请输入玩家账号")
            return
        }

        if (TextUtils.isEmpty(partitionId)){
            ToastUtils.showShort("请选择分区")
            return
        }

        if (TextUtils.isEmpty(payTypeId)){
            ToastUtils.showShort("请选择充值方式")
            return
        }

        if (TextUtils.isEmpty(rechage_input_price.text.toString())){
            ToastUtils.showShort("请输入充值金额")
            return
        }
        var params:HttpParams=HttpParams()
        // channelName and partitionName are read from the displayed text, which the selection
        // dialogs set together with the matching ids.
        params.put("channelName", rechage_price_type.text.toString())
        params.put("code", payTypeId)
        params.put("groupsId", groupId)
        params.put("manualType", manualType)
        params.put("partitionId", partitionId)
        params.put("partitionName", rechage_select_area.text.toString())
        params.put("rechargeAmount", rechage_input_price.text.toString())
        params.put("rechargeNumber", rechage_user_account.text.toString())

        HttpClient.post(ServerApi.getBaseUrl(ServerApi.ACCOUNT_MANUAL),params,object :NetWorkCallback{
            override fun onSuccess(tag: String?, response: String?) {
                var parseUtils=ParseUtils(response)
                // On success the refresh event is posted before finish(); the server's msg is
                // shown as a toast either way.
                if (parseUtils.isSuccess()){
                    EventBus.getDefault().post(EventParams(EventParams.REFRESH_REISSUE))
                    finish()
                }
                ToastUtils.showShort(parseUtils.msg)

            }

            override fun onFailure(tag: String?, e: ErrorResponse?) {
            }

        })


    }




    override fun onReissueSuccess(tag: String?, response: ArrayList<ReissueListBean>) {

    }

    // The tag is compared with the full URL from getBaseUrl, so it must match the tag the
    // presenter reports. The partition list is cleared before refilling because a group change
    // requests it again; the group and pay product lists are only appended to.
    override fun onInfoSuccess(tag: String?, response: ArrayList<SelectAreaGroupBean>) {
        response.let {
            if (tag == ServerApi.getBaseUrl(ServerApi.ACCOUNT_SELECT_AREALIST)){
                areaList.clear()
                areaList.addAll(it)
                initBottomSelectDialog(1)
            }else if (tag==ServerApi.getBaseUrl(ServerApi.ACCOUNT_SELECT_GROUPLIST)){
                groupList.addAll(it)
                initBottomSelectDialog(2)
            }else if (tag==ServerApi.getBaseUrl(ServerApi.ACCOUNT_PAY_PRODUCT)){
                payProductList.addAll(it)
                initBottomSelectDialog(3)
            }
        }
    }


    // type 1 is partitions, 2 groups, 3 pay products; each call makes a new dialog that replaces
    // the old one. The label list is built in the same order as its source list, so a selected
    // position indexes straight back into it.
    private fun initBottomSelectDialog(type:Int) {
        when(type){
            1->{
                var list=ArrayList<String>()
                for (areaBean in areaList) {
                    list.add(areaBean.partitionName)
                }
                selectAreaDialog= SelectTimeDialog(this,list)
                selectAreaDialog?.setOnSelectItemListener(object : SelectTimeDialog.OnSelectItemListener{
                    override fun selectItem(position: Int) {
                        // The size check guards the empty case, where there is nothing to index.
                        if (areaList.size>0){
                            rechage_select_area.setText(areaList[position].partitionName)
                            partitionId=areaList[position].id
                        }
                    }
                })

            }
            2->{
                var list=ArrayList<String>()
                for (groupBean in groupList) {
                    list.add(groupBean.groupName)
                }
                selectGroupDialog= SelectTimeDialog(this,list)
                selectGroupDialog?.setOnSelectItemListener(object : SelectTimeDialog.OnSelectItemListener{
                    override fun selectItem(position: Int) {
                        if (groupList.size>0){
                            rechage_select_group.setText(groupList[position].groupName)
                            // Partitions belong to a group, so the old choice is cleared and must
                            // be picked again; the new request replaces areaList and the partition
                            // dialog when it returns.
                            rechage_select_area.setText("")
                            partitionId=""

                            groupId=groupList[position].groupsId
                            var params=HttpParams()
                            params.put("groupsId", groupId)
                            mBasePresenter?.let { it.getAreaList(params) }
                        }
                    }
                })
            }
            3->{
                var list=ArrayList<String>()
                for (productBean in payProductList) {
                    list.add(productBean.aliasName)
                }
                selectPayProductDialog= SelectTimeDialog(this,list)
                selectPayProductDialog?.setOnSelectItemListener(object : SelectTimeDialog.OnSelectItemListener{
                    override fun selectItem(position: Int) {
                        if (payProductList.size>0){
                            rechage_price_type.setText(payProductList[position].aliasName)
                            // businessCode is the value sent as "code" in commit.
                            payTypeId=payProductList[position].businessCode
                        }
                    }
                })

            }
        }


    }

    override fun oninfoFailure(tag: String?, e: ErrorResponse?) {

    }


    // The presenter gets this activity as its ReissueRecodInf and reports results through
    // onInfoSuccess and oninfoFailure.
    override fun createPresenter(): ReissueRecodePresenter =ReissueRecodePresenter(this)


}
