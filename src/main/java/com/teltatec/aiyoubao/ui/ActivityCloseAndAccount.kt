/*
 * Shows the merchant's balance and bank details, lets the user choose between settling to the
 * account and withdrawing to a bank card, and posts the amount and pay password to the settle
 * endpoint. initView asks the presenter for account info, and onInfoSuccess fills the text views
 * from the AccountInfoBean it receives. The radio group sets cashOutType, which commit reads when
 * it builds the request. A reply that parses as success closes the screen; otherwise the server's
 * message is toasted.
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
import kotlinx.android.synthetic.main.activity_close_and_account.*

class ActivityCloseAndAccount : BaseMVPActivity<PayForPersenter>(), AccountInf,
        View.OnClickListener {

    // 0: settle to account, 1: withdraw to bank card
    private var cashOutType: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_close_and_account)
        initView()
    }

    private fun initView() {
        settle_title.setTitle("实时结算")
        settle_ok.setOnClickListener(this)
        settle_cancle.setOnClickListener(this)
        mBasePresenter?.getMerchantAccount()
        // Only the two settle ids are handled; any other checked id leaves cashOutType and the
        // bank-info panel as they were.
        settle_radio_group.setOnCheckedChangeListener { radioGroup, checkedId ->
            when (checkedId) {
                R.id.settle_to_account -> {
                    cashOutType = 0
                    settle_withdraw_bankinfo.visibility = View.GONE
                }
                R.id.settle_to_bank -> {
                    cashOutType = 1
                    // The bank name, account name and card number are shown only for a withdrawal
                    // to a bank card.
                    settle_withdraw_bankinfo.visibility = View.VISIBLE
                }
            }
        }
    }

    override fun createPresenter(): PayForPersenter {
        return PayForPersenter(this)
    }

    override fun onInfoSuccess(tag: String?, response: AccountInfoBean) {
        settle_price.text = response.balance
        withdraw_bank.text = response.bankName
        withdraw_accountName.text = response.accountName
        withdraw_accountno.text = response.cardNo
    }

    override fun oninfoFailure(tag: String?, e: ErrorResponse?) {

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.settle_ok -> {
                commit()
            }
            R.id.settle_cancle -> {
                finish()
            }
        }
    }

    private fun commit() {
        // Only emptiness is checked here; the amount and password go out as raw strings, with no
        // numeric or range check.
        if (TextUtils.isEmpty(settle_withdraw_price.text.toString())
                || TextUtils.isEmpty(settle_psw.text.toString())) {
            ToastUtils.showShort("请完善信息后提交")
            return
        }
        val params = HttpParams()
        // This is whatever the radio group last set, or 0 if it was never changed.
        params.put("cashOutType", cashOutType)
        params.put("payPassword", settle_psw.text.toString())
        params.put("sellteAmount", settle_withdraw_price.text.toString())
        HttpClient.post(ServerApi.getBaseUrl(ServerApi.ACCOUNT_SETTLE), params, object : NetWorkCallback {
            override fun onFailure(tag: String?, e: ErrorResponse?) {
                ToastUtils.showShort(e?.toString())
            }

            override fun onSuccess(tag: String?, response: String?) {
                val utils = ParseUtils(response)
                // A transport error never reaches this branch; it arrives in onFailure instead and
                // is toasted there.
                if (utils.isSuccess()) {
                    finish()
                } else {
                    ToastUtils.showShort(utils.msg)
                }
            }
        })
    }

}
