/*
 * Binds the first TemplateChildBean of a list to a collapsible card: a single-choice tag row picks
 * the bean's customizeStatus, and a non-scrolling RecyclerView shows its customizeList rows. Text
 * typed into the rows stays in their EditTexts until DisposalData copies it into the row beans,
 * which happens on rebinding, on the add button and in setParams. setParams must follow setData
 * and writes customizeStatus and customizeList into the shared HttpParams. The expanded state is
 * kept on bean.isOpen, so it survives rebinding.
 */
package com.teltatec.aiyoubao.util

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.teltatec.aiyoubao.R
import com.teltatec.aiyoubao.adapter.CustomizeListAdapter
import com.teltatec.aiyoubao.adapter.IntegerAdapter
import com.teltatec.aiyoubao.bean.CustomizeListBean
import com.teltatec.aiyoubao.bean.TemplateChildBean
import com.teltatec.aiyoubao.bean.TemplateListBean
import com.teltatec.aiyoubao.net.HttpParams
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout

import kotlinx.android.extensions.LayoutContainer

class TemplateHolder7(val context: Context, itemView: View, val param: HttpParams) :
    RecyclerView.ViewHolder(itemView), LayoutContainer {
    var adapter: IntegerAdapter? = null
    /**
     * Recreated on each setData; DisposalData notifies it after appending a row.
     */
    var equementAdapter: CustomizeListAdapter? = null
    /**
     * Stays null until the first setData, so setData can tell a first bind from a rebind.
     */
    var listView: RecyclerView? = null
    /**
     * Only element 0 is ever read.
     */
    var dataList: ArrayList<TemplateChildBean>? = null
    /**
     * Set to true whenever the card is shown expanded, and never set back to false here, so it
     * stays true after a later collapse.
     */
    var hasOpen = false

    override val containerView: View?
        get() = itemView

    /**
     * A tag's position in this list is its index in the tag row, and its id is the value stored in
     * customizeStatus; index 0, "CLOSE", is the default when no status is set.
     */
    val sendTypeList: ArrayList<TemplateListBean> = ArrayList()

    init {
        sendTypeList.clear()
        sendTypeList.add(TemplateListBean().apply {
            gameInfoName = "关闭"
            id = "CLOSE"
        })
        sendTypeList.add(TemplateListBean().apply {
            gameInfoName = "按金额赠送"
            id = "AMOUNT"
        })
        sendTypeList.add(TemplateListBean().apply {
            gameInfoName = "金额加渠道"
            id = "AMOUNT_CHANNEL"
        })
        sendTypeList.add(TemplateListBean().apply {
            gameInfoName = "金额加激励"
            id = "AMOUNT_ESCITATION"
        })
        sendTypeList.add(TemplateListBean().apply {
            gameInfoName = "金额加渠道加激励"
            id = "AMOUNT_CHANNEL_ESCITATION"
        })
    }

    fun setData(dataList: ArrayList<TemplateChildBean>) {
        this.dataList = dataList
        // Bound again after scrolling away: the rows' typed values go to their beans before the rows
        // are rebuilt from them.
        if (listView != null) DisposalData(false)
        // With vertical scrolling off, the rows do not scroll inside the card.
        val layoutManager = object : LinearLayoutManager(itemView.context) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        itemView.findViewById<TextView>(R.id.item_temp_parent_name).text = "自定义变量命令"

        listView = itemView.findViewById(R.id.add_equip_list)
        // Gets the bean's own customizeList, the same list object that DisposalData edits in
        // place.
        equementAdapter = CustomizeListAdapter(itemView.context, dataList[0].customizeList)
        itemView.findViewById<RecyclerView>(R.id.add_equip_list).layoutManager = layoutManager
        itemView.findViewById<RecyclerView>(R.id.add_equip_list).adapter = equementAdapter

        // Saves what is typed in the rows before adding an empty row, so the redraw that follows
        // does not show the old bean values.
        itemView.findViewById<TextView>(R.id.item_template_add_4).setOnClickListener {
            DisposalData(true)
        }

        val bean = dataList[0]
        val adapter = object : TagAdapter<TemplateListBean>(sendTypeList) {
            val inflater = LayoutInflater.from(itemView.context)

            // Each option is drawn as a RadioButton labelled with its gameInfoName.
            override fun getView(parent: FlowLayout?, position: Int, t: TemplateListBean?) =
                (inflater.inflate(R.layout.item_radio_layout, null) as RadioButton).apply {
                    text = t?.gameInfoName
                }

            // The checked state of the RadioButtons follows the TagFlowLayout selection, here and
            // in unSelected.
            override fun onSelected(position: Int, view: View?) {
                super.onSelected(position, view)
                (view as RadioButton).isChecked = true
            }

            override fun unSelected(position: Int, view: View?) {
                super.unSelected(position, view)
                (view as RadioButton).isChecked = false
            }
        }
        itemView.findViewById<TagFlowLayout>(R.id.select_send_type_layout).adapter = adapter
        // For example, a customizeStatus of "AMOUNT_CHANNEL" selects index 2. An id that matches
        // no option selects nothing, and an empty status selects index 0 without writing it to the
        // bean.
        if (!TextUtils.isEmpty(bean.customizeStatus)) {
            for (i in 0 until sendTypeList.size) {
                if (bean.customizeStatus == sendTypeList[i].id) {
                    adapter.setSelectedList(i)
                }
            }
        } else {
            adapter.setSelectedList(0)
        }
        itemView.findViewById<TagFlowLayout>(R.id.select_send_type_layout).setMaxSelectCount(1)
        // A click stores the option's id on the bean, so the choice is kept when setParams runs.
        itemView.findViewById<TagFlowLayout>(R.id.select_send_type_layout).setOnTagClickListener { _, position, _ ->
            bean.customizeStatus = sendTypeList[position].id
            true
        }

        // Toggles between expanded and collapsed, saving the state on bean.isOpen.
        itemView.findViewById<FrameLayout>(R.id.template_group_view).setOnClickListener {
            if (!bean.isOpen) {//关闭
                itemView.findViewById<LinearLayout>(R.id.holder_layout_7).visibility = View.VISIBLE
                bean.isOpen = true
                hasOpen = true
                itemView.findViewById<FrameLayout>(R.id.template_group_view).setBackgroundResource(R.drawable.shap_top_white_bg)
                itemView.findViewById<ImageView>(R.id.template_arrow).setImageResource(R.mipmap.blue_arrow_down)
            } else {
                itemView.findViewById<LinearLayout>(R.id.holder_layout_7).visibility = View.GONE
                bean.isOpen = false
                itemView.findViewById<FrameLayout>(R.id.template_group_view).setBackgroundResource(R.drawable.shap_white_bg)
                itemView.findViewById<ImageView>(R.id.template_arrow).setImageResource(R.mipmap.xiayibu_down)
            }
        }
        // Restores the saved expanded state each time the holder is bound.
        if (bean.isOpen) {
            hasOpen = true
            itemView.findViewById<FrameLayout>(R.id.template_group_view).setBackgroundResource(R.drawable.shap_top_white_bg)
            itemView.findViewById<ImageView>(R.id.template_arrow).setImageResource(R.mipmap.blue_arrow_down)
            itemView.findViewById<LinearLayout>(R.id.holder_layout_7).visibility = View.VISIBLE
        } else {
            itemView.findViewById<FrameLayout>(R.id.template_group_view).setBackgroundResource(R.drawable.shap_white_bg)
            itemView.findViewById<ImageView>(R.id.template_arrow).setImageResource(R.mipmap.xiayibu_down)
            itemView.findViewById<LinearLayout>(R.id.holder_layout_7).visibility = View.GONE
        }
    }

    /**
     * Copies each row's three EditText values into the bean at the same index, with row i going to
     * customizeList[i]. If isAdd is true, it then appends a blank row.
     */
    fun DisposalData(isAdd: Boolean) {
        //整理数据
        val tempList = ArrayList<CustomizeListBean>()
        // Throws if setData has not run or customizeList is null.
        for (i in 0 until dataList!![0].customizeList!!.size) {
            // findViewByPosition returns null for rows not laid out; those keep their beans' values.
            if (listView?.layoutManager?.findViewByPosition(i) == null) continue
            val commandEdit =
                listView?.layoutManager?.findViewByPosition(i)?.findViewById<EditText>(R.id.send_jiaoben_equiment)
            val variableEdit =
                listView?.layoutManager?.findViewByPosition(i)?.findViewById<EditText>(R.id.send_name)
            val ratioEdit =
                listView?.layoutManager?.findViewByPosition(i)?.findViewById<EditText>(R.id.send_equiment_text)
            var data = dataList!![0].customizeList!![i]
            var command = commandEdit?.text.toString()
            var variable = variableEdit?.text.toString()
            var ratio = ratioEdit?.text.toString()

            data.apply {
                customizeCommand = command
                customizeVariable = variable
                customizeRatio = ratio
            }

        }
        // Rebuilding the list through tempList keeps the same beans in the same order, so its
        // contents do not change.
        tempList.addAll(dataList!![0].customizeList!!)
        //刷新一下数据
        dataList!![0].customizeList!!.clear()
        dataList!![0].customizeList!!.addAll(tempList)
        //添加新条目
        if (isAdd) {
            // For example, with 3 rows the list grows to 4, and notifyDataSetChanged redraws it
            // with the new blank row last.
            dataList!![0].customizeList!!.add(CustomizeListBean("", "", ""))
            equementAdapter?.notifyDataSetChanged()
        }
    }

    fun setParams() {
        // Rows are read back from the views only if the group was shown expanded at least once
        // while bound here; otherwise the beans are sent as they are.
        if (hasOpen) {
            DisposalData(false)
        }
        // If setData has not run, both values put here are null.
        param.put("customizeStatus", dataList?.get(0)?.customizeStatus)
        param.put("customizeList", dataList?.get(0)?.customizeList)
    }
}
