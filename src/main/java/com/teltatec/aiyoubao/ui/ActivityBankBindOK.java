/*
 * Shows the bank-card-bound confirmation screen with a status-bar spacer; tapping txt_ok or
 * releasing the back key calls CloseAll, which finishes the add-card and both pay-password
 * activities along with this one, so none of those flow screens stay open.
 */
package com.teltatec.aiyoubao.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.BarUtils;
import com.teltatec.aiyoubao.R;
import com.teltatec.aiyoubao.base.BaseActivity;

public class ActivityBankBindOK extends BaseActivity {
    private View view_bar;
    private TextView txt_ok;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activitybankbindok);

        //获取LinearLayout.LayoutParams对象
        view_bar = findViewById(R.id.view_bar);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view_bar.getLayoutParams();
        //修改参数
        params.height = BarUtils.getStatusBarHeight();
        //重新设置参数
        view_bar.setLayoutParams(params);

        txt_ok = findViewById(R.id.txt_ok);
        txt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CloseAll();
            }
        });
    }

    private void CloseAll() {
        // Finishes each earlier screen of the card-binding flow by class before closing this one.
        ActivityUtils.finishActivity(ActivityAddBCard.class);
        ActivityUtils.finishActivity(ActivitySetPayPassOne.class);
        ActivityUtils.finishActivity(ActivitySetPayPassTwo.class);
        finish();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        switch (keyCode) {
            // Back is handled on key release and routed through CloseAll; the key event is still
            // passed on to the superclass.
            case KeyEvent.KEYCODE_BACK:
                CloseAll();
                break;
        }
        return super.onKeyUp(keyCode, event);
    }
}
