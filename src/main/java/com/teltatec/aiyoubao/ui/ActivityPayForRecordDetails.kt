/*
 * Shows the fields of one payout record in labeled CustomTextItem rows. The record arrives in the
 * intent as a serializable PayForRecordBean stored under the key record.
 */
package com.teltatec.aiyoubao.ui

import android.graphics.Color
import android.os.Bundle

import com.teltatec.aiyoubao.R
import com.teltatec.aiyoubao.base.BaseActivity
import com.teltatec.aiyoubao.bean.PayForRecordBean
import com.teltatec.aiyoubao.util.CustomTextItem
import com.teltatec.aiyoubao.util.CustomTitle

import java.math.BigDecimal

class ActivityPayForRecordDetails : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_for_record_details)
        initView()
    }

    private fun initView() {
        findViewById<CustomTitle>(R.id.pay_for_record_detasils_title).setTitle("代付记录详情")
        // The cast needs the caller to have put a PayForRecordBean under this exact key.
        val data = intent.getSerializableExtra("record") as PayForRecordBean
        findViewById<CustomTextItem>(R.id.payfor_record_item_1).setContent("申请时间：", data.applyTime)
        findViewById<CustomTextItem>(R.id.payfor_record_item_2).setContent("订单号：", data.merchantOrderNo)
        // The batch number and pay type rows show a fixed placeholder instead of values from the
        // record.
        findViewById<CustomTextItem>(R.id.payfor_record_item_3).setContent("批次号：", "--")
        findViewById<CustomTextItem>(R.id.payfor_record_item_4).setContent("付款类型", "--")
        findViewById<CustomTextItem>(R.id.payfor_record_item_5).setContent("付款金额：", "${data.amount}元")
        findViewById<CustomTextItem>(R.id.payfor_record_item_5).getrightView()
            .setTextColor(Color.parseColor("#0096FF"))
        findViewById<CustomTextItem>(R.id.payfor_record_item_6).setContent("手续费：", data.fee)
        // The received amount is the amount minus the fee, computed with BigDecimal subtraction
        // rather than floating-point arithmetic, and shown without the 元 suffix.
        val num = BigDecimal(data.amount).subtract(BigDecimal(data.fee))
        findViewById<CustomTextItem>(R.id.payfor_record_item_7).setContent("到账金额：", "${num}")
        // Only status 2 is spelled out. The list screen's status filter sends 2 for 付款成功, and
        // every other status shows the placeholder.
        if (data.status == 2) {
            findViewById<CustomTextItem>(R.id.payfor_record_item_8).setContent("付款状态：", "付款成功")
        } else {
            findViewById<CustomTextItem>(R.id.payfor_record_item_8).setContent("付款状态：", "--")
        }
        findViewById<CustomTextItem>(R.id.payfor_record_item_9).setContent("账号：", data.accountNo)
        findViewById<CustomTextItem>(R.id.payfor_record_item_10).setContent("账号名称：", data.accountName)
        findViewById<CustomTextItem>(R.id.payfor_record_item_11).setContent("银行名称：", data.bankName)
        findViewById<CustomTextItem>(R.id.payfor_record_item_12).setContent("开户城市：", data.bankCity)
        findViewById<CustomTextItem>(R.id.payfor_record_item_13).setContent("开户省份：", data.bankProvince)
        findViewById<CustomTextItem>(R.id.payfor_record_item_14).setContent("付款描述：", data.remark)
        findViewById<CustomTextItem>(R.id.payfor_record_item_15).setContent("完成时间：", data.finishTime)
        findViewById<CustomTextItem>(R.id.payfor_record_item_16).setContent("失败原因：", data.failReason)
    }

}
