/*
 * Lists payment records in a RecyclerView, showing time, order number, amount and status, and
 * opens a details screen when a row is tapped. The tapped bean goes to ActivityPayForRecordDetails
 * as an Intent extra under "record", the same key OrderRecodAdapter uses. Both the list and the
 * context are private, so callers can only change what is shown through the list object they
 * passed in.
 */
package com.teltatec.aiyoubao.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.teltatec.aiyoubao.R
import com.teltatec.aiyoubao.bean.PayForRecordBean
import com.teltatec.aiyoubao.ui.ActivityPayForRecordDetails

import java.util.ArrayList

import kotlinx.android.extensions.LayoutContainer

class PayforRecorderAdapter(private val context: Context,dataList:ArrayList<PayForRecordBean>):RecyclerView.Adapter<PayforRecorderAdapter.Holder>() {


    private val dataList=dataList
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(context).inflate(R.layout.item_payfor_layout,parent,false))
    }

    override fun getItemCount(): Int {
        return if (dataList.size>0){
            dataList.size
        }else{
            0
        }
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val itemView:View=holder.containerView
        val data:PayForRecordBean =dataList[position]
        val time:TextView=itemView.findViewById(R.id.payfor_recode_time)
        time.setText(data.applyTime)
        val order:TextView=itemView.findViewById(R.id.payfor_recode_order)
        order.setText(data.merchantOrderNo)
        val price:TextView=itemView.findViewById(R.id.payfor_recode_price)
        // The amount gets a yuan suffix, so an amount of 100 shows as "100元".
        price.setText(""+data.amount+"元")
        // Only status 2 has a readable label. Every other value is shown raw, so status 1 displays
        // "status==1".
        if (data.status==2){
            val state:TextView=itemView.findViewById(R.id.payfor_recode_state)
            state.setText("付款成功")
        }else{
            val state:TextView=itemView.findViewById(R.id.payfor_recode_state)
            state.setText("status=="+data.status)
        }
        // setOnClickListener replaces the listener left by the row's previous item, so each tap
        // opens the record at the position bound last.
        holder.itemView.setOnClickListener {
            context.startActivity(Intent(context,ActivityPayForRecordDetails::class.java).putExtra("record",dataList[position]))
        }
    }


    /**
     * The holder only exposes its root view, and every child view is looked up by id when the row
     * is bound.
     */
    inner class Holder(override val containerView: View) : RecyclerView.ViewHolder(containerView),
        LayoutContainer {

    }
}
