/*
 * Shows the details of one withdrawal record, passed in as the Serializable extra "record". It
 * fills the labelled rows from the bean's fields and turns the trade status code into text. The
 * codes handled are "0" to "5" and "7", the same values the record list's status filter sends. "6"
 * and any other value show "--".
 */
package com.teltatec.aiyoubao.ui

import android.graphics.Color
import android.os.Bundle
import com.teltatec.aiyoubao.R
import com.teltatec.aiyoubao.base.BaseActivity
import com.teltatec.aiyoubao.bean.PayForRecordBean
import kotlinx.android.synthetic.main.activity_withdraw_record_details.*

class ActivityWithdrawRecordDetails : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdraw_record_details)
        initView()
    }

    private fun initView() {
        withdraw_record_detasils_title.setTitle("提现记录详情")
        // If the extra is missing or holds another type, this cast throws, so callers must put a
        // PayForRecordBean under "record".
        val bean:PayForRecordBean= intent.getSerializableExtra("record") as PayForRecordBean

        withdraw_record_item_1.setContent("时间：",bean.createTime)
        withdraw_record_item_2.setContent("流水号：",bean.tradeNumber)
        withdraw_record_item_3.setContent("提现金额：",bean.amount)
        withdraw_record_item_4.setContent("手续费：",bean.fee)
        withdraw_record_item_5.setContent("汇款金额：",bean.actualAmount)
        // Only the remittance amount row gets the blue value color.
        withdraw_record_item_5.getrightView().setTextColor(Color.parseColor("#0096FF"))
        withdraw_record_item_6.setContent("银行名称：",bean.bankName)
        withdraw_record_item_7.setContent("收款人：",bean.accountName)
        withdraw_record_item_8.setContent("银行卡号：",bean.cardNo)
        withdraw_record_item_9.setContent("开户城市：",bean.bankCity)
        withdraw_record_item_10.setContent("开户省份：",bean.bankProvince)
        when(bean.tradeStatus){
            "0"-> withdraw_record_item_11.setContent("状态","等待审核")
            "1"-> withdraw_record_item_11.setContent("状态","拒绝付款")
            "2"-> withdraw_record_item_11.setContent("状态","等待付款")
            "3"-> withdraw_record_item_11.setContent("状态","付款成功")
            "4"-> withdraw_record_item_11.setContent("状态","付款失败")
            "5"-> withdraw_record_item_11.setContent("状态","代付中")
            "7"-> withdraw_record_item_11.setContent("状态","拒绝提现")
            else->withdraw_record_item_11.setContent("状态","--")
        }
    }
}
