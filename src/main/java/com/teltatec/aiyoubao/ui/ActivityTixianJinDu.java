/*
 * Confirmation screen after a withdrawal request: shows the amount and the target account passed
 * in as intent extras, stamps the current device time, and closes on OK.
 */
package com.teltatec.aiyoubao.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.TimeUtils;
import com.teltatec.aiyoubao.R;
import com.teltatec.aiyoubao.base.BaseActivity;

public class ActivityTixianJinDu extends BaseActivity {
    private TextView txt_txje, txt_ruzhangyinghang, txt_time,txt_ok;
    private String zhanghu = "", tixianjiner = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activitytixianjindu);
        zhanghu = getIntent().getStringExtra("zhanghu");
        tixianjiner = getIntent().getStringExtra("tixianjiner");
        txt_txje = findViewById(R.id.txt_txje);
        txt_ruzhangyinghang = findViewById(R.id.txt_ruzhangyinghang);
        txt_time = findViewById(R.id.txt_time);
        // The amount is shown as passed, with no reformatting; a missing extra shows as "¥null"
        // through string concatenation.
        txt_txje.setText("¥" + tixianjiner);
        txt_ruzhangyinghang.setText(zhanghu);
        // The device clock at display time, not a time from a server response.
        txt_time.setText(TimeUtils.millis2String(System.currentTimeMillis()));
        txt_ok=findViewById(R.id.txt_ok);
        txt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
