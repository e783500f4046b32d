/*
 * Shows the detail of one incoming payment. onCreate sizes the status-bar spacer, keeps the JSON
 * string from the intent, wires the back row and then posts message 1. The handler parses that
 * string and fills the type, amount, status, business info, time and order number views in that
 * order.
 */
package com.teltatec.aiyoubao.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.teltatec.aiyoubao.R;
import com.teltatec.aiyoubao.base.BaseActivity;

import java.text.DecimalFormat;

import org.json.JSONObject;

/**
 * 入账详情: the detail of money coming in (平台转账 or 退款), parsed from the "json_data" extra.
 * A missing key stops filling the remaining fields at that point.
 */
public class ActivityRuzhangXiangqing extends BaseActivity {
    private View view_bar;
    private RelativeLayout rela_back;
    private TextView txt_type, txt_ruzhang, txt_status, txt_4, txt_5, txt_6;
    /**
     * Overwritten in onCreate by the "json_data" extra before message 1 is posted, so the handler
     * always reads the intent's value.
     */
    private String json_data = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activityruzhangxiangqing);
        view_bar = findViewById(R.id.view_bar);
        // The cast holds only while the spacer sits directly in a LinearLayout in the layout; any
        // other parent throws ClassCastException here.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view_bar.getLayoutParams();
        layoutParams.height = BarUtils.getStatusBarHeight();
        view_bar.setLayoutParams(layoutParams);
        json_data = getIntent().getStringExtra("json_data");
        txt_type = findViewById(R.id.txt_type);
        txt_ruzhang = findViewById(R.id.txt_ruzhang);
        txt_status = findViewById(R.id.txt_status);
        txt_4 = findViewById(R.id.txt_4);
        txt_5 = findViewById(R.id.txt_5);
        txt_6 = findViewById(R.id.txt_6);
        rela_back = findViewById(R.id.rela_back);
        rela_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The fill is queued on the main thread's message queue, so it runs after onCreate returns
        // and every view field above is already set.
        handler.sendEmptyMessage(1);
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                try {
                    JSONObject jsonObject = new JSONObject(json_data);
                    // "#0.00" always gives two decimals and at least one integer digit, so "5"
                    // shows as "5.00" and "0.5" as "0.50".
                    DecimalFormat df = new DecimalFormat("#0.00");
                    // Every value other than "REFUND", including unknown ones, is shown as 平台转账.
                    if (jsonObject.getString("type").equals("REFUND")) {
                        txt_type.setText("退款");
                    } else {
                        txt_type.setText("平台转账");
                    }
                    // The amount arrives as a string and is parsed to a double before formatting,
                    // so "12.5" becomes "+12.50". A non-numeric value throws and lands in the
                    // catch below.
                    txt_ruzhang.setText("+" + df.format(Double.parseDouble(jsonObject.getString("amount"))));
                    // The same three states as the record list.
                    if (jsonObject.getString("status").equals("SUCCESS")) {
                        txt_status.setText("交易成功");
                    } else if (jsonObject.getString("status").equals("FAIL")) {
                        txt_status.setText("交易失败");
                    } else {
                        txt_status.setText("处理中");
                    }
                    // Shown exactly as the server sent it, without formatting.
                    txt_4.setText(jsonObject.getString("businessInfo"));
                    // createTime is epoch milliseconds.
                    txt_5.setText(TimeUtils.millis2String(Long.parseLong(jsonObject.getString("createTime"))));
                    txt_6.setText(jsonObject.getString("orderNo"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
}
