/*
 * Shows five rows that each open another screen, and removes some touch-blocking views according
 * to a permission list passed in through the arguments. The list travels from newInstance into the
 * arguments, then onCreate reads it into param1. onActivityCreated wires the clicks and then
 * applies the permissions. The install row clears the shared template list and asks the presenter
 * for all area templates; onInfoSuccess appends the reply and opens a two-column picker whose
 * choice launches ActivityInstallArea. headerAdapter and headerDataList are top-level, so every
 * instance of this fragment in the process shares them.
 */
package com.teltatec.aiyoubao.ui.fragment

import android.app.Dialog
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ToastUtils
import com.teltatec.aiyoubao.R
import com.teltatec.aiyoubao.adapter.AreaTemplateAdapter1
import com.teltatec.aiyoubao.base.BaseMVPFragment
import com.teltatec.aiyoubao.bean.AccountPremissBean
import com.teltatec.aiyoubao.bean.TemplateListBean
import com.teltatec.aiyoubao.inf.TemplateInf
import com.teltatec.aiyoubao.net.ErrorResponse
import com.teltatec.aiyoubao.presenter.AreaTemplatePresenter
import com.teltatec.aiyoubao.ui.ActivityAreaTemplateList
import com.teltatec.aiyoubao.ui.ActivityGameAreaList
import com.teltatec.aiyoubao.ui.ActivityGameNameManager
import com.teltatec.aiyoubao.ui.ActivityGroupList
import com.teltatec.aiyoubao.ui.ActivityInstallArea

import java.util.ArrayList

/**
 * Bundle key under which newInstance stores the permission list and onCreate reads it back.
 */
private const val ARG_PARAM1 = "param1"

/**
 * Top-level rather than a field, so the value outlives any single fragment; it is replaced each
 * time the picker dialog is built.
 */
private var headerAdapter: AreaTemplateAdapter1? = null
/**
 * Shared template list; it is emptied only by an install click, so it holds just the latest reply
 * when the dialog reads it.
 */
private var headerDataList: ArrayList<TemplateListBean> = ArrayList()

