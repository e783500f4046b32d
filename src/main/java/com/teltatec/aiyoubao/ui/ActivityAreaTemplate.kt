/*
 * Shows an exchange-template form for one game, either empty for adding or filled in from the
 * server for editing. Opening the screen asks the presenter for the merchant's recharge channels.
 * The reply appends a channel section to the presenter's dataList. The list is then built at once,
 * or, when an "id" extra is present, a details request runs first and its reply fills every
 * section before the list is built. The adapter and the activity share commitParams, which the
 * submit button sends to the add or update endpoint, and EventBus events of types "100" and "200"
 * turn submission on and off in between.
 */
package com.teltatec.aiyoubao.ui

import android.os.Bundle
import android.widget.Button
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.teltatec.aiyoubao.R
import com.teltatec.aiyoubao.ServerApi
import com.teltatec.aiyoubao.adapter.TemplateRecAdapter
import com.teltatec.aiyoubao.base.BaseMVPActivity
import com.teltatec.aiyoubao.bean.ParseUtils
import com.teltatec.aiyoubao.bean.RechageChannlBean
import com.teltatec.aiyoubao.bean.TemplateChildBean
import com.teltatec.aiyoubao.bean.TemplateParentBean
import com.teltatec.aiyoubao.inf.EventParams
import com.teltatec.aiyoubao.inf.TemplateDetailsInf
import com.teltatec.aiyoubao.net.ErrorResponse
import com.teltatec.aiyoubao.net.HttpParams
import com.teltatec.aiyoubao.presenter.TemplateDetailsPresenter
import com.teltatec.aiyoubao.util.CustomTitle
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ActivityAreaTemplate : BaseMVPActivity<TemplateDetailsPresenter>(), TemplateDetailsInf {

    /**
     * Built only once dataList is complete, so it stays null until the channel reply (and, when
     * editing, the details reply) arrives; calls through it before then do nothing.
     */
    private var templateAdapter : TemplateRecAdapter? = null
    private var templateId = ""
    /**
     * The same object is handed to TemplateRecAdapter, so values the adapter writes and the "id"
     * and "gameId" entries set here end up in one request.
     */
    private val commitParams = HttpParams()
    /**
     * True only when the intent carries an "id", which selects the update endpoint instead of the
     * add endpoint.
     */
    private var isUpdate = false
    /**
     * Starts true, so the form can be sent unless an event of type "200" arrives first.
     */
    private var isCanCommit = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_area_template)
        initView()
    }

    private fun initView() {

        // Stored merchant id; the channel request is filtered by it.
        val merchantId = SPUtils.getInstance().getString("merchantId")

        // Runs before the channel request, so the channel section appended in onInfoSuccess comes
        // after any entries initData puts in dataList.
        mBasePresenter?.initData()
        val httpParams = HttpParams()
        httpParams.put("merchantId", merchantId)
        mBasePresenter?.getDetailsTemplateChannel(httpParams)
        intent.getStringExtra("title")
        findViewById<CustomTitle>(R.id.template_title).setTitle("兑换模板")

        findViewById<Button>(R.id.template_commit).setOnClickListener {
            commitInfo()
        }
        // Registered here so events that arrive while the form is open can switch submission on or
        // off; onDestroy unregisters it.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        // The form's holders registered themselves too; none of them outlives the screen.
        templateAdapter?.unregisterHolders()
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(params: EventParams?) {
        val type = params?.paramsType
        // Any other type, or a null event, leaves isCanCommit unchanged.
        when(type) {
            "100" ->  {
                //可以提交
                isCanCommit = true
            }
            "200" ->  {
                //不可以提交
                isCanCommit = false
            }
        }
    }

    //提交数据
    private fun commitInfo() {
        // Runs before the isCanCommit check; a ThreadMode.MAIN event posted on the main thread
        // during this call is delivered immediately, so it can still change the flag before it is
        // read.
        templateAdapter?.addParams()

        if (!isCanCommit) return

        // Written after initExpList stored the first section's gameId, so a gameId from the
        // launching screen is the later put.
        if (intent.getStringExtra("gameId") != null) {
            val gameId = intent.getStringExtra("gameId")
            commitParams.put("gameId", gameId)
        }

        when (isUpdate) {
            true -> {
                //修改
                mBasePresenter?.commitTemplateList(commitParams, ServerApi.getBaseUrl(ServerApi.ACCPOUNT_UPDATE))
            }
            false -> {
                //新增
                mBasePresenter?.commitTemplateList(commitParams, ServerApi.getBaseUrl(ServerApi.ACCPOUNT_ADD))
            }
        }

    }

    override fun createPresenter(): TemplateDetailsPresenter? = TemplateDetailsPresenter(this)

    //游戏兑换渠道返回
    override fun onInfoSuccess(tag: String?, response: ArrayList<RechageChannlBean>) {
        val parentBean = TemplateParentBean()
        parentBean.parentName = "充值渠道"
        val childList = ArrayList<TemplateChildBean>()
        val childBean = TemplateChildBean()
        childBean.channelList = response
        childList.add(childBean)
        parentBean.childList = childList
        parentBean.type = 6
        // Appended after the entries already in the presenter's list; on an edit its first child
        // is later replaced by the details reply.
        mBasePresenter?.dataList?.add(parentBean)


        // Edit mode: the id goes into both the details query and commitParams, so the later submit
        // targets that template.
        if (intent.getStringExtra("id") != null) {
            templateId = intent.getStringExtra("id")

            val httpParams = HttpParams()
            httpParams.put("id", templateId)
            commitParams.put("id", templateId)
            isUpdate = true

            mBasePresenter?.getDetailsTemplateInfo(httpParams)

        } else {
            initExpList()
        }
    }

    //指定兑换模板查询返回
    override fun onInfoDetailsSuccess(tag: String?, response: TemplateChildBean) {
        // Every section's first child becomes the same response object, the channel section
        // included, so all sections read their values from that one bean.
        mBasePresenter?.dataList!!.forEach {
            it.childList[0] = response
        }

        // With 7 or more sections, indices 5 and 6 exist; because the loop above made both first
        // children the same object, the check at index 6 and the loop at index 5 see the same
        // channelList, whose aliasName is set to channelName.
        val size = mBasePresenter?.dataList?.size!!
        if (size >= 7) {
            if (mBasePresenter?.dataList!![6].childList[0].channelList != null) {
                mBasePresenter?.dataList!![5].childList[0].channelList.forEach {
                    it.aliasName = it.channelName
                }
            }
        }

        initExpList()
    }

    private fun initExpList() {

        // Taken from the first section's first child, which in edit mode is the details response.
        commitParams.put("gameId", "" + mBasePresenter?.dataList?.get(0)!!.childList[0].gameId)
        // Stays null if the presenter is null, and the RecyclerView then gets no adapter.
        templateAdapter = mBasePresenter?.dataList?.let {
            TemplateRecAdapter(this, it, commitParams)
        }
        findViewById<RecyclerView>(R.id.template_rec_list).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.template_rec_list).adapter = templateAdapter
    }

    //保存 或修改 模板返回
    override fun onCommitSuccess(tag: String?, response: String?) {
        val parseUtils = ParseUtils(response)
        ToastUtils.showShort(parseUtils.msg)
        // On failure the toast shows the server message and the screen stays open so the user can
        // submit again.
        if (parseUtils.isSuccess) {
            finish()
        }
    }


    override fun oninfoFailure(tag: String?, e: ErrorResponse?) {

    }

}
