/*
 * Lists message sources, one row per MessageTypeBean, each with its icon, description, latest
 * alert, creation time and an unread badge on the icon. Every bind sets or clears each of these,
 * so a recycled row keeps nothing from its earlier bean. Tapping a row opens
 * MessageDetailsActivity with that row's msgSourceId.
 */
package com.teltatec.aiyoubao.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.TimeUtils
import com.teltatec.aiyoubao.R
import com.teltatec.aiyoubao.bean.MessageTypeBean
import com.teltatec.aiyoubao.ui.MessageDetailsActivity
import com.teltatec.aiyoubao.util.BadgeView
import com.teltatec.aiyoubao.util.GlideUtils

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

import kotlinx.android.extensions.LayoutContainer

class MessageTypeAdapter(
    val context: Context,
    private val dataList: ArrayList<MessageTypeBean>
) : RecyclerView.Adapter<MessageTypeAdapter.Holder>(){
    /**
     * One formatter per adapter, in the device's default locale; the pattern puts a slash after
     * the day as well, then 24-hour hours and minutes.
     */
    private val DEFAULT_FORMAT: DateFormat = SimpleDateFormat("yyyy/MM/dd/ HH:mm", Locale.getDefault())

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(context).inflate(R.layout.item_message_type_layout, parent, false))
    }

    override fun getItemCount(): Int {
        return if (dataList.isEmpty()) 0 else dataList.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val bean = dataList[position]
        holder.itemView.apply {
            GlideUtils.loadMessageIcon(context, findViewById(R.id.message_image), bean.msgSourceUrl)
            findViewById<TextView>(R.id.message_title).text = bean.msgSourceDes
            findViewById<TextView>(R.id.message_subtitle).text = bean.alert
            // createTime holds epoch milliseconds as text and is parsed with toLong, which throws
            // on text that is not a whole number; empty or null clears the time.
            if (!TextUtils.isEmpty(bean.createTime)){
                findViewById<TextView>(R.id.message_time).text = TimeUtils.millis2String(bean.createTime!!.toLong(), DEFAULT_FORMAT)
            }else{
                findViewById<TextView>(R.id.message_time).text = ""
            }
            if (bean.unreadNum <= 0){
                // Binding takes off the badge an earlier bind left on the icon; then this one goes too.
                BadgeView(context).setBindView(findViewById(R.id.message_image)).removebindView()
            }else{
                // Any positive count builds a new badge bound to the icon, with the count passed
                // alongside 99 and "99+", text size 8 and a 14 by 14 size.
                BadgeView(context).setBadgeText(bean.unreadNum, 99, "99+")
                    .setTextSize(8)
                    .setBindView(findViewById(R.id.message_image))
                    .setTextColor(Color.WHITE)
                    .setWidth(14)
                    .setHeight(14)
            }
            // The listener captures this bind's bean, so a tap opens details for the source the
            // row shows now.
            findViewById<ConstraintLayout>(R.id.message_type_layout).setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    val intent = Intent(context, MessageDetailsActivity::class.java)
                    intent.putExtra("msgSourceId", bean.msgSourceId)
                    context.startActivity(intent)
                }

            })
        }
    }

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView),LayoutContainer{
        override val containerView: View?
            get() = itemView
    }
}
