/*
 * Binds one expandable card in a RecyclerView to the first TemplateChildBean of its list. It shows
 * that bean's additionalList rows through AdditionAdapter in a nested list, plus a switch for
 * isShowAdditional. Typed text reaches the beans only at set moments: DisposalData copies text
 * from the visible rows back into them, and setParams then puts the list and the switch value into
 * the shared HttpParams. setData must run before DisposalData, setParams or onEvent, since all of
 * them read dataList.
 */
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
import com.teltatec.aiyoubao.adapter.AdditionAdapter
import com.teltatec.aiyoubao.bean.AdditionListBean
import com.teltatec.aiyoubao.bean.TemplateChildBean
import com.teltatec.aiyoubao.inf.EventParams
import com.teltatec.aiyoubao.net.HttpParams
import kotlinx.android.extensions.LayoutContainer
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * param is the request parameter map that setParams writes into; the same object is handed to each
 * AdditionAdapter.
 */
class TemplateHolder2(val context: Context, override val containerView: View, val param: HttpParams) :
    RecyclerView.ViewHolder(containerView), LayoutContainer {
    /**
     * Replaced on every setData, but it always wraps the same additionalList instance that
     * DisposalData edits, so notifyDataSetChanged shows those edits.
     */
    var adapter: AdditionAdapter? = null
    var dataList: ArrayList<TemplateChildBean>? = null
    /**
     * Only ever set to true here; collapsing the group does not reset it.
     */
    var hasOpen: Boolean = false
    /**
     * Null until the first setData, which is how setData tells a first bind from a rebind.
     */
    var listView: RecyclerView? = null
    /**
     * Holds "YES" or "NO", the string form sent by setParams.
     */
    var isShowAdditionalLoca = "NO"

    /**
     * Registered at construction so the holder receives the game-change events; the isRegistered
     * check prevents a duplicate registration error. TemplateRecAdapter.unregisterHolders
     * unregisters it when the screen is destroyed.
     */
    init {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    fun setData(dataList: ArrayList<TemplateChildBean>) {
        this.dataList = dataList
        // Bound again after scrolling away: the rows' typed values go to their beans before the rows
        // are rebuilt from them.
        if (listView != null) DisposalData(false)
        val item = itemView
        // Vertical scrolling is turned off so the nested list does not scroll by itself inside the
        // outer list.
        val layoutManager = object : LinearLayoutManager(containerView.context) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        // Only the first element is used; an empty list throws here.
        val bean = dataList[0]
        containerView.findViewById<TextView>(R.id.item_temp_parent_name).text = "附加赠送"
        listView = item.findViewById(R.id.addition_send_list)
        listView?.layoutManager = layoutManager
        adapter = AdditionAdapter(containerView.context, dataList[0].additionalList, param)
        listView?.adapter = adapter
        val swViewSendText = item.findViewById<SwitchButton>(R.id.show_send_text2)
        // The switch shows the bean's value, and isShowAdditionalLoca, which setParams sends,
        // starts from what it shows; a toggle sets both, so a rebind shows it again.
        swViewSendText.isChecked = bean.isShowAdditional == "YES"
        isShowAdditionalLoca = if (swViewSendText.isChecked) "YES" else "NO"
        item.findViewById<SwitchButton>(R.id.show_send_text2)
            .setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    isShowAdditionalLoca = "YES"
                } else {
                    isShowAdditionalLoca = "NO"
                }
                bean.isShowAdditional = isShowAdditionalLoca
            }
        item.findViewById<TextView>(R.id.item_template_add_2).setOnClickListener {
            DisposalData(true)
        }
        item.findViewById<FrameLayout>(R.id.template_group_view).setOnClickListener {
            // The open state is kept on the bean rather than on the holder, so a rebind can
            // restore it.
            if (!bean.isOpen()) {
                hasOpen = true
                item.findViewById<LinearLayout>(R.id.holder_layout_2).visibility = View.VISIBLE
                bean.setOpen(true)
                item.findViewById<FrameLayout>(R.id.template_group_view).setBackgroundResource(R.drawable.shap_top_white_bg)
                containerView.findViewById<ImageView>(R.id.template_arrow)
                    .setImageResource(R.mipmap.blue_arrow_down)
            } else {
                item.findViewById<LinearLayout>(R.id.holder_layout_2).visibility = View.GONE
                bean.setOpen(false)
                item.findViewById<FrameLayout>(R.id.template_group_view)
                    .setBackgroundResource(R.drawable.shap_white_bg)
                item.findViewById<ImageView>(R.id.template_arrow).setImageResource(R.mipmap.xiayibu_down)
            }
        }
        // Every bind resets the background, arrow and body visibility from the bean, because a
        // recycled holder may still show another state.
        if (bean.isOpen()) {
            hasOpen = true
            item.findViewById<FrameLayout>(R.id.template_group_view).setBackgroundResource(R.drawable.shap_top_white_bg)
            item.findViewById<ImageView>(R.id.template_arrow).setImageResource(R.mipmap.blue_arrow_down)
            item.findViewById<LinearLayout>(R.id.holder_layout_2).visibility = View.VISIBLE
        } else {
            item.findViewById<FrameLayout>(R.id.template_group_view).setBackgroundResource(R.drawable.shap_white_bg)
            item.findViewById<ImageView>(R.id.template_arrow).setImageResource(R.mipmap.xiayibu_down)
            item.findViewById<LinearLayout>(R.id.holder_layout_2).visibility = View.GONE
        }
    }

    /**
     * Works on dataList[0].additionalList. With isAdd true it appends an empty
     * AdditionListBean("", "") and refreshes the rows. The loop first saves the typed text, so
     * rebuilding the rows does not lose it; for example, two filled rows become three, and the
     * first two keep their text.
     */
    fun DisposalData(isAdd: Boolean) {
        val tempList = ArrayList<AdditionListBean>()
        // Copy the text entered in each visible row back into its bean; other rows keep theirs
        for (i in 0 until dataList?.get(0)?.additionalList?.size!!) {
            // findViewByPosition returns null for a position that has no laid-out view, so such a
            // bean keeps its stored values.
            if (listView?.layoutManager?.findViewByPosition(i) == null) continue
            val etMaterialName =
                listView?.layoutManager?.findViewByPosition(i)?.findViewById<EditText>(R.id.send_name)
            val etScriptCommand =
                listView?.layoutManager?.findViewByPosition(i)?.findViewById<EditText>(R.id.send_jiaoben_order)
            val etDonationRatio =
                listView?.layoutManager?.findViewByPosition(i)?.findViewById<EditText>(R.id.send_ratio)
            dataList?.get(0)?.additionalList!![i].materialName = etMaterialName?.text.toString()
            dataList?.get(0)?.additionalList!![i].scriptCommand = etScriptCommand?.text.toString()
            dataList?.get(0)?.additionalList!![i].donationRatio = etDonationRatio?.text.toString()
        }
        // The list ends with the same elements in the same order and stays the same instance, so
        // the adapter still points at it.
        tempList.addAll(dataList?.get(0)?.additionalList!!)
        dataList?.get(0)?.additionalList!!.clear()
        dataList?.get(0)?.additionalList!!.addAll(tempList)
        if (isAdd) {
            dataList?.get(0)?.additionalList!!.add(AdditionListBean("", ""))
            adapter?.notifyDataSetChanged()
        }
    }

    fun setParams() {
        Log.i("ddd", "填写第二个")
        // hasOpen is set once the group is expanded, by a click or when bound open; if it never
        // was, the beans are sent as they stand without reading the rows.
        if (hasOpen) {
            DisposalData(false)
        }
        // The list object itself is put, so later edits to the beans also change what param holds.
        param.put("additionalList", dataList?.get(0)?.additionalList)
        param.put("isShowAdditional", isShowAdditionalLoca)
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, where notifyDataSetChanged has to run.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventParams?) {
        // Both event types overwrite the scriptCommand of the second row (index 1) and rebind the
        // rows. Any other event type, or a null event, changes nothing.
        if (event?.paramsType == EventParams.GAME_CHANGE_NATION) {
            dataList?.get(0)?.additionalList!![1].scriptCommand = "CHANGEGLORY +"
            adapter?.notifyDataSetChanged()
        } else if (event?.paramsType == EventParams.GAME_CHANGELORY) {
            dataList?.get(0)?.additionalList!![1].scriptCommand = "ChangeNationCredit +"
            adapter?.notifyDataSetChanged()
        }
    }
}
