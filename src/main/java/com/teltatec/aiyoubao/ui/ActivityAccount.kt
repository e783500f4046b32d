/*
 * Hosts an account screen that fetches the user's permission list from the server, then builds
 * four fragments from it and stacks them in one container, showing one at a time. Start-up runs
 * initView, then initData, whose asynchronous success callback stores accountInfo and calls
 * initFragment. A popup menu is rebuilt on each window focus change, and its four items pass
 * indexes 0 to 3 to setCurrentFragment, which swaps the visible fragment and the title. Switching
 * does nothing until the fragments exist.
 */
package com.teltatec.aiyoubao.ui

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
import com.blankj.utilcode.util.ToastUtils
import com.teltatec.aiyoubao.R
import com.teltatec.aiyoubao.ServerApi
import com.teltatec.aiyoubao.base.BaseActivity
import com.teltatec.aiyoubao.bean.AccountPremissBean
import com.teltatec.aiyoubao.bean.ParseUtils
import com.teltatec.aiyoubao.net.ErrorResponse
import com.teltatec.aiyoubao.net.HttpClient
import com.teltatec.aiyoubao.net.NetWorkCallback
import com.teltatec.aiyoubao.ui.fragment.AccountFragment
import com.teltatec.aiyoubao.ui.fragment.OpenAreaFragment
import com.teltatec.aiyoubao.ui.fragment.OrderStatisticsFragment
import com.teltatec.aiyoubao.ui.fragment.ReissueFragment
import com.teltatec.aiyoubao.util.CustomTitle

