/*
 * Shows TemplateListBean entries as rows with three labelled CustomTextItem fields (id,
 * gameInfoName and gameName) and an edit control. A tap on the edit control reports the row's
 * position to a single OnGameInfoListener. The caller builds the adapter from the list and a
 * context, then registers the listener with setOnGameInfoListener. Rows come from the caller's
 * ArrayList itself, so any change to that list needs a notify call before it appears.
 */
package com.teltatec.aiyoubao.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.teltatec.aiyoubao.R
import com.teltatec.aiyoubao.bean.TemplateListBean
import com.teltatec.aiyoubao.util.CustomTextItem

import java.util.ArrayList

import kotlinx.android.extensions.LayoutContainer

class GameInfoListAdapter(
    val dataList: ArrayList<TemplateListBean>,
    val context: Context
) : RecyclerView.Adapter<GameInfoListAdapter.Holder>() {
    /**
     * Null until setOnGameInfoListener is called, and edit taps made before then do nothing.
     */
    private var onGameInfoListener: OnGameInfoListener? = null


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(context).inflate(R.layout.item_game_info, parent, false))
    }

    override fun getItemCount(): Int {
        // Returns the list size, and 0 when the list is empty.
        return dataList.size.takeIf { it > 0 } ?: 0
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val itemView = holder.itemView
        val listBean = dataList[position]
        // Each setContent call takes a label prefix first and then the value taken from the bean.
        itemView.findViewById<CustomTextItem>(R.id.item_game_info_1).setContent("编号：", listBean.id)
        itemView.findViewById<CustomTextItem>(R.id.item_game_info_2).setContent("游戏名称：", listBean.gameInfoName)
        itemView.findViewById<CustomTextItem>(R.id.item_game_info_3).setContent("游戏类型：", listBean.gameName)

        // Only the game_info_edit layout gets a click handler here, and it passes the position
        // from bind time.
        itemView.findViewById<LinearLayout>(R.id.game_info_edit).setOnClickListener {
            if (onGameInfoListener != null) {
                onGameInfoListener!!.gameListener(position)
            }
        }

    }

    /**
     * Only one listener is kept, so each call replaces the one before it.
     */
    fun setOnGameInfoListener(onGameInfoListener: OnGameInfoListener) {
        this.onGameInfoListener = onGameInfoListener
    }

    inner class Holder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer

    interface OnGameInfoListener {
        fun gameListener(position: Int)
    }

}
