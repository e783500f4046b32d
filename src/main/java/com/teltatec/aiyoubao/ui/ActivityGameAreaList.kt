/*
 * Shows a paged list of partitions behind a pull-to-refresh layout, asking the presenter for ten
 * items per page and appending each reply to dataList, which backs the adapter. A refresh clears
 * the list and resets to page 1, while load-more raises the page first and a failure lowers it
 * again. Item taps dispatch by type: types 1 and 2 ask the presenter for detection or product
 * lists for that partition's id, and type 3 opens ActivityInstallArea with the whole item. Coming
 * back to the screen triggers a fresh refresh.
 */
package com.teltatec.aiyoubao.ui

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.ToastUtils

import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.teltatec.aiyoubao.R
import com.teltatec.aiyoubao.adapter.AreaListAdapter
import com.teltatec.aiyoubao.base.BaseMVPActivity
import com.teltatec.aiyoubao.bean.AreaListBean
import com.teltatec.aiyoubao.inf.AreaListInf
import com.teltatec.aiyoubao.net.ErrorResponse
import com.teltatec.aiyoubao.net.HttpParams
import com.teltatec.aiyoubao.presenter.AreaListPresener
import kotlinx.android.synthetic.main.activity_game_area_list.*

import java.util.ArrayList

class ActivityGameAreaList : BaseMVPActivity<AreaListPresener>(), AreaListInf {

    /**
     * The adapter holds this same list, so it is changed in place and the adapter notified; it is
     * never reassigned.
     */
    private val dataList = ArrayList<AreaListBean>()
    private var page: Int = 1
    private var adapter: AreaListAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_game_area_list)

        initView()
    }

    override fun onRestart() {
        super.onRestart()
        // Reloads from page 1 through the same onRefresh path whenever the activity comes back to
        // the foreground.
        area_list_refresh?.autoRefresh()
    }

    private fun initData() {
        val params = HttpParams()
        // Pages are 1-based, and the page size is sent as a string.
        params.put("pageNum", page)
        params.put("pageSize", "10")
        mBasePresenter?.getAreaList(params)
    }

    private fun initView() {
        area_list_title.setTitle("分区列表")
        adapter = AreaListAdapter(dataList, this)
        area_list_content.layoutManager = LinearLayoutManager(this)
        area_list_content.adapter = adapter
        area_list_refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Clearing before the request means the first-page reply replaces the list rather
                // than adding to it; the adapter is told at once.
                dataList.clear()
                adapter?.notifyDataSetChanged()
                page = 1
                initData()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page is raised before the request; oninfoFailure takes it back, so a failed
                // page is asked for again next time.
                page++
                initData()
            }

        })

        // This fires onRefresh, so the first load goes through the same clear-and-reset path as a
        // manual pull.
        area_list_refresh.autoRefresh()
        adapter?.setOnItemClickListener(object : AreaListAdapter.OnItemClickListener {

            override fun itemClick(type: Int, position: Int) {
                when (type) {
                    1 -> {
                        //检测
                        val params = HttpParams()
                        // The position indexes dataList directly, so it relies on the adapter
                        // showing the same list in the same order.
                        params.put("partitionId", this@ActivityGameAreaList.dataList.get(position).id)
                        mBasePresenter?.getDetectionList(params)
                    }
                    2 -> {
                        val params = HttpParams()
                        params.put("partitionId", dataList.get(position).id)
                        mBasePresenter?.getProList(params)
                    }
                    3 -> {
                        val intent = Intent(this@ActivityGameAreaList, ActivityInstallArea::class.java)
                        // The whole AreaListBean is stored under the key partitionId, not just its
                        // id, so the receiving screen reads an object from that extra.
                        intent.putExtra("partitionId", dataList.get(position))
                        startActivity(intent)
                    }
                }
            }
        })
    }

    override fun createPresenter(): AreaListPresener {
        return AreaListPresener(this)
    }

    override fun oninfoSuccess(tag: String?, bean: ArrayList<AreaListBean>) {
        area_list_refresh.closeHeaderOrFooter()
        // Replies are appended, and the list empties only in onRefresh; for example, page 1 with
        // 10 items followed by page 2 with 4 leaves 14 rows.
        dataList.addAll(bean)
        adapter?.notifyDataSetChanged()
        // The empty view depends on the whole list, not the latest page, so an empty load-more
        // page keeps the earlier rows visible.
        if (dataList.size > 0) {
            no_data_area_view.visibility = View.GONE
        } else {
            no_data_area_view.visibility = View.VISIBLE
        }
    }

    override fun oninfoFailure(tag: String?, e: ErrorResponse?) {
        area_list_refresh.closeHeaderOrFooter()
        // For example, a failed request for page 3 sets page back to 2, and the next load-more
        // asks for 3 again; a failed page 1 stays at 1.
        if (page > 1) page--
        ToastUtils.showShort(e?.toString())
    }

    override fun onSuccess(tag: String?, response: String?) {

    }

}
