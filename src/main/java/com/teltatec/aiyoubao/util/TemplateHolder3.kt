package com.teltatec.aiyoubao.util

import android.content.Context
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
import com.teltatec.aiyoubao.adapter.IntegerAdapter
import com.teltatec.aiyoubao.bean.IntegerBean
import com.teltatec.aiyoubao.bean.TemplateChildBean
import com.teltatec.aiyoubao.inf.EventParams
import com.teltatec.aiyoubao.net.HttpParams

import kotlinx.android.extensions.LayoutContainer

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TemplateHolder3(val context: Context, itemView: View, val param: HttpParams) :
    RecyclerView.ViewHolder(itemView), LayoutContainer {

    override val containerView: View
        get() = itemView

    /**
     * Set the first time the section is expanded, or bound expanded, and never cleared, so later
     * submits keep reading the form rows.
     */
    var hasOpen = false
    /**
     * Holds the switch state as "YES" or "NO" and is sent as isShowIntegral. setData sets it to
     * what the switch shows, and a toggle changes it and the bean, so a rebind shows it again.
     */
    var isShowIntegralLocal = "NO"
    /**
     * 数据定义
     */
    var dataList: ArrayList<TemplateChildBean>? = null
    var adapter: IntegerAdapter? = null
    var listView: RecyclerView? = null

    fun setData(dataList: ArrayList<TemplateChildBean>) {
        this.dataList = dataList
        // Vertical scrolling is turned off so the list is laid out in full inside the outer list
        // instead of scrolling on its own.
        val layoutManger = object : LinearLayoutManager(containerView.context) {
            override fun canScrollVertically(): Boolean = false
        }
        containerView.findViewById<TextView>(R.id.item_temp_parent_name).text = "积分设置"
        listView = containerView.findViewById(R.id.integer_list)
        listView?.layoutManager = layoutManger
        // Only the first entry of dataList is used; an empty list throws here.
        adapter = IntegerAdapter(containerView.context, dataList[0].integralList)
        listView?.adapter = adapter


        //积分设置开关



        containerView.findViewById<SwitchButton>(R.id.show_send_text3).isChecked =
            dataList[0].isShowIntegral=="YES"
        isShowIntegralLocal = if (dataList[0].isShowIntegral == "YES") "YES" else "NO"
        containerView.findViewById<SwitchButton>(R.id.show_send_text3).setOnCheckedChangeListener(object : SwitchButton.OnCheckedChangeListener {
            override fun onCheckedChanged(button: SwitchButton?, isChecked: Boolean) {
                isShowIntegralLocal = if (isChecked) "YES" else "NO"
                dataList[0].isShowIntegral = isShowIntegralLocal
            }
        })
        /**
         * form表单添加按钮，可添加几行积分表单
         */
        containerView.findViewById<TextView>(R.id.item_template_add_3).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                DisposalData(true)
            }
        })
        containerView.findViewById<FrameLayout>(R.id.template_group_view).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (dataList[0].isOpen) {
                    containerView.findViewById<LinearLayout>(R.id.holder_layout_3).visibility = View.GONE
                    dataList[0].isOpen = false
                    containerView.findViewById<FrameLayout>(R.id.template_group_view).setBackgroundResource(R.drawable.shap_white_bg)
                    containerView.findViewById<ImageView>(R.id.template_arrow).setImageResource(R.mipmap.xiayibu_down)
                } else {
                    hasOpen=true
                    containerView.findViewById<LinearLayout>(R.id.holder_layout_3).visibility = View.VISIBLE
                    dataList[0].isOpen = true
                    containerView.findViewById<FrameLayout>(R.id.template_group_view).setBackgroundResource(R.drawable.shap_top_white_bg)
                    containerView.findViewById<ImageView>(R.id.template_arrow).setImageResource(R.mipmap.blue_arrow_down)
                }
            }
        })

        // Applies the stored open state when the holder is bound, so a reused holder shows the
        // right expanded or collapsed look.
        if (dataList[0].isOpen) {
            hasOpen = true
            containerView.findViewById<FrameLayout>(R.id.template_group_view).setBackgroundResource(R.drawable.shap_top_white_bg)
            containerView.findViewById<ImageView>(R.id.template_arrow).setImageResource(R.mipmap.blue_arrow_down)
            containerView.findViewById<LinearLayout>(R.id.holder_layout_3).visibility = View.VISIBLE
        } else {
            containerView.findViewById<FrameLayout>(R.id.template_group_view).setBackgroundResource(R.drawable.shap_white_bg)
            containerView.findViewById<ImageView>(R.id.template_arrow).setImageResource(R.mipmap.xiayibu_down)
            containerView.findViewById<LinearLayout>(R.id.holder_layout_3).visibility = View.GONE
        }
    }


    fun DisposalData(isAdd: Boolean) {
        val listNew = arrayListOf<IntegerBean>()

        // Input is read back only from rows the layout manager currently has views for; a row with
        // no view keeps its bean's values. Throws if dataList or its first entry's integralList is
        // null.
        for (i in 0 until dataList?.get(0)?.integralList!!.size) {
            if (listView?.layoutManager?.findViewByPosition(i) == null) continue
            val integralNameEdit: EditText? = listView?.layoutManager?.findViewByPosition(i)?.findViewById(R.id.send_name)
            val integralFilePathEdit: EditText? = listView?.layoutManager?.findViewByPosition(i)?.findViewById(R.id.send_jiaoben_order)
            val donationRatioEdit: EditText? = listView?.layoutManager?.findViewByPosition(i)?.findViewById(R.id.send_ratio)

            dataList?.get(0)?.integralList!![i].integralName = integralNameEdit?.text.toString()
            dataList?.get(0)?.integralList!![i].integralFilePath = integralFilePathEdit?.text.toString()
            dataList?.get(0)?.integralList!![i].donationRatio = donationRatioEdit?.text.toString()
        }

        // The list is copied out and refilled with the same beans, so its contents and order stay
        // as they were; only the call with isAdd true notifies the adapter.
        listNew.addAll(dataList?.get(0)?.integralList!!)
        dataList?.get(0)?.integralList!!.clear()
        dataList?.get(0)?.integralList!!.addAll(listNew)
        if (isAdd) {
            // Edits are saved into the beans before the blank row is appended, so the refresh that
            // follows redraws typed text instead of wiping it.
            dataList?.get(0)?.integralList!!.add(IntegerBean("",""))
            adapter?.notifyDataSetChanged()

        }

    }


    /**
     * EventBus 订阅开始
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventParams?) {
        when (event?.paramsType) {
            "3" -> {
                setParams()
            }
        }
    }

    /**
     * 设置提交的值
     */
    fun setParams() {
        // Rows are read back from the screen only if the section was shown expanded at least once;
        // otherwise the beans are sent as they were loaded.
        if (hasOpen){
            DisposalData(false)
        }
        Log.i("ddd","填写第三个")
        param.put("integralList", dataList?.get(0)?.integralList)
        param.put("isShowIntegral",isShowIntegralLocal)
    }

    /**
     * Registers once per holder so a submit event with type "3" writes this section into param;
     * the isRegistered check stops a second registration from throwing; the adapter's
     * unregisterHolders unregisters it when the screen is destroyed.
     */
    init {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }
}
