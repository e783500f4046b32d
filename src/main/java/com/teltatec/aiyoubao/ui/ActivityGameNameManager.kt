/*
 * Shows a two-column grid of games above a paged, vertical list of game-info records, and lets the
 * user add a record for a game or edit an existing one. Every request goes through
 * AreaTemplatePresenter, and results come back through the TemplateInf callbacks. onInfoSuccess
 * uses the response tag to decide which list receives the data. pageNum is shared by the refresh
 * and load-more handlers and read by initData. After a successful add or edit, updateGameSuccess
 * closes the dialogs and calls autoRefresh, which runs onRefresh and reloads the list from page 1.
 */
package com.teltatec.aiyoubao.ui

import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.teltatec.aiyoubao.R
import com.teltatec.aiyoubao.ServerApi
import com.teltatec.aiyoubao.adapter.AreaTemplateAdapter1
import com.teltatec.aiyoubao.adapter.GameInfoListAdapter
import com.teltatec.aiyoubao.base.BaseMVPActivity
import com.teltatec.aiyoubao.base.EditGameInfoDialog
import com.teltatec.aiyoubao.bean.ParseUtils
import com.teltatec.aiyoubao.bean.TemplateListBean
import com.teltatec.aiyoubao.inf.TemplateInf
import com.teltatec.aiyoubao.net.ErrorResponse
import com.teltatec.aiyoubao.net.HttpClient
import com.teltatec.aiyoubao.net.HttpParams
import com.teltatec.aiyoubao.net.NetWorkCallback
import com.teltatec.aiyoubao.presenter.AreaTemplatePresenter
import com.teltatec.aiyoubao.util.CustomTitle

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ActivityGameNameManager : BaseMVPActivity<AreaTemplatePresenter>(), TemplateInf {
    private var headerAdapter: AreaTemplateAdapter1? = null
    private var contentAdapter: GameInfoListAdapter? = null
    /**
     * Filled only by the select-all response. This class does not clear it, so each such response
     * appends to it.
     */
    private var headerDataList: java.util.ArrayList<TemplateListBean> = ArrayList()
    /**
     * Each loaded page is appended here. The list is cleared only in onRefresh, before page 1 is
     * requested again.
     */
    private var contentDataList: java.util.ArrayList<TemplateListBean> = ArrayList()
    private var editDialog: EditGameInfoDialog? = null

    /**
     * Builds the lastUpdateTime string sent when a record is edited, using the device's default
     * locale.
     */
    val DEFAULT_FORMAT: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_area_template_list)

        // initView must run first, because initData's response is delivered into the adapters that
        // initView creates.
        initView()
        initData()
    }
    /**
     * Starts at 1, goes up by one on each load-more, and goes back to 1 on pull-to-refresh.
     */
    private var pageNum = 1
    private var addDialog: EditGameInfoDialog? = null
    private fun initView() {
        findViewById<CustomTitle?>(R.id.template_title)!!.setTitle("游戏名称管理")
        findViewById<RecyclerView>(R.id.area_temp_list)
            .setLayoutManager(GridLayoutManager(this@ActivityGameNameManager, 2))

        // Each grid cell gets 15 px on every side, so two neighbouring cells end up 30 px apart.
        findViewById<RecyclerView>(R.id.area_temp_list).addItemDecoration(
            SpaceItemDecoration(
                15
            )
        )
        headerAdapter = AreaTemplateAdapter1(
            headerDataList,
            this@ActivityGameNameManager
        )
        findViewById<RecyclerView>(R.id.area_temp_list).setAdapter(headerAdapter)

        contentAdapter = GameInfoListAdapter(
            contentDataList,
            this@ActivityGameNameManager
        )
        findViewById<RecyclerView>(R.id.area_temp_list2)
            .setLayoutManager(LinearLayoutManager(this@ActivityGameNameManager))
        findViewById<RecyclerView>(R.id.area_temp_list2).setAdapter(contentAdapter)


        findViewById<SmartRefreshLayout>(R.id.template_refresh)
            .setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                // The list is cleared before page 1 is requested, so the refreshed result replaces
                // the old rows instead of being added after them.
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    contentDataList.clear()
                    pageNum = 1
                    initData()
                }

                // pageNum is advanced before the request, so the next page is appended after the
                // rows already shown.
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    pageNum = pageNum + 1
                    initData()
                }
            })

        // The result fills the header grid, because onInfoSuccess matches its tag against the
        // select-all URL.
        mBasePresenter?.getAreaSelectAll()

        contentAdapter?.setOnGameInfoListener(object : GameInfoListAdapter.OnGameInfoListener{
            override fun gameListener(positon: Int) {
                //获取游戏信息

                updateDialog(positon)
            }

        })

        headerAdapter?.setOnSelectItemListener(object : AreaTemplateAdapter1.OnSelectItemListener{
            override fun itemSelect(positon: Int) {
                // The adapter position indexes headerDataList, and that item's id becomes the
                // gameId of the new record.
                val gameId:String = headerDataList.get(positon).id
                addGameInfo(gameId)
            }
        })

    }

    private fun addGameInfo(gameId:String) {
        // A new dialog is built on every tap, and only the latest one is kept in addDialog. It
        // stays open until updateGameSuccess dismisses it.
        addDialog = EditGameInfoDialog(this, R.style.dialog)
        addDialog?.apply {
            show()
            txt_ok.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Only the name is required. An empty description is sent as an empty string.
                    if (TextUtils.isEmpty(edit_gamename_input.text.toString())){
                        ToastUtils.showShort("请输入游戏名称")
                        return
                    }
                    val params = HttpParams()
                    params.put("describe", edit_gamedec_input.text.toString())
                    params.put("gameId",gameId )
                    params.put("gameInfoName", edit_gamename_input.text.toString())
                    mBasePresenter?.addGameInfoList(params)
                }

            })
        }
    }

    /**
     * Fetches the current copy of the record by id before opening the editor. If the fetch fails,
     * onFailure does nothing and no dialog appears.
     */
    private fun updateDialog(pos: Int) {
        val checkBean = contentDataList.get(pos)
        val params = HttpParams()
        params.put("id", checkBean.id)

        HttpClient.post(
            ServerApi.getBaseUrl(ServerApi.ACCOUNT_GAME_GET_UPDATE),
            params,
            object : NetWorkCallback {
                override fun onSuccess(tag: String?, response: String?) {
                    val parseUtils = ParseUtils(response)
                    if (parseUtils.isSuccess()) {
                        // This local shadows the outer checkBean. The editor is filled from the
                        // server's copy, not from the list row.
                        val checkBean = JSON.parseObject(
                            parseUtils.getData(),
                            TemplateListBean::class.java
                        )
                         updateName(checkBean)
                    }
                }

                override fun onFailure(tag: String?, e: ErrorResponse?) {
                }

            })
    }
    /**
     * Opens the edit dialog. Confirming it sends the whole record back, with only the name,
     * description and lastUpdateTime changed.
     */
    private fun updateName(gameBean: TemplateListBean) {
        editDialog = EditGameInfoDialog(this, R.style.dialog)
        editDialog?.apply {
            show()
            // Concatenating with "" turns a null field into the text "null" in the input box.
            edit_gamename_input.setText(""+gameBean.gameInfoName)
            edit_gamedec_input.setText(""+gameBean.describe)
            txt_ok.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {

                    if (TextUtils.isEmpty(edit_gamename_input?.text.toString())){
                        ToastUtils.showShort("请输入游戏名称")
                        return
                    }
                    // lastUpdateTime comes from the device clock, formatted as yyyy-MM-dd
                    // HH:mm:ss.
                    val currentTime = Date().time
                    val lastUpdateTime = TimeUtils.millis2String(currentTime, DEFAULT_FORMAT )
                    val params = HttpParams()
                    // Every other field is copied unchanged from the fetched bean, so the request
                    // carries the full record and not just the edited values.
                    params.put("createTime", gameBean.createTime)
                    params.put("gameId", gameBean.gameId)
                    params.put("gameInfoName", edit_gamename_input.text.toString())
                    params.put("gameName", gameBean.gameName)
                    params.put("id", gameBean.id)
                    params.put("lastUpdateTime", lastUpdateTime)
                    params.put("merchantId", gameBean.merchantId)
                    params.put("describe", edit_gamedec_input.text.toString())
                    params.put("amount", gameBean.amount)
                    params.put("gameCurrency", gameBean.gameCurrency)
                    params.put("giftStatus", gameBean.giftStatus)
                    params.put("img", gameBean.img)
                    params.put("imgUrl", gameBean.imgUrl)
                    params.put("timeList", gameBean.timeList)
                    params.put("title1", gameBean.title1)
                    params.put("title2", gameBean.title2)
                    params.put("total", gameBean.total)

                    mBasePresenter?.updateGameInfoList(params)

                }
            })
        }

    }

    private fun initData() {
        val params = HttpParams()
        // pageNum is sent as a number and pageSize as the string "10". For example, after two
        // load-mores the request asks for page 3 with size 10.
        params.put("pageNum", pageNum)
        params.put("pageSize", "10")
        mBasePresenter?.getGameInfo(params)
    }

    override fun createPresenter(): AreaTemplatePresenter {
        return AreaTemplatePresenter(this)
    }

    /**
     * closeHeaderOrFooter stops whichever animation is running, refresh or load-more. Responses
     * are appended, so if the same page is requested twice its rows appear twice.
     */
    override fun onInfoSuccess(tag: String?, response: java.util.ArrayList<TemplateListBean>) {
        findViewById<SmartRefreshLayout>(R.id.template_refresh).closeHeaderOrFooter()
        // Only a response tagged with the select-all URL goes to the header grid. Every other tag
        // is treated as a page of game info.
        if (tag == ServerApi.getBaseUrl(ServerApi.ACCOUNT_SELECTALL)) {
            headerDataList.addAll(response)
            headerAdapter?.notifyDataSetChanged()
        } else {
            contentDataList.addAll(response)

            contentAdapter?.notifyDataSetChanged()
        }
    }

    override fun oninfoFailure(tag: String?, e: ErrorResponse?) {
        // On failure only the refresh animation stops. Both lists keep their current contents.
        findViewById<SmartRefreshLayout>(R.id.template_refresh).closeHeaderOrFooter()
    }

    override fun updateGameSuccess(tag: String?, response: String?) {
        val parseUtils = ParseUtils(response)
        // If the response does not report success, the dialogs stay open and the list is not
        // reloaded.
        if (parseUtils.isSuccess) {
            // Dismisses both dialogs, because the same callback handles both add and edit results.
            // A dialog that was never created is skipped by the safe call.
            addDialog?.dismiss()
            editDialog?.dismiss()
            // autoRefresh runs onRefresh, which clears the list and reloads it from page 1, so the
            // changed record shows up.
            findViewById<SmartRefreshLayout>(R.id.template_refresh).autoRefresh()
        }
    }

    /**
     * Applies the same spacing to all four sides of every item in the grid it is attached to.
     */
    inner class SpaceItemDecoration(val space: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            outRect.left = space
            outRect.right = space
            outRect.bottom = space
            outRect.top = space
        }
    }


}
