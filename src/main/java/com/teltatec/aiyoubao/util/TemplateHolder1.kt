/*
 * Binds the basic-configuration section of a template editor into one RecyclerView row and
 * collects its edits into request parameters. setData fills the row's fields, radio groups, NPC
 * map list and currency list from the first TemplateChildBean, and attaches listeners that receive
 * that bean. DisposalData copies typed NPC map values from the visible rows back into their
 * NPCMapBeans. When an EventParams with paramsType "1" arrives through EventBus, setParams flushes
 * those rows and runs check, which posts a result event. It then writes every field into the
 * shared HttpParams. The chosen currency is kept in two holder fields, which setData seeds from
 * the bean and setParams reads.
 */
package com.teltatec.aiyoubao.util

import android.content.Context
import android.text.InputFilter
import android.text.TextUtils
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

import com.blankj.utilcode.util.ToastUtils
import com.teltatec.aiyoubao.R
import com.teltatec.aiyoubao.adapter.NPCMapAdapter
import com.teltatec.aiyoubao.adapter.SelectGameNameAdapter
import com.teltatec.aiyoubao.bean.NPCMapBean
import com.teltatec.aiyoubao.bean.TemplateChildBean
import com.teltatec.aiyoubao.bean.TemplateListBean
import com.teltatec.aiyoubao.inf.EventParams
import com.teltatec.aiyoubao.net.HttpParams
import com.teltatec.aiyoubao.util.pick.SelectTimeDialog

import kotlinx.android.extensions.LayoutContainer

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Registers itself on EventBus when constructed, so each instance receives events until it is
 * unregistered; param is the shared parameter object that setParams writes into.
 */
