/*
 * Shows a confirmation screen whose button closes ActivityJieBangPwd and then this screen, so both
 * leave the back stack together.
 */
package com.teltatec.aiyoubao.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.BarUtils;
import com.teltatec.aiyoubao.R;
import com.teltatec.aiyoubao.base.BaseActivity;

public class ActivityJieBangOK extends BaseActivity {
    private TextView txt_ok;
    private View view_bar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activityjiebangok);
        view_bar=findViewById(R.id.view_bar);
        // Sets the spacer to the status bar height; the cast requires a LinearLayout parent.
        LinearLayout.LayoutParams params1= (LinearLayout.LayoutParams) view_bar.getLayoutParams();
        params1.height= BarUtils.getStatusBarHeight();
        view_bar.setLayoutParams(params1);
        txt_ok=findViewById(R.id.txt_ok);
        txt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ActivityJieBangPwd is finished first so that back navigation cannot return to
                // it.
                ActivityUtils.finishActivity(ActivityJieBangPwd.class);
                finish();
            }
        });
    }
}
