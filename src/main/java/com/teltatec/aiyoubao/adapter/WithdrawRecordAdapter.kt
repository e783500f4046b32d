/*
 * Lists withdrawal records, filling four labelled rows per record with the time, serial number,
 * amount and a status text looked up from the record's tradeStatus code. Tapping a row opens
 * ActivityWithdrawRecordDetails with that whole record passed as the "record" extra.
 */
package com.teltatec.aiyoubao.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.teltatec.aiyoubao.R
import com.teltatec.aiyoubao.bean.PayForRecordBean
import com.teltatec.aiyoubao.ui.ActivityWithdrawRecordDetails

import java.util.ArrayList

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_withdraw_recode_layout.view.*

class WithdrawRecordAdapter(
        private val context: Context,
        private val dataList: ArrayList<PayForRecordBean>
) : RecyclerView.Adapter<WithdrawRecordAdapter.Holder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(context).inflate(R.layout.item_withdraw_recode_layout, parent, false))
    }

    // This is the same as dataList.size, and an empty list shows no rows.
    override fun getItemCount(): Int {
        return if (dataList.size > 0) dataList.size else 0
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.apply {
            itemView.withdraw_record_item_1.setContent("时间：", dataList[position].createTime)
            itemView.withdraw_record_item_2.setContent("流水号：", dataList[position].tradeNumber)
            // The amount is shown in its toString form with 元 appended, so an amount that prints
            // as 12.5 becomes "12.5元", and its right-hand text is then recoloured to a fixed
            // color.
            itemView.withdraw_record_item_3.setContent("提现金额", dataList[position].amount.toString() + "元")
            itemView.withdraw_record_item_3.getrightView().setTextColor(Color.parseColor("#0096FF"))

            // Codes are compared as strings; any value not listed below, such as "6", shows "--".
            when (dataList[position].tradeStatus) {
                //0.等待审核1.拒绝付款2.等待付款3.付款成功4.付款失败5.代付中 7.拒绝提现
                "0" -> {
                    itemView.withdraw_record_item_4.setContent("状态", "等待审核")
                }
                "1" -> {
                    itemView.withdraw_record_item_4.setContent("状态", "拒绝付款")
                }
                "2" -> {
                    itemView.withdraw_record_item_4.setContent("状态", "等待付款")
                }
                "3" -> {
                    itemView.withdraw_record_item_4.setContent("状态", "付款成功")
                }
                "4" -> {
                    itemView.withdraw_record_item_4.setContent("状态", "付款失败")
                }
                "5" -> {
                    itemView.withdraw_record_item_4.setContent("状态", "代付中")
                }
                "7" -> {
                    itemView.withdraw_record_item_4.setContent("状态", "拒绝提现")
                }
                else -> {
                    itemView.withdraw_record_item_4.setContent("状态", "--")
                }
            }
            // A new listener is set on every bind and replaces the previous one; it reads dataList
            // at the position captured when this bind ran.
            holder.itemView.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    context.startActivity(Intent(context,ActivityWithdrawRecordDetails::class.java)
                            .putExtra("record",dataList[position]))
                }

            })
        }

    }

    // containerView returns itemView, so the holder satisfies LayoutContainer for Kotlin Android
    // Extensions.
    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView), LayoutContainer {
        override val containerView: View?
            get() = itemView
    }
}
