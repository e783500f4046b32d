/*
 * Lets the user create a game partition or edit an existing one, and which mode runs depends on
 * the intent extra that is present. In create mode the extra's id is used as the game id for three
 * lookups: groups, templates and scripts. In edit mode the partition id fetches the stored details
 * first, and onfindByIdSuccess fills the form and then starts the same three lookups. Lookup
 * results come into oninfoSuccess, keyed by request URL, and build the group chips, the script
 * chips and the template dialog; initDefaultSelect reapplies the stored choices once groups and
 * templates are both loaded. Switches, chips, the dialog and the time picker write into flag
 * fields, which onClick reads with the text fields to post a create or update request, and
 * commitInfo closes the screen on success.
 */
package com.teltatec.aiyoubao.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.blankj.utilcode.util.ToastUtils
import com.teltatec.aiyoubao.R
import com.teltatec.aiyoubao.ServerApi
import com.teltatec.aiyoubao.adapter.SelectGroupAdapter
import com.teltatec.aiyoubao.base.BaseMVPActivity
import com.teltatec.aiyoubao.bean.AreaListBean
import com.teltatec.aiyoubao.bean.InstallAreaBean
import com.teltatec.aiyoubao.bean.ParseUtils
import com.teltatec.aiyoubao.bean.TemplateListBean
import com.teltatec.aiyoubao.inf.InstallAreaInf
import com.teltatec.aiyoubao.net.ErrorResponse
import com.teltatec.aiyoubao.net.HttpParams
import com.teltatec.aiyoubao.presenter.InstallAreaPresener
import com.teltatec.aiyoubao.util.CustomTitle
import com.teltatec.aiyoubao.util.SwitchButton
import com.teltatec.aiyoubao.util.pick.SelectTimeDialog
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashSet

/**
 * createPresenter hands this activity to InstallAreaPresener, and the InstallAreaInf overrides
 * below take request results whose tag oninfoSuccess compares with endpoint URLs.
 */
