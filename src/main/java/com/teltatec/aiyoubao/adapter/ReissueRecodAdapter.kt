/*
 * Binds a list of reissue records to rows of six label/value pairs and opens a details screen when
 * a row is tapped. Each bind reads the bean at that position, maps the type and status codes to
 * display text, and replaces the row's click listener. The adapter keeps the list it was given and
 * reads it at bind and click time, so rows show the list as it stands when each row is bound.
 */
package com.teltatec.aiyoubao.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.teltatec.aiyoubao.R
import com.teltatec.aiyoubao.bean.ReissueListBean
import com.teltatec.aiyoubao.ui.ReissueRecodeDetailsActivity

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_reissue_recode_layout.view.*

class ReissueRecodAdapter(val context: Context, val dataList:ArrayList<ReissueListBean>):RecyclerView.Adapter<ReissueRecodAdapter.Holder>(){

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(context).inflate(R.layout.item_reissue_recode_layout,parent,false))
    }

    override fun getItemCount(): Int {
        // The list size is never negative, so this is just the size, and an empty list shows no
        // rows.
        return if (dataList.size>0) dataList.size else 0
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.itemView.run {
          reissue_record_item_1.setContent("更新时间",dataList[position].exchangeTime)
           reissue_record_item_2.setContent("流水号",dataList[position].serialNumber)
           // Only the two fixed type codes get category text; any other value gets an empty value,
           // so a recycled row never keeps an old category.
           if (dataList[position].reissueType.equals("MANUAL")){
               reissue_record_item_3.setContent("类别","手动充值")
           }else if (dataList[position].reissueType.equals("WHOLE")){
               reissue_record_item_3.setContent("类别","整区补发")
           }else reissue_record_item_3.setContent("类别","")
           // The amount is shown with a unit suffix, and every bound row sets the same value
           // color, so recycling leaves no stale color.
           reissue_record_item_4.setContent("金额","${dataList[position].rechargeAmount}元")
            reissue_record_item_4.getrightView().setTextColor(Color.parseColor("#0096FF"))

            // Unknown or missing status is shown as failed
            when(dataList[position].scriptStatus){
                ""->{
                    // An empty status has its own label and is not treated as failed.
                    reissue_record_item_5.setContent("补发状态","全部")
                }
                "0"->{
                    reissue_record_item_5.setContent("补发状态","处理中")
                }
                "1"->{
                    reissue_record_item_5.setContent("补发状态","成功")
                }
                else ->{  reissue_record_item_5.setContent("补发状态","失败")}
                }

           reissue_record_item_6.setContent("分区名称",dataList[position].partitionName)

            // The listener is replaced on each bind and captures this bind's position; the bean is
            // read again from the list at click time.
            holder.itemView.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    // Inside run the receiver is the row View, so a bare context would resolve to
                    // the View's context; the label picks the adapter's context instead.
                    val adapterContext = this@ReissueRecodAdapter.context
                    // putExtra only accepts the bean because it is Serializable or Parcelable, so
                    // the details screen gets the whole record under the key "record".
                    adapterContext.startActivity(Intent(adapterContext,ReissueRecodeDetailsActivity::class.java).putExtra("record",dataList.get(position)))
                }
            })
      }

    }
    // Exposes itemView as the container for Kotlin Android Extensions view lookups.
    inner class Holder(itemView: View):RecyclerView.ViewHolder(itemView),
            LayoutContainer {
        override val containerView: View
            get() = itemView
    }
}
