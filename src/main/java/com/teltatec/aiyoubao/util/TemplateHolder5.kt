/*
 * Binds one settings group of a list screen: a show-amount switch, a two-way amount-type radio
 * choice and an editable list of recharge and bonus rows, all backed by the first
 * TemplateChildBean of the bound list. setData wires each control to write straight into that bean
 * and sets the collapsed or expanded look from its isOpen flag. Row text lives in EditTexts, so
 * DisposalData copies it back into the beans before a row is added or before values are sent. An
 * EventBus event whose paramsType is "5" runs setParams, which puts the bean's three fields into
 * the shared HttpParams. The holder stays registered on EventBus until something unregisters it.
 */
package com.teltatec.aiyoubao.util

import android.content.Context
import android.util.Log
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
import com.teltatec.aiyoubao.adapter.EscitationAdapter
import com.teltatec.aiyoubao.adapter.IntegerAdapter
import com.teltatec.aiyoubao.bean.EscitationListBean
import com.teltatec.aiyoubao.bean.TemplateChildBean
import com.teltatec.aiyoubao.inf.EventParams
import com.teltatec.aiyoubao.net.HttpParams

import kotlinx.android.extensions.LayoutContainer

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * param is shared with the caller; within this class it is only written to through put, never
 * sent.
 */
