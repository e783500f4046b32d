/*
 * Settings screen whose three rows share one click listener. onCreate sizes the status-bar spacer
 * and attaches the listener to the back row and to the two password rows. The listener tells the
 * rows apart by comparing view references.
 */
package com.teltatec.aiyoubao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.blankj.utilcode.util.BarUtils;
import com.teltatec.aiyoubao.R;
import com.teltatec.aiyoubao.base.BaseActivity;

/**
 * 设置: the rows open the change of the login password and of the pay password.
 */
public class ActivitySet extends BaseActivity {
    private View view_bar;
    private RelativeLayout rela_back;
    private RelativeLayout rela_login_pwd;//修改登录密码
    private RelativeLayout rela_pay_pwd;//修改支付密码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activityset);

        /*状态栏占位高度*/
        view_bar = findViewById(R.id.view_bar);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view_bar.getLayoutParams();
        params.height = BarUtils.getStatusBarHeight();
        view_bar.setLayoutParams(params);

        rela_back = findViewById(R.id.rela_back);
        rela_back.setOnClickListener(listener);
        rela_login_pwd = findViewById(R.id.rela_login_pwd);
        rela_login_pwd.setOnClickListener(listener);
        rela_pay_pwd = findViewById(R.id.rela_pay_pwd);
        rela_pay_pwd.setOnClickListener(listener);
    }

    /**
     * A field initializer, so it already exists when onCreate attaches it to the rows.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Compares the view with the fields set in onCreate. A click from any other view falls
            // through and does nothing.
            if (v == rela_back) {
                finish();
            } else if (v == rela_login_pwd) {
                // Each password row starts a new activity on top, so this screen stays on the back
                // stack and is shown again when that flow finishes.
                startActivity(new Intent(ActivitySet.this, ActivityChangeLoginPwd.class));
            } else if (v == rela_pay_pwd) {
                startActivity(new Intent(ActivitySet.this, ActivityChangeOldPayPwd.class));
            }
        }
    };
}
