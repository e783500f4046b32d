/*
 * Shows each TemplateListBean as a tappable game card with its gameName as the title and a
 * background picked by that name. A tap passes the row position to the one registered listener,
 * which decides what to open; without a listener the tap does nothing.
 */
package com.teltatec.aiyoubao.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.teltatec.aiyoubao.R
import com.teltatec.aiyoubao.bean.TemplateListBean
import com.teltatec.aiyoubao.util.RadiusImageView

import kotlinx.android.extensions.LayoutContainer

class AreaTemplateAdapter1(val dataList: ArrayList<TemplateListBean>, val context: Context) : RecyclerView.Adapter<AreaTemplateAdapter1.Holder>() {

    private var onSelectItemListener: OnSelectItemListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(context).inflate(R.layout.item_template_1, parent, false))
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
        itemView.findViewById<TextView>(R.id.item_area_title).setText(bean.gameName + "》")
        // The match is exact string equality; any other name, null included, gets the blue
        // background. Both branches set an image, so a recycled card never keeps the previous
        // row's background.
        if (bean.gameName == "热血传奇"){
            itemView.findViewById<RadiusImageView>(R.id.item_area_bg).setImageResource(R.mipmap.game_red_bg)
        }else{
            itemView.findViewById<RadiusImageView>(R.id.item_area_bg).setImageResource(R.mipmap.game_blue_bg)
        }

        // The listener field is read at tap time, so one set after binding still receives the tap,
        // with the position captured when the row was bound.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onSelectItemListener?.itemSelect(position)
            }

        })

    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    fun setOnSelectItemListener(onSelectItemListener: OnSelectItemListener) {
        this.onSelectItemListener = onSelectItemListener
    }

    interface OnSelectItemListener {
        fun itemSelect(position: Int)
    }

    inner class Holder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer

}
