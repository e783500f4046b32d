/*
 * Shows a shared success screen whose tip text and confirm action depend on the atype string
 * extra. For 更换手机号 the confirm button clears the saved userdata and accessToken, finishes
 * MainActivity and opens LoginActivity; for 修改原支付密码 it also finishes the old-pay-password screen
 * and both set-pay-password screens; the other three known types just close this screen.
 */
package com.teltatec.aiyoubao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.SPUtils;
import com.teltatec.aiyoubao.R;
import com.teltatec.aiyoubao.base.BaseActivity;

public class ActivityChangeOK extends BaseActivity {
    private TextView txt_ok;
    private TextView txt_tis;
    private View view_bar;
    private String atype = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activitychangeok);

        //获取LinearLayout.LayoutParams对象
        view_bar = findViewById(R.id.view_bar);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view_bar.getLayoutParams();
        //修改参数
        params.height = BarUtils.getStatusBarHeight();
        //重新设置参数
        view_bar.setLayoutParams(params);

        // atype is null when the extra is missing; the equals calls below then throw, and the
        // catch blocks turn that into finishing on click and leaving the tip text unchanged.
        atype = getIntent().getStringExtra("atype");
        txt_tis = findViewById(R.id.txt_tis);
        txt_ok = findViewById(R.id.txt_ok);
        txt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // A non-null atype that matches none of the five values makes the button do
                    // nothing.
                    if (atype.equals("更换手机号")) {
                        // The true flag makes SPUtils commit synchronously, so the cleared session
                        // is saved before LoginActivity starts.
                        SPUtils.getInstance().put("userdata", "", true);
                        SPUtils.getInstance().put("accessToken", "", true);
                        ActivityUtils.finishActivity(MainActivity.class);
                        startActivity(new Intent(ActivityChangeOK.this, LoginActivity.class));
                        finish();
                    } else if (atype.equals("设置支付密码")) {
                        finish();
                    } else if (atype.equals("添加银行卡到设置密码")) {
                        finish();
                    } else if (atype.equals("实名认证")) {
                        finish();
                    } else if (atype.equals("修改原支付密码")) {
                        ActivityUtils.finishActivity(ActivityChangeOldPayPwd.class);
                        ActivityUtils.finishActivity(ActivitySetPayPassOne.class);
                        ActivityUtils.finishActivity(ActivitySetPayPassTwo.class);
                        finish();
                    }
                } catch (Exception e) {
                    finish();
                }


            }
        });

        // The phone-change, set-pay-password and old-pay-password types all show the same 设置成功
        // text.
        try {
            if (atype.equals("更换手机号")) {
                txt_tis.setText("设置成功");
            } else if (atype.equals("设置支付密码")) {
                txt_tis.setText("设置成功");
            } else if (atype.equals("添加银行卡到设置密码")) {
                txt_tis.setText("添加成功");
            } else if (atype.equals("实名认证")) {
                txt_tis.setText("认证成功");
            } else if (atype.equals("修改原支付密码")) {
                txt_tis.setText("设置成功");
            }
        } catch (Exception e) {

        }
    }
}
