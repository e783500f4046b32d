/*
 * Shows the user's groups in a pull-to-refresh list and lets them add a group or rename one
 * through a reused edit dialog. The presenter fetches the list, and onInfoSuccess appends the rows
 * to dataList, which the adapter reads directly. Saving in the dialog sends an add or update
 * request. A successful reply in onUpdateSuccess closes the dialog and triggers a refresh, which
 * clears dataList and fetches it again. Every change to dataList must therefore be followed by
 * notifyDataSetChanged.
 */
package com.teltatec.aiyoubao.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ToastUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.teltatec.aiyoubao.R
import com.teltatec.aiyoubao.adapter.GroupTemplateAdapter
import com.teltatec.aiyoubao.base.BaseMVPActivity
import com.teltatec.aiyoubao.base.EditGameInfoDialog
import com.teltatec.aiyoubao.bean.ParseUtils
import com.teltatec.aiyoubao.bean.SelectAreaGroupBean
import com.teltatec.aiyoubao.inf.GroupEditorInf
import com.teltatec.aiyoubao.net.ErrorResponse
import com.teltatec.aiyoubao.net.HttpParams
import com.teltatec.aiyoubao.presenter.GroupIfnoPresenter
import com.teltatec.aiyoubao.util.CustomTitle

import java.util.ArrayList

class ActivityGroupList :BaseMVPActivity<GroupIfnoPresenter>(),GroupEditorInf{

    /**
     * Built over the same dataList instance, so the adapter sees additions and clears without
     * being handed a new list.
     */
    var adapter:GroupTemplateAdapter?=null
    /**
     * Holds only the most recently opened dialog, and onUpdateSuccess dismisses that one.
     */
    private var editDialog:EditGameInfoDialog?=null
    /**
     * Filled only by onInfoSuccess and emptied only by onRefresh; row indexes from the adapter
     * refer into this list.
     */
    val dataList=ArrayList<SelectAreaGroupBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_list)
        initView()
    }

    private fun initView(){
        findViewById<CustomTitle>(R.id.group_title).setTitle("分组管理")
        // Initial fetch; the rows arrive through onInfoSuccess and are appended to the still-empty
        // dataList.
        mBasePresenter?.getGroupList()

        findViewById<RecyclerView>(R.id.group_title_list).layoutManager=LinearLayoutManager(this)
        adapter= GroupTemplateAdapter(dataList,this)
        findViewById<RecyclerView>(R.id.group_title_list).adapter=adapter
        adapter?.setOnEditListener(object :GroupTemplateAdapter.OnEditListener{
            override fun editorGroup(index: Int) {
                // The adapter supplies the tapped row's index, which updateDialog uses to read the
                // current name and groupsId from dataList.
                updateDialog(index,true)
            }
        })

        findViewById<Button>(R.id.group_add_commit).setOnClickListener {
            // The index is ignored when isUpdate is false, so 0 is only a placeholder.
            updateDialog(0,false)
        }

        // Paging is off, so onLoadMore stays empty and only a pull or autoRefresh reloads the
        // list.
        findViewById<SmartRefreshLayout>(R.id.group_list_refresh).setEnableLoadMore(false)
        findViewById<SmartRefreshLayout>(R.id.group_list_refresh).setOnRefreshLoadMoreListener(object :OnRefreshLoadMoreListener{
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Cleared before the request, and the adapter told, so the list shows empty until
                // the response arrives.
                dataList.clear()
                adapter?.notifyDataSetChanged()
                mBasePresenter?.getGroupList()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {

            }
        })
    }

    override fun createPresenter(): GroupIfnoPresenter {
      return GroupIfnoPresenter(this)
    }

    override fun onInfoSuccess(tag: String?, response: ArrayList<SelectAreaGroupBean>) {
        // Stops the header animation whether the load came from a pull, from autoRefresh, or from
        // the first fetch.
        findViewById<SmartRefreshLayout>(R.id.group_list_refresh).closeHeaderOrFooter()
        // addAll appends rather than replaces, so a reload shows each group once only because
        // onRefresh cleared the list first.
        dataList.addAll(response)
        adapter?.notifyDataSetChanged()
    }

    override fun onUpdateSuccess(tag: String?, response: String) {
        val parseUtils=ParseUtils(response)
        // On failure, the dialog stays open with the typed name so the user can retry after the
        // toast.
        if (parseUtils.isSuccess){
            editDialog?.dismiss()
            // autoRefresh runs onRefresh, which clears and refetches, so an added or renamed group
            // appears from server data.
            findViewById<SmartRefreshLayout>(R.id.group_list_refresh).autoRefresh()
        }else ToastUtils.showShort(parseUtils.msg)
    }

    override fun oninfoFailure(tag: String?, e: ErrorResponse?) {
        findViewById<SmartRefreshLayout>(R.id.group_list_refresh).closeHeaderOrFooter()
        ToastUtils.showShort(e?.toString())
    }

    /**
     *  编辑分组 弹窗
     * */
    private fun updateDialog(index:Int, isUpdate:Boolean){
        // A new dialog is built on every call, and the reference to any earlier one is replaced.
        editDialog=EditGameInfoDialog(this,R.style.dialog)
        editDialog?.let { dialog->
            dialog.show()
            dialog.group_item_2.visibility=View.GONE
            dialog.dialog_item_1_text.text="分组名称"
            if (isUpdate){
                // In edit mode, the field is prefilled with the row's current name before the user
                // changes it.
                dialog.edit_gamename_input.setText(""+dataList[index].groupName)
                dialog.dialog_title.text="编辑分组"
            }else{
                dialog.dialog_title.text="添加分组"
            }
            dialog.txt_ok.setOnClickListener {
                // A blank name only shows a toast and returns, leaving the dialog open and sending
                // no request.
                if (TextUtils.isEmpty(dialog?.edit_gamename_input?.text.toString())){
                    ToastUtils.showShort("请输入分组名称")
                    return@setOnClickListener
                }
                if (isUpdate){
                    // An update identifies the row by its groupsId, while an add sends only the
                    // name.
                    val bean=dataList.get(index)
                    val params= HttpParams()
                    params.put("id",bean.groupsId)
                    params.put("groupName",dialog.edit_gamename_input.text.toString())
                    mBasePresenter?.updateGroupName(params)
                }else {
                    val params= HttpParams()
                    params.put("groupName",dialog.edit_gamename_input.text.toString())
                    mBasePresenter?.addGroupName(params)
                }
            }
        }
    }

}
