/*
 * Binds the equipment-reward section of a template form into a list row and, when asked over
 * EventBus, writes that section's values into the shared HttpParams. setData takes the first
 * TemplateChildBean of the list and wires every control (radio group, switch, tag flow, expand
 * header, add button) to write straight into that bean, so the bean is the state all handlers
 * share. DisposalData copies typed text from the laid-out equipment rows into their beans and can
 * append a blank row. An EventParams of type "4" triggers setParams, which syncs rows if the panel
 * was ever open and then puts four keys into param.
 */
package com.teltatec.aiyoubao.util

import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.teltatec.aiyoubao.R
import com.teltatec.aiyoubao.adapter.EquementAdapter
import com.teltatec.aiyoubao.adapter.IntegerAdapter
import com.teltatec.aiyoubao.bean.EquipmentListBean
import com.teltatec.aiyoubao.bean.TemplateChildBean
import com.teltatec.aiyoubao.bean.TemplateListBean
import com.teltatec.aiyoubao.inf.EventParams
import com.teltatec.aiyoubao.net.HttpParams
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout

import kotlinx.android.extensions.LayoutContainer

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * param receives this section's four values in setParams; containerView simply exposes itemView
 * for LayoutContainer.
 */
class TemplateHolder4(val context: Context, itemView: View, val param: HttpParams):RecyclerView.ViewHolder(itemView),LayoutContainer {
    override val containerView: View?
        get() = itemView

    /**
     * Only element 0 is ever read; it carries the equipment list and the section's flags.
     */
    var dataList:ArrayList<TemplateChildBean>? = null
    var adapter:IntegerAdapter? = null
    var equementAdapter: EquementAdapter? = null
    /**
     * Non-null means setData has run before; DisposalData finds row views through this list's
     * layout manager.
     */
    var listView:RecyclerView? = null
    /**
     * This becomes true once the panel is opened, or bound open, and stays true. From then on,
     * setParams copies row edits back before sending.
     */
    var hasOpen = false //是否展开全部数据

