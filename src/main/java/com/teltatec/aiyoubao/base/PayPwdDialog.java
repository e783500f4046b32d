/*
 * Dialog built on the pay_pwd_dialog layout, holding a VerificationCodeView and the text views
 * txt_show_pay_m and txt_fuwufei, all public for the caller. onCreate assigns them, so they exist
 * only after show. The close icon dismisses the dialog, and tapping outside follows the theme and
 * Dialog defaults.
 */
package com.teltatec.aiyoubao.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.teltatec.aiyoubao.R;
import com.tuo.customview.VerificationCodeView;

public class PayPwdDialog extends Dialog  {
    public VerificationCodeView icv_1;
    public TextView txt_show_pay_m,txt_fuwufei;
    private ImageView img_pay_close;
    public PayPwdDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_pwd_dialog);
        icv_1 = findViewById(R.id.icv_1);
        txt_show_pay_m = findViewById(R.id.txt_show_pay_m);
        txt_fuwufei = findViewById(R.id.txt_fuwufei);
        img_pay_close = findViewById(R.id.img_pay_close);
        img_pay_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayPwdDialog.this.dismiss();
            }
        });
    }
}
