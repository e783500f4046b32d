/*
 * Lists SelectAreaGroupBean groups by id and name and handles two actions on each row. Edit passes
 * the row position to the OnEditListener. Delete opens a confirmation dialog, and confirming it
 * posts a delete request carrying the group's groupsId. If ParseUtils reports success, the entry
 * is removed from the shared list and every row is refreshed. Otherwise the server's msg is shown
 * as a toast.
 */
package com.teltatec.aiyoubao.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ToastUtils
import com.teltatec.aiyoubao.R
import com.teltatec.aiyoubao.ServerApi
import com.teltatec.aiyoubao.base.MsgDialog
import com.teltatec.aiyoubao.bean.ParseUtils
import com.teltatec.aiyoubao.bean.SelectAreaGroupBean
import com.teltatec.aiyoubao.net.ErrorResponse
import com.teltatec.aiyoubao.net.HttpClient
import com.teltatec.aiyoubao.net.HttpParams
import com.teltatec.aiyoubao.net.NetWorkCallback
import com.teltatec.aiyoubao.util.CustomTextItem

import java.util.ArrayList

import kotlinx.android.extensions.LayoutContainer

class GroupTemplateAdapter(val dataList: ArrayList<SelectAreaGroupBean>, val context: Context) :
    RecyclerView.Adapter<GroupTemplateAdapter.Holder>() {

    /**
     * This is public, so it can be set directly or through setOnEditListener. While it is null,
     * edit taps are skipped by the safe call.
     */
    var listener: OnEditListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(context).inflate(R.layout.item_group_template, parent, false))
    }

    override fun getItemCount(): Int {
        return dataList.size.takeIf { it > 0 } ?: 0
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val itemView = holder.itemView
        val dataBean = dataList[position]

        itemView.findViewById<CustomTextItem>(R.id.item_template_1).setContent("分组编号：", dataBean.groupsId)
        itemView.findViewById<CustomTextItem>(R.id.item_template_2).setContent("分组名称：", dataBean.groupName)

        itemView.findViewById<FrameLayout>(R.id.template_delete).setOnClickListener {
            toastDeleteDialog(position)
        }

        itemView.findViewById<FrameLayout>(R.id.template_edit).setOnClickListener {
            listener?.editorGroup(position)
        }


    }

    fun setOnEditListener(listener: OnEditListener) {
        this.listener = listener
    }

    /**
     * The texts and handlers are set after show(). Cancel only closes the dialog. OK starts the
     * delete and then closes the dialog at once, without waiting for the response.
     */
    internal fun toastDeleteDialog(position: Int) {
        val msgDialog = MsgDialog(context, R.style.dialog)
        msgDialog.show()
        msgDialog.txt_msg.text = "此操作将永久删除该分组, 是否继续?"
        // A touch outside the dialog does not close it, so the user has to pick one of the two
        // buttons.
        msgDialog.setCanceledOnTouchOutside(false)
        msgDialog.txt_cancler.text = "取消"
        msgDialog.txt_cancler.setOnClickListener {
            msgDialog.dismiss()
        }
        msgDialog.txt_ok.text = "确定"
        msgDialog.txt_ok.setOnClickListener {
            deleteTemplate(position)
            msgDialog.dismiss()
        }
    }

    private fun deleteTemplate(position: Int) {
        val params = HttpParams()
        // The server identifies the group by groupsId, which is sent under the key "id".
        params.put("id", dataList[position].groupsId)
        HttpClient.post(url = ServerApi.getBaseUrl(ServerApi.ACCPOUNT_GROUP_DELETE), params = params, callback = object : NetWorkCallback {
            override fun onSuccess(tag: String, response: String) {
                val parseUtils = ParseUtils(response)
                if (parseUtils.isSuccess) {
                    // The entry is found again by the position from bind time when the response
                    // arrives, then removed by value. remove(Object) drops the first element that
                    // is equal to it.
                    dataList.remove(dataList[position])
                    // A full refresh rebinds every row, so the click handlers of the remaining
                    // rows get their new, shifted positions.
                    notifyDataSetChanged()
                } else ToastUtils.showShort(parseUtils.msg)
            }

            // On a network failure nothing is done, and both the list and the rows stay as they
            // were.
            override fun onFailure(tag: String, e: ErrorResponse) {
            }

        })
    }

    inner class Holder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer

    interface OnEditListener {
        fun editorGroup(position: Int)
    }
}
