/*
 * Binds a channel-recharge section of a template form to the first TemplateChildBean of its list.
 * The bean's channels appear in a nested list, and a gift switch, a ratio field and an
 * expand/collapse header are kept in step with that bean. Every edit is written straight into the
 * bean, so nothing reaches the request until an EventBus EventParams with paramsType "6" arrives.
 * When it does, setParams copies the channels and the gift flag into the shared HttpParams.
 * setData must run before that event, because setParams dereferences dataList with !!.
 */
package com.teltatec.aiyoubao.util

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.teltatec.aiyoubao.R
import com.teltatec.aiyoubao.adapter.PayForChannelAdapter
import com.teltatec.aiyoubao.bean.TemplateChildBean
import com.teltatec.aiyoubao.inf.EventParams
import com.teltatec.aiyoubao.net.HttpParams

import kotlinx.android.extensions.LayoutContainer

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TemplateHolder6(val context: Context, override val containerView: View,val param:HttpParams)
    : RecyclerView.ViewHolder(containerView), LayoutContainer {

    /**
     * Registering here means every live holder receives the "6" event, so each one writes into the
     * same shared param. TemplateRecAdapter.unregisterHolders unregisters it when the screen is
     * destroyed.
     */
    init {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }
    /**
     * Stays null until setData is called, and setParams depends on it being set.
     */
    var dataList: ArrayList<TemplateChildBean>? = null
    /**
     * Becomes true on the first expand and is not reset when the section collapses.
     */
    var hasOpen = false
    /**
     * Kept as a field so the ratio watcher can refresh every channel row after the text changes.
     */
    var adapter: PayForChannelAdapter? = null
    /**
     * Only element 0 is read, so an empty list throws IndexOutOfBoundsException at dataList[0].
     */
    fun setData(dataList: ArrayList<TemplateChildBean>) {
        this.dataList = dataList
        containerView?.apply {
            // The list sits inside the outer list, so it must not scroll on its own
            val linearlayoutManager = object : LinearLayoutManager(context) {
                override fun canScrollVertically(): Boolean {
                    return false
                }
            }
            findViewById<TextView>(R.id.item_temp_parent_name).text = "渠道充值"
            val recharge =dataList[0]
            findViewById<RecyclerView>(R.id.pay_for_channel_list)?.layoutManager=linearlayoutManager
            adapter = PayForChannelAdapter(context, recharge.channelList)
            findViewById<RecyclerView>(R.id.pay_for_channel_list)?.adapter=adapter

            // The switch is checked only when the stored string is exactly "YES", so any other
            // value shows as unchecked.
            findViewById<SwitchButton>(R.id.show_send_text6).isChecked = recharge.isRepaidGift == "YES"
            findViewById<SwitchButton>(R.id.show_send_text6).setOnCheckedChangeListener { _, isChecked ->
                recharge.isRepaidGift = if (isChecked) {
                    "YES"
                } else {
                    "NO"
                }
            }
            // Each edit writes the same raw text to every channel's donationRatio. For example,
            // typing "10" gives every channel "10", and clearing the field gives each one "".
            findViewById<EditText>(R.id.template_gold_name).addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {

                    for (channel in dataList[0].channelList){
                        channel.donationRatio=s.toString()
                    }
                    adapter?.apply {
                        notifyDataSetChanged()
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            })
            // Tapping the header flips the bean's isOpen and updates the visuals to match. Because
            // the state lives in the bean, it is kept when the holder is bound again.
            findViewById<FrameLayout>(R.id.template_group_view).setOnClickListener {
                if (!recharge.isOpen) {
                    findViewById<LinearLayout>(R.id.holder_layout_6).visibility = View.VISIBLE
                    recharge.isOpen = true
                    hasOpen = true
                    findViewById<FrameLayout>(R.id.template_group_view).setBackgroundResource(R.drawable.shap_top_white_bg)
                    findViewById<ImageView>(R.id.template_arrow).setImageResource(R.mipmap.blue_arrow_down)
                } else {
                    findViewById<LinearLayout>(R.id.holder_layout_6).visibility = View.GONE
                    recharge.isOpen = false

                    findViewById<FrameLayout>(R.id.template_group_view).setBackgroundResource(R.drawable.shap_white_bg)
                    findViewById<ImageView>(R.id.template_arrow).setImageResource(R.mipmap.xiayibu_down)
                }
            }

            // Applies the stored isOpen when binding, so a recycled holder shows the state of the
            // bean it now holds rather than that of its previous item.
            if (recharge.isOpen) {
                findViewById<FrameLayout>(R.id.template_group_view).setBackgroundResource(R.drawable.shap_top_white_bg)
                findViewById<ImageView>(R.id.template_arrow).setImageResource(R.mipmap.blue_arrow_down)
                findViewById<LinearLayout>(R.id.holder_layout_6).visibility = View.VISIBLE
            } else {
                findViewById<FrameLayout>(R.id.template_group_view).setBackgroundResource(R.drawable.shap_white_bg)
                findViewById<ImageView>(R.id.template_arrow).setImageResource(R.mipmap.xiayibu_down)
                findViewById<LinearLayout>(R.id.holder_layout_6).visibility = View.GONE
            }
        }
    }
    /**
     * Runs on the main thread, and a null event or any paramsType other than "6" does nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventParams?) {
        when (event?.paramsType) {

            "6" -> {
                setParams()
            }

        }

    }

    fun setParams() {
        Log.i("ddd", "填写第六个")

        // Overwrites each channelName with its aliasName before sending, so the list sent carries
        // the alias as the name.
        for (channel in dataList?.get(0)?.channelList!!){
            channel.channelName=channel.aliasName
        }
        // Writes the keys "channelList" and "isRepaidGift", and each later "6" event puts them
        // again.
        this.param.put("channelList",dataList?.get(0)?.channelList)
        this.param.put("isRepaidGift",dataList?.get(0)?.isRepaidGift)

    }
}
