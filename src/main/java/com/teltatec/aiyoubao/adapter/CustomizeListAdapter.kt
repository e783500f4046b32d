/*
 * Binds an editable list of customize beans, showing each row's command, variable and ratio in
 * EditTexts. Each row has a swipe menu with a delete button that removes the bean from the shared
 * dataList and redraws the list. Swiping is turned on only from index 2 onward, so the first two
 * rows cannot be swiped open to delete. The fields are only filled from the beans here; this
 * adapter attaches nothing that reads edits back.
 */
package com.teltatec.aiyoubao.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.teltatec.aiyoubao.R
import com.teltatec.aiyoubao.bean.CustomizeListBean
import com.teltatec.aiyoubao.util.SwipeMenuLayout

import java.util.ArrayList

import kotlinx.android.extensions.LayoutContainer

class CustomizeListAdapter constructor(val context: Context, val dataList: ArrayList<CustomizeListBean>) : RecyclerView.Adapter<CustomizeListAdapter.Holder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(context).inflate(R.layout.item_template_customize_item, parent, false))
    }

    override fun getItemCount(): Int {
        return if (dataList.size > 0) dataList.size else 0
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val itemView = holder.itemView
        val bean = dataList[position]
        // The "" prefix turns each value into text, so a null value shows as "null".
        itemView.findViewById<EditText>(R.id.send_jiaoben_equiment).setText("" + bean.customizeCommand)
        itemView.findViewById<EditText>(R.id.send_name).setText("" + bean.customizeVariable)
        itemView.findViewById<EditText>(R.id.send_equiment_text).setText("" + bean.customizeRatio)

        itemView.findViewById<TextView>(R.id.item_holder_7_delete).setOnClickListener {
            // This removes the bean at the index captured when the row was bound, then redraws
            // every row.
            dataList.remove(dataList[position])
            notifyDataSetChanged()
        }

        // Rows 0 and 1 get false; in a three-row list, for example, only the third row can be
        // swiped.
        itemView.findViewById<SwipeMenuLayout>(R.id.holder_item_7_swipmenu).setSwipeEnable(position > 1)
    }

    inner class Holder constructor(itemView: View) : RecyclerView.ViewHolder(itemView), LayoutContainer {
        override val containerView: View?
            get() = itemView
    }
}