    /**
     * Registering here runs on every construction. The isRegistered check keeps a second
     * registration of the same instance from throwing. TemplateRecAdapter.unregisterHolders
     * unregisters it when the screen is destroyed.
     */
    init {
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this)
        }
    }


    /**
     * Expects at least one element with a non-null equipmentList in element 0; an empty list
     * throws at dataList[0] and a null equipmentList throws at the !! below.
     */
    fun setData(dataList: ArrayList<TemplateChildBean>){
        this.dataList = dataList
        // Bound again after scrolling away: the rows' typed values go to their beans before the rows
        // are rebuilt from them.
        if (listView != null) DisposalData(false)
        val context = itemView.context
        // The inner equipment list never scrolls vertically on its own.
        val linearLayoutManager: LinearLayoutManager = object : LinearLayoutManager(context) {
            override fun canScrollVertically(): Boolean {
                return false //禁止滑动
            }
        }

        itemView.findViewById<TextView>(R.id.item_temp_parent_name).text = "装备奖励"
        listView = itemView.findViewById(R.id.add_equip_list)
        equementAdapter = EquementAdapter(itemView.context,dataList[0].equipmentList!!)
        itemView.findViewById<RecyclerView>(R.id.add_equip_list).layoutManager = linearLayoutManager
        itemView.findViewById<RecyclerView>(R.id.add_equip_list).adapter = equementAdapter
        // Because the !! above already rejects null, this check effectively decides on size: an
        // empty list shows the no_send_text placeholder.
        if (dataList[0].equipmentList != null && dataList[0].equipmentList.size>0){
            itemView.findViewById<TextView>(R.id.no_send_text).visibility = View.GONE
        }else{
            itemView.findViewById<TextView>(R.id.no_send_text).visibility = View.VISIBLE
        }
        noSendText = itemView.findViewById(R.id.no_send_text)
        // Typed text is copied into the beans first, then a blank row is appended and the list
        // refreshed.
        itemView.findViewById<TextView>(R.id.item_template_add_4).setOnClickListener {
            DisposalData(true)
        }

        // Any value other than "1", null included, checks the all radio; the listener writes "1"
        // or "2" back to the bean.
        if (dataList[0].showEquipmentType == "1"){
            itemView.findViewById<RadioButton>(R.id.radio_max_glod).isChecked = true
        }else{
            itemView.findViewById<RadioButton>(R.id.radio_all_glod).isChecked = true
        }
        itemView.findViewById<RadioGroup>(R.id.equipment_group_radio).setOnCheckedChangeListener { group, checkedId ->
            if (checkedId == R.id.radio_max_glod){
                dataList[0].showEquipmentType = "1"
            }else if (checkedId == R.id.radio_all_glod){
                dataList[0].showEquipmentType = "2"
            }
        }



        //展示内容详情
        val bean = dataList[0]
        // Only the exact string "YES" turns the switch on; toggling writes "YES" or "NO".
        itemView.findViewById<SwitchButton>(R.id.show_send_text4).isChecked = bean.isShowEquipment == "YES"
        itemView.findViewById<SwitchButton>(R.id.show_send_text4).setOnCheckedChangeListener { button, isChecked ->
            bean.isShowEquipment = if (isChecked) "YES" else "NO"
        }


        // Each of the five send types from sendTypeList becomes a RadioButton tag whose checked
        // state follows the flow layout's selection.
        val adapter = object : TagAdapter<TemplateListBean>(sendTypeList) {
            override fun getView(layout: FlowLayout?, i: Int, bean: TemplateListBean?): RadioButton {
                val view: RadioButton = LayoutInflater.from(itemView.context).inflate(R.layout.item_radio_layout, null) as RadioButton
                view.text = bean?.gameInfoName
                return view
            }

            override fun onSelected(i: Int, view: View?) {
                super.onSelected(i, view)
                (view as RadioButton).isChecked = true
            }

            override fun unSelected(i: Int, view: View?) {
                super.unSelected(i, view)
                (view as RadioButton).isChecked = false
            }
        }

        itemView.findViewById<TagFlowLayout>(R.id.select_send_type_layout).adapter = adapter
        // Example: status "AMOUNT_CHANNEL" matches index 2, so that tag is preselected; a null or
        // empty status preselects index 0, "CLOSE"; a status not in the list selects nothing.
        if (!TextUtils.isEmpty(bean.equipmentStatus)){
            for (index in 0 until sendTypeList.size){
                if (bean.equipmentStatus == sendTypeList[index].id)
                    adapter.setSelectedList(*intArrayOf(index))
            }
        }else{
            adapter.setSelectedList(*intArrayOf(0))
        }


        // With a limit of one the tags act as a single choice, and a tap stores the tapped tag's
        // id in the bean.
        itemView.findViewById<TagFlowLayout>(R.id.select_send_type_layout).setMaxSelectCount(1)
        itemView.findViewById<TagFlowLayout>(R.id.select_send_type_layout).setOnTagClickListener { view, position, parent ->
            bean.equipmentStatus =  sendTypeList[position].id
            return@setOnTagClickListener true
        }


        // The open state lives in bean.isOpen so a later bind restores it; only opening sets
        // hasOpen, closing leaves it true.
        itemView.findViewById<FrameLayout>(R.id.template_group_view).setOnClickListener {
            if (!bean.isOpen){
                hasOpen = true
                itemView.findViewById<LinearLayout>(R.id.holder_layout_4).visibility = View.VISIBLE
                bean.isOpen = true
                itemView.findViewById<FrameLayout>(R.id.template_group_view).setBackgroundResource(R.drawable.shap_top_white_bg)
                itemView.findViewById<ImageView>(R.id.template_arrow).setImageResource(R.mipmap.blue_arrow_down)
            }else{
                itemView.findViewById<LinearLayout>(R.id.holder_layout_4).visibility = View.GONE
                bean.isOpen = false
                itemView.findViewById<FrameLayout>(R.id.template_group_view).setBackgroundResource(R.drawable.shap_white_bg)
                itemView.findViewById<ImageView>(R.id.template_arrow).setImageResource(R.mipmap.xiayibu_down)
            }
        }

        // Restores header background, arrow and panel visibility from the bean on each bind.
        if (bean.isOpen){
            hasOpen = true
            itemView.findViewById<FrameLayout>(R.id.template_group_view).setBackgroundResource(R.drawable.shap_top_white_bg)
            itemView.findViewById<ImageView>(R.id.template_arrow).setImageResource(R.mipmap.blue_arrow_down)
            itemView.findViewById<LinearLayout>(R.id.holder_layout_4).visibility = View.VISIBLE
        }else{
            itemView.findViewById<FrameLayout>(R.id.template_group_view).setBackgroundResource(R.drawable.shap_white_bg)
            itemView.findViewById<ImageView>(R.id.template_arrow).setImageResource(R.mipmap.xiayibu_down)
            itemView.findViewById<LinearLayout>(R.id.holder_layout_4).visibility = View.GONE
        }
    }


    /**
     * With isAdd false this only syncs visible rows and the placeholder; with true it also appends
     * EquipmentListBean("","Give","") and notifies the adapter.
     */
    fun DisposalData(isAdd:Boolean) {
        val equiList = ArrayList<EquipmentListBean>()
        // Each list index is used as a layout position, so row i's text goes into
        // equipmentList[i].
        for (index in 0 until dataList!![0].equipmentList!!.size) {
            // Only rows currently laid out return a view. Other rows keep their beans' values.
            val view = listView?.layoutManager?.findViewByPosition(index) ?: continue
            // send_name feeds rechargeAmount, send_jiaoben_equiment feeds scriptCommand and
            // send_equiment_text feeds equipmentNameNumber.
            val rechargeAmountEdit = view?.findViewById<EditText>(R.id.send_name)
            val scriptCommandEdit = view?.findViewById<EditText>(R.id.send_jiaoben_equiment)
            val equipmentNameEdit = view?.findViewById<EditText>(R.id.send_equiment_text)

            //对数据进行处理
            dataList!![0].equipmentList!![index].rechargeAmount = rechargeAmountEdit?.text.toString()
            dataList!![0].equipmentList!![index].scriptCommand = scriptCommandEdit?.text.toString()
            dataList!![0].equipmentList!![index].equipmentNameNumber = equipmentNameEdit?.text.toString()
        }

        equiList.addAll(dataList!![0].equipmentList)
        dataList!![0].equipmentList.clear()
        dataList!![0].equipmentList.addAll(equiList)

        if (isAdd){
            dataList!![0].equipmentList.add(EquipmentListBean("","Give",""))
            equementAdapter?.notifyDataSetChanged()
        }

        // Re-evaluated after any append, so the first added row hides the placeholder.
        if (dataList?.get(0)?.equipmentList!= null &&dataList?.get(0)?.equipmentList!!.size>0){
            noSendText?.visibility = View.GONE
        }else{
            noSendText?.visibility = View.VISIBLE
        }
    }


    /**
     * Null until setData first runs; the safe calls in DisposalData then leave it untouched.
     */
    var noSendText: TextView? = null


    /**
     * Five fixed send types whose ids are compared with equipmentStatus; filled by the init below
     * during construction, before any setData.
     */
    val sendTypeList = ArrayList<TemplateListBean>()

    init {

        sendTypeList.clear()
        var bean  = TemplateListBean()
        bean.gameInfoName = "关闭"
        bean.id = "CLOSE"
        sendTypeList.add(bean)

        bean  = TemplateListBean()
        bean.gameInfoName = "按金额赠送"
        bean.id = "AMOUNT"
        sendTypeList.add(bean)

        bean  = TemplateListBean()
        bean.gameInfoName = "金额加渠道"
        bean.id = "AMOUNT_CHANNEL"
        sendTypeList.add(bean)

        bean  = TemplateListBean()
        bean.gameInfoName = "金额加激励"
        bean.id = "AMOUNT_ESCITATION"
        sendTypeList.add(bean)

        bean  = TemplateListBean()
        bean.gameInfoName = "金额加渠道加激励"
        bean.id = "AMOUNT_CHANNEL_ESCITATION"
        sendTypeList.add(bean)
    }


    /**
     * Handled on the main thread, so DisposalData can read the EditTexts; every registered holder
     * gets each EventParams, and this one ignores null events and any type but "4".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventParams?) {
        when(event?.paramsType) {
            "4" ->{
                setParams()
            }
        }
    }

    /**
     * If dataList is still null, all four keys are put with null values.
     */
    fun setParams() {
        // Rows are read from views only after the panel has been shown open. Otherwise the beans
        // are sent as they were bound.
        if (hasOpen)
            DisposalData(false)
        Log.i("ddd","填写第四个")
        param.put("isShowEquipment",dataList?.get(0)?.isShowEquipment)
        param.put("equipmentList",dataList?.get(0)?.equipmentList)
        param.put("equipmentStatus",dataList?.get(0)?.equipmentStatus)
        param.put("showEquipmentType",dataList?.get(0)?.showEquipmentType)
    }

}
