/*
 * Lists recharge channels in a RecyclerView, each row showing a channel label and an editable
 * donation ratio. The label is the channel's alias when it has one, and otherwise its channel
 * name. Both values are copied from the bean into the row's views on every bind.
 */
package com.teltatec.aiyoubao.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.teltatec.aiyoubao.R
import com.teltatec.aiyoubao.bean.RechageChannlBean

import java.util.ArrayList

import kotlinx.android.extensions.LayoutContainer

class PayForChannelAdapter(val context: Context, dataList:ArrayList<RechageChannlBean>):RecyclerView.Adapter<PayForChannelAdapter.Holder>() {


    val dataList=dataList

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(context).inflate(R.layout.item_payfor_channel_layout,parent,false))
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
        val data:RechageChannlBean=dataList[position]
        //设置别名
        if (TextUtils.isEmpty(data.aliasName)){
            itemView.findViewById<TextView>(R.id.item_temp_channel_name).setText(data.channelName)
        }else{
            itemView.findViewById<TextView>(R.id.item_temp_channel_name).setText(data.aliasName)
        }
        //设置值
        val donationRatio:EditText=itemView.findViewById(R.id.item_temp_channel_input)
        // String concatenation turns the ratio into text, so a ratio of 0.1 shows as "0.1".
        donationRatio.setText(""+data.donationRatio)
    }


    /**
     * The holder only exposes its root view, and onBindViewHolder looks up the child views by id
     * when it binds.
     */
    inner class Holder(override val containerView: View) : RecyclerView.ViewHolder(containerView),
        LayoutContainer {

    }
}
