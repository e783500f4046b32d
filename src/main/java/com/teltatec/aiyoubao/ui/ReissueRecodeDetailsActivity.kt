/*
 * Shows one reissue record as a read-only detail screen, filling eleven labelled rows from a
 * ReissueListBean read from the launching Intent's "record" extra. The extra is cast directly, so
 * opening the screen without a ReissueListBean under that key throws. The reissue type and reissue
 * status codes are turned into Chinese text; every other field is shown as it is.
 */
package com.teltatec.aiyoubao.ui

import android.graphics.Color
import android.os.Bundle
import com.teltatec.aiyoubao.R
import com.teltatec.aiyoubao.base.BaseActivity
import com.teltatec.aiyoubao.bean.ReissueListBean
import com.teltatec.aiyoubao.util.CustomTextItem
import com.teltatec.aiyoubao.util.CustomTitle

class ReissueRecodeDetailsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reissue_recode_details)
        initView()
    }

    private fun initView(){
        findViewById<CustomTitle>(R.id.reissue_record_detasils_title).setTitle("补发记录详情")
        val bean = intent.getSerializableExtra("record") as ReissueListBean
        findViewById<CustomTextItem>(R.id.reissue_record_item_1).setContent("流水号：",bean.serialNumber)
        findViewById<CustomTextItem>(R.id.reissue_record_item_2).setContent("补发批次：",bean.ratId)
        // The category row shows manual recharge for "MANUAL" and whole-partition reissue for
        // "WHOLE"; any other type leaves its value empty.
        findViewById<CustomTextItem>(R.id.reissue_record_item_3).setContent("充值方式：",bean.channelName)
        //MANUAL手动充值 WHOLE整区补发
        when(bean.reissueType){
            "MANUAL"->findViewById<CustomTextItem>(R.id.reissue_record_item_4).setContent("类别","手动充值")
            "WHOLE"->findViewById<CustomTextItem>(R.id.reissue_record_item_4).setContent("类别","整区补发")
            else->findViewById<CustomTextItem>(R.id.reissue_record_item_4).setContent("类别：","")
        }
        findViewById<CustomTextItem>(R.id.reissue_record_item_5).setContent("分区名称：",bean.partitionName)
        findViewById<CustomTextItem>(R.id.reissue_record_item_6).setContent("操作员：",bean.operatorId)
        findViewById<CustomTextItem>(R.id.reissue_record_item_7).setContent("玩家账号：",bean.rechargeNumber)
        // The amount gets the yuan suffix, so 30 displays as "30元"; the next line looks the row up
        // again to colour that text blue.
        findViewById<CustomTextItem>(R.id.reissue_record_item_8).setContent("金额：","${bean.rechargeAmount}元")
        findViewById<CustomTextItem>(R.id.reissue_record_item_8).getrightView().setTextColor(Color.parseColor("#0096FF"))
        // Unlike the order screen, this mapping has no blank case: "" shows all, "0" processing,
        // "1" success, and every other value, whether "-1" or an unknown code, is shown as
        // failure.
        var scriptStatus:String = ""
        when(bean.scriptStatus){   //补发状态 "" 全部  0 处理中  1 成功  -1 失败
            ""-> scriptStatus="全部"
            "0"-> scriptStatus="处理中"
            "1"-> scriptStatus="成功"
            else->scriptStatus="失败"
        }
        findViewById<CustomTextItem>(R.id.reissue_record_item_9).setContent("补发状态",scriptStatus)
        findViewById<CustomTextItem>(R.id.reissue_record_item_10).setContent("更新时间：",bean.exchangeTime)
        findViewById<CustomTextItem>(R.id.reissue_record_item_11).setContent("操作IP：",bean.operateIp)
    }
}
