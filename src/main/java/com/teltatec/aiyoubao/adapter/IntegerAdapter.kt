/*
 * Shows each IntegerBean in dataList as an editable row and writes every edit straight back into
 * that bean, so the caller's list itself holds the edited state. A row has three text fields, a
 * show switch, a one-of-five send type picker backed by the shared sendTypeList, and a delete
 * action behind a swipe menu. Binding first replaces the row's watchers and listeners so they act
 * on the bean now shown, then refills the views from it. Delete removes the bean from dataList and
 * rebinds every row.
 */
package com.teltatec.aiyoubao.adapter

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.teltatec.aiyoubao.R
import com.teltatec.aiyoubao.bean.IntegerBean
import com.teltatec.aiyoubao.bean.TemplateListBean
import com.teltatec.aiyoubao.util.SwipeMenuLayout
import com.teltatec.aiyoubao.util.SwitchButton
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout

import kotlinx.android.extensions.LayoutContainer

/**
 * dataList is held by reference, not copied: the delete action removes from it and the row
 * listeners change its beans in place.
 */
class IntegerAdapter(val context: Context, val dataList: ArrayList<IntegerBean>) : RecyclerView.Adapter<IntegerAdapter.Holder>() {
    /**
     * The five send type options in display order; a tag's position in the picker is its index
     * here, and its id is the value kept in IntegerBean.integralStatus.
     */
    val sendTypeList = ArrayList<TemplateListBean>().apply {
        clear()
        add(TemplateListBean().apply {
            gameInfoName = "关闭"
            id = "CLOSE"
        })
        add(TemplateListBean().apply {
            gameInfoName = "按金额赠送"
            id = "AMOUNT"
        })
        add(TemplateListBean().apply {
            gameInfoName = "金额加渠道"
            id = "AMOUNT_CHANNEL"
        })
        add(TemplateListBean().apply {
            gameInfoName = "金额加激励"
            id = "AMOUNT_ESCITATION"
        })
        add(TemplateListBean().apply {
            gameInfoName = "金额加渠道加激励"
            id = "AMOUNT_CHANNEL_ESCITATION"
        })
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(context).inflate(R.layout.item_template_layout_3_item, parent, false))
    }

    override fun getItemCount(): Int {
        return if (dataList.isNotEmpty()) dataList.size else 0
    }

    /**
     * Each bind replaces the fields' watchers before refilling them, so a recycled row's fields feed
     * only the bean it shows now.
     */
    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.itemView.apply {
            val bean = dataList[position]
            // The watchers go on before the setText calls below, so refilling runs them and each
            // bean field is set again to the very text the field now shows.
            editxtListenr(findViewById(R.id.send_name), dataList[position],1)
            editxtListenr(findViewById(R.id.send_jiaoben_order), dataList[position],2)
            editxtListenr(findViewById(R.id.send_ratio), dataList[position],3)
            findViewById<EditText>(R.id.send_name).setText("" + bean.integralName)
            findViewById<EditText>(R.id.send_jiaoben_order).setText("" + bean.integralFilePath)
            findViewById<EditText>(R.id.send_ratio).setText("" + bean.donationRatio)
            // The checked state is set before the listener is replaced; setChecked calls no
            // listener, so the one the recycled view still carries is not reached.
            findViewById<SwitchButton>(R.id.item_show).isChecked = bean.isShow == "YES"
            findViewById<SwitchButton>(R.id.item_show).setOnCheckedChangeListener(object : SwitchButton.OnCheckedChangeListener {
                override fun onCheckedChanged(button: SwitchButton?, isChecked: Boolean) {
                    if (isChecked) {
                        bean.isShow = "YES"
                    } else {
                        bean.isShow = "NO"
                    }
                }

            })

            // A fresh TagAdapter is built on each bind over the shared sendTypeList; getView turns
            // each option into a RadioButton labelled with its gameInfoName, and onSelected and
            // unSelected make that button's checked state follow the layout's selection.
            val tagAdapter = object : TagAdapter<TemplateListBean>(sendTypeList) {
                override fun getView(parent: FlowLayout?, position: Int, t: TemplateListBean?): View {
                    val mInflater = LayoutInflater.from(context)
                    val tv = mInflater.inflate(R.layout.item_radio_layout, null) as RadioButton
                    tv.text = t?.gameInfoName
                    return tv
                }

                override fun onSelected(position: Int, view: View?) {
                    super.onSelected(position, view)
                    (view as RadioButton).isChecked = true
                }

                override fun unSelected(position: Int, view: View?) {
                    super.unSelected(position, view)
                    (view as RadioButton).isChecked = false
                }
            }
            val selectGameTypeLayout = findViewById<TagFlowLayout>(R.id.select_send_type_layout)
            selectGameTypeLayout.adapter = tagAdapter
            // Picks the tag by matching ids: "AMOUNT_CHANNEL" is index 2, so the third option is
            // selected; null or empty selects index 0, "CLOSE"; a value matching no id selects
            // none.
            if (!TextUtils.isEmpty(bean.integralStatus)) {
                for (index in 0 until sendTypeList.size) {
                    if (bean.integralStatus == sendTypeList[index].id) {
                        tagAdapter.setSelectedList(index)
                    }
                }

            } else {
                tagAdapter.setSelectedList(0)
            }
            findViewById<TagFlowLayout>(R.id.select_send_type_layout).setMaxSelectCount(1)
            // A maximum of one makes the picker single-choice, and a tap stores the tapped
            // option's id in the bean, which is the only way integralStatus changes here.
            findViewById<TagFlowLayout>(R.id.select_send_type_layout).setOnTagClickListener(object : TagFlowLayout.OnTagClickListener {
                override fun onTagClick(view: View?, position: Int, parent: FlowLayout?): Boolean {
                    bean.integralStatus = sendTypeList[position].id
                    return true
                }

            })

            // Only rows past the fifth can be swiped open: position 4 stays fixed, while position
            // 5 can reveal the delete button.
            findViewById<SwipeMenuLayout>(R.id.holder_item_3_swipmenu).isSwipeEnable =
                position > 4
            findViewById<TextView>(R.id.item_holder_3_delete).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // This uses the position captured at this bind; notifyDataSetChanged then
                    // rebinds every row, so each delete listener is rebuilt with its new position.
                    dataList.remove(dataList[position])
                    notifyDataSetChanged()
                }
            })

        }
    }

    /**
     * containerView returns itemView, on which the binding code looks up views with findViewById.
     */
    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView), LayoutContainer {
        override val containerView: View?
            get() = itemView
    }

    /**
     * type picks the bean field that receives the text: 1 is integralName, 2 is integralFilePath,
     * 3 is donationRatio; any other value writes nothing. The watcher is kept in the field's tag
     * and replaces the one an earlier bind added.
     */
    fun editxtListenr(edittext: EditText, bean: IntegerBean,type:Int) {
        // The tag holds the watcher a previous bind added; on a field not bound before, the as?
        // cast gives null.
        edittext.removeTextChangedListener(edittext.tag as? TextWatcher)
        edittext.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Runs on each change, from typing or from setText, and copies the whole current text
            // into the captured bean's field.
            override fun afterTextChanged(s: Editable?) {
                when(type){
                    1->{
                        bean.integralName = s.toString()
                    }
                    2->{
                        bean.integralFilePath = s.toString()
                    }
                    3->{
                        bean.donationRatio = s.toString()
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

        }.also { edittext.tag = it })
    }
}
