/*
 * Shows the details of one withdrawal record, which arrives as a JSON string in the "json_data"
 * intent extra. onCreate sizes the status-bar spacer, binds the views and wires the back and
 * feedback buttons, then posts message 1 so the handler parses the JSON and fills the screen. The
 * handler has two branches. A status of "PROCESSES" gets an in-progress look with no finish time.
 * Any other status shows the finish time and a success or failure mark. The order number parsed
 * there is kept in orderNo and handed to ActivityTsFk when the feedback text is tapped.
 */
package com.teltatec.aiyoubao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.teltatec.aiyoubao.R;
import com.teltatec.aiyoubao.base.BaseActivity;
import com.teltatec.aiyoubao.util.IconView;

import java.text.DecimalFormat;

import org.json.JSONObject;

public class ActivityTiXianXiangqing extends BaseActivity {
    private View view_bar;
    private String json_data = "";
    private IconView img_rzyh;
    private TextView txt_yxzyh, txt_end_time, txt_fq_time,
            txt_ruzhang, txt_41, txt_4, txt_5, txt_6, txt_4f;
    private ImageView img_clz, img_status;
    private TextView txt_status, txt_fankui;
    private View view_qs;
    /**
     * Stays empty until the handler parses the record, so a feedback tap before that, or after a
     * failed parse, sends an empty order number.
     */
    private String orderNo = "";
    private RelativeLayout rela_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activitytixianxiangqing);
        view_bar = findViewById(R.id.view_bar);
        // The cast needs the spacer's parent to be a LinearLayout; giving it the status bar's
        // height makes the content start below the status bar.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view_bar.getLayoutParams();
        layoutParams.height = BarUtils.getStatusBarHeight();
        view_bar.setLayoutParams(layoutParams);
        // If the extra is missing this is null, and the parse in the handler then fails into its
        // catch, so no field gets filled.
        json_data = getIntent().getStringExtra("json_data");
        img_rzyh = findViewById(R.id.img_rzyh);
        txt_yxzyh = findViewById(R.id.txt_yxzyh);
        txt_ruzhang = findViewById(R.id.txt_ruzhang);
        txt_fq_time = findViewById(R.id.txt_fq_time);
        txt_end_time = findViewById(R.id.txt_end_time);
        txt_41 = findViewById(R.id.txt_41);
        txt_4 = findViewById(R.id.txt_4);
        txt_5 = findViewById(R.id.txt_5);
        txt_6 = findViewById(R.id.txt_6);
        txt_4f = findViewById(R.id.txt_4f);
        img_clz = findViewById(R.id.img_clz);
        img_status = findViewById(R.id.img_status);
        txt_status = findViewById(R.id.txt_status);
        view_qs = findViewById(R.id.view_qs);
        txt_fankui = findViewById(R.id.txt_fankui);
        txt_fankui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityTiXianXiangqing.this, ActivityTsFk.class);
                intent.putExtra("orderNo", orderNo);
                startActivity(intent);
            }
        });
        rela_back = findViewById(R.id.rela_back);
        rela_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Filling goes through the handler, so it runs on a later turn of the main looper, after
        // onCreate has returned.
        handler.sendEmptyMessage(1);
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                try {
                    JSONObject jsonObject = new JSONObject(json_data);
                    // Always two decimals and at least one integer digit, for example 5 becomes
                    // "5.00" and 0.5 becomes "0.50".
                    DecimalFormat df = new DecimalFormat("#0.00");
                    // Only the exact string "PROCESSES" takes the in-progress branch; every other
                    // status, known or not, takes this one.
                    if (!jsonObject.getString("status").equals("PROCESSES")) {
                        txt_status.setTextColor(getResources().getColor(R.color.black3));
                        // Times arrive as strings of epoch milliseconds; a non-numeric value
                        // throws here, and every view after this point stays unfilled.
                        txt_fq_time.setText(TimeUtils.millis2String(Long.parseLong(jsonObject.getString("applyTime"))));
                        txt_yxzyh.setText("提现-" + jsonObject.getString("bankName"));
                        txt_4f.setText("￥" + df.format(Double.parseDouble(jsonObject.getString("fee"))));
                        // In this branch payAmount is shown with two decimals and no currency
                        // sign, unlike the fee and amount views.
                        txt_ruzhang.setText(df.format(Double.parseDouble(jsonObject.getString("payAmount"))));
                        txt_end_time.setText(TimeUtils.millis2String(Long.parseLong(jsonObject.getString("finishTime"))));
                        txt_41.setText("￥" + df.format(Double.parseDouble(jsonObject.getString("amount"))));
                        // Shows the bank name and the last four characters of the card, for
                        // example a card ending in "1234" gives "BankName   (1234)"; a card number
                        // shorter than four characters throws and stops the filling.
                        txt_4.setText(
                                jsonObject.getString("bankName") + "   (" +
                                        jsonObject.getString("bankCardNo").substring(
                                                jsonObject.getString("bankCardNo").length() - 4,
                                                jsonObject.getString("bankCardNo").length())
                                        + ")");
                        txt_6.setText(jsonObject.getString("orderNo"));

                        orderNo = jsonObject.getString("orderNo");
                        // Within this branch only "SUCCESS" counts as success; any other status
                        // gets the failure icon and text.
                        if (jsonObject.getString("status").equals("SUCCESS")) {
                            img_status.setBackgroundResource(R.mipmap.select_fil);
                            txt_status.setText("交易成功");
                        } else {
                            img_status.setBackgroundResource(R.mipmap.shibai);
                            txt_status.setText("交易失败");
                        }

                        txt_5.setText(TimeUtils.millis2String(Long.parseLong(jsonObject.getString("createTime"))));

                        // The icon name drops its "icon-" prefix and the rest is used as an
                        // SPUtils key, so "icon-abc" reads key "abc"; the stored string is parsed
                        // as HTML into the IconView.
                        String bankimg = jsonObject.getJSONObject("playerBankCommonDTO").getString("bankImgeIco");
                        img_rzyh.setText(Html.fromHtml(SPUtils.getInstance().getString(bankimg.replace("icon-", ""))));
                    } else {
                        String bankimg = jsonObject.getJSONObject("playerBankCommonDTO").getString("bankImgeIco");
                        img_rzyh.setText(Html.fromHtml(SPUtils.getInstance().getString(bankimg.replace("icon-", ""))));
                        txt_yxzyh.setText("提现-" + jsonObject.getString("bankName"));
                        txt_4f.setText("￥" + df.format(Double.parseDouble(jsonObject.getString("fee"))));
                        // Here payAmount is shown exactly as received, with no decimal formatting.
                        txt_ruzhang.setText(jsonObject.getString("payAmount"));

                        txt_fq_time.setText(TimeUtils.millis2String(Long.parseLong(jsonObject.getString("applyTime"))));
                        // Both status views are made visible explicitly in this branch.
                        img_status.setVisibility(View.VISIBLE);
                        txt_status.setVisibility(View.VISIBLE);
                        img_status.setBackgroundResource(R.mipmap.chulizhong);
                        txt_status.setText("处理中");
                        txt_status.setTextColor(getResources().getColor(R.color.shenhuise));
                        // A request still being processed has no finish time, so that row is
                        // hidden.
                        txt_end_time.setVisibility(View.GONE);
                        txt_41.setText("￥" + df.format(Double.parseDouble(jsonObject.getString("amount"))));
                        txt_4.setText(
                                jsonObject.getString("bankName") + "   (" +
                                        jsonObject.getString("bankCardNo").substring(
                                                jsonObject.getString("bankCardNo").length() - 4,
                                                jsonObject.getString("bankCardNo").length())
                                        + ")");
                        txt_5.setText(TimeUtils.millis2String(Long.parseLong(jsonObject.getString("createTime"))));
                        txt_6.setText(jsonObject.getString("orderNo"));
                        orderNo = jsonObject.getString("orderNo");

                        // img_clz ends up 25dp square, taking the params object read from
                        // img_status, and img_status ends up 14dp square, taking the params object
                        // read from view_qs; dp2px scales by screen density, so 25dp is 50px at
                        // density 2.
                        LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) img_status.getLayoutParams();
                        layoutParams1.height = ConvertUtils.dp2px(25);
                        layoutParams1.width = ConvertUtils.dp2px(25);
                        img_clz.setLayoutParams(layoutParams1);

                        LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) view_qs.getLayoutParams();
                        layoutParams2.height = ConvertUtils.dp2px(14);
                        layoutParams2.width = ConvertUtils.dp2px(14);
                        img_status.setLayoutParams(layoutParams2);


                    }
                } catch (Exception e) {
                    // Any parse or format failure stops filling at that step, and views set before
                    // it keep their new values.
                    e.printStackTrace();
                }
            }
        }
    };
}
