/*
 * Shows a list of template beans as cards with five labelled fields each, and lets the user edit
 * or delete a template. The edit button opens ActivityAreaTemplate and passes the template id as
 * the "id" extra. The delete button opens a confirm dialog, then posts the id to the delete
 * endpoint. The bean is removed from dataList only when ParseUtils reports success. The adapter
 * keeps the caller's list by reference, so that list is the one changed.
 */
package com.teltatec.aiyoubao.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Color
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
import com.teltatec.aiyoubao.bean.TemplateListBean
import com.teltatec.aiyoubao.net.ErrorResponse
import com.teltatec.aiyoubao.net.HttpClient
import com.teltatec.aiyoubao.net.HttpParams
import com.teltatec.aiyoubao.net.NetWorkCallback
import com.teltatec.aiyoubao.ui.ActivityAreaTemplate
import com.teltatec.aiyoubao.util.CustomTextItem

import java.util.ArrayList

import kotlinx.android.extensions.LayoutContainer

/**
 * dataList is changed in place by deleteTemplate; context is used to inflate rows and to build the
 * confirm dialog.
 */
class AreaTemplateAdapter2 constructor(val dataList: ArrayList<TemplateListBean>, val context: Context) : RecyclerView.Adapter<AreaTemplateAdapter2.Holder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(context).inflate(R.layout.item_template_2, parent, false))
    }

    override fun getItemCount(): Int {
        // This is the same as dataList.size: an empty list gives zero rows.
        return if (dataList.size > 0) dataList.size else 0
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val itemView = holder.itemView
        val bean = dataList[position]
        itemView.findViewById<CustomTextItem>(R.id.item_template_1).setContent("模版编号：", bean.id)
        itemView.findViewById<CustomTextItem>(R.id.item_template_2).setContent("模版名称：", bean.templateName)
        itemView.findViewById<CustomTextItem>(R.id.item_template_3).setContent("游戏类型：", bean.gameName)
        itemView.findViewById<CustomTextItem>(R.id.item_template_4).setContent("兑换单位：", bean.gameCurrencyName)
        itemView.findViewById<CustomTextItem>(R.id.item_template_5).setContent("兑换比例：", bean.subscriptionRatio)
        // The fifth field's value text is set to blue on every bind, so a recycled row always
        // shows the same colour.
        itemView.findViewById<CustomTextItem>(R.id.item_template_5).rightView.setTextColor(Color.parseColor("#0096FF"))

        itemView.findViewById<FrameLayout>(R.id.template_delete).setOnClickListener {
            // The position is the one from this bind; deleteTemplate reads the bean at that index
            // only once the user confirms.
            toastDeleteDialog(position)
        }

        itemView.findViewById<FrameLayout>(R.id.template_edit).setOnClickListener {
            // The row's own context starts the edit screen; only the id is passed, not the bean.
            val intent = Intent(itemView.context, ActivityAreaTemplate::class.java)
            intent.putExtra("id", bean.id)

            itemView.context.startActivity(intent)
        }
    }

    inner class Holder constructor(itemView: View) : RecyclerView.ViewHolder(itemView), LayoutContainer {
        override val containerView: View?
            get() = itemView
    }

    /**
     * Cancel only closes the dialog. OK starts the delete request and closes the dialog at once,
     * without waiting for the server's answer.
     */
    fun toastDeleteDialog(position: Int) {

        val msgDialog = MsgDialog(context, R.style.dialog)
        msgDialog.show()
        msgDialog.txt_msg.text = "此操作将永久删除该模板, 是否继续?"
        // Touches outside the dialog do not close it, so the user has to press one of the two
        // buttons.
        msgDialog.setCanceledOnTouchOutside(false)
        msgDialog.txt_cancler.text = "取消"
        msgDialog.txt_cancler.setOnClickListener { msgDialog.dismiss() }
        msgDialog.txt_ok.text = "确定"
        msgDialog.txt_ok.setOnClickListener {
            deleteTemplate(position)
            msgDialog.dismiss()
        }
    }

    private fun deleteTemplate(position: Int) {
        val params = HttpParams()
        // The bean is taken now, so the success callback removes this object and not whatever is
        // at the index by then.
        val bean = dataList[position]
        params.put("id", bean.id)
        HttpClient.post(ServerApi.getBaseUrl(ServerApi.ACCOUNT_DELETE_TEMPLATE), params, object : NetWorkCallback {
            override fun onSuccess(tag: String?, response: String?) {
                val utils = ParseUtils(response)
                if (utils.isSuccess()) {
                    // The row is removed only after the server reports success, by the template
                    // that was asked for, since an earlier removal may have shifted the indices;
                    // the whole list is then redrawn.
                    dataList.remove(bean)
                    notifyDataSetChanged()
                } else {
                    // When the server reports a failure, its message is shown as a toast and the
                    // list stays as it was.
                    ToastUtils.showShort(utils.msg)
                }
            }

            override fun onFailure(tag: String?, e: ErrorResponse?) {
            }

        })
    }
}