class TemplateHolder1(val context: Context, override val containerView: View, val param: HttpParams) :
    RecyclerView.ViewHolder(containerView), LayoutContainer {
    /**
     * Rebuilt on every setData over the bean's npcMapList; DisposalData refreshes it after
     * appending a row.
     */
    var adapter: NPCMapAdapter? = null
    /**
     * Only element 0 of this list is ever read or written in this class.
     */
    var dataList: ArrayList<TemplateChildBean>? = null
    var gameNameAdapter: SelectGameNameAdapter? = null
    val gameNameList: java.util.ArrayList<TemplateListBean> = ArrayList()
    /**
     * Defaults match the id and name of the second entry of gameNameList; setData replaces both
     * only when the bean carries a currency type.
     */
    var gameCurrencyTypeLocation = "GOLD_COIN"//本地保存当前的游戏币类型
    var gameCurrencyNameLocation = "金币"//本地保存当前的游戏币名称
    /**
     * Engine names offered by engineDialog; index 0 is what the row shows when the bean has no
     * engine.
     */
    val engineList = ArrayList<String>()
    var engineDialog: SelectTimeDialog? = null
    /**
     * Stays null until the end of the first setData, which lets setData tell a first bind from a
     * rebind.
     */
    var listVeiw: RecyclerView? = null

    init {
        // The guard keeps a second register call from throwing if the same instance is set up
        // again; TemplateRecAdapter.unregisterHolders unregisters it when the screen is destroyed.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // Order matters: the first entry, Blue0217, is the default engine shown by setData.
        engineList.add("Blue0217")
        engineList.add("Bluem2")
        engineList.add("3KM2")
        engineList.add("GEE")
        engineList.add("Herom2")
        engineList.add("Gameofmir")
        engineList.add("MaxM2")
        engineList.add("其他")

        // The dialog is built once with this list; its select listener is replaced on each setData
        // so it refers to the current dataList.
        engineDialog = SelectTimeDialog(context, engineList)
        //初始化游戏币列表
        gameNameList.clear()
        val templateBean = TemplateListBean()
        templateBean.gameInfoName = "元宝"
        templateBean.id = "TREASURE"
        gameNameList.add(templateBean)

        val templateBean2 = TemplateListBean()
        templateBean2.gameInfoName = "金币"
        templateBean2.id = "GOLD_COIN"
        gameNameList.add(templateBean2)

        val templateBean3 = TemplateListBean()
        templateBean3.gameInfoName = "RMB"
        templateBean3.id = "RMB"
        gameNameList.add(templateBean3)

        val templateBean4 = TemplateListBean()
        templateBean4.gameInfoName = "自定义"
        templateBean4.id = "CUSTOM"
        gameNameList.add(templateBean4)


    }

    /**
     * 获取模版1数据
     */
    fun setData(dataList: ArrayList<TemplateChildBean>) {
        this.dataList = dataList
        // Bound again after scrolling away: the rows' typed values go to their beans before the rows
        // are rebuilt from them.
        if (listVeiw != null) DisposalData(false)
        // dataList must hold at least one element, or this index throws.
        val bean = dataList[0]
        containerView.findViewById<TextView>(R.id.item_temp_parent_name).text = "基础配置"
        //npc地图列表
        containerView.findViewById<RecyclerView>(R.id.npc_list)?.layoutManager =
            LinearLayoutManager(containerView.context)
        // Each bind builds a new adapter over the same npcMapList object, so the adapter and
        // DisposalData work on one shared list.
        adapter = NPCMapAdapter(
            containerView.context,
            bean.npcMapList
        )
        containerView.findViewById<RecyclerView>(R.id.npc_list)?.adapter = adapter
        //游戏币列表
        val layoutManager = SetDataLayoutManager(containerView.context, 2, containerView, this, dataList)
        containerView.findViewById<RecyclerView>(R.id.game_currency_list).layoutManager = layoutManager
        gameNameAdapter = SelectGameNameAdapter(
            containerView.context,
            gameNameList
        )
        containerView.findViewById<RecyclerView>(R.id.game_currency_list).adapter = gameNameAdapter
        listVeiw = containerView.findViewById(R.id.npc_list)
        //数据显示
        containerView.findViewById<EditText>(R.id.template_name).setText("" + bean.templateName)
        containerView.findViewById<EditText>(R.id.template_jiao_ben).setText("" + bean.scriptCommand)
        containerView.findViewById<EditText>(R.id.template_gold_ratio).setText("" + bean.subscriptionRatio)
        containerView.findViewById<EditText>(R.id.template_npc_name).setText("" + bean.npcName)
        containerView.findViewById<EditText>(R.id.template_web_order).setText("" + bean.browserInstructions)
        // With no engine, the row shows engineList[0] and overwrites the browser-instruction field
        // just set from the bean with "WebBrowser".
        if (TextUtils.isEmpty(bean.gameEngine)) {
            containerView.findViewById<TextView>(R.id.template_game_engine).text = engineList[0]
            containerView.findViewById<EditText>(R.id.template_web_order).setText("WebBrowser")
        } else
            containerView.findViewById<TextView>(R.id.template_game_engine).text = "" + bean.gameEngine
        //游戏币类型显示
        if (!TextUtils.isEmpty(bean.gameCurrencyType)) {
            gameCurrencyTypeLocation = bean.gameCurrencyType
            gameCurrencyNameLocation = bean.gameCurrencyName
            gameNameAdapter?.checkPosition(gameCurrencyTypeLocation)
        } else {
            gameNameAdapter?.checkPosition("GOLD_COIN")
        }
        //游戏引擎
        containerView.findViewById<TextView>(R.id.template_game_engine).setOnClickListener(
            TemplateGameEngineClickListener(
                containerView,
                this,
                dataList
            )
        )

        engineDialog?.setOnSelectItemListener(EngineSelectListener(containerView, this, dataList))
        //自定义游戏币展示
        if (gameCurrencyTypeLocation == "CUSTOM" || gameCurrencyTypeLocation == "RMB") {
            containerView.findViewById<LinearLayout>(R.id.custom_gamecurr_layout).visibility = View.VISIBLE
            containerView.findViewById<EditText>(R.id.template_gold_name).setText("" + gameCurrencyNameLocation)
        }
        gameNameAdapter?.setOnCheckGameListener(GameCheckListener(containerView, this, dataList))
        //限制编辑框特殊字符
        val setDataFilter: InputFilter = SetDataFilter
        //是否显示和赠送
        if (bean.isGiveIntegral == "1") {
            containerView.findViewById<RadioButton>(R.id.item_game_send_yes).isChecked = true
        } else if (bean.isGiveIntegral == "0") {
            containerView.findViewById<RadioButton>(R.id.item_game_send_no).isChecked = true
        }
        containerView.findViewById<RadioGroup>(R.id.radio_group_game)
            .setOnCheckedChangeListener(GameRadioListener(bean))
        // Same pattern: only "YES" or "NO" checks a button in the show group.
        if (bean.isShow == "YES") {
            containerView.findViewById<RadioButton>(R.id.item_game_show_yes).isChecked = true
        } else if (bean.isShow == "NO") {
            containerView.findViewById<RadioButton>(R.id.item_game_show_no).isChecked = true
        }
        containerView.findViewById<RadioGroup>(R.id.radio_group_show)
            .setOnCheckedChangeListener(ShowRadioListener(bean))
        //设置输入监听

        containerView.findViewById<EditText>(R.id.template_name).filters = arrayOf(setDataFilter)
        // The number is handed to EditTextWatcher along with dataList[0]; this bind uses codes 1,
        // 2, 3, 4 and 6, and none with 5.
        editxtListenr(containerView.findViewById(R.id.template_name), dataList[0], 1)
        editxtListenr(containerView.findViewById(R.id.template_jiao_ben), dataList[0], 2)
        editxtListenr(containerView.findViewById(R.id.template_gold_ratio), dataList[0], 3)
        editxtListenr(containerView.findViewById(R.id.template_npc_name), dataList[0], 4)
        editxtListenr(containerView.findViewById(R.id.template_web_order), dataList[0], 6)
        //是否显示本组
        containerView.findViewById<FrameLayout>(R.id.template_group_view).setOnClickListener(
            GroupClickListener(
                bean,
                containerView,
                this,
                dataList
            )
        )
        //箭头，背景设置
        if (!bean.isOpen) {
            containerView.findViewById<FrameLayout>(R.id.template_group_view)
                .setBackgroundResource(R.drawable.shap_top_white_bg)
            containerView.findViewById<ImageView>(R.id.template_arrow).setImageResource(R.mipmap.blue_arrow_down)
        } else {
            containerView.findViewById<FrameLayout>(R.id.template_group_view)
                .setBackgroundResource(R.drawable.shap_white_bg)
            containerView.findViewById<ImageView>(R.id.template_arrow).setImageResource(R.mipmap.xiayibu_down)
        }
        containerView.findViewById<TextView>(R.id.add_npc_bt).setOnClickListener(
            AddNpcClickListener(
                containerView,
                this,
                dataList
            )
        )

    }

    /*
    *添加NPC地图信息列表
    * */
    internal fun DisposalData(isAdd: Boolean) {
        // For each index of npcMapList, reads the four EditTexts of the row laid out at that
        // position and stores their text in the matching bean. Example: with 3 beans and only rows
        // 0 and 1 on screen, beans 0 and 1 are updated and bean 2 is untouched. With isAdd, one
        // new bean is appended and the adapter refreshed. Requires dataList and its npcMapList to
        // be set, since the !! operators throw otherwise.
        val tempList = ArrayList<NPCMapBean>()
        val npcCount = dataList?.get(0)?.npcMapList?.size
        for (i in 0 until npcCount!!) {
            // A row not laid out now has no fields to read; its bean keeps its values.
            if (listVeiw?.layoutManager?.findViewByPosition(i) == null) continue
            //地图索引
            val mapno = listVeiw?.layoutManager?.findViewByPosition(i)
                ?.findViewById<EditText>(R.id.item_map_num)
            //地图坐标x
            val mapX = listVeiw?.layoutManager?.findViewByPosition(i)?.findViewById<EditText>(R.id.item_map_x)
            //地图坐标y
            val mapY = listVeiw?.layoutManager?.findViewByPosition(i)?.findViewById<EditText>(R.id.item_map_y)
            //外观索引
            val facadeno =
                listVeiw?.layoutManager?.findViewByPosition(i)?.findViewById<EditText>(R.id.item_map_facade)

            // If a row lacks one of these fields, the safe call yields null, and toString() then
            // stores the text "null".
            dataList?.get(0)?.npcMapList!![i].mapNo = mapno?.text.toString()
            dataList?.get(0)?.npcMapList!![i].mapX = mapX?.text.toString()
            dataList?.get(0)?.npcMapList!![i].mapY = mapY?.text.toString()
            dataList?.get(0)?.npcMapList!![i].appearanceNo = facadeno?.text.toString()
        }
        // The list is emptied and refilled with the same beans in the same order, so the list
        // object shared with the adapter stays the same.
        tempList.addAll(dataList?.get(0)?.npcMapList!!)
        dataList?.get(0)?.npcMapList!!.clear()
        dataList?.get(0)?.npcMapList!!.addAll(tempList)
        //添加布局
        if (isAdd) {
            // The row is appended only after the flush above, so the typed values of existing rows
            // are already in their beans when notifyDataSetChanged rebinds them.
            dataList?.get(0)?.npcMapList!!.add(NPCMapBean("1", "", "", "1", "1", ""))
            adapter?.notifyDataSetChanged()
        }
    }

    fun editxtListenr(edittext: EditText, bean: TemplateChildBean, type: Int) {
        // Each call adds another watcher to the EditText; the watcher receives the given bean and
        // type code.
        edittext.addTextChangedListener(EditTextWatcher(type, bean))
    }

    /**
     * 参数赋值
     */
    fun setParams() {
        // The flush must come first so that the npcMapList put below holds what is typed in the
        // visible rows. check only reports its outcome as an event, and the puts below run either
        // way.
        DisposalData(false)
        check()
        //自定义游戏币
        if (gameCurrencyTypeLocation == "CUSTOM" || gameCurrencyTypeLocation == "RMB") {
            gameCurrencyNameLocation = containerView.findViewById<EditText>(R.id.template_gold_name).text.toString()

        }
        // These values are read from the views, not from the bean that the watchers update.
        param.put("templateName", containerView.findViewById<EditText>(R.id.template_name).text.toString())
        param.put("scriptCommand", containerView.findViewById<EditText>(R.id.template_jiao_ben).text.toString())
        param.put("subscriptionRatio", containerView.findViewById<EditText>(R.id.template_gold_ratio).text.toString())
        param.put("npcName", containerView.findViewById<EditText>(R.id.template_npc_name).text.toString())
        param.put("gameEngine", containerView.findViewById<TextView>(R.id.template_game_engine).text.toString())
        param.put("browserInstructions", containerView.findViewById<EditText>(R.id.template_web_order).text.toString())
        param.put("npcMapList", dataList?.get(0)?.npcMapList)
        param.put("gameCurrencyType", gameCurrencyTypeLocation)
        param.put("gameCurrencyName", gameCurrencyNameLocation)
        // Both flags come from the bean handed to the radio listeners, not from the radio buttons
        // themselves.
        param.put("isGiveIntegral", dataList?.get(0)?.isGiveIntegral)
        param.put("isShow", dataList?.get(0)?.isShow)
    }

    /**
     * 校验数据
     */
    private fun check() {
        // The first empty field in this order wins: it gives one toast and one EventParams("200").
        // Only when every check passes is EventParams("100") posted. Example: with both the
        // template name and the script empty, only 请输入模板名称 is shown.
        if ((gameCurrencyTypeLocation == "CUSTOM" || gameCurrencyTypeLocation == "RMB")
            && TextUtils.isEmpty(containerView.findViewById<EditText>(R.id.template_gold_name).text.toString())
        ) {
            ToastUtils.showShort("请输入自定义游戏币")
            EventBus.getDefault().post(EventParams("200"))
        } else if (TextUtils.isEmpty(containerView.findViewById<EditText>(R.id.template_name).text.toString())) {
            ToastUtils.showShort("请输入模板名称")
            EventBus.getDefault().post(EventParams("200"))
        } else if (TextUtils.isEmpty(containerView.findViewById<EditText>(R.id.template_jiao_ben).text.toString())) {
            ToastUtils.showShort("请输入脚本命令")
            EventBus.getDefault().post(EventParams("200"))
        } else if (TextUtils.isEmpty(containerView.findViewById<EditText>(R.id.template_gold_ratio).text.toString())) {
            ToastUtils.showShort("请输入兑换比例")
            EventBus.getDefault().post(EventParams("200"))
        } else if (TextUtils.isEmpty(containerView.findViewById<EditText>(R.id.template_npc_name).text.toString())) {
            ToastUtils.showShort("请输入NPC名称")
            EventBus.getDefault().post(EventParams("200"))
        } else if (TextUtils.isEmpty(containerView.findViewById<EditText>(R.id.template_web_order).text.toString())) {
            ToastUtils.showShort("请输入浏览器指令")
            EventBus.getDefault().post(EventParams("200"))
        } else {
            EventBus.getDefault().post(EventParams("100"))
        }
    }

    /**
     * Delivered on the main thread because setParams reads views. A null event or any paramsType
     * other than "1" does nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventParams?) {
        when (event?.paramsType) {
            "1" -> {
                //基本配置设置保存
                setParams()

            }
        }

    }
}
