/*
 * Shows game names as radio buttons and keeps at most one checked. The chosen row is tracked three
 * ways: by its id for rebinding, and by its position and button view so the old button can be
 * unchecked directly when another is checked. Callers set the choice with checkPosition, which
 * rebinds every row. User checks update the same state and report the position to a listener,
 * which must be set beforehand or the report is dropped.
 */
package com.teltatec.aiyoubao.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.RadioButton

import androidx.recyclerview.widget.RecyclerView

import com.teltatec.aiyoubao.R
import com.teltatec.aiyoubao.bean.TemplateListBean

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_game_select_group.view.*

class SelectGameNameAdapter(val context: Context,val dataList:ArrayList<TemplateListBean>):RecyclerView.Adapter<SelectGameNameAdapter.Holder>() {

    private var onCheckGroupListener: OnCheckGroupListener? = null
    // This is -1 until a row is bound as checked or checked by the user; the uncheck step below is
    // skipped while it is -1.
    private var selectPosition = -1
    // The button last bound or checked as selected; unchecking it directly avoids rebinding the
    // whole list.
    var lastRadioBt: RadioButton? = null
    // The id of the checked row; no row starts checked unless an item's id is "-1".
    private var selectedId: String ="-1"

    fun setOnCheckGameListener(onCheckGroupListener: OnCheckGroupListener) {
        this.onCheckGroupListener = onCheckGroupListener
    }

    // Every bind compares this id with each item's id; for example, checkPosition("7") leaves only
    // rows whose id is "7" checked.
    fun checkPosition(id: String) {
        this.selectedId = id
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectGameNameAdapter.Holder {
        return Holder(LayoutInflater.from(context).inflate(R.layout.item_game_select_group, parent, false))
    }

    override fun getItemCount(): Int {
        return if (dataList.size > 0) dataList.size else 0
    }

    override fun onBindViewHolder(holder: SelectGameNameAdapter.Holder, position: Int) {

        holder.itemView.item_game_name_select.text=dataList[position].gameInfoName
        // The previous bind's listener is dropped first, so setting the state below reports
        // nothing; a recycled button shows only its new item's state.
        holder.itemView.item_game_name_select.setOnCheckedChangeListener(null)
        holder.itemView.item_game_name_select.isChecked = this.selectedId == dataList[position].id
        // Records the bound checked row so that a later user check can uncheck its button.
        if (this.selectedId ==dataList[position].id){
            selectPosition = position
            lastRadioBt = holder.itemView.item_game_name_select
        }
        holder.itemView.item_game_name_select.setOnCheckedChangeListener(object :CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                if (isChecked) {
                    // Single choice: uncheck the previously checked button, unless its view was
                    // recycled for the row just checked
                    if (selectPosition != -1 && lastRadioBt != null && lastRadioBt != buttonView) {
                        // This fires the old button's listener with false, which does nothing,
                        // because only true is handled.
                        lastRadioBt?.isChecked = false
                    }
                    selectPosition = position
                    lastRadioBt = holder.itemView.item_game_name_select
                    // Storing the id keeps the choice when rows are rebound after scrolling.
                    selectedId = dataList[position].id
                    // The listener receives a position, not an id, so it must read dataList itself
                    // to learn which game was chosen.
                    onCheckGroupListener?.groupCheck(position)
                }
            }

        })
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
