/*
 * Feeds an expandable list of template groups. Each header shows the group's parentName, with its
 * arrow icon and background chosen by whether the group is expanded; headers reuse convertView and
 * cache their subviews in a GroupHolder tag. Child rows are inflated fresh on every call, with the
 * layout picked by the parent's type and no data bound into them. Group and child ids are plain
 * positions, and the adapter reports them as not stable.
 */
package com.teltatec.aiyoubao.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.teltatec.aiyoubao.R
import com.teltatec.aiyoubao.bean.TemplateParentBean
import com.teltatec.aiyoubao.net.HttpParams

class TemplateListAdapter(private val dataList: ArrayList<TemplateParentBean>, private val context: Context, private val param: HttpParams) : BaseExpandableListAdapter() {

    /**
     * Holds only the header view most recently returned; each getGroupView call overwrites it.
     */
    var groupView: View? = null
    /**
     * Holds only the child view most recently returned; each getChildView call overwrites it.
     */
    var childView: View? = null


    override fun getGroup(groupPosition: Int): Any {
        return dataList[groupPosition]
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        // The child count comes from each group's own childList, so groups can differ in size.
        return dataList[groupPosition].childList.size
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any {
        return dataList[groupPosition].childList[childPosition]
    }

    override fun getGroupCount(): Int {
        return dataList.size
    }

      var npcAdapter:NPCMapAdapter?=null
    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View {
          var holder: GroupHolder
        if (convertView == null) {
            holder = GroupHolder()
            // With a null root, the layout_ attributes on the layout's root are not applied, and
            // the list gives the row default parameters.
            groupView = LayoutInflater.from(context).inflate(R.layout.template_parent_layout,null)
            holder.name=groupView!!.findViewById(R.id.template_parent_name)
            holder.template_arrow=groupView!!.findViewById(R.id.template_arrow)
            holder.template_group_view=groupView!!.findViewById(R.id.template_group_view)
            groupView?.tag=holder
        }else{
            groupView=convertView
            // The cast relies on every header convertView having come from this method, which
            // always sets a GroupHolder tag.
            holder = groupView?.tag as GroupHolder
        }
        // findViewById returns null when an id is missing from the layout, so each cached view is
        // checked before use.
        if (holder.template_arrow!=null){
            // Both branches set the icon and background, so a recycled header never keeps another
            // group's expanded look.
            if (isExpanded){
                holder.template_arrow?.setImageResource(R.mipmap.blue_arrow_down)
            }else{
                holder.template_arrow?.setImageResource(R.mipmap.xiayibu_down)
            }
        }
        if (holder.template_group_view!=null){
            if (isExpanded){
                holder.template_group_view?.setBackgroundResource(R.drawable.shap_top_white_bg)
            }else{
                holder.template_group_view?.setBackgroundResource(R.drawable.shap_white_bg)
            }

        }
        if(holder.name!=null){
            holder.name?.setText(dataList[groupPosition].parentName)
        }


        return groupView!!
    }
    /**
     * Caches the header's three subviews so that reused headers skip findViewById.
     */
    inner class GroupHolder{
        var name:TextView?=null
        var template_arrow:ImageView?=null
        var template_group_view:FrameLayout?=null
    }

    inner class ChildHolder{

    }

    /**
     * convertView is ignored, so every call inflates a new child view; inflating against parent
     * without attaching applies the layout's own parameters.
     */
    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup?): View {

       // Child layout is chosen by the parent's template type
       when(dataList[groupPosition].type){
           1->childView = LayoutInflater.from(context).inflate(R.layout.item_template_layout_1,parent,false)
           2-> childView = LayoutInflater.from(context).inflate(R.layout.item_template_layout_2,parent,false)
           3-> childView = LayoutInflater.from(context).inflate(R.layout.item_template_layout_3,parent,false)
           4-> childView = LayoutInflater.from(context).inflate(R.layout.item_template_layout_4,parent,false)
           5-> childView = LayoutInflater.from(context).inflate(R.layout.item_template_layout_5,parent,false)
           6-> childView = LayoutInflater.from(context).inflate(R.layout.item_template_layout_6,parent,false)
           else -> childView = LayoutInflater.from(context).inflate(R.layout.template_child_layout, parent,false)
       }

        return childView!!
    }


    /**
     * A child's id is its position within the group, so the same id repeats across groups; this is
     * consistent with hasStableIds returning false.
     */
    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun getGroupId(groupPosition: Int): Long {
       return groupPosition.toLong()
    }

    override fun hasStableIds(): Boolean {
       return false
    }

    /**
     * Returning true lets every child row receive selection and click events.
     */
    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }


}