/**
 * Use the [OpenAreaFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class OpenAreaFragment : BaseMVPFragment<AreaTemplatePresenter>(), TemplateInf,
    View.OnClickListener {

    // Stays null when no list was passed, in which case initAccountView returns at once and no
    // view is hidden.
    private var param1: ArrayList<AccountPremissBean>? = null
    // Entry whose ename is "KaiQuQingKuang"; updataView dereferences it with !!, so it must be set
    // before that call.
    private var customItem: AccountPremissBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            if (it.getSerializable(ARG_PARAM1)!=null){
                // The unchecked cast trusts that the caller stored an ArrayList of
                // AccountPremissBean under this key.
                param1 = it.getSerializable(ARG_PARAM1) as ArrayList<AccountPremissBean>
            }
        }
    }

    // Every matching entry triggers updataView in turn, and customItem ends up holding the last
    // match.
    private fun initAccountView(){
        param1?:return
        param1!!.forEach {
            if (it.ename=="KaiQuQingKuang") {
                customItem = it
                updataView()
            }
        }
    }

    private fun updataView(){
        // son must be non-null or this throws. For example, children named "FenQuMuBan" and
        // "AnZhuangFenQu" set partition_area_view and install_area_view to GONE, and any other
        // name is ignored.
        customItem!!.son!!.forEach {
            when (it.ename) {
                "FenQuMuBan" -> requireView().findViewById<View>(R.id.partition_area_view).visibility = View.GONE
                "YouXiMingChengGuanLi" -> requireView().findViewById<View>(R.id.game_manager_view).visibility = View.GONE
                "AnZhuangFenQu" -> requireView().findViewById<View>(R.id.install_area_view).visibility = View.GONE
                "FenQuGuanLi" -> requireView().findViewById<View>(R.id.group_manager_view).visibility = View.GONE
                "FenZuGuanLi" -> requireView().findViewById<View>(R.id.game_group_view).visibility = View.GONE
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_open_area, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        // Runs after initView, once onCreateView has produced the view that requireView returns.
        initAccountView()
    }

    private fun initView() {
        requireView().findViewById<TextView>(R.id.partition_area).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.game_manager).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.install_area).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.group_manager).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.game_group).setOnClickListener(this)
        // Each listener returns true, so these views consume every touch that lands on them until
        // updataView sets them GONE.
        requireView().findViewById<View>(R.id.partition_area_view).setOnTouchListener { v, event -> true }
        requireView().findViewById<View>(R.id.game_manager_view).setOnTouchListener { v, event -> true }
        requireView().findViewById<View>(R.id.install_area_view).setOnTouchListener { v, event -> true }
        requireView().findViewById<View>(R.id.group_manager_view).setOnTouchListener { v, event -> true }
        requireView().findViewById<View>(R.id.game_group_view).setOnTouchListener { v, event -> true }

    }

    //选择游戏
    private fun selectGameArea() {
        // An empty reply shows a toast and no dialog.
        if (headerDataList.size <= 0) {
            ToastUtils.showShort("暂无游戏选择")
            return
        }
        // A reply that comes after the fragment has left its activity has no screen to show on.
        if (activity == null) return
        val dialog = activity?.let { Dialog(it, R.style.dialog) }
        val view: View = LayoutInflater.from(activity)
            .inflate(R.layout.dialog_select_area_layout, null)
        val recyclerView = view.findViewById<RecyclerView>(R.id.select_area_list)
        recyclerView.layoutManager =
            GridLayoutManager(activity, 2)
        // 15 px on all four sides, so neighbouring cells end up 30 px apart.
        recyclerView.addItemDecoration(SpaceItemDecoration(15))
        headerAdapter = activity?.let {
            AreaTemplateAdapter1(
                headerDataList,
                it
            )
        }
        dialog?.setContentView(view)
        recyclerView.adapter = headerAdapter
        dialog?.show()
        // The listener closes over the dialog so that picking an item can dismiss it before
        // starting the next screen.
        headerAdapter?.setOnSelectItemListener(object : AreaTemplateAdapter1.OnSelectItemListener {
            override fun itemSelect(position: Int) {
                dialog?.dismiss()
                var intent =
                    Intent(this@OpenAreaFragment.activity, ActivityInstallArea::class.java)
                // position indexes headerDataList, the same list the adapter was given, so it
                // matches the tapped cell.
                intent.putExtra("areaInfo", headerDataList.get(position))
                startActivity(intent)
            }
        })
    }

    override fun createPresenter(): AreaTemplatePresenter {
        return AreaTemplatePresenter(this)
    }

    override fun onInfoSuccess(tag: String?, response: ArrayList<TemplateListBean>) {
        // Appends rather than replaces; the clear in onClick keeps earlier replies out.
        headerDataList.addAll(response)
        selectGameArea()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.partition_area -> {
                startActivity(Intent(activity, ActivityAreaTemplateList::class.java))
            }
            R.id.install_area ->{
                headerDataList.clear()
                // Clears first so the dialog that follows the reply lists only the new templates.
                if (mBasePresenter != null) mBasePresenter!!.getAreaSelectAll()
            }
            R.id.game_manager ->{
                startActivity(Intent(activity, ActivityGameNameManager::class.java))
            }
            R.id.group_manager -> {
                startActivity(Intent(activity, ActivityGameAreaList::class.java))
            }
            R.id.game_group ->{
                startActivity(Intent(activity, ActivityGroupList::class.java))
            }
        }
    }

    // A failed request shows nothing and leaves the list empty.
    override fun oninfoFailure(tag: String?, e: ErrorResponse?) {
    }

    override fun updateGameSuccess(tag: String?, response: String?) {
    }

    // Gives every cell the same padding on all sides, whatever its position in the grid.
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

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @return A new instance of fragment OpenAreaFragment.
         */
        @JvmStatic
        fun newInstance(param1: ArrayList<AccountPremissBean>) =
            OpenAreaFragment().apply {
                // Fragment arguments are restored when the fragment is recreated, so onCreate
                // still finds the list then.
                arguments = Bundle().apply {
                    putSerializable(ARG_PARAM1, param1)
                }
            }
    }
}
