/*
 * Shows each AreaListBean as a card of six labelled text rows plus three icon buttons. Icon taps
 * are not handled here: each one is passed on to a single registered listener as a type code and
 * the row position. If no listener has been set, the taps do nothing.
 */
package com.teltatec.aiyoubao.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.teltatec.aiyoubao.R
import com.teltatec.aiyoubao.bean.AreaListBean
import com.teltatec.aiyoubao.util.CustomTextItem

import kotlinx.android.extensions.LayoutContainer

class AreaListAdapter(val dataList: ArrayList<AreaListBean>, val context: Context) :
    RecyclerView.Adapter<AreaListAdapter.Holder>() {

    /**
     * Null until setOnItemClickListener is called; it is read only when an icon is tapped, so rows
     * bound before the listener was set still report to it.
     */
    private var onItemClickListener: OnItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(
            LayoutInflater.from(context).inflate(
                R.layout.item_area_list, parent, false
            )
        )
    }

    override fun getItemCount(): Int {
        return if (dataList.size > 0) {
            dataList.size
        } else {
            0
        }
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val itemView = holder.itemView
        val bean = dataList[position]
        // Each CustomTextItem gets a fixed label and one field of the bean.
        itemView.findViewById<CustomTextItem>(R.id.item_area_list_1).setContent("编号：", bean.id)
        itemView.findViewById<CustomTextItem>(R.id.item_area_list_2)
            .setContent("分区名称：", bean.partitionName)
        itemView.findViewById<CustomTextItem>(R.id.item_area_list_3)
            .setContent("游戏名称：", bean.gameInfoName)
        itemView.findViewById<CustomTextItem>(R.id.item_area_list_4)
            .setContent("游戏币：", bean.gameCurrencyName)
        itemView.findViewById<CustomTextItem>(R.id.item_area_list_5).setContent("服务器：", bean.serverIp)
        itemView.findViewById<CustomTextItem>(R.id.item_area_list_6)
            .setContent("路径：", bean.installPath)
        // Type codes are fixed per icon: 1 for area_list_safe, 2 for area_list_pro, 3 for
        // area_list_edit; tapping the edit icon on the fourth row calls itemClick(3, 3).
        itemView.findViewById<ImageView>(R.id.area_list_safe).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onItemClickListener?.itemClick(1, position)
            }
        })
        itemView.findViewById<ImageView>(R.id.area_list_pro).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onItemClickListener?.itemClick(2, position)
            }
        })
        itemView.findViewById<ImageView>(R.id.area_list_edit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onItemClickListener?.itemClick(3, position)
            }
        })


    }

    /**
     * Only one listener is held; a later call replaces the earlier one.
     */
    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    /**
     * type is 1, 2 or 3 as set per icon in onBindViewHolder, and position is the row's index in
     * dataList at the time it was bound.
     */
    interface OnItemClickListener {
        fun itemClick(type: Int, position: Int)
    }

    inner class Holder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView), LayoutContainer
}
