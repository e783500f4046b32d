/*
 * Lists recharge order records, one row per bean with seven label and value items, and opens a
 * details screen for a tapped record. While binding, raw status codes become Chinese display text.
 * An unknown or null code leaves the value blank. The tapped bean goes to the details activity as
 * an Intent extra under "record". That key is shared with PayforRecorderAdapter, and putExtra only
 * accepts a Serializable or Parcelable object.
 */
package com.teltatec.aiyoubao.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.teltatec.aiyoubao.R
import com.teltatec.aiyoubao.bean.OrderRecordBean
import com.teltatec.aiyoubao.ui.OrderRecodeDetailsActivity
import com.teltatec.aiyoubao.util.CustomTextItem

import java.util.ArrayList

import kotlinx.android.extensions.LayoutContainer

class OrderRecodAdapter(val context: Context,dataList:ArrayList<OrderRecordBean>):RecyclerView.Adapter<OrderRecodAdapter.Holder>() {

    val dataList=dataList

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(
            LayoutInflater.from(context).inflate(R.layout.item_order_recode_layout,parent,false)
        )
    }

    override fun getItemCount(): Int {
        return if (dataList.size>0){
            dataList.size
        }else{
            0
        }
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val itemView:View= holder.containerView
        val data=dataList[position]
        val view1:CustomTextItem=itemView.findViewById(R.id.order_record_item_1)
        view1.setContent("充值时间：",data.createTime)
        val view2:CustomTextItem=itemView.findViewById(R.id.order_record_item_2)
        view2.setContent("订单号：",data.merchantOrderNo)
        val view3:CustomTextItem=itemView.findViewById(R.id.order_record_item_3)
        view3.setContent("充值账号：",data.rechargeNumber)
        val view4:CustomTextItem=itemView.findViewById(R.id.order_record_item_4)
        // Null, empty and unmatched order statuses all give an empty value, so only SUCCESS, FAIL
        // and PROCESSING show a visible status.
        val status:String?=data.orderStatus
        if (status!=null){
            when(status){
                ""->view4.setContent("充值状态：","")
                "SUCCESS"->view4.setContent("充值状态：","充值成功")
                "FAIL"->view4.setContent("充值状态：","充值失败")
                "PROCESSING"->view4.setContent("充值状态：","支付中")
                else->view4.setContent("充值状态：","")
            }
        }else{
            view4.setContent("充值状态：","")
        }
        val view5:CustomTextItem=itemView.findViewById(R.id.order_record_item_5)
        val scriptStatus:String?=data.scriptStatus
        if (scriptStatus!=null){
            // Script status codes are numeric strings: "0" and "-2" both show as processing, "1"
            // shows as sent and "-1" as failed. Any other code, including null, leaves the value
            // empty.
            when(scriptStatus){
                "0"->view5.setContent("发送状态：","处理中")
                "1"->view5.setContent("发送状态：","发送成功")
                "-1"->view5.setContent("发送状态：","发送失败")
                "-2"->view5.setContent("发送状态：","处理中")
                else->view5.setContent("发送状态：","")
            }
        }else{
            view5.setContent("发送状态：","")
        }
        val view6:CustomTextItem=itemView.findViewById(R.id.order_record_item_6)
        // The amount gets a yuan suffix, so an amount of 50 shows as "50元".
        view6.setContent("充值金额：",""+data.amount+"元")
        val view7:CustomTextItem=itemView.findViewById(R.id.order_record_item_7)
        view7.setContent("分区名称：",data.partitionName)
        // Only the amount row is recoloured, and this happens on every bind, so a reused row
        // always gets the colour again.
        view6.getrightView().setTextColor(Color.parseColor("#0096FF"))
        // setOnClickListener replaces the previous item's listener each time the row is rebound,
        // so a tap opens the record bound last.
        holder.itemView.setOnClickListener {
            context.startActivity(Intent(context,OrderRecodeDetailsActivity::class.java).putExtra("record",dataList[position]))
        }
    }

    /**
     * The holder only exposes its root view, and onBindViewHolder looks up each item by id on
     * every bind.
     */
    inner class Holder(override val containerView: View) : RecyclerView.ViewHolder(containerView),
        LayoutContainer {

    }
}
