package com.teltatec.aiyoubao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.blankj.utilcode.util.BarUtils;
import com.teltatec.aiyoubao.R;
import com.teltatec.aiyoubao.base.BaseActivity;
import com.tuo.customview.VerificationCodeView;

/**
 * 设置支付密码，步骤一: takes the six-digit pay password and hands it, with the caller's "atype"
 * and "data" (the SMS check key, when there is one), to ActivitySetPayPassTwo to be typed again.
 */
public class ActivitySetPayPassOne extends BaseActivity {

    private RelativeLayout rela_back;
    private VerificationCodeView icv_1;
    private View view_bar;
    private String atype = "";
    private String data = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activitysetpaypassone);

        /*状态栏占位高度*/
        view_bar = this.findViewById(R.id.view_bar);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view_bar.getLayoutParams();
        params.height = BarUtils.getStatusBarHeight();
        view_bar.setLayoutParams(params);

        // getStringExtra gives null for an absent extra, and null is passed on as is. In step two,
        // a null data means no codeKey is sent.
        atype = getIntent().getStringExtra("atype");
        data = getIntent().getStringExtra("data");

        icv_1 = findViewById(R.id.icv_1);
        icv_1.setInputCompleteListener(new VerificationCodeView.InputCompleteListener() {
            @Override
            public void inputComplete() {
                // The listener fires on every digit, so the next step opens only at six digits.
                if (icv_1.getInputContent().length() == 6) {
                    Intent intent = new Intent(ActivitySetPayPassOne.this, ActivitySetPayPassTwo.class);
                    // The digits are read before clearInputContent below empties the view.
                    intent.putExtra("pwd", icv_1.getInputContent());
                    intent.putExtra("atype", atype);
                    intent.putExtra("data", data);
                    startActivity(intent);
                    // Emptied so that coming back from step two starts over.
                    icv_1.clearInputContent();
                }
            }

            // Deleting a digit needs no action. The six-digit check runs again on the next input.
            @Override
            public void deleteContent() {

            }
        });

        rela_back = findViewById(R.id.rela_back);
        rela_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes only this step. Nothing has been sent yet.
                finish();
            }
        });
    }
}
