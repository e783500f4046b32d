/*
 * Shows a result screen with a status-bar spacer and a single button. The button closes any open
 * ActivityTsFk along with this screen.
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

public class ActivityFkCg extends BaseActivity {
    private TextView txt_fanhui;
    private View view_bar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activityfkcg);
        view_bar = findViewById(R.id.view_bar);
        // The cast requires the spacer's parent to be a LinearLayout. Its height matches the
        // status bar.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view_bar
                .getLayoutParams();
        layoutParams.height = BarUtils.getStatusBarHeight();
        view_bar.setLayoutParams(layoutParams);
        txt_fanhui = findViewById(R.id.txt_fanhui);
        txt_fanhui.setOnClickListener(listener);
    }
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(view == txt_fanhui){
                // ActivityTsFk is finished first so that leaving this screen does not return to
                // it.
                ActivityUtils.finishActivity(ActivityTsFk.class);
                ActivityFkCg.this.finish();
            }
        }
    };
}
