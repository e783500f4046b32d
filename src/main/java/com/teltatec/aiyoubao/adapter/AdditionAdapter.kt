/*
 * Binds each AdditionListBean to an editable row made of three text fields, a visibility switch, a
 * single-choice group of send-type tags and a swipe-to-delete menu. The switch and the tag clicks
 * write the user's choices straight back into the bean held in dataList, so the caller's list
 * carries the edits without any extra save step. Every row draws its tags from the one shared
 * sendTypeList, and a bean stores its choice as one of that list's ids. The delete button removes
 * the bean from the same dataList and then redraws every row.
 */
package com.teltatec.aiyoubao.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.teltatec.aiyoubao.R
import com.teltatec.aiyoubao.bean.AdditionListBean
import com.teltatec.aiyoubao.bean.TemplateListBean
import com.teltatec.aiyoubao.net.HttpParams
import com.teltatec.aiyoubao.util.SwipeMenuLayout
import com.teltatec.aiyoubao.util.SwitchButton
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout

import kotlinx.android.extensions.LayoutContainer

class AdditionAdapter(
    val context: Context,
    val dataList: ArrayList<AdditionListBean>,
    val params: HttpParams
) :
    RecyclerView.Adapter<AdditionAdapter.Holder>() {
    /**
     * Built once in init and never changed afterwards; the tag index a user taps is turned back
     * into an id through this list, so its order matters.
     */
    val sendTypeList: ArrayList<TemplateListBean> = arrayListOf()

    // Fixed set of send-type options shown in every row
    init {
        // Clearing first means the list holds exactly the five entries below, in this order: index
        // 0 is CLOSE, which is the default selection, and indexes 1 to 4 follow as added.
        sendTypeList.clear()
        var bean = TemplateListBean()
        bean.gameInfoName = "关闭"
        bean.id = "CLOSE"
        sendTypeList.add(bean)
        bean = TemplateListBean()
        bean.gameInfoName = "按金额赠送"
        bean.id = "AMOUNT"
        sendTypeList.add(bean)
        bean = TemplateListBean()
        bean.gameInfoName = "金额加渠道"
        bean.id = "AMOUNT_CHANNEL"
        sendTypeList.add(bean)
        bean = TemplateListBean()
        bean.gameInfoName = "金额加激励"
        bean.id = "AMOUNT_ESCITATION"
        sendTypeList.add(bean)
        bean = TemplateListBean()
        bean.gameInfoName = "金额加渠道加激励"
        bean.id = "AMOUNT_CHANNEL_ESCITATION"
        sendTypeList.add(bean)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(
            LayoutInflater.from(context).inflate(
                R.layout.item_template_layout_2_item, parent, false
            )
        )
    }

    override fun getItemCount(): Int {
        return if (dataList.size > 0) {
            dataList.size
        } else {
            0
        }
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val bean = dataList[position]
        val itemView = holder.itemView
        // String templates turn any value into text, including null, which shows as the word null
        // in the field.
        itemView.findViewById<EditText>(R.id.send_name).setText("${bean.materialName}")
        itemView.findViewById<EditText>(R.id.send_jiaoben_order).setText("${bean.scriptCommand}")
        itemView.findViewById<EditText>(R.id.send_ratio).setText("${bean.donationRatio}")
        // The switch is on only when isShow is exactly "YES"; null or any other value shows it
        // off, and the listener below writes back only "YES" or "NO".
        itemView.findViewById<SwitchButton>(R.id.item_show).setChecked(bean.isShow == "YES")
        itemView.findViewById<SwitchButton>(R.id.item_show)
            .setOnCheckedChangeListener(object : SwitchButton.OnCheckedChangeListener {
                override fun onCheckedChanged(button: SwitchButton, isChecked: Boolean) {
                    bean.isShow = if (isChecked) {
                        "YES"
                    } else {
                        "NO"
                    }
                }
            })

        // A new TagAdapter per bind keeps each row's selection independent, though all rows share
        // sendTypeList.
        val adapter = object : TagAdapter<TemplateListBean>(sendTypeList) {
            // One RadioButton is inflated per option and labelled with its gameInfoName.
            override fun getView(parent: FlowLayout, position: Int, bean: TemplateListBean?): RadioButton {
                val view = LayoutInflater.from(itemView.context)
                    .inflate(R.layout.item_radio_layout, null) as RadioButton
                view.text = bean?.gameInfoName
                return view
            }

            // TagFlowLayout tracks the selection itself; these two overrides copy that state onto
            // the RadioButton's checked flag so its dot matches.
            override fun onSelected(position: Int, view: View?) {
                super.onSelected(position, view)
                (view as RadioButton).isChecked = true
            }

            override fun unSelected(position: Int, view: View?) {
                super.unSelected(position, view)
                (view as RadioButton).isChecked = false
            }
        }

        val item = itemView.findViewById<TagFlowLayout>(R.id.select_send_type_layout)
        item.adapter = adapter

        // The selection is matched by id, so a status not in sendTypeList leaves nothing selected.
        if (!TextUtils.isEmpty(bean.additionalStatus)) {
            val size = sendTypeList.size
            for (i in 0 until size) {
                if (bean.additionalStatus == sendTypeList[i].id) {
                    adapter.setSelectedList(i)

                }
            }

        } else {
            adapter.setSelectedList(0)
        }


        // With at most one selection allowed, choosing a tag replaces the previous one, which
        // makes the group act like radio buttons.
        itemView.findViewById<TagFlowLayout>(R.id.select_send_type_layout).setMaxSelectCount(1)

        itemView.findViewById<TagFlowLayout>(R.id.select_send_type_layout)
            .setOnTagClickListener(object : TagFlowLayout.OnTagClickListener {
                override fun onTagClick(view: View?, position: Int, parent: FlowLayout): Boolean {
                    // The tapped index is mapped back to an id, so tapping the third tag stores
                    // "AMOUNT_CHANNEL" in the bean.
                    bean.additionalStatus = sendTypeList[position].id
                    return true
                }
            })

        // The first five rows cannot be swiped open for deletion
        itemView.findViewById<SwipeMenuLayout>(R.id.holder_item_2_swipmenu)
            .setSwipeEnable(position > 4)
        itemView.findViewById<TextView>(R.id.item_holder_2_delete)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // notifyDataSetChanged rebinds every row, so each row's listeners are set
                    // again with positions that match the shortened list.
                    dataList.remove(dataList[position])
                    notifyDataSetChanged()
                }

            })
    }

    /**
     * Only wraps the inflated row; binding looks each view up again with findViewById on every
     * bind.
     */
    inner class Holder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView), LayoutContainer
}
