/*
 * Shows the details of a single payment record. The record arrives as a JSON string in the intent
 * extra "json_data". Handler message 1, sent once from onCreate, parses it and fills the text
 * views in a fixed order. The status icon and text show success only for the exact status
 * "SUCCESS". Both time fields are epoch milliseconds stored as strings and are formatted with
 * TimeUtils' default pattern.
 */
package com.teltatec.aiyoubao.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.teltatec.aiyoubao.R;
import com.teltatec.aiyoubao.base.BaseActivity;

import org.json.JSONObject;

public class ActivityZhiFuXiangqing extends BaseActivity {
    private RelativeLayout rela_back;
    private TextView txt_fq_time,txt_yxzyh,txt_ruzhang,txt_end_time,txt_4,txt_5,txt_6,txt_status;
    private View view_bar;
    /**
     * The empty default is replaced in onCreate by the intent extra; any value that does not parse
     * is caught in the handler.
     */
    private String json_data="";
    private ImageView img_rzyh,img_status;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activityzhifuxiangqing);
        view_bar=findViewById(R.id.view_bar);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view_bar.getLayoutParams();

        //获取当前控件的布局对象

        layoutParams.height = BarUtils.getStatusBarHeight();
        //设置当前控件布局的高度

        view_bar.setLayoutParams(layoutParams);
        json_data=getIntent().getStringExtra("json_data");
        img_rzyh=findViewById(R.id.img_rzyh);
        txt_yxzyh=findViewById(R.id.txt_yxzyh);
        txt_ruzhang=findViewById(R.id.txt_ruzhang);
        txt_fq_time=findViewById(R.id.txt_fq_time);
        txt_end_time=findViewById(R.id.txt_end_time);
        txt_4=findViewById(R.id.txt_4);
        txt_5=findViewById(R.id.txt_5);
        txt_6=findViewById(R.id.txt_6);
        img_status=findViewById(R.id.img_status);
        txt_status=findViewById(R.id.txt_status);
        rela_back=findViewById(R.id.rela_back);
        rela_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // This is sent after all views are bound, since the handler writes into each of them.
        handler.sendEmptyMessage(1);
    }
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==1){
                try {
                    JSONObject jsonObject=new JSONObject(json_data);
                    // If applyTime is not numeric, Long.parseLong throws. The catch then ends the
                    // fill, and every later view stays at its layout default.
                    txt_fq_time.setText(TimeUtils.millis2String(Long.parseLong(jsonObject.getString("applyTime"))));
                    txt_yxzyh.setText(jsonObject.getString("goodInfo"));
                    txt_ruzhang.setText(jsonObject.getString("amount"));
                    // The end-time view is hidden for every record shown here, whatever the JSON
                    // holds.
                    txt_end_time.setVisibility(View.GONE);
                    txt_4.setText(jsonObject.getString("businessInfo"));
                    txt_6.setText(jsonObject.getString("orderNo"));
                    // The comparison is exact and case-sensitive, so "success" or any other value
                    // shows the failure icon and text.
                    if (jsonObject.getString("status").equals("SUCCESS")){
                        img_status.setBackgroundResource(R.mipmap.select_fil);
                        txt_status.setText("交易成功");
                    }else {
                        img_status.setBackgroundResource(R.mipmap.shibai);
                        txt_status.setText("交易失败");
                    }
                    // createTime is filled last, so it is the first value lost if any earlier key
                    // is missing.
                    txt_5.setText(TimeUtils.millis2String(Long.parseLong(jsonObject.getString("createTime"))));

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    };
}
