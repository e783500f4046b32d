/*
 * Shows groups as checkable buttons, with the checked state always derived from selectedId matched
 * against each item's groupsId. checkPosition sets that id and rebinds every row. A user check
 * change only reports the position to the listener and does not change selectedId. The caller must
 * call checkPosition for a choice to survive rebinding.
 */
package com.teltatec.aiyoubao.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton

import androidx.recyclerview.widget.RecyclerView

import com.teltatec.aiyoubao.R
import com.teltatec.aiyoubao.bean.TemplateListBean

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_area_select_group.view.*

class SelectGroupAdapter( val context: Context, val dataList:ArrayList<TemplateListBean>):RecyclerView.Adapter<SelectGroupAdapter.Holder>(){

    private var onCheckGroupListener: OnCheckGroupListener? = null
    // No row starts checked unless an item's groupsId is "-1".
    private var selectedId:String="-1"

    // Every bind compares this id with each groupsId; for example, after checkPosition("12") only
    // rows with groupsId "12" are checked.
    fun checkPosition(id: String) {
        this.selectedId = id
        notifyDataSetChanged()
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectGroupAdapter.Holder {
        return Holder(LayoutInflater.from(context).inflate(R.layout.item_area_select_group, parent, false))
    }

    override fun getItemCount(): Int {
        return if (dataList.size > 0) dataList.size else 0
    }

    override fun onBindViewHolder(holder: SelectGroupAdapter.Holder, position: Int) {
        // Checked state is recomputed on every bind, so a recycled row never keeps another row's
        // check; the previous bind's listener is dropped first, so this reports nothing.
        holder.itemView.item_area_select.setOnCheckedChangeListener(null)
        // Rows are matched on groupsId here, not on id.
        holder.itemView.item_area_select.isChecked=dataList[position].groupsId==selectedId
        holder.itemView.item_area_select.text =dataList[position].groupName

        holder.itemView.item_area_select.setOnCheckedChangeListener(object :CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                // This reports both checking and unchecking, with the position captured at bind
                // time.
                onCheckGroupListener?.groupCheck(position)
            }
        })
    }

    // Until this is set, the safe call drops all check changes.
    fun setOnCheckGroupListener(onCheckGroupListener: OnCheckGroupListener) {
        this.onCheckGroupListener = onCheckGroupListener
    }

    interface OnCheckGroupListener{
        fun groupCheck(poition:Int)
    }

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView),
            LayoutContainer {
        override val containerView: View
            get() = itemView
    }
}
