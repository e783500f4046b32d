/*
 * Lets the user pay someone from the merchant account and shows the balance available for it. On
 * start, the presenter fetches the merchant account, and onInfoSuccess writes its settled amount
 * to the screen. Commit validates the five input fields, builds the request with fixed bank and
 * pay-type values, and hands it to the presenter. Responses are told apart by tag in
 * onInfoSuccess: the merchant-account URL updates the balance, and any other tag closes the
 * screen.
 */
package com.teltatec.aiyoubao.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.blankj.utilcode.util.ToastUtils
import com.teltatec.aiyoubao.R
import com.teltatec.aiyoubao.ServerApi
import com.teltatec.aiyoubao.base.BaseMVPActivity
import com.teltatec.aiyoubao.bean.AccountInfoBean
import com.teltatec.aiyoubao.inf.AccountInf
import com.teltatec.aiyoubao.net.ErrorResponse
import com.teltatec.aiyoubao.net.HttpParams
import com.teltatec.aiyoubao.presenter.PayForPersenter
import com.teltatec.aiyoubao.util.CustomTitle

/**
 * 代付
 * */
class ActivityPayForAnother :BaseMVPActivity<PayForPersenter>(), View.OnClickListener,AccountInf {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_for_another)
        initView()
        initData()

    }

    private fun initData(){
        // The result comes back through onInfoSuccess with the merchant-account URL as its tag.
        mBasePresenter?.getMerchantAccount()
    }

    private fun initView(){
        findViewById<CustomTitle>(R.id.pay_for_title).setTitle("代付")
        findViewById<TextView>(R.id.pay_for_commit).setOnClickListener(this)
        findViewById<TextView>(R.id.pay_for_cancle).setOnClickListener(this)
    }

    override fun createPresenter(): PayForPersenter {
       return PayForPersenter(this)
    }

    private fun commitPay(){
        mBasePresenter?.let {presenter->
            val params = HttpParams()
            // Validation runs before any field is read, so an empty input stops the request and
            // only a toast appears.
            if (judgeNull()) return
            params.put("accountName",findViewById<EditText>(R.id.gathering_name).text.toString())
            params.put("accountNo",findViewById<EditText>(R.id.gathering_auth).text.toString())
            params.put("amount",findViewById<EditText>(R.id.input_pay_for_price).text.toString())
            // Province and city are sent empty, and the bank name is fixed, so only the typed
            // account, name, amount, password and remark vary.
            params.put("bankCity","")
            params.put("bankName","爱游宝")
            params.put("bankProvince","")
            params.put("payPassword",findViewById<EditText>(R.id.pay_for_psw).text.toString())
            params.put("payType","2")
            params.put("remark",findViewById<EditText>(R.id.pay_for_remark).text.toString())
            presenter.commitPayForInfo(params,this)
        }
    }

    /**
     * Returns true at the first empty field, so the user sees one toast at a time, checked in this
     * order: account number, name, amount, password, remark.
     */
    private fun judgeNull():Boolean{
        if (TextUtils.isEmpty(findViewById<EditText>(R.id.gathering_auth).text.toString())){
            ToastUtils.showShort("请输入收款人账户")
            return true
        }else  if (TextUtils.isEmpty(findViewById<EditText>(R.id.gathering_name).text.toString())){
            ToastUtils.showShort("请输入收款人姓名")
            return true
        }else if (TextUtils.isEmpty(findViewById<EditText>(R.id.input_pay_for_price).text.toString())){
            ToastUtils.showShort("请输入代付金额")
            return true
        }else if (TextUtils.isEmpty(findViewById<EditText>(R.id.pay_for_psw).text.toString())){
            ToastUtils.showShort("请输入支付密码")
            return true
        }else if (TextUtils.isEmpty(findViewById<EditText>(R.id.pay_for_remark).text.toString())){
            ToastUtils.showShort("请输入付款描述")
            return true
        }else return false
    }


    override fun onClick(v: View?) {
        when(v?.id){
            R.id.pay_for_commit->{
                commitPay()
            }
            R.id.pay_for_cancle->{
                finish()
            }
        }
    }

    override fun onInfoSuccess(tag: String?, response: AccountInfoBean) {
        // The tag is compared with the full URL built by ServerApi, so only the merchant-account
        // reply fills the balance.
        if(tag== ServerApi.getBaseUrl(ServerApi.ACCOUNT_MERCHANTACCOUNT)){
            findViewById<TextView>(R.id.can_whithdrawal_price).text="${response.sellteAmount}"
        }else{
            // Any other tag ends the activity.
            finish()
        }
    }

    /**
     * A failure only shows a toast, so the screen and its inputs stay as they were.
     */
    override fun oninfoFailure(tag: String?, e: ErrorResponse?) {
        ToastUtils.showShort(e?.toString())
    }
}
