/*
 * Shows one order record as a read-only detail screen: onCreate inflates the layout, then initView
 * fills eleven labelled rows from an OrderRecordBean. The bean comes from the launching Intent's
 * "record" extra and is cast directly, so the caller must put an OrderRecordBean there; a missing
 * extra or one of another type throws when the screen opens. Most fields are shown as they are,
 * while the order and send status codes are first turned into Chinese display text.
 */
package com.teltatec.aiyoubao.ui

import android.graphics.Color
import android.os.Bundle
import com.teltatec.aiyoubao.R
import com.teltatec.aiyoubao.base.BaseActivity
import com.teltatec.aiyoubao.bean.OrderRecordBean
import com.teltatec.aiyoubao.util.CustomTextItem
import com.teltatec.aiyoubao.util.CustomTitle

class OrderRecodeDetailsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_recode_details)
        initView()
    }
    private fun initView(){
        findViewById<CustomTitle>(R.id.order_record_detasils_title).setTitle("订单记录详情")
        val bean = intent.getSerializableExtra("record") as OrderRecordBean
        findViewById<CustomTextItem>(R.id.order_record_item_1).setContent("充值时间：",bean.createTime)
        findViewById<CustomTextItem>(R.id.order_record_item_2).setContent("订单号：",bean.merchantOrderNo)
        findViewById<CustomTextItem>(R.id.order_record_item_3).setContent("充值账号：",bean.rechargeNumber)
        findViewById<CustomTextItem>(R.id.order_record_item_4).setContent("所属分区：",bean.partitionName)
        findViewById<CustomTextItem>(R.id.order_record_item_5).setContent("充值方式：",bean.payTypeName)
        // The amount is shown with the yuan suffix added, so an amount of 25 displays as "25元".
        findViewById<CustomTextItem>(R.id.order_record_item_6).setContent("充值金额：","${bean.amount}元")
        // The amount row is looked up again only to colour its right-hand text blue, which sets it
        // apart from the other rows.
        findViewById<CustomTextItem>(R.id.order_record_item_6).getrightView().setTextColor(Color.parseColor("#0096FF"))
        findViewById<CustomTextItem>(R.id.order_record_item_7).setContent("收入：",bean.merchantIncome)
        findViewById<CustomTextItem>(R.id.order_record_item_8).setContent("付款时间：",bean.finishTime)
        findViewById<CustomTextItem>(R.id.order_record_item_9).setContent("玩家QQ：",bean.qq)

        // Starts empty so that any status other than the three known codes leaves the row blank
        // instead of showing the raw code.
        var orderStatus=""
        when(bean.orderStatus){  //订单状态 SUCCESS 充值成功 PROCESSING 支付中 FAIL 充值失败
            "SUCCESS"->orderStatus = "充值成功"
            "PROCESSING"->orderStatus = "支付中"
            "FAIL"->orderStatus = "充值失败"
        }

        findViewById<CustomTextItem>(R.id.order_record_item_10).setContent("订单状态：",orderStatus)

        var scriptStatus=""
        // Both "0" and "-2" map to processing; any other code, including null, leaves the send
        // status row empty.
        when(bean.scriptStatus){  // 0 处理中 1 成功 -1 失败 -2 处理中
            "1"->scriptStatus="发送成功"
            "-1"->scriptStatus="发送失败"
            "0"->scriptStatus="处理中"
            "-2"->scriptStatus="处理中"
        }

        findViewById<CustomTextItem>(R.id.order_record_item_11).setContent("发送状态：",scriptStatus)
    }
}