class ActivityAccount : BaseActivity() {
    /**
     * The four fragment fields are filled together in initFragment, so they are either all null or
     * all set.
     */
    private var fragment_one: AccountFragment? = null
    private var fragment_two: ReissueFragment? = null
    private var fragment_three: OrderStatisticsFragment? = null
    private var fragment_four: OpenAreaFragment? = null
    private var mPopupWindow: PopupWindow? = null
    /**
     * Stays null until the permission request succeeds, and is handed to every fragment.
     */
    private var accountInfo: ArrayList<AccountPremissBean>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_layout)
        initView()
        initData()
    }
    private fun initData(){
        // The request runs asynchronously, so the fragments appear only after the response
        // arrives. Until then the screen shows only the title.
        HttpClient.get(ServerApi.getBaseUrl(ServerApi.ACCOUNT_APPPERMISSION),null,object :NetWorkCallback{
            override fun onSuccess(tag: String?, response: String?) {
                val parseUtils = ParseUtils(response)
                if (parseUtils.isSuccess){
                    // The data field is parsed as a JSON array of permission beans, keeping the
                    // generic list type through a TypeReference.
                    accountInfo = JSON.parseObject(parseUtils.data,object :TypeReference<ArrayList<AccountPremissBean>>(){})
                    initFragment()
                }else{
                    ToastUtils.showShort(parseUtils.msg)
                }
            }

            // A failed request leaves accountInfo null and creates no fragments, so menu
            // selections stay ignored.
            override fun onFailure(tag: String?, e: ErrorResponse?) {
            }

        })
    }

    private fun initView() {
        findViewById<CustomTitle>(R.id.custom_title).rightImageLayout?.setOnClickListener(View.OnClickListener {
            // mPopupWindow is null until the window first gains focus, so an earlier tap shows
            // nothing. The x offset of -100 moves the popup 100 pixels left of the title's right
            // image.
            mPopupWindow?.showAsDropDown(findViewById<CustomTitle>(R.id.custom_title).rightImageLayout, -100, 0)
        })
        findViewById<CustomTitle>(R.id.custom_title).rightImage.setImageResource(R.mipmap.account_more)
        findViewById<CustomTitle>(R.id.custom_title).setTitle("我的账户")
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Runs on every focus gain or loss, replacing mPopupWindow with a newly inflated popup
        // each time.
        initMenu()
    }

    /**
     * 初始化PopupMenu
     */
    private fun initMenu() {
        this.run {
            mPopupWindow = PopupWindow(this)
            mPopupWindow?.apply {
                val view = LayoutInflater.from(this@run).inflate(R.layout.pop_add, null).also {
                    contentView = it
                }
                width = ViewGroup.LayoutParams.WRAP_CONTENT
                height = ViewGroup.LayoutParams.WRAP_CONTENT
                // A colour of 0 gives a fully transparent background.
                setBackgroundDrawable(ColorDrawable(0))
                animationStyle = R.style.pop_add
                isFocusable = true
                isTouchable = true
                isOutsideTouchable = true

                val reissue_account = view.findViewById<TextView>(R.id.reissue_account)
                val reissue_menu = view.findViewById<TextView>(R.id.reissue_menu)
                val order_menu = view.findViewById<TextView>(R.id.order_menu)
                val open_area_menu = view.findViewById<TextView>(R.id.open_area_menu)

                // Index 0 is the account view, 1 reissue, 2 order statistics and 3 open area,
                // matching the when branches in setCurrentFragment.
                reissue_account.setOnClickListener(View.OnClickListener {
                    this.dismiss()
                    setCurrentFragment(0)
                })

                reissue_menu.setOnClickListener(View.OnClickListener {
                    this.dismiss()
                    setCurrentFragment(1)
                })
                order_menu.setOnClickListener(View.OnClickListener {
                    this.dismiss()
                    setCurrentFragment(2)
                })

                open_area_menu.setOnClickListener(View.OnClickListener {
                    this.dismiss()
                    setCurrentFragment(3)
                })
            }
        }
    }

    fun initFragment() {
        // The !! calls below rely on this null check.
        if (accountInfo == null){
            ToastUtils.showShort("页面异常")
            return
        }
        val manager = supportFragmentManager.beginTransaction()
        if (fragment_one == null) {
            // All four fragments receive the same list instance.
            fragment_one = AccountFragment.newInstance(accountInfo!!)
        }
        if (fragment_two == null) {
            fragment_two = ReissueFragment.newInstance(accountInfo!!)
        }
        if (fragment_three == null) {
            fragment_three = OrderStatisticsFragment.newInstance(accountInfo!!)
        }

        if(fragment_four == null){
            fragment_four = OpenAreaFragment.newInstance(accountInfo!!)
        }

        // The fragments are added to one container under distinct tags, so they overlap and
        // visibility decides which one is seen.
        manager.add(R.id.account_fragment, fragment_one!!, "fragment_one")
        manager.add(R.id.account_fragment, fragment_two!!, "fragment_two")
        manager.add(R.id.account_fragment, fragment_three!!, "fragment_three")
        manager.add(R.id.account_fragment, fragment_four!!,"fragment_four")
        // The account fragment starts visible, matching the title set in initView.
        manager.show(fragment_one!!)
        manager.hide(fragment_two!!)
        manager.hide(fragment_three!!)
        manager.hide(fragment_four!!)
        // The adds and show/hide calls commit together as a single transaction.
        manager.commit()
    }

    /**
     * 设置当前的fragment; does nothing until initFragment has made the fragments.
     */
    fun setCurrentFragment(index: Int) {
        // Only fragment_one is checked, because initFragment sets all four at once.
        if (fragment_one == null) return
        val transaction = supportFragmentManager.beginTransaction()
        // Hiding all four first leaves exactly one visible once the chosen branch shows it. For
        // example, index 2 hides everything, sets the title to "订单统计" and shows fragment_three.
        transaction.hide(fragment_one!!)
        transaction.hide(fragment_two!!)
        transaction.hide(fragment_three!!)
        transaction.hide(fragment_four!!)

        // An index outside 0 to 3 matches no branch, leaving every fragment hidden and the title
        // unchanged.
        when (index) {
            0 -> {
                findViewById<CustomTitle>(R.id.custom_title).setTitle("我的账户")
                transaction.show(fragment_one!!)
            }
            1 -> {
                findViewById<CustomTitle>(R.id.custom_title).setTitle("补发情况")
                transaction.show(fragment_two!!)
            }
            2 -> {
                findViewById<CustomTitle>(R.id.custom_title).setTitle("订单统计")
                transaction.show(fragment_three!!)
            }
            3 ->{
                findViewById<CustomTitle>(R.id.custom_title).setTitle("开区情况")
                transaction.show(fragment_four!!)
            }
        }
        transaction.commit()
    }

}
