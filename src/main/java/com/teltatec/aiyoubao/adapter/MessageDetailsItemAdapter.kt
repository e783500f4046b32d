/*
 * Lists one row per ExteraJson pair of a message's details, showing k as the title and v as the
 * info text, each through toString().
 */
package com.teltatec.aiyoubao.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.teltatec.aiyoubao.R
import com.teltatec.aiyoubao.bean.MessageDetailsBean

import kotlinx.android.extensions.LayoutContainer

/**
 * The adapter reads the passed list directly and never changes it.
 */
class MessageDetailsItemAdapter (private val dataList: ArrayList<MessageDetailsBean.ExteraJson>, val context: Context) : RecyclerView.Adapter<MessageDetailsItemAdapter.Holder>(){

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageDetailsItemAdapter.Holder{
        return MessageDetailsItemAdapter.Holder(LayoutInflater.from(context).inflate(R.layout.item_message_details_listlayout, parent, false))

    }

    override fun getItemCount(): Int {
        return if (dataList.size <= 0) 0 else dataList.size
    }

    /**
     * Views are looked up on each bind rather than kept in Holder.
     */
    override fun onBindViewHolder(holder: MessageDetailsItemAdapter.Holder, position: Int) {
        val bean = dataList[position]
        bean?.let {
            holder.itemView?.let {
                it.findViewById<TextView>(R.id.item_message_details_title)?.text = bean.k.toString()
                it.findViewById<TextView>(R.id.item_message_details_info)?.text = bean.v.toString()

            }
        }
    }

    /**
     * A nested, not inner, class, so it holds no reference to the adapter; containerView returns
     * itemView.
     */
    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView), LayoutContainer{
        override val containerView: View?
            get() = itemView
    }
}
