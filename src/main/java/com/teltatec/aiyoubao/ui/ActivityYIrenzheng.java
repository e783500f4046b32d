/*
 * Shows the current user's verification details, read from the JSON string stored under "userdata"
 * in SPUtils. The phone number and name are masked before display, and the creation time is shown
 * as a date. The work runs as handler message 1, sent once at the end of onCreate after every view
 * is bound. Any parse or format error is caught, and the fields not yet filled stay at their
 * layout defaults.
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
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.teltatec.aiyoubao.R;
import com.teltatec.aiyoubao.base.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONObject;

public class ActivityYIrenzheng extends BaseActivity {
    private RelativeLayout rela_back;
    private TextView txt_name,txt_sfz,txt_phone,txt_time;
    private View view_bar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activityyirenzheng);
        view_bar=findViewById(R.id.view_bar);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view_bar.getLayoutParams();

        //获取当前控件的布局对象

        layoutParams.height = BarUtils.getStatusBarHeight();
        //设置当前控件布局的高度

        view_bar.setLayoutParams(layoutParams);
        txt_name=findViewById(R.id.txt_name);
        txt_sfz=findViewById(R.id.txt_sfz);
        txt_phone=findViewById(R.id.txt_phone);
        txt_time=findViewById(R.id.txt_time);
        rela_back=findViewById(R.id.rela_back);
        rela_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // This is sent only after every view is found, because the handler writes into them. It
        // runs once onCreate has returned and the main looper reaches it.
        handler.sendEmptyMessage(1);
    }
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==1){
                try {
                    // The steps run in order, so an error at any step (missing userdata, a missing
                    // key, a value that is too short) skips every step after it.
                    JSONObject jsonObject=new JSONObject(SPUtils.getInstance().getString("userdata"));
                    String  str_phone=jsonObject.getString("phone");
                    // This keeps the first three and the last four digits, so "13812345678"
                    // becomes "138****5678". A number shorter than seven characters throws here,
                    // and the catch takes over.
                    str_phone=str_phone.substring(0,3)+"****"+str_phone.substring(7,str_phone.length());
                    txt_phone.setText(str_phone);
                    String str_name=jsonObject.getString("name");
                    // Only the first character is replaced, so a two-character name keeps its
                    // second character after the star. An empty name throws.
                    str_name="*"+str_name.substring(1,str_name.length());
                    txt_name.setText(str_name);
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
                    // createTime is stored as a string of epoch milliseconds. It is parsed to a
                    // long and formatted as year, month and day with the Chinese markers in the
                    // default locale.
                    txt_time.setText(TimeUtils.millis2String(Long.parseLong(jsonObject.getString("createTime")),simpleDateFormat));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    };
}
