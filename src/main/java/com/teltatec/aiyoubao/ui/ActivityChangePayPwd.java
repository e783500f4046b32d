/*
 * Runs the forgot-pay-password check as a chain of handler messages on the main thread: load a
 * picture code, send an SMS once that code is typed, count down the resend button, then verify the
 * SMS code. captchaKey ties the picture code to the SMS request: message 1 sets it and message 2
 * sends it. The phone number is never typed; both server requests read it from the "userdata" JSON
 * stored in SPUtils. Server replies come back as toasts, as the countdown, or as the start of the
 * next screen.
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
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记支付密码: a picture code and an SMS to the user's phone. The key the SMS check returns is
 * handed to ActivitySetPayPassOne, which sets the new pay password with it.
 */
public class ActivityChangePayPwd extends BaseActivity {

    private View view_bar;
    private EditText edit_tpyzm, edit_yzm;
    private ImageView img_code;
    private TextView txt_send_msg, txt_next, txt_phone;
    private RelativeLayout rela_back;
    /**
     * Captcha key: the time the picture code was loaded, sent back as codeKey with the SMS request.
     */
    private String captchaKey = "";
    /**
     * Seconds left on the resend countdown; set back to 60 on each successful SMS send and lowered
     * by one on each tick of message 3.
     */
    private int times = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activitychangepaypwd);

        view_bar = findViewById(R.id.view_bar);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view_bar.getLayoutParams();
        // The placeholder view takes the status bar's height so the rest of the layout starts
        // below the bar.
        layoutParams.height = BarUtils.getStatusBarHeight();
        view_bar.setLayoutParams(layoutParams);

        edit_tpyzm = findViewById(R.id.edit_tpyzm);
        txt_phone = findViewById(R.id.txt_phone);
        edit_yzm = findViewById(R.id.edit_yzm);

        img_code = findViewById(R.id.img_code);
        img_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the image loads a fresh picture code, which also replaces captchaKey, so
                // the code typed must match the image shown last.
                handler.sendEmptyMessage(1);
            }
        });

        rela_back = findViewById(R.id.rela_back);
        rela_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        txt_send_msg = findViewById(R.id.txt_send_msg);
        txt_send_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked here; the typed text goes to the server unchanged as
                // code.
                if (TextUtils.isEmpty(edit_tpyzm.getText().toString())) {
                    ToastUtils.showShort("请输入图形验证码");
                } else {
                    handler.sendEmptyMessage(2);
                }
            }
        });

        txt_next = findViewById(R.id.txt_next);
        txt_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the send button, this button posts message 4 at once, and the emptiness
                // check of the SMS code happens inside that case.
                handler.sendEmptyMessage(4);
            }
        });

        // The first picture code loads as soon as the screen opens.
        handler.sendEmptyMessage(1);
    }

    /**
     * 1 loads the picture code and shows the masked phone, 2 sends the SMS, 3 ticks the countdown,
     * 4 checks the SMS code.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The no-argument Handler binds to the looper of the thread that builds this activity,
            // the main thread, so every case runs there and may touch views directly.
            switch (msg.what) {
                case 1://获取图形验证码
                    ShowPregressDialog(ActivityChangePayPwd.this);
                    // Each load takes the current time in milliseconds as its key; the key goes
                    // into the image url and names the cached file "<key>.jpg", so every reload
                    // fetches and stores a new image and message 2 sends the latest key.
                    captchaKey = System.currentTimeMillis() + "";
                    DownloadUtils.getInstance().download(ServerApi.SERVER_HOST + "/code/randomVerifyCode?codeKey=" + captchaKey,
                            getExternalCacheDir().getPath(), captchaKey + ".jpg", new DownloadUtils.OnDownloadListener() {
                                @Override
                                public void onDownloadSuccess(File file) {
                                    LogUtils.e("========文件目录======" + file.getPath());
                                    // The download callback comes off the main thread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            DismissPregressDialog(ActivityChangePayPwd.this);
                                            Glide.with(ActivityChangePayPwd.this)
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
                                    DismissPregressDialog(ActivityChangePayPwd.this);
                                    ToastUtils.showShort("图片验证码加载失败");
                                }
                            });
                    //隐藏手机号中间四位
                    try {
                        JSONObject jsonObject = new JSONObject(SPUtils.getInstance().getString("userdata"));
                        String phone = jsonObject.getString("phone");
                        // For an 11-digit number such as 12345678901 this shows 123****8901: the
                        // first three digits, four stars, then everything from index 7 on. Missing
                        // userdata, a missing phone or a number shorter than seven characters
                        // throws, which is caught below and leaves the field as it was.
                        txt_phone.setText(phone.substring(0, 3) + "****" + phone.substring(7, phone.length()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2://发送验证码
                    // The SMS request carries the stored phone, the captchaKey of the image loaded
                    // last, the picture code typed for it and smsType RESET_PAY_PASSWORD.
                    ShowPregressDialog(ActivityChangePayPwd.this);
                    try {
                        JSONObject jsonObject = new JSONObject();
                        JSONObject userdata = new JSONObject(SPUtils.getInstance().getString("userdata"));
                        jsonObject.put("phone", userdata.getString("phone"));
                        jsonObject.put("codeKey", captchaKey);
                        jsonObject.put("code", edit_tpyzm.getText().toString());
                        jsonObject.put("smsType", "RESET_PAY_PASSWORD");
                        RequstOkHttp.getInstance().Post(jsonObject.toString(), ServerApi.sms, new okhttp3.Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                DismissPregressDialog(ActivityChangePayPwd.this);
                                ToastUtils.showShort("请求失败");
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                DismissPregressDialog(ActivityChangePayPwd.this);
                                String s = response.body().string();
                                LogUtils.e("========忘记支付密码验证码=====" + s);
                                try {
                                    JSONObject jsonObject1 = new JSONObject(s);
                                    // Only code 200 starts the countdown; times is reset first so
                                    // each countdown begins at 60, and sendEmptyMessage hands the
                                    // tick to the main-thread handler whichever thread this
                                    // callback runs on.
                                    if (jsonObject1.getInt("code") == 200) {
                                        times = 60;
                                        handler.sendEmptyMessage(3);
                                    }
                                    // The server's msg is shown whether or not the code was 200.
                                    ToastUtils.showShort(jsonObject1.getString("msg"));
                                } catch (JSONException e) {
                                    // A body that is not JSON, or lacks code or msg, is only
                                    // logged, and the countdown does not start.
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception e) {
                        // If userdata is missing or is not JSON, no request is sent and the dialog
                        // is closed here.
                        e.printStackTrace();
                        DismissPregressDialog(ActivityChangePayPwd.this);
                    }
                    break;
                case 3://验证码倒计时
                    // The button stays disabled while the countdown runs, so no second SMS can be
                    // requested in that time.
                    txt_send_msg.setEnabled(false);
                    txt_send_msg.setText("(" + times + "s)重新获取");
                    // With times at 60 the label reads (60s)重新获取, times drops to 59 and the next
                    // tick is queued one second later. The tick that shows (1s) drops times to 0,
                    // and the label turns back to 发送验证码 at once, so the wait lasts about 59
                    // seconds.
                    times--;
                    if (times <= 0) {
                        txt_send_msg.setEnabled(true);
                        txt_send_msg.setText("发送验证码");
                    } else {
                        handler.sendEmptyMessageDelayed(3, 1000);
                    }
                    break;
                case 4://校验短信验证码
                    String yzm = edit_yzm.getText().toString();
                    if (TextUtils.isEmpty(yzm)) {
                        ToastUtils.showShort("请输入短信验证码");
                        // An empty SMS code stops here, before any dialog is shown or request
                        // sent.
                        break;
                    }
                    ShowPregressDialog(ActivityChangePayPwd.this, false);
                    try {
                        JSONObject params = new JSONObject();
                        JSONObject userdata = new JSONObject(SPUtils.getInstance().getString("userdata"));
                        // The check sends the stored phone, the same smsType as the SMS request
                        // and the typed code; the picture code is not sent again.
                        params.put("phone", userdata.getString("phone"));
                        params.put("smsType", "RESET_PAY_PASSWORD");
                        params.put("code", yzm);
                        RequstOkHttp.getInstance().Post(params.toString(), ServerApi.checkSmsCode, new okhttp3.Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                DismissPregressDialog(ActivityChangePayPwd.this);
                                ToastUtils.showShort("请求失败");
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                DismissPregressDialog(ActivityChangePayPwd.this);
                                String s = response.body().string();
                                LogUtils.e("==========校验忘记支付密码验证码=====" + s);
                                try {
                                    JSONObject jsonObject1 = new JSONObject(s);
                                    // The server's msg is shown before the code is looked at, so
                                    // it also appears on success, just before this screen closes.
                                    ToastUtils.showShort(jsonObject1.getString("msg"));
                                    // The check's data is the key that lets setPayPassword replace
                                    // the old pay password. The success screen of "修改原支付密码"
                                    // closes ActivityChangeOldPayPwd and both password steps, so
                                    // this screen closes itself here.
                                    if (jsonObject1.getInt("code") == 200) {
                                        Intent intent = new Intent(ActivityChangePayPwd.this, ActivitySetPayPassOne.class);
                                        intent.putExtra("atype", "修改原支付密码");
                                        intent.putExtra("data", jsonObject1.getString("data"));
                                        startActivity(intent);
                                        finish();
                                    }
                                } catch (Exception e) {
                                    // A non-JSON body, or code 200 without a data field, is only
                                    // logged, and the screen stays open.
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        DismissPregressDialog(ActivityChangePayPwd.this);
                    }
                    break;
            }
        }
    };
}
