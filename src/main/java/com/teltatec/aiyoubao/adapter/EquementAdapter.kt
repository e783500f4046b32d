/*
 * Shows equipment beans as rows of three EditTexts: recharge amount, script command and equipment
 * name number, each with a delete button. Deleting removes the bean from the dataList shared with
 * the caller and redraws the whole list. The fields are filled from the beans only; no listener is
 * attached here to copy edits back into them.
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
import com.teltatec.aiyoubao.bean.EquipmentListBean

import java.util.ArrayList

import kotlinx.android.extensions.LayoutContainer

class EquementAdapter constructor(val context: Context, val dataList: ArrayList<EquipmentListBean>) : RecyclerView.Adapter<EquementAdapter.Holder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(context).inflate(R.layout.item_template_equment_item, parent, false))
    }

    override fun getItemCount(): Int {
        return if (dataList.size > 0) dataList.size else 0
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val bean = dataList[position]
        val itemView = holder.itemView
        // String concatenation turns each value into text, so a null value appears as "null".
        itemView.findViewById<EditText>(R.id.send_name).setText("" + bean.rechargeAmount)
        itemView.findViewById<EditText>(R.id.send_jiaoben_equiment).setText("" + bean.scriptCommand)
        itemView.findViewById<EditText>(R.id.send_equiment_text).setText("" + bean.equipmentNameNumber)
        itemView.findViewById<TextView>(R.id.item_holder_4_delete).setOnClickListener {
            // The index is the position from this bind, and every row is redrawn after the
            // removal.
            dataList.remove(dataList[position])
            notifyDataSetChanged()
        }
    }

    inner class Holder constructor(itemView: View) : RecyclerView.ViewHolder(itemView), LayoutContainer {
        override val containerView: View?
            get() = itemView
    }
}
