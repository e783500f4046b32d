/*
 * First step of changing the payment password. It shows an image captcha and the account phone
 * number with its middle digits masked. After the user fills in the captcha, it requests an SMS
 * code and runs a 60-second resend countdown. It then posts the old payment password and the SMS
 * code for checking, and on success opens ActivitySetPayPassOne. Every action is dispatched as a
 * numbered message to one handler (1 load captcha, 2 send SMS, 3 countdown tick, 4 check
 * password). Message 1 must run before 2, because the SMS request reuses the captchaKey that 1
 * generated.
 */
package com.teltatec.aiyoubao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.teltatec.aiyoubao.R;
import com.teltatec.aiyoubao.RequstOkHttp;
import com.teltatec.aiyoubao.ServerApi;
import com.teltatec.aiyoubao.base.BaseActivity;
import com.teltatec.aiyoubao.util.DownloadUtils;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改原支付密码，步骤一
 */

public class ActivityChangeOldPayPwd extends BaseActivity {

    /**
     * Spacer view whose height is set to the status bar height so the content below starts under
     * the status bar.
     */
    private View view_bar;
    private EditText edit_tpyzm,edit_yzm,edit_old_pwd;
    private ImageView img_code;
    private TextView txt_send_msg,txt_next,txt_phone,txt_forget;
    private RelativeLayout rela_back;
    /**
     * Key of the captcha image currently shown; replaced on every load in case 1 and sent as
     * codeKey in case 2, so the typed code must match the latest image.
     */
    private String captchaKey="";
    /**
     * Seconds left in the resend countdown; reset to 60 when the SMS request succeeds and
     * decremented on each case 3 tick.
     */
    private int times = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activitychangeoldpaypwd);

        view_bar = findViewById(R.id.view_bar);
        // The cast requires the spacer's parent to be a LinearLayout.
        LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams) view_bar.getLayoutParams();
        layoutParams.height= BarUtils.getStatusBarHeight();
        view_bar.setLayoutParams(layoutParams);

        edit_tpyzm=findViewById(R.id.edit_tpyzm);
        txt_phone=findViewById(R.id.txt_phone);
        edit_yzm=findViewById(R.id.edit_yzm);
        edit_old_pwd=findViewById(R.id.edit_old_pwd);

        txt_forget=findViewById(R.id.txt_forget);
        txt_forget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivityChangeOldPayPwd.this,ActivityChangePayPwd.class));
            }
        });

        img_code=findViewById(R.id.img_code);
        // Tapping the image reloads it through message 1, which also generates a new captchaKey.
        img_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(1);
            }
        });

        rela_back=findViewById(R.id.rela_back);
        rela_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        txt_send_msg=findViewById(R.id.txt_send_msg);
        txt_send_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only checks that the captcha field is not empty; whether the code is correct is
                // decided by the server in case 2.
                if (TextUtils.isEmpty(edit_tpyzm.getText().toString())){
                    ToastUtils.showShort("请输入图形验证码");
                }else {
                    handler.sendEmptyMessage(2);
                }

            }
        });

        txt_next=findViewById(R.id.txt_next);
        txt_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All field validation for the final step happens in case 4.
                handler.sendEmptyMessage(4);
            }
        });


        // Loads the first captcha and fills in the masked phone number as soon as the screen
        // opens.
        handler.sendEmptyMessage(1);

    }

    /**
     * Created without a Looper, so it binds to the looper of the thread building the activity;
     * every case therefore runs on the UI thread and can touch views directly.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1://获取图形验证码
                    ShowPregressDialog(ActivityChangeOldPayPwd.this);
                    // A millisecond timestamp string serves both as the server's codeKey and as
                    // the cached file name, e.g. key 123 becomes 123.jpg in the external cache
                    // directory.
                    captchaKey = System.currentTimeMillis() + "";
                    DownloadUtils.getInstance().download(ServerApi.SERVER_HOST + "/code/randomVerifyCode?codeKey=" + captchaKey,
                            getExternalCacheDir().getPath(), captchaKey + ".jpg", new DownloadUtils.OnDownloadListener() {
                                @Override
                                public void onDownloadSuccess(File file) {
                                    LogUtils.e("========文件目录======" + file.getPath());
                                    // runOnUiThread makes the dialog dismissal and the Glide load
                                    // run on the UI thread whichever thread the download callback
                                    // arrives on.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            DismissPregressDialog(ActivityChangeOldPayPwd.this);
                                            Glide.with(ActivityChangeOldPayPwd.this)
                                                    .load(file)
                                                    .into(img_code);
                                        }
                                    });

                                }

                                @Override
                                public void onDownloading(int progress) {

                                }

                                @Override
                                public void onDownloadFailed(Exception e) {
                                    DismissPregressDialog(ActivityChangeOldPayPwd.this);
                                    ToastUtils.showShort("图片验证码加载失败");
                                }
                            });
                    //隐藏手机号中间四位
                    try {
                        // The phone comes from the userdata JSON saved in SPUtils; e.g.
                        // 12345678901 gives 123 + **** + 8901 (characters 0-2, then from index 7
                        // to the end).
                        JSONObject jsonObject = new JSONObject(SPUtils.getInstance().getString("userdata"));
                        String phone = jsonObject.getString("phone");
                        txt_phone.setText(phone.substring(0, 3) + "****" + phone.substring(7, phone.length()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 2://发送验证码
                    ShowPregressDialog(ActivityChangeOldPayPwd.this);
                    // Request body: stored phone, the current captchaKey, the typed captcha and a
                    // fixed smsType that names this flow to the server.
                    JSONObject jsonObject=new JSONObject();
                    try {
                        JSONObject jsonObject1 = new JSONObject(SPUtils.getInstance().getString("userdata"));
                        String phone = jsonObject1.getString("phone");
                        jsonObject.put("phone",phone);
                        jsonObject.put("codeKey",captchaKey);
                        jsonObject.put("code",edit_tpyzm.getText().toString());
                        jsonObject.put("smsType","RESET_PAY_PASSWORD");
                        RequstOkHttp.getInstance().Post(jsonObject.toString(), ServerApi.sms, new okhttp3.Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                DismissPregressDialog(ActivityChangeOldPayPwd.this);
                                ToastUtils.showShort("请求失败");
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                DismissPregressDialog(ActivityChangeOldPayPwd.this);
                                String s=response.body().string();
                                LogUtils.e("========忘记密码验证码====="+s);
                                try {
                                    JSONObject jsonObject1=new JSONObject(s);

                                    // The countdown starts only when the server returns code 200,
                                    // but the server's msg is shown as a toast in every case.
                                    if (jsonObject1.getInt("code")==200){
                                        // Resetting before posting message 3 makes a repeat send
                                        // restart the countdown from 60.
                                        times=60;
                                        handler.sendEmptyMessage(3);
                                    }

                                    ToastUtils.showShort(jsonObject1.getString("msg"));

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                case 3://验证码倒计时
                    // Each tick disables the button, shows the remaining seconds, decrements, and
                    // reposts itself after 1000 ms. Example: the tick that shows (1s) drops times
                    // to 0, which re-enables the button, so the label counts down from 60 to 1
                    // over 60 ticks.
                    txt_send_msg.setEnabled(false);

                    txt_send_msg.setText("(" + times + "s)重新获取");
                    times--;
                    if (times <= 0) {
                        txt_send_msg.setEnabled(true);
                        txt_send_msg.setText("发送验证码" );
                    } else {
                        handler.sendEmptyMessageDelayed(3, 1000);
                    }
                    break;
                case 4://校验原密码
                    String ztyzm=edit_tpyzm.getText().toString();
                    String ydyzm=edit_yzm.getText().toString();
                    String oldPay=edit_old_pwd.getText().toString();

                    // Fields are checked in this order (captcha, old password, SMS code), and only
                    // the first empty one gets a toast.
                    if (TextUtils.isEmpty(ztyzm)){
                        ToastUtils.showShort("请输入图形验证码");
                    }else if (TextUtils.isEmpty(oldPay)){
                        ToastUtils.showShort("请输入原始支付密码");
                    }else if (TextUtils.isEmpty(ydyzm)){
                        ToastUtils.showShort("请输入短信验证码");
                    }else {
                        ShowPregressDialog(ActivityChangeOldPayPwd.this,false);
                        // Only the old payment password and the SMS code are sent here; the
                        // captcha text is checked locally but not included.
                        JSONObject params=new JSONObject();
                        try {
                            params.put("payPassword",oldPay);
                            params.put("code",ydyzm);

                            RequstOkHttp.getInstance().Post(params.toString(), ServerApi.checkPaySms, new okhttp3.Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    DismissPregressDialog(ActivityChangeOldPayPwd.this);
                                    ToastUtils.showShort("请求失败");
                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    DismissPregressDialog(ActivityChangeOldPayPwd.this);
                                    String s=response.body().string();
                                    LogUtils.e("==========校验原来支付密码密码====="+s);

                                    try {
                                        JSONObject jsonObject1=new JSONObject(s);

                                        // The server msg is shown before the code check, so it
                                        // appears on success as well as on failure.
                                        ToastUtils.showShort(jsonObject1.getString("msg"));

                                        if (jsonObject1.getInt("code")==200){
                                            // On code 200 the next step opens with an atype label
                                            // and the response's data field as a string. This
                                            // screen is not finished, so pressing back returns
                                            // here.
                                            Intent intent = new Intent(ActivityChangeOldPayPwd.this, ActivitySetPayPassOne.class);
                                            intent.putExtra("atype","修改原支付密码");
                                            intent.putExtra("data",jsonObject1.getString("data"));
                                            startActivity(intent);
                                        }

                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }catch (Exception e){
                            // If building the request throws, the dialog opened at the top of this
                            // branch is dismissed here because no callback will run.
                            e.printStackTrace();
                            DismissPregressDialog(ActivityChangeOldPayPwd.this);
                        }
                    }

                    break;
            }
        }
    };

}
