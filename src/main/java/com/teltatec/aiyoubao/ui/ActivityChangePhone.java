/*
 * Drives the new-number check through one click listener and a main-thread handler. The listener
 * copies the typed number and codes into str_phone, str_tpyzm and str_yzm, checks that they are
 * not empty and posts a message; the handler cases read those fields, so each click refreshes them
 * before its message is sent. Message 1 ties the picture code to captchaKey, and message 2 sends
 * that key and the typed picture code to request an SMS for the typed number. Message 3 counts
 * down the resend button, and message 4 checks the SMS code and opens the second step.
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
 * First step of changing the bound phone number: the new number is checked with a picture code and
 * an SMS sent to it. The server keeps the checked number, and ActivityChangePhoneTwo then confirms
 * the change from the old number and closes this step.
 */
public class ActivityChangePhone extends BaseActivity {
    private EditText edit_phone;
    private EditText edit_yzm;
    private EditText edit_tpyzm;
    private ImageView img_code;
    private TextView txt_send_msg;
    private RelativeLayout rela_back;
    private TextView txt_next;
    private View view_bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activitychangephone);
        view_bar = findViewById(R.id.view_bar);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view_bar
                .getLayoutParams();
        layoutParams.height = BarUtils.getStatusBarHeight();
        // The placeholder view takes the status bar's height so the layout starts below the bar.
        view_bar.setLayoutParams(layoutParams);
        edit_tpyzm = findViewById(R.id.edit_tpyzm);
        img_code = findViewById(R.id.img_code);
        img_code.setOnClickListener(listener);
        edit_phone = findViewById(R.id.edit_phone);//新手机号
        edit_yzm = findViewById(R.id.edit_yzm);//验证码
        txt_send_msg = findViewById(R.id.txt_send_msg);
        txt_send_msg.setOnClickListener(listener);
        rela_back = findViewById(R.id.rela_back);
        rela_back.setOnClickListener(listener);
        txt_next = findViewById(R.id.txt_next);
        txt_next.setOnClickListener(listener);
        // The first picture code loads as soon as the screen opens.
        handler.sendEmptyMessage(1);
    }

    /**
     * Snapshots of the input fields, written by the listener just before it posts message 2 or 4
     * and read by those cases.
     */
    private String str_phone = "";
    private String str_yzm = "";
    private String str_tpyzm = "";
    /**
     * One listener serves all four clickable views and tells them apart by identity.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == txt_send_msg) {
                str_phone = edit_phone.getText().toString();
                str_tpyzm = edit_tpyzm.getText().toString();
                if (TextUtils.isEmpty(str_phone)) {
                    ToastUtils.showShort("请输入新手机号");
                } else if (TextUtils.isEmpty(str_tpyzm)) {
                    ToastUtils.showShort("请输入图片验证码");
                } else {
                    handler.sendEmptyMessage(2);
                }
            } else if (view == rela_back) {
                ActivityChangePhone.this.finish();
            } else if (view == txt_next) {
                // Next reads the number again, so message 4 checks whatever number is in the field
                // now, which need not be the one the SMS went to.
                str_phone = edit_phone.getText().toString();
                str_yzm = edit_yzm.getText().toString();
                if (TextUtils.isEmpty(str_phone)) {
                    ToastUtils.showShort("请输入新手机号");
                } else if (TextUtils.isEmpty(str_yzm)) {
                    ToastUtils.showShort("请输入短信验证码");
                } else {
                    handler.sendEmptyMessage(4);
                }
            } else if (view == img_code) {
                handler.sendEmptyMessage(1);
            }
        }
    };
    /**
     * Seconds left on the resend countdown; set back to 60 on each successful SMS send and lowered
     * by one on each tick of message 3.
     */
    private int times = 60;
    /**
     * Captcha key: the time the picture code was loaded, sent back as codeKey with the SMS request.
     */
    private String captchaKey = "";
    /**
     * 1 loads the picture code, 2 sends the SMS to the new number, 3 ticks the countdown, 4 checks
     * the SMS code and goes on to the second step.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The no-argument Handler binds to the main looper here, because the activity is built
            // on the main thread, so these cases may touch views directly.
            switch (msg.what) {
                case 1://获取图形验证码
                    ShowPregressDialog(ActivityChangePhone.this);
                    // The current time in milliseconds names both the image request and its cached
                    // file "<key>.jpg"; each reload makes a new key, and message 2 sends the
                    // latest one.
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
                                            DismissPregressDialog(ActivityChangePhone.this);
                                            Glide.with(ActivityChangePhone.this).load(file).into(img_code);
                                        }
                                    });
                                }

                                @Override
                                public void onDownloading(int progress) {

                                }

                                @Override
                                public void onDownloadFailed(Exception e) {
                                    DismissPregressDialog(ActivityChangePhone.this);
                                    ToastUtils.showShort("图片验证码加载失败");
                                }
                            });
                    break;
                case 2://发送短信验证码到新手机
                    ShowPregressDialog(ActivityChangePhone.this, false);
                    JSONObject json = new JSONObject();
                    try {
                        // The SMS goes to the new number, with the key and picture code of the
                        // image loaded last and smsType BIND_MOBILE.
                        json.put("phone", str_phone);
                        json.put("codeKey", captchaKey);
                        json.put("code", str_tpyzm);
                        json.put("smsType", "BIND_MOBILE");
                        RequstOkHttp.getInstance().Post(json.toString(), ServerApi.sms, new okhttp3.Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                DismissPregressDialog(ActivityChangePhone.this);
                                ToastUtils.showShort("请求失败");
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                DismissPregressDialog(ActivityChangePhone.this);
                                String s = response.body().string();
                                LogUtils.e("========发送短信到新手机============" + s);
                                try {
                                    JSONObject json_s = new JSONObject(s);
                                    // Only code 200 starts the countdown; times is reset first so
                                    // it begins at 60, and the tick is handed to the main-thread
                                    // handler whichever thread runs this callback.
                                    if (json_s.getInt("code") == 200) {
                                        times = 60;
                                        handler.sendEmptyMessage(3);
                                    }
                                    ToastUtils.showShort(json_s.getString("msg"));
                                } catch (JSONException e) {
                                    // A body that is not JSON, or lacks code or msg, is only
                                    // logged and no countdown starts.
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception e) {
                        // Any exception before the request is sent closes the dialog here.
                        e.printStackTrace();
                        DismissPregressDialog(ActivityChangePhone.this);
                    }
                    break;
                case 3://倒计时
                    txt_send_msg.setEnabled(false);
                    // With times at 60 the label reads (60s)重新获取 and times drops to 59; the tick
                    // that shows (1s) drops times to 0, so the label turns back to 发送验证码 at once,
                    // after about 59 seconds.
                    txt_send_msg.setText("(" + times + "s)" + "重新获取");
                    times--;
                    if (times <= 0) {
                        txt_send_msg.setEnabled(true);
                        txt_send_msg.setText("发送验证码");
                    } else {
                        handler.sendEmptyMessageDelayed(3, 1000);
                    }
                    break;
                case 4://校验新手机的短信验证码
                    ShowPregressDialog(ActivityChangePhone.this, false);
                    JSONObject json_1 = new JSONObject();
                    try {
                        // The check pairs the number and code read at the last Next click with
                        // smsType BIND_MOBILE, the same type the SMS was requested with.
                        json_1.put("phone", str_phone);
                        json_1.put("smsType", "BIND_MOBILE");
                        json_1.put("code", str_yzm);
                        RequstOkHttp.getInstance().Post(json_1.toString(), ServerApi.checkSmsCode, new okhttp3.Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                DismissPregressDialog(ActivityChangePhone.this);
                                ToastUtils.showShort("请求失败");
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                DismissPregressDialog(ActivityChangePhone.this);
                                String s = response.body().string();
                                LogUtils.e("========新手机校验============" + s);
                                try {
                                    JSONObject json_s = new JSONObject(s);
                                    // This step stays open; the second step closes it once the
                                    // number is bound.
                                    if (json_s.getInt("code") == 200) {
                                        startActivity(new Intent(ActivityChangePhone.this, ActivityChangePhoneTwo.class));
                                    }
                                    // The server's msg is shown for every parsed reply, after the
                                    // second step has been started when the code was 200.
                                    ToastUtils.showShort(json_s.getString("msg"));
                                } catch (JSONException e) {
                                    // A non-JSON body, or one lacking code or msg, is only logged
                                    // and nothing opens.
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        DismissPregressDialog(ActivityChangePhone.this);
                    }
                    break;
            }
        }
    };
}
