/*
 * Shows a list of template sections, one row per entry in dataList, with a different holder layout
 * for each position. getItemViewType returns the position itself, so position 0 becomes view type
 * 0, and each type maps to one holder class; type 4 uses TemplateHolder7, and types 5 and 6 use
 * TemplateHolder5 and TemplateHolder6. Every template holder is built with the adapter's params
 * and kept in holderList. The page can later push params into all of them through addParams and,
 * when closing, drop their EventBus registrations through unregisterHolders. Binding gives each
 * holder the childList of its own section.
 */
package com.teltatec.aiyoubao.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.teltatec.aiyoubao.R
import com.teltatec.aiyoubao.bean.TemplateParentBean
import com.teltatec.aiyoubao.net.HttpParams
import com.teltatec.aiyoubao.util.TemplateHolder1
import com.teltatec.aiyoubao.util.TemplateHolder2
import com.teltatec.aiyoubao.util.TemplateHolder3
import com.teltatec.aiyoubao.util.TemplateHolder4
import com.teltatec.aiyoubao.util.TemplateHolder5
import com.teltatec.aiyoubao.util.TemplateHolder6
import com.teltatec.aiyoubao.util.TemplateHolder7

import java.util.ArrayList

import org.greenrobot.eventbus.EventBus

/**
 *
 * 样式模板列表适配器
 * 这个适配器根据不同的参数展示不同的数据
 *
 */
class TemplateRecAdapter(
        val context: Context,
        val dataList: ArrayList<TemplateParentBean>,
        val params: HttpParams
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    //保存创建的Holder，供addParams使用
    private val holderList = arrayListOf<RecyclerView.ViewHolder>()


    /**
     * Inflates a row layout chosen by viewType, which here equals the adapter position; for
     * example, position 3 inflates item_template_layout_4 into a TemplateHolder4.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Every holder created here is also kept in holderList for addParams and unregisterHolders,
        // and the list is never cleared, so it grows with each new holder.
        val holder = when (viewType) {
            0 -> {
                TemplateHolder1(context, LayoutInflater.from(context).inflate(R.layout.item_template_layout_1, parent, false), params).apply {
                    holderList.add(this)
                }
            }
            1 -> {
                TemplateHolder2(context, LayoutInflater.from(context).inflate(R.layout.item_template_layout_2, parent, false), params).apply {
                    holderList.add(this)
                }
            }
            2 -> {
                TemplateHolder3(context, LayoutInflater.from(context).inflate(R.layout.item_template_layout_3, parent, false), params).apply {
                    holderList.add(this)
                }
            }
            3 -> {
                TemplateHolder4(context, LayoutInflater.from(context).inflate(R.layout.item_template_layout_4, parent, false), params).apply {
                    holderList.add(this)
                }
            }
            4 -> {
                // Type 4 takes the seventh layout and holder rather than the fifth; the fifth and
                // sixth layouts follow at types 5 and 6.
                TemplateHolder7(context, LayoutInflater.from(context).inflate(R.layout.item_template_layout_7, parent, false), params).apply {
                    holderList.add(this)
                }
            }
            5 -> {
                TemplateHolder5(context, LayoutInflater.from(context).inflate(R.layout.item_template_layout_5, parent, false), params).apply {
                    holderList.add(this)
                }
            }
            6 -> {
                TemplateHolder6(context, LayoutInflater.from(context).inflate(R.layout.item_template_layout_6, parent, false), params).apply {
                    holderList.add(this)
                }
            }
            else -> {
                // A row past the seven sections gets a plain holder for this view; binding leaves it
                // as it is.
                object : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.template_child_layout, parent, false)) {}
            }
        }
        return holder
    }

    //页面关闭时注销各模板Holder的EventBus
    fun unregisterHolders() {
        // Walks every holder ever created, including ones RecyclerView no longer shows; the
        // isRegistered check skips holders that are not subscribed, since the adapter itself never
        // registers any.
        for (holder in holderList) {
            if (EventBus.getDefault().isRegistered(holder)) {
                EventBus.getDefault().unregister(holder)
            }
        }
    }

    //为每个模板Holder增加params
    fun addParams() {
        // Only holders already created receive setParams, so a section whose row has not yet been
        // laid out is not reached by this call.
        for (holder in holderList) {
            if (holder is TemplateHolder1) {
                holder.setParams()
            }
            if (holder is TemplateHolder2) {
                holder.setParams()
            }
            if (holder is TemplateHolder3) {
                holder.setParams()
            }
            if (holder is TemplateHolder4) {
                holder.setParams()
            }
            if (holder is TemplateHolder7) {
                holder.setParams()
            }
            if (holder is TemplateHolder5) {
                holder.setParams()
            }
            if (holder is TemplateHolder6) {
                holder.setParams()
            }
        }
    }

    /**
     * A size is never negative, so this is simply dataList.size, and an empty list shows no rows.
     */
    override fun getItemCount(): Int {
        return if (dataList.size > 0) dataList.size else 0
    }

    /**
     * Each template holder receives the childList of the section at its own position, so dataList
     * must hold at least as many entries as there are rows.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is TemplateHolder1) {
            holder.setData(dataList[position].childList)
        } else if (holder is TemplateHolder1) {
            holder.setData(dataList[position].childList)
        } else if (holder is TemplateHolder2) {
            holder.setData(dataList[position].childList)
        } else if (holder is TemplateHolder3) {
            holder.setData(dataList[position].childList)
        } else if (holder is TemplateHolder4) {
            holder.setData(dataList[position].childList)
        } else if (holder is TemplateHolder5) {
            holder.setData(dataList[position].childList)
        } else if (holder is TemplateHolder6) {
            holder.setData(dataList[position].childList)
        } else if (holder is TemplateHolder7) {
            holder.setData(dataList[position].childList)
        }

    }

    /**
     * Returning the position gives every row its own view type, so holders are never reused
     * between sections, and any position above 6 goes to the plain holder branch.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }
}