class ActivityInstallArea : BaseMVPActivity<InstallAreaPresener>(), InstallAreaInf, View.OnClickListener {
    private var groupAdapter: SelectGroupAdapter? = null
    /**
     * These lists are only appended to in oninfoSuccess and never cleared here, so chip and dialog
     * positions index straight into them.
     */
    private val groupList = ArrayList<TemplateListBean>()
    private val gameModeList = ArrayList<TemplateListBean>()
    private val gameNameList = ArrayList<TemplateListBean>()
    private var installBean: InstallAreaBean? = null
    private var areaListBean: AreaListBean? = null
    /**
     * Template id sent as templateId; it stays empty in create mode until a template is picked
     * from the dialog.
     */
    private var gameModeId: String = ""
    /**
     * The flags hold the exact strings sent on commit: YES or NO for treasureOn, 1 or 0 for
     * isCScript.
     */
    private var treasureOnFlag: String = "NO"
    private var isCScriptFlag: String = "1"
    /**
     * Script id and name sent on commit; set by a script chip click or from the stored partition,
     * and used in oninfoSuccess to preselect the matching chip.
     */
    private var gameInfoIdFlag: String = ""
    private var gameInfoNameFlag: String = ""
    /**
     * Groups sent as groupAndPartitions. Chip clicks toggle entries through addGroup,
     * initDefaultSelect seeds them from the stored partition, and commit refuses an empty list.
     */
    val selectGroupList = ArrayList<TemplateListBean>()
    private var partitionIdFlag: String = ""
    /**
     * Chooses the update endpoint on commit and whether the partition id is added to the body.
     */
    private var isUpdate: Boolean = false
    private var tagAdapter: TagAdapter<*>? = null
    private var nameAdapter: TagAdapter<*>? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_install_area)
        initView()
        initSelectTime()
    }
    private fun initView() {
        findViewById<TextView>(R.id.input_game_template).setOnClickListener(this)
        findViewById<TextView>(R.id.input_select_open_time).setOnClickListener(this)
        findViewById<ImageView>(R.id.clear_select_time).setOnClickListener(this)
        findViewById<TextView>(R.id.install_area_cancle).setOnClickListener(this)
        findViewById<TextView>(R.id.install_area_commit).setOnClickListener(this)
        // The extras pick the mode: areaInfo carries a TemplateListBean for a new partition, and
        // partitionId carries an AreaListBean to edit; with neither, no request is made and the
        // form stays blank.
        if (intent.getSerializableExtra("areaInfo") != null) {
            isUpdate = false
            // Only create mode pre-fills the install path; in edit mode onfindByIdSuccess fills it
            // from the server.
            findViewById<EditText>(R.id.input_install_path).setText("D:\\MirServer")
            findViewById<CustomTitle>(R.id.install_area_title).setTitle("安装分区")
            val gameTemplate = intent.getSerializableExtra("areaInfo") as TemplateListBean//单个模板
            val mPresenter = mBasePresenter
            mPresenter?.getGroupList()//查询所有分组
            val httpParams = HttpParams()
            httpParams.put("gameId", gameTemplate.id)//根据游戏id查模板
            val url = ServerApi.getBaseUrl(ServerApi.ACCOUNT_LISTBYGAMEID)
            // The same URL is what oninfoSuccess compares its tag against, which tells this
            // create-mode template result apart from the edit-mode one.
            mPresenter?.getListById(httpParams, url)
            //查询游戏app
            val gameParams = HttpParams()
            gameParams.put("gameId", gameTemplate.id)//根据游戏id查脚本名称
            mPresenter?.getGameInfo(gameParams)
        } else if (intent.getSerializableExtra("partitionId") != null) {
            isUpdate = true
            findViewById<CustomTitle>(R.id.install_area_title).setTitle("修改分区")
            //修改分区请求数据
            areaListBean = intent.getSerializableExtra("partitionId") as AreaListBean//单个分区
            if (areaListBean != null) {
                // Set from the list item at once; onfindByIdSuccess later overwrites it with the
                // id of the fetched details.
                partitionIdFlag = areaListBean!!.id
                val httpParams = HttpParams()
                httpParams.put("partitionId", areaListBean!!.id)
                val mPresenter = mBasePresenter
                mPresenter?.getFindListById(httpParams)//查询分区详情
            }
        }
        // Toggles only change the flags; nothing is sent until commit reads them.
        findViewById<SwitchButton>(R.id.input_game_ybd).setOnCheckedChangeListener(object : SwitchButton.OnCheckedChangeListener {
            override fun onCheckedChanged(button: SwitchButton, isChecked: Boolean) {
                treasureOnFlag = if (isChecked) "YES" else "NO"//是否自动搜宝，是（YES）/否（NO）
            }
        })
        findViewById<SwitchButton>(R.id.input_create_jiaoben).setOnCheckedChangeListener(object : SwitchButton.OnCheckedChangeListener {
            override fun onCheckedChanged(button: SwitchButton, isChecked: Boolean) {
                isCScriptFlag = if (isChecked) "1" else "0"//是否创建小号
            }
        })
    }

    /**
     * Toggles membership, so a second click on the same group removes it; contains and remove use
     * equals, so TemplateListBean equality decides what counts as the same group.
     */
    private fun addGroup(group: TemplateListBean) {
        if (selectGroupList.contains(group)) {
            selectGroupList.remove(group)
        } else {
            selectGroupList.add(group)
        }
    }

    override fun createPresenter(): InstallAreaPresener = InstallAreaPresener(this)
    /**
     * Results are told apart by comparing the tag with each endpoint URL; Kotlin's equals on a
     * nullable String gives false for a null tag, so such a result matches no branch.
     */
    override fun oninfoSuccess(tag: String?, resp: ArrayList<TemplateListBean>) {
        if (tag.equals(ServerApi.getBaseUrl(ServerApi.ACCOUNT_SELECT_GROUPLIST))) {
            groupList.addAll(resp)//查询所有分组
            initGroup()//初始化分组
            // Called after both the group and the template result, because either may arrive first
            // and the defaults need both lists.
            initDefaultSelect()
        } else if (tag.equals(ServerApi.getBaseUrl(ServerApi.ACCOUNT_LISTBYGAMEID))) {
            gameModeList.addAll(resp)//创建分区--根据游戏查模板 请求数据
            initGameModeDialog()
            initDefaultSelect()
        } else if (tag.equals(ServerApi.getBaseUrl(ServerApi.ACCOUNT_TEMPLATE_SELECTALL))) {
            gameModeList.addAll(resp)//修改分区--根据游戏查模板 请求数据
            initGameModeDialog()
            initDefaultSelect()
        } else if (tag.equals(ServerApi.getBaseUrl(ServerApi.ACCOUNT_GAME_INFO))) {
            gameNameList.addAll(resp)//初始化选择脚本界面
            initGameName()
            //默认选中
            if (gameNameList.size > 0) {
                for (i in 0..gameNameList.size - 1) {
                    if (gameNameList.get(i).id == gameInfoIdFlag) {
                        nameAdapter?.setSelectedList(i)//选中脚本
                    }
                }
            }
        }
    }

    private fun initDefaultSelect() {
        // Runs only when both lists have data and stored details exist, so in create mode it does
        // nothing.
        if (groupList.size > 0 && gameModeList.size > 0) {
            if (installBean != null && installBean != null) {
                //  模式 默认选中
                for (sinModel in gameModeList) {
                    if (sinModel.id == installBean!!.templateId) {
                        findViewById<TextView>(R.id.input_game_template).text = sinModel.templateName
                    }
                }
                //分组默认选中
                val mSelectedGroupList = HashSet<Int>()
                // Stored groups join the submit list, and chip positions are then found by
                // matching groupsId. For example, groups with ids [g1, g2, g3] and stored [g3]
                // give the index set {2}.
                selectGroupList.addAll(installBean!!.groupAndPartitions)//选择分组ID
                for (i in 0..groupList.size - 1) {
                    selectGroupList.forEach { model ->
                        if (groupList.get(i).groupsId == model.groupsId) {
                            mSelectedGroupList.add(i)//选中分组
                        }
                    }
                }
                tagAdapter?.setSelectedList(mSelectedGroupList)
            }
        }
    }

    @SuppressLint("InflateParams")
    private fun initGroup() {
        // Group chips are CheckBoxes inflated without a parent; onSelected and unSelected copy the
        // flow layout's selection into their checked state. No selection cap is set, so several
        // groups can be chosen.
        tagAdapter = object : TagAdapter<TemplateListBean>(groupList) {
            override fun getView(parent: FlowLayout ?, position: Int, model: TemplateListBean ?): CheckBox {
                val tv = LayoutInflater.from(this@ActivityInstallArea)
                        .inflate(R.layout.select_group_layout, null) as CheckBox
                tv.setText(model?.groupName)
                return tv
            }

            override fun onSelected(position: Int, view: View?) {
                super.onSelected(position, view)
                (view as CheckBox).isChecked = true
            }

            override fun unSelected(position: Int, view: View?) {
                super.unSelected(position, view)
                (view as CheckBox).isChecked = false
            }
        }
        findViewById<TagFlowLayout>(R.id.group_list_layout).adapter = tagAdapter
        // Clicks toggle the clicked group in selectGroupList, which is what commit sends; the
        // chip's checked look comes from the adapter callbacks.
        findViewById<TagFlowLayout>(R.id.group_list_layout).setOnTagClickListener { view, position, parent ->
            addGroup(groupList[position])
            return@setOnTagClickListener true
        }
    }

    @SuppressLint("InflateParams")
    private fun initGameName() {
        // Script chips are RadioButtons whose checked state follows the layout's selection through
        // onSelected and unSelected.
        nameAdapter = object : TagAdapter<TemplateListBean>(gameNameList) {
            override fun getView(parent: FlowLayout ?, position: Int, model: TemplateListBean ?): RadioButton {
                val tv = LayoutInflater.from(this@ActivityInstallArea)
                        .inflate(R.layout.item_radio_layout, null) as RadioButton
                tv.text = model?.gameInfoName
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
        findViewById<TagFlowLayout>(R.id.install_game_name_layout).adapter = nameAdapter
        // Limits the script chips to one selection at a time.
        findViewById<TagFlowLayout>(R.id.install_game_name_layout).setMaxSelectCount(1)
        // A click stores the script's id and name for commit; nothing else records the script
        // choice.
        findViewById<TagFlowLayout>(R.id.install_game_name_layout).setOnTagClickListener { view, position, parent ->
            gameInfoIdFlag = gameNameList[position].id
            gameInfoNameFlag = gameNameList[position].gameInfoName
            return@setOnTagClickListener true
        }
    }


    /**
     * Fills the form from the stored partition and only then starts the group, template and script
     * lookups. installBean, gameInfoIdFlag and gameModeId are therefore set before those results
     * arrive and are used to preselect items.
     */
    override fun onfindByIdSuccess(tag: String?, model: InstallAreaBean) {//修改分区回显数据
        installBean = model
        findViewById<EditText>(R.id.input_install_path).setText(model.installPath)//安装路径
        isCScriptFlag = model.isCScript//是否创建小号
        partitionIdFlag = model.id//分区ID
        // Flags are assigned directly as well as through setChecked, so they hold the stored
        // values whether or not setChecked fires the switch listeners.
        findViewById<SwitchButton>(R.id.input_create_jiaoben).setChecked(isCScriptFlag == "1")//是否创建小号
        findViewById<SwitchButton>(R.id.input_game_ybd).setChecked(model.treasureOn == "YES")//是否自动搜宝，是（YES）/否（NO）
        treasureOnFlag = model.treasureOn//是否自动搜宝，是（YES）/否（NO）
        findViewById<EditText>(R.id.input_net_port).setText(model.portNum)//port
        findViewById<EditText>(R.id.input_net_ip).setText(model.serverIp)//ip
        findViewById<EditText>(R.id.input_area_name).setText(model.partitionName)//名称
        findViewById<TextView>(R.id.input_select_open_time).setText(model.openingTime)//时间
        gameInfoIdFlag = model.gameInfoId
        gameInfoNameFlag = model.gameInfoName
        gameModeId = model.templateId//模板id
        // The clear button is shown only when a stored opening time exists.
        if (!TextUtils.isEmpty(model.openingTime)) {
            findViewById<ImageView>(R.id.clear_select_time).visibility = View.VISIBLE
        }
        val mPresenter = mBasePresenter
        mPresenter?.getGroupList()//查询所有分组
        val httpParams = HttpParams()
        httpParams.put("gameId", model.gameId)//根据游戏ID查模板
        // Edit mode asks a different template endpoint than create mode, and oninfoSuccess handles
        // both results the same way.
        val url = ServerApi.getBaseUrl(ServerApi.ACCOUNT_TEMPLATE_SELECTALL)
        mPresenter?.getListById(httpParams, url)//修改分区--根据游戏查模板
        //查询脚本名称
        val gameParams = HttpParams()
        gameParams.put("gameId", model.gameId)//根据游戏id查App
        mPresenter?.getGameInfo(gameParams)
    }


    /**
     * ParseUtils reads the raw response. On success the screen closes; otherwise its message is
     * toasted and the form stays as filled.
     */
    override fun commitInfo(tag: String?, resp: String?) {
        val parseUtils = ParseUtils(resp)
        if (parseUtils.isSuccess) {
            finish()
        } else {
            ToastUtils.showShort(parseUtils.msg)
        }
    }

    private var selectModeDialog: SelectTimeDialog? = null
    /**
     * Builds the template picker from template names in list order, so a dialog position is also
     * the index into gameModeList.
     */
    private fun initGameModeDialog() {
        val selectModeList: MutableList<String> = mutableListOf()
        gameModeList.forEach {
            selectModeList.add(it.templateName)
        }
        selectModeDialog = SelectTimeDialog(this, selectModeList)
        if (selectModeDialog != null) {
            selectModeDialog!!.setOnSelectItemListener(object : SelectTimeDialog.OnSelectItemListener {
                override fun selectItem(position: Int) {
                    // Keeps the index lookup from running against an empty template list.
                    if (gameModeList.size > 0){
                        findViewById<TextView>(R.id.input_game_template).text = selectModeList[position]
                        gameModeId = gameModeList[position].id
                    }
                }
            })
        }
    }

    private var pvTime: TimePickerView? = null
    private var startDate: Calendar? = null
    private var endDate: Calendar? = null
    /**
     * Creates the opening-time picker once at startup; onClick only shows it.
     */
    private fun initSelectTime() {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm")
        startDate = Calendar.getInstance()
        endDate = Calendar.getInstance()
        // Upper end of the pickable range; Calendar months count from zero.
        endDate?.set(2050, 2, 28)
        // The picker opens at the current time and cannot go earlier. The type flags show year,
        // month, day, hour and minute wheels and hide seconds, which matches the yyyy-MM-dd HH:mm
        // text written on selection.
        pvTime = TimePickerBuilder(this, object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date?, v: View?) {//选中事件回调
                findViewById<TextView>(R.id.input_select_open_time).text = sdf.format(date)
                findViewById<ImageView>(R.id.clear_select_time).visibility = View.VISIBLE
                // Picking an opening time keeps isCScriptFlag as the switch shows it.
                isCScriptFlag = if (findViewById<SwitchButton>(R.id.input_create_jiaoben).isChecked) "1" else "0"//	是否创建小号
            }
        })
                .setDate(startDate)
                .setRangDate(startDate, endDate)
                .setType(booleanArrayOf(true, true, true, true, true, false))
                .setLabel("", "", "", "", "", "")
                .isCenterLabel(false)
                .setDividerColor(-0xdb5263)
                .isCyclic(false)//是否循环滚动
                .build()
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.input_game_template -> {
                // The dialog exists only after templates have loaded, so a tap before that does
                // nothing.
                if (selectModeDialog != null) {
                    selectModeDialog?.show()
                }
            }
            R.id.input_select_open_time -> {
                if (pvTime != null) {
                    pvTime?.show()
                }
            }
            R.id.clear_select_time -> {
                // Clearing leaves an empty openingTime, which is sent as-is on commit.
                findViewById<TextView>(R.id.input_select_open_time).text = ""
                findViewById<ImageView>(R.id.clear_select_time).visibility = View.GONE
            }
            R.id.install_area_cancle -> {
                finish()
            }
            // Checks run in the order port, IP, install path, groups; the first empty one shows a
            // toast and stops. Partition name, template and script are not checked, so they can be
            // sent empty.
            R.id.install_area_commit -> {
                //提交 新建或者更新
                //网关
                if (TextUtils.isEmpty(findViewById<EditText>(R.id.input_net_port).text.toString())) {
                    ToastUtils.showShort("请输入网关通讯端口")
                    return
                }
                if (TextUtils.isEmpty(findViewById<EditText>(R.id.input_net_ip).text.toString())) {
                    ToastUtils.showShort("请输入网关通讯IP")
                    return
                }
                if (TextUtils.isEmpty(findViewById<EditText>(R.id.input_install_path).text.toString())) {
                    ToastUtils.showShort("请输入安装路径")
                    return
                }
                if (selectGroupList.size <= 0) {
                    ToastUtils.showShort("请选择分组")
                    return
                }
                // The body takes the text fields and flags. openingTimeStatus and serviceAgreement
                // are fixed values, and groupAndPartitions carries the bean list itself.
                val subParams = HttpParams()
                subParams.put("installPath", findViewById<EditText>(R.id.input_install_path).text.toString())//安装路径
                subParams.put("isCScript", isCScriptFlag)//是否创建小号
                subParams.put("gameInfoId", gameInfoIdFlag)//脚本位置ID
                subParams.put("gameInfoName", gameInfoNameFlag)//脚本位置名称
                subParams.put("openingTime", findViewById<TextView>(R.id.input_select_open_time).text.toString())//延迟开始时间
                subParams.put("openingTimeStatus", "0")//是否延迟开服
                subParams.put("groupAndPartitions", selectGroupList)//添加到分组
                subParams.put("partitionName", findViewById<EditText>(R.id.input_area_name).text.toString())//分区名称
                subParams.put("portNum", findViewById<EditText>(R.id.input_net_port).text.toString())//分区服务器端口
                subParams.put("serverIp", findViewById<EditText>(R.id.input_net_ip).text.toString())//分区服务器IP
                subParams.put("serviceAgreement", "http")//网络类型
                subParams.put("templateId", gameModeId)//模板ID
                subParams.put("treasureOn", treasureOnFlag)//是否自动搜宝，是（YES）/否（NO）

                // Create posts to the create endpoint. Update adds the partition id under both
                // partitionId and id and posts to the update endpoint.
                if (!isUpdate) {
                    val mPresenter = mBasePresenter
                    if (mPresenter != null) {
                        mPresenter.commitArea(subParams, ServerApi.getBaseUrl(ServerApi.ACCOUNT_CREATE_PARTITION))
                    }
                } else {
                    subParams.put("partitionId", partitionIdFlag)
                    subParams.put("id", partitionIdFlag)
                    val mPresenter = mBasePresenter
                    if (mPresenter != null) {
                        mPresenter.commitArea(subParams, ServerApi.getBaseUrl(ServerApi.ACCOUNT_UPDATE_PARTITION))
                    }
                }
            }

        }
    }

    /**
     * Only a failed commit comes here; its error is shown and the form stays editable. A failed
     * lookup just leaves its list empty.
     */
    override fun oninfoFailure(tag: String?, e: ErrorResponse?) {
        // Shows the error's text as a toast; no form state is reset.
        ToastUtils.showShort(e?.toString())
    }
}
