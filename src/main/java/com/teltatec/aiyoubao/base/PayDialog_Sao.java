/*
 * Dialog built on the pay_pwd_dialog_sao layout, holding a VerificationCodeView, the text views
 * txt_title, txt_show_pay_m and txt_fukuanfangshi, and the layout rel_huanka, all public for the
 * caller to configure. Tapping outside does not close it, but the close icon does. The public
 * views are assigned in onCreate, so callers have to show the dialog before they read or configure
 * them.
 */
package com.teltatec.aiyoubao.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.teltatec.aiyoubao.R;
import com.tuo.customview.VerificationCodeView;

public class PayDialog_Sao extends Dialog {
    public VerificationCodeView icv_1;
    public TextView txt_title,txt_show_pay_m,txt_fukuanfangshi;
    public RelativeLayout rel_huanka;
    /**
     * Private because the dismiss listener set in onCreate is its only use.
     */
    private ImageView img_pay_close;
    public PayDialog_Sao(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.pay_pwd_dialog_sao);
        txt_title = findViewById(R.id.txt_title);
        txt_show_pay_m = findViewById(R.id.txt_show_pay_m);
        txt_fukuanfangshi = findViewById(R.id.txt_fukuanfangshi);
        icv_1 = findViewById(R.id.icv_1);
        rel_huanka = findViewById(R.id.rel_huanka);
        img_pay_close = findViewById(R.id.img_pay_close);
        img_pay_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayDialog_Sao.this.dismiss();
            }
        });
    }

}
