/*
 * Lists exchange templates in two RecyclerViews: a two-column grid of games loaded once from the
 * select-all endpoint, and a paged list below it that grows ten entries per page. Pull-to-refresh
 * clears the paged list and reloads page 1, and load-more asks for the next page. Both end when a
 * success or failure reply closes the refresh header or footer. Replies are routed to one list or
 * the other by their request tag. Tapping a game opens ActivityAreaTemplate with its gameId and no
 * "id", which puts that screen in add mode, and coming back triggers a refresh.
 */
package com.teltatec.aiyoubao.ui

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.teltatec.aiyoubao.R
import com.teltatec.aiyoubao.ServerApi
import com.teltatec.aiyoubao.adapter.AreaTemplateAdapter1
import com.teltatec.aiyoubao.adapter.AreaTemplateAdapter2
import com.teltatec.aiyoubao.base.BaseMVPActivity
import com.teltatec.aiyoubao.bean.TemplateListBean
import com.teltatec.aiyoubao.inf.TemplateInf
import com.teltatec.aiyoubao.net.ErrorResponse
import com.teltatec.aiyoubao.net.HttpParams
import com.teltatec.aiyoubao.presenter.AreaTemplatePresenter
import com.teltatec.aiyoubao.util.CustomTitle

class ActivityAreaTemplateList : BaseMVPActivity<AreaTemplatePresenter>(), TemplateInf {

    /**
     * 1-based number of the last page requested for the paged list.
     */
    private var pageNum = 1
    private var headerAdapter: AreaTemplateAdapter1? = null
    private var contentAdapter: AreaTemplateAdapter2? = null
    /**
     * The adapters hold these same list objects, so adding to them and calling
     * notifyDataSetChanged is enough to show new rows.
     */
    private var headerDataList = ArrayList<TemplateListBean>()
    private var contentDataList = ArrayList<TemplateListBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_area_template_list)
        initView()
        initData()
    }

    override fun onRestart() {
        super.onRestart()
        // autoRefresh runs onRefresh, so a template added on the other screen shows up; the game
        // grid is not reloaded.
        findViewById<SmartRefreshLayout>(R.id.template_refresh).autoRefresh()
    }

    private fun initView() {

        val titleName = "分区模板"
        findViewById<CustomTitle>(R.id.template_title).setTitle(titleName)
        findViewById<RecyclerView>(R.id.area_temp_list).layoutManager = GridLayoutManager(this, 2)
        findViewById<RecyclerView>(R.id.area_temp_list).addItemDecoration(SpaceItemDecoration(15))
        headerAdapter = AreaTemplateAdapter1(headerDataList, this)
        findViewById<RecyclerView>(R.id.area_temp_list).adapter = headerAdapter

        contentAdapter = AreaTemplateAdapter2(contentDataList, this)
        findViewById<RecyclerView>(R.id.area_temp_list2).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.area_temp_list2).adapter = contentAdapter


        findViewById<SmartRefreshLayout>(R.id.template_refresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener{
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                pageNum++
                initData()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Cleared before page 1 is asked for again; otherwise the fresh page would be
                // appended to the old rows.
                contentDataList.clear()
                contentAdapter?.notifyDataSetChanged()
                pageNum = 1
                initData()
            }
        })

        // Loaded only here, not on refresh, so the grid keeps its first result for the life of the
        // screen.
        mBasePresenter?.getAreaSelectAll()

        headerAdapter?.setOnSelectItemListener(object : AreaTemplateAdapter1.OnSelectItemListener {
            override fun itemSelect(position: Int) {
                val intent = Intent(this@ActivityAreaTemplateList, ActivityAreaTemplate::class.java)
                // No "id" extra is added, so ActivityAreaTemplate treats this as a new template.
                val gameId = headerDataList[position].id
                intent.putExtra("gameId", gameId)
                startActivity(intent)
            }

        })
    }

    private fun initData() {
        val httpParams = HttpParams()
        httpParams.put("pageNum", pageNum)
        httpParams.put("pageSize", "10")
        mBasePresenter?.getAreaSelectList(httpParams)
    }

    override fun createPresenter(): AreaTemplatePresenter?  = AreaTemplatePresenter(this)

    override fun onInfoSuccess(tag: String?, response: ArrayList<TemplateListBean>) {
        // Closes whichever refresh or load-more animation is running, for either kind of request.
        findViewById<SmartRefreshLayout>(R.id.template_refresh).closeHeaderOrFooter()

        // The tag is compared to the full select-all URL; every other reply, that is a page of the
        // paged list, is appended to the content list.
        if (tag == ServerApi.getBaseUrl(ServerApi.ACCOUNT_SELECTALL)) {
            headerDataList.addAll(response)
            headerAdapter?.notifyDataSetChanged()
        } else {
            contentDataList.addAll(response)
            contentAdapter?.notifyDataSetChanged()
        }
    }

    override fun oninfoFailure(tag: String?, e: ErrorResponse?) {
        // Example: load-more raises pageNum from 2 to 3; if that fails it returns to 2, while a
        // failure at page 1 leaves it at 1.
        findViewById<SmartRefreshLayout>(R.id.template_refresh).closeHeaderOrFooter()
        // A page that did not come back is asked for again by the next load-more.
        if (pageNum > 1) pageNum--
    }


    inner class SpaceItemDecoration(val space: Int): RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            // Offsets are in pixels and applied on all four sides, so with space 15 two
            // neighbouring cards are 30 px apart while the outer edges get 15.
            outRect.left = space
            outRect.right = space
            outRect.bottom = space;
            outRect.top = space;
        }
    }

    override fun updateGameSuccess(tag: String?, response: String?) {

    }

}
