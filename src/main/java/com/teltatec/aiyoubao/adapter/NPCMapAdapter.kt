/*
 * Shows NPC map entries in a RecyclerView, one row per bean, with four EditTexts for map number,
 * x, y and appearance number, and a delete icon. The adapter keeps the same list object the caller
 * passed in. Deleting a row removes it from that shared list, so the caller sees the list shrink,
 * and then the adapter refreshes every row itself.
 */
package com.teltatec.aiyoubao.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.teltatec.aiyoubao.R
import com.teltatec.aiyoubao.bean.NPCMapBean

import java.util.ArrayList

import kotlinx.android.extensions.LayoutContainer

class NPCMapAdapter(val context: Context,dataList:ArrayList<NPCMapBean>):RecyclerView.Adapter<NPCMapAdapter.Holder>() {

    val dataList=dataList

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return  Holder(LayoutInflater.from(context).inflate(R.layout.item_npc_list_layout,parent,false))
    }

    /**
     * The branch only ever yields the list size, so an empty list gives 0 rows.
     */
    override fun getItemCount(): Int {
        return if (dataList.size>0){
            dataList.size
        }else{
            0
        }
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val itemView:View= holder.containerView
        val data=dataList[position]
        val map_num:EditText=itemView.findViewById(R.id.item_map_num)
        // Joining with an empty string turns each bean value into its text form, so mapNo 12 shows
        // as "12".
        map_num.setText(""+data.mapNo)
        val map_x:EditText=itemView.findViewById(R.id.item_map_x)
        map_x.setText(""+data.mapX)
        val map_y:EditText=itemView.findViewById(R.id.item_map_y)
        map_y.setText(""+data.mapY)
        val map_face:EditText=itemView.findViewById(R.id.item_map_facade)
        map_face.setText(""+data.appearanceNo)
        //删除
        val deletebtn:ImageView=itemView.findViewById(R.id.item_npc_delete)
        // The holder's current position is used, and it has none between notifyDataSetChanged and
        // the next layout, so a second quick tap removes nothing rather than a stale index's row.
        deletebtn.setOnClickListener {
            if (holder.adapterPosition != RecyclerView.NO_POSITION) {
                dataList.removeAt(holder.adapterPosition)
                // A full refresh rebinds every visible row, so each row's fields and delete
                // position follow the shortened list.
                notifyDataSetChanged()
            }
        }
    }

    /**
     * The holder only exposes its root view as containerView, and onBindViewHolder looks up each
     * child view by id on every bind.
     */
    inner class Holder(override val containerView: View) : RecyclerView.ViewHolder(containerView),
        LayoutContainer {

    }
}