class TemplateHolder5(val context: Context, override val containerView: View, val param: HttpParams) : RecyclerView.ViewHolder(containerView), LayoutContainer {
    var dataList: ArrayList<TemplateChildBean>?=null
    var escitationAdapter:EscitationAdapter?=null
    var listView: RecyclerView?=null
    /**
     * Becomes true the first time the group is shown expanded, by a click or at bind time, and
     * decides whether setParams reads the row EditTexts.
     */
    var hasOpen=false
    var adapter:IntegerAdapter?=null
    /**
     * Registration is skipped if this holder is already registered, so EventBus never gets a
     * duplicate subscription. TemplateRecAdapter.unregisterHolders unregisters it when the screen
     * is destroyed.
     */
    init {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

    }
    fun setData(dataList: ArrayList<TemplateChildBean>) {
        this.dataList = dataList
        val linearLayoutManager = object : LinearLayoutManager(itemView.context) {
            // Returning false stops the row list from scrolling vertically by itself.
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        itemView.findViewById<TextView>(R.id.item_temp_parent_name).text = "激励赠送"
        // Only the first bean is used; an empty list throws here.
        val childBean = dataList[0]
        // The switch is checked only for the exact string "YES"; any other value, null included,
        // shows it unchecked.
        itemView.findViewById<SwitchButton>(R.id.show_send_text5).isChecked=(childBean.isShowAmount=="YES")
        itemView.findViewById<SwitchButton>(R.id.show_send_text5).setOnCheckedChangeListener{button, isChecked ->
            if (isChecked){
                childBean.isShowAmount="YES"
            }else{
                childBean.isShowAmount="NO"
            }
        }
        // Any showAmountType other than "1", such as null or "2", selects the second radio button.
        if (childBean.showAmountType=="1"){
            itemView.findViewById<RadioButton>(R.id.radio_payfor_gold).isChecked=true
        }else{
            itemView.findViewById<RadioButton>(R.id.radio_payfor_and_test_gold).isChecked=true
        }
        // Checked ids other than the two buttons leave showAmountType unchanged.
        itemView.findViewById<RadioGroup>(R.id.radio_payfor_radio).setOnCheckedChangeListener { group, checkedId ->
            when(checkedId){
                R.id.radio_payfor_gold->{
                    childBean.showAmountType="1"
                }
                R.id.radio_payfor_and_test_gold->{
                    childBean.showAmountType="2"
                }
            }
        }

        //添加以下项目
        itemView.findViewById<RecyclerView>(R.id.add_channel_list).layoutManager = linearLayoutManager

        // The adapter is handed the bean's own escitationList, so rows that DisposalData adds to
        // that list appear after notifyDataSetChanged.
        escitationAdapter = EscitationAdapter(itemView.context, childBean.escitationList)
        itemView.findViewById<RecyclerView>(R.id.add_channel_list).adapter = escitationAdapter
        // Kept so DisposalData can look up row views by adapter position.
        listView = itemView.findViewById(R.id.add_channel_list)

        itemView.findViewById<TextView>(R.id.item_template_add_5).setOnClickListener {
            // Saves the typed row values into the beans, then appends one empty row.
            DisposalData(true)
        }
        //收起展开
        itemView.findViewById<FrameLayout>(R.id.template_group_view).setOnClickListener {
            // The expanded state is kept on the bean, so a rebound holder shows the same state as
            // before. hasOpen is kept per holder, also set when bound expanded, and never reset.
            if (!childBean.isOpen){
                hasOpen=true
                itemView.findViewById<LinearLayout>(R.id.holder_layout_5).visibility=View.VISIBLE
                childBean.isOpen=true
                itemView.findViewById<FrameLayout>(R.id.template_group_view).setBackgroundResource(R.drawable.shap_top_white_bg)
                itemView.findViewById<ImageView>(R.id.template_arrow).setImageResource(R.mipmap.blue_arrow_down)
            }else{
                itemView.findViewById<LinearLayout>(R.id.holder_layout_5).visibility=View.GONE
                childBean.isOpen=false
                itemView.findViewById<FrameLayout>(R.id.template_group_view).setBackgroundResource(R.drawable.shap_white_bg)
                itemView.findViewById<ImageView>(R.id.template_arrow).setImageResource(R.mipmap.xiayibu_down)
            }
        }
        // Applies the stored state at bind time; the click handler above switches the same three
        // views.
        if (childBean.isOpen) {
            hasOpen=true
            itemView.findViewById<FrameLayout>(R.id.template_group_view).setBackgroundResource(R.drawable.shap_top_white_bg)
            itemView.findViewById<ImageView>(R.id.template_arrow).setImageResource(R.mipmap.blue_arrow_down)
            itemView.findViewById<LinearLayout>(R.id.holder_layout_5).visibility=View.VISIBLE
        } else {
            itemView.findViewById<FrameLayout>(R.id.template_group_view).setBackgroundResource(R.drawable.shap_white_bg)
            itemView.findViewById<ImageView>(R.id.template_arrow).setImageResource(R.mipmap.xiayibu_down)
            itemView.findViewById<LinearLayout>(R.id.holder_layout_5).visibility=View.GONE
        }
    }
    fun DisposalData(isAdd:Boolean){
        // Temporary copy used to rebuild the bean's list.
        val escitationList = arrayListOf<com.teltatec.aiyoubao.bean.EscitationListBean>()
        // Row values are read from the row views that are currently laid out. A row with no view
        // keeps its bean's values. The !! throws if dataList is null or empty when this runs.
        for (k in 0 until dataList?.get(0)?.escitationList!!.size){
            if (listView?.layoutManager?.findViewByPosition(k) == null) continue
            val rechargeAmountEdit = listView?.layoutManager?.findViewByPosition(k)?.findViewById<EditText>(R.id.pay_for_price_text)
            val escitationAmountEdit = listView?.layoutManager?.findViewByPosition(k)?.findViewById<EditText>(R.id.send_price_text)

            // An empty EditText gives "", while a row view lacking the EditText gives the string
            // "null", since toString on a null text returns "null".
            dataList?.get(0)?.escitationList!![k].rechargeAmount = rechargeAmountEdit?.text.toString()
            dataList?.get(0)?.escitationList!![k].escitationAmount = escitationAmountEdit?.text.toString()

        }

        // Copying out, clearing and re-adding leaves the bean holding the same list object with
        // the same rows in the same order, which the adapter still points at.
        escitationList.addAll(dataList?.get(0)?.escitationList!!)
        dataList?.get(0)?.escitationList!!.clear()
        dataList?.get(0)?.escitationList!!.addAll(escitationList)
        // The adapter is refreshed only when a row is added; with isAdd false the views already
        // show the values just copied.
        if (isAdd) {
            dataList?.get(0)?.escitationList!!.add(EscitationListBean())
            escitationAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * MAIN mode delivers the event on the UI thread, which DisposalData needs because it reads
     * views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(params: EventParams?) {
        // Only paramsType "5" is handled; a null event or any other type does nothing.
        when (params?.paramsType) {
            "5" -> {
                setParams()
            }
        }
    }

    fun setParams() {
        Log.i("ddd", "填写第五个")
        // Rows are copied from their EditTexts only after the group has been shown expanded once.
        // Before that, the beans keep the values they were bound with.
        if (hasOpen)DisposalData(false)
        // If setData never ran, dataList is null and nothing is put; an empty list throws here.
        val data = dataList?.get(0)
        if (data != null){
            param.put("isShowAmount",data.isShowAmount)
            param.put("escitationList",data.escitationList)
            param.put("showAmountType",data.showAmountType)
        }
    }

}
