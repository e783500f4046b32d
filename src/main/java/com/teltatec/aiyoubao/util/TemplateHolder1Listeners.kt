package com.teltatec.aiyoubao.util

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextWatcher
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager

import com.teltatec.aiyoubao.R
import com.teltatec.aiyoubao.adapter.SelectGameNameAdapter
import com.teltatec.aiyoubao.bean.TemplateChildBean
import com.teltatec.aiyoubao.util.pick.SelectTimeDialog

/*
 * Listeners and helpers that TemplateHolder1 wires into its basic-config section.
 */

/**
 * Grid for the game-currency choices; it does not scroll by itself inside the outer list.
 */
class SetDataLayoutManager(
    context: Context,
    spanCount: Int,
    containerView: View,
    holder: TemplateHolder1,
    dataList: ArrayList<TemplateChildBean>
) : GridLayoutManager(context, spanCount) {
    override fun canScrollVertically(): Boolean {
        // Returning false keeps the grid from scrolling, so vertical drags go to the outer list.
        return false
    }
}

/**
 * A tap on the engine field opens the holder's engine picker.
 */
class TemplateGameEngineClickListener(
    val containerView: View,
    val holder: TemplateHolder1,
    val dataList: ArrayList<TemplateChildBean>
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // If engineDialog is null, the tap does nothing.
        holder.engineDialog?.show()
    }
}

/**
 * The picked engine is shown in the engine field, which setParams sends, and kept on the bean so
 * a rebind shows it again.
 */
class EngineSelectListener(
    val containerView: View,
    val holder: TemplateHolder1,
    val dataList: ArrayList<TemplateChildBean>
) : SelectTimeDialog.OnSelectItemListener {
    override fun selectItem(position: Int) {
        // position must be a valid index into engineList.
        val engine = holder.engineList[position]
        containerView.findViewById<TextView>(R.id.template_game_engine).text = engine
        // Only the first bean is written, so dataList must not be empty.
        dataList[0].gameEngine = engine
    }
}

/**
 * The checked currency becomes the holder's type and name; the custom name field shows only for
 * CUSTOM and RMB, as in setData.
 */
class GameCheckListener(
    val containerView: View,
    val holder: TemplateHolder1,
    val dataList: ArrayList<TemplateChildBean>
) : SelectGameNameAdapter.OnCheckGroupListener {
    override fun groupCheck(poition: Int) {
        // poition must be a valid index into gameNameList. The item's id is the currency type.
        holder.gameCurrencyTypeLocation = holder.gameNameList[poition].id
        holder.gameCurrencyNameLocation = holder.gameNameList[poition].gameInfoName
        // Only these two types show the custom name field. Any other type hides it.
        if (holder.gameCurrencyTypeLocation == "CUSTOM" || holder.gameCurrencyTypeLocation == "RMB") {
            containerView.findViewById<LinearLayout>(R.id.custom_gamecurr_layout).visibility = View.VISIBLE
        } else {
            containerView.findViewById<LinearLayout>(R.id.custom_gamecurr_layout).visibility = View.GONE
        }
    }
}

/**
 * 限制编辑框特殊字符: only letters and digits (Chinese characters included) are let in; anything else
 * typed or pasted is dropped.
 */
object SetDataFilter : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val kept = StringBuilder()
        // Each UTF-16 char is tested on its own, so a character made of a surrogate pair fails the
        // test and is dropped.
        for (i in start until end) {
            if (Character.isLetterOrDigit(source[i])) {
                kept.append(source[i])
            }
        }
        // null keeps the input as it is.
        return if (kept.length == end - start) null else kept
    }
}

/**
 * 是否赠送: "1" for yes, "0" for no.
 */
class GameRadioListener(val bean: TemplateChildBean) : RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        when (checkedId) {
            R.id.item_game_send_yes -> bean.isGiveIntegral = "1"
            // Any other id leaves the bean as it was, including -1 from clearCheck.
            R.id.item_game_send_no -> bean.isGiveIntegral = "0"
        }
    }
}

/**
 * 是否显示: "YES" or "NO".
 */
class ShowRadioListener(val bean: TemplateChildBean) : RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        when (checkedId) {
            R.id.item_game_show_yes -> bean.isShow = "YES"
            R.id.item_game_show_no -> bean.isShow = "NO"
        }
    }
}

/**
 * Keeps the bean in step with a field, so a rebind shows what was typed: 1 templateName,
 * 2 scriptCommand, 3 subscriptionRatio, 4 npcName, 6 browserInstructions.
 */
class EditTextWatcher(val type: Int, val bean: TemplateChildBean) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        val text = s.toString()
        // Type 5, and any number not listed, changes nothing.
        when (type) {
            1 -> bean.templateName = text
            2 -> bean.scriptCommand = text
            3 -> bean.subscriptionRatio = text
            4 -> bean.npcName = text
            6 -> bean.browserInstructions = text
        }
    }
}

/**
 * Folds and unfolds the section like the other holders do, with TemplateHolder1's own meaning of
 * isOpen: setData shows the unfolded look while isOpen is false, so false means unfolded here.
 */
class GroupClickListener(
    val bean: TemplateChildBean,
    val containerView: View,
    val holder: TemplateHolder1,
    val dataList: ArrayList<TemplateChildBean>
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Here isOpen false means unfolded, so this tap folds: it hides the body, sets the plain
        // white background, and sets the xiayibu_down arrow.
        if (!bean.isOpen) {
            containerView.findViewById<LinearLayout>(R.id.holder_layout_1).visibility = View.GONE
            bean.isOpen = true
            containerView.findViewById<FrameLayout>(R.id.template_group_view).setBackgroundResource(R.drawable.shap_white_bg)
            containerView.findViewById<ImageView>(R.id.template_arrow).setImageResource(R.mipmap.xiayibu_down)
        } else {
            containerView.findViewById<LinearLayout>(R.id.holder_layout_1).visibility = View.VISIBLE
            bean.isOpen = false
            containerView.findViewById<FrameLayout>(R.id.template_group_view).setBackgroundResource(R.drawable.shap_top_white_bg)
            containerView.findViewById<ImageView>(R.id.template_arrow).setImageResource(R.mipmap.blue_arrow_down)
        }
    }
}

/**
 * Saves the NPC rows on screen and appends a new one.
 */
class AddNpcClickListener(
    val containerView: View,
    val holder: TemplateHolder1,
    val dataList: ArrayList<TemplateChildBean>
) : View.OnClickListener {
    override fun onClick(v: View?) {
        holder.DisposalData(true)
    }
}
