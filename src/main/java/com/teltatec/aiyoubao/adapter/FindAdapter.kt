/*
 * Shows a list of FindPlatformBean entries as rows with an image and a text, and reports a tapped
 * row's position to one registered listener. The caller passes in the list and a context, then
 * registers the listener with setOnPlatformListener. For each row, onBindViewHolder loads the
 * entry's url image through GlideUtils, sets des as the text and attaches a click handler. The
 * adapter keeps the caller's ArrayList itself, so the caller must notify the adapter after
 * changing that list.
 */
package com.teltatec.aiyoubao.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.teltatec.aiyoubao.R
import com.teltatec.aiyoubao.bean.FindPlatformBean
import com.teltatec.aiyoubao.util.GlideUtils
import com.teltatec.aiyoubao.util.RadiusImageView

import java.util.ArrayList

import kotlinx.android.extensions.LayoutContainer

class FindAdapter(
    val context: Context,
    val dataList: ArrayList<FindPlatformBean>
) : RecyclerView.Adapter<FindAdapter.Holder>() {

    /**
     * Stays null until setOnPlatformListener is called, and taps made before then are ignored.
     */
    private var onPlatformListener: OnPlatformListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(context).inflate(R.layout.item_platform_layout, parent, false))
    }

    override fun getItemCount(): Int {
        // A size is never negative, so this returns the list size, or 0 for an empty list.
        return dataList.size.takeIf { it > 0 } ?: 0
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val view = holder.itemView
        val bean = dataList[position]
        GlideUtils.loadMessageIcon(view.context, view.findViewById<RadiusImageView>(R.id.item_platform_icon), bean.url)
        view.findViewById<TextView>(R.id.item_platform_text).text = bean.des

        // The handler keeps the position it was bound with. A stale position is replaced only when
        // the row is bound again.
        holder.itemView.setOnClickListener {
            if (onPlatformListener != null){
                onPlatformListener!!.platformListener(position)
            }
        }
    }

    /**
     * Only one listener is kept, so each call replaces the one before it.
     */
    fun setOnPlatformListener(onPlatformListener: OnPlatformListener) {
        this.onPlatformListener = onPlatformListener
    }

    inner class Holder(override val containerView: View) : RecyclerView.ViewHolder(containerView),
        LayoutContainer

    interface OnPlatformListener {
        fun platformListener(position: Int)
    }
}
