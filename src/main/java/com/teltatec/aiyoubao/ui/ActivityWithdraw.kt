/*
 * Shows a withdrawal form, pre-filled from the merchant account, and submits the typed amount and
 * pay password. On create the presenter is asked for the account, and onInfoSuccess copies the
 * settled amount, bank, account name and card number into the read-only fields. The cancel button
 * closes the screen. The OK button checks both inputs, posts them to the withdrawal endpoint, and
 * closes the screen when the server reports success.
 */
package com.teltatec.aiyoubao.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.blankj.utilcode.util.ToastUtils
import com.teltatec.aiyoubao.R
import com.teltatec.aiyoubao.ServerApi
import com.teltatec.aiyoubao.base.BaseMVPActivity
import com.teltatec.aiyoubao.bean.AccountInfoBean
import com.teltatec.aiyoubao.bean.ParseUtils
import com.teltatec.aiyoubao.inf.AccountInf
import com.teltatec.aiyoubao.net.ErrorResponse
import com.teltatec.aiyoubao.net.HttpClient
import com.teltatec.aiyoubao.net.HttpParams
import com.teltatec.aiyoubao.net.NetWorkCallback
import com.teltatec.aiyoubao.presenter.PayForPersenter
import kotlinx.android.synthetic.main.activity_withdraw.*

class ActivityWithdraw :BaseMVPActivity<PayForPersenter>(),AccountInf,View.OnClickListener{
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdraw)
        initView()
    }

    private fun initView() {
        withdraw_title.setTitle("提现")
        // The presenter was built with this activity as its AccountInf, so account data comes back
        // through onInfoSuccess below.
        mBasePresenter?.getMerchantAccount()
        withdraw_cancle.setOnClickListener(this)
        withdraw_ok.setOnClickListener(this)
    }

    override fun createPresenter(): PayForPersenter {
        return PayForPersenter(this)
    }

    override fun onInfoSuccess(tag: String?, response: AccountInfoBean) {
        withdraw_price.setText(response.sellteAmount)
        withdraw_bank.setText(response.bankName)
        withdraw_accountName.setText(response.accountName)
        withdraw_accountno.setText(response.cardNo)
    }

    override fun oninfoFailure(tag: String?, e: ErrorResponse?) {

    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.withdraw_cancle -> finish()
            R.id.withdraw_ok -> commitWithdraw()
        }
    }

    private fun commitWithdraw() {
        // TextUtils.isEmpty only checks length, so a password or amount of spaces passes this
        // check and is sent as typed.
        if(TextUtils.isEmpty(withdraw_input_psw.text.toString())|| TextUtils.isEmpty(withdraw_input_price.text.toString())){
            ToastUtils.showShort("请完善信息后提交")
            return
        }
        var params=HttpParams()
        params.put("payPassword",withdraw_input_psw.text.toString())
        // The amount goes out as raw text under sellteAmount, the same field name onInfoSuccess
        // reads from the account bean.
        params.put("sellteAmount",withdraw_input_price.text.toString())

        HttpClient.post(ServerApi.getBaseUrl(ServerApi.ACCOUNT_WITHDRAW),params,object :NetWorkCallback{
            override fun onSuccess(tag: String?, response: String?) {
                var parse= ParseUtils(response)
                // The server message is shown in both cases; on success it appears as the screen
                // closes.
                if(parse.isSuccess()){
                    finish()
                }
                ToastUtils.showShort(parse.msg)
            }

            override fun onFailure(tag: String?, e: ErrorResponse?) {

            }

        })
    }
}
