package com.teltatec.aiyoubao.adapter

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.teltatec.aiyoubao.R
import com.teltatec.aiyoubao.bean.EscitationListBean

import java.util.ArrayList

import kotlinx.android.extensions.LayoutContainer

/**
 * Rows pairing a recharge amount with an escitation amount, each of which can be deleted.
 */
class EscitationAdapter constructor(val context: Context, val dataList: ArrayList<EscitationListBean>) : RecyclerView.Adapter<EscitationAdapter.Holder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(context).inflate(R.layout.item_template_custom_5, parent, false))
    }

    override fun getItemCount(): Int {
        return if (dataList.size > 0) dataList.size else 0
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val itemView = holder.itemView
        val bean = dataList[position]
        // The watchers go on before the fields are filled, so edits typed here are written back to
        // this bean and not to the one a recycled row showed before. The "" prefix shows null as
        // "null".
        editxtListenr(itemView.findViewById(R.id.pay_for_price_text), bean, 1)
        editxtListenr(itemView.findViewById(R.id.send_price_text), bean, 2)
        itemView.findViewById<EditText>(R.id.pay_for_price_text).setText("" + bean.rechargeAmount)
        itemView.findViewById<EditText>(R.id.send_price_text).setText("" + bean.escitationAmount)
        itemView.findViewById<TextView>(R.id.item_holder_5_delete).setOnClickListener {
            dataList.remove(dataList[position])
            notifyDataSetChanged()
        }

    }

    /**
     * Writes each text change back into the bean: type 1 goes to rechargeAmount, type 2 to
     * escitationAmount, and any other type changes nothing.
     */
    fun editxtListenr(edittext: EditText, bean: EscitationListBean, type: Int) {
        // The watcher is kept in the field's tag and replaces the one an earlier call added, so a
        // reused EditText updates only the bean it shows now.
        edittext.removeTextChangedListener(edittext.tag as? TextWatcher)
        edittext.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                when (type) {
                    1 -> {
                        // s.toString() on a null Editable gives "null", which is then stored.
                        bean.rechargeAmount = "" + s.toString()
                    }
                    2 -> {
                        bean.escitationAmount = "" + s.toString()
                    }
                }

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        }.also { edittext.tag = it })
    }

    inner class Holder constructor(itemView: View) : RecyclerView.ViewHolder(itemView), LayoutContainer {
        override val containerView: View?
            get() = itemView
    }
}
