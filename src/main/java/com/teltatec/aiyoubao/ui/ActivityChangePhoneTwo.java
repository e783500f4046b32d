/*
 * Runs the first step of changing the account's phone number. It shows the stored number masked
 * and loads an image captcha. After the captcha is entered it sends an SMS code to the stored
 * number, then checks that code and binds with the key the server returns. All work goes through
 * the handler's messages: 1 loads the captcha, 2 requests the SMS, 3 ticks the resend countdown,
 * and 4 checks the code and binds. The click listener checks inputs, copies them into the str_
 * fields and posts the messages. The handler then reads those fields and captchaKey, so message 2
 * relies on a message 1 having set the key of the image on screen.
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

import com.blankj.utilcode.util.ActivityUtils;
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

public class ActivityChangePhoneTwo extends BaseActivity {
    /**
     * Shows the masked stored number, and its text is only checked for emptiness. Every request
     * reads the full number from the "userdata" preference instead.
     */
    private TextView edit_phone;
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
        setContentView(R.layout.activitychangphone_two);
        view_bar = findViewById(R.id.view_bar);
        // The cast requires view_bar's parent in the layout to be a LinearLayout. Its height is
        // set to the status bar height so the content starts below the bar.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view_bar
                .getLayoutParams();
        layoutParams.height = BarUtils.getStatusBarHeight();
        view_bar.setLayoutParams(layoutParams);
        edit_tpyzm = findViewById(R.id.edit_tpyzm);
        img_code = findViewById(R.id.img_code);
        img_code.setOnClickListener(listener);
        edit_phone = findViewById(R.id.edit_phone);//手机号
        edit_yzm = findViewById(R.id.edit_yzm);//验证码
        txt_send_msg = findViewById(R.id.txt_send_msg);
        txt_send_msg.setOnClickListener(listener);
        rela_back = findViewById(R.id.rela_back);
        rela_back.setOnClickListener(listener);
        txt_next = findViewById(R.id.txt_next);
        txt_next.setOnClickListener(listener);
        // Fills the phone field and fetches the first captcha, which also sets captchaKey before
        // any SMS can be requested.
        handler.sendEmptyMessage(1);
    }
    /**
     * These hold the inputs as read at the last click. The handler reads them when it runs, so
     * messages 2 and 4 send exactly what was typed when the button was pressed.
     */
    private String str_phone = "";
    private String str_yzm = "";
    private String str_tpyzm = "";
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Sending only needs the phone text and the captcha answer, because the SMS code does
            // not exist yet.
            if (view == txt_send_msg) {
                str_phone = edit_phone.getText().toString();
                str_tpyzm = edit_tpyzm.getText().toString();

                if (TextUtils.isEmpty(str_phone)) {
                    ToastUtils.showShort("请输入手机号");
                } else if (TextUtils.isEmpty(str_tpyzm)) {
                    ToastUtils.showShort("请输入图片验证码");
                } else {
                    handler.sendEmptyMessage(2);
                }
            } else if (view == rela_back) {
                ActivityChangePhoneTwo.this.finish();

            } else if (view == txt_next) {
                str_phone = edit_phone.getText().toString();
                str_tpyzm = edit_tpyzm.getText().toString();
                str_yzm = edit_yzm.getText().toString();
                if (TextUtils.isEmpty(str_phone)) {
                    ToastUtils.showShort("请输入手机号");
                } else if (TextUtils.isEmpty(str_tpyzm)) {
                    ToastUtils.showShort("请输入图片验证码");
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
     * Seconds left before the send button is enabled again. It is reset to 60 on each successful
     * SMS request and lowered once per message 3.
     */
    private int times = 60;
    /**
     * Stays empty until the first message 1 runs and is replaced on every reload.
     */
    private String captchaKey = "";
    /**
     * Created during construction on the main thread, so its messages are handled there. That lets
     * the network callbacks hand UI work such as the countdown back to it by posting messages.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    //显示手机号并加载图片验证码
                    try {
                        JSONObject json = new JSONObject(SPUtils.getInstance().getString("userdata"));
                        String phone = json.getString("phone");
                        // Keeps the first three characters and everything from index 7, so
                        // "13812345678" becomes "138****5678". A string shorter than seven
                        // characters throws, the catch below handles it, and the field stays
                        // unchanged.
                        phone = phone.substring(0, 3) + "****" + phone.substring(7, phone.length());
                        edit_phone.setText(phone);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Both download callbacks dismiss this dialog, on success and on failure.
                    ShowPregressDialog(ActivityChangePhoneTwo.this);
                    // The current time in milliseconds is both the codeKey sent to the server and
                    // the cache file name. Message 2 sends captchaKey back as codeKey, so captchaKey must not
                    // change between loading the image and sending the SMS. Each reload of the
                    // image replaces it, and any code typed for an older image no longer matches.
                    captchaKey = System.currentTimeMillis() + "";
                    DownloadUtils.getInstance().download(ServerApi.SERVER_HOST + "/code/randomVerifyCode?codeKey=" + captchaKey,
                            getExternalCacheDir().getPath(), captchaKey + ".jpg", new DownloadUtils.OnDownloadListener() {
                                @Override
                                public void onDownloadSuccess(File file) {
                                    LogUtils.e("========文件目录======" + file.getPath());
                                    // The download listener is not assumed to run on the main
                                    // thread, so dismissing the dialog and drawing the image are
                                    // posted to it.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            DismissPregressDialog(ActivityChangePhoneTwo.this);
                                            //绘制Bitmap
                                            Glide.with(ActivityChangePhoneTwo.this).load(file).into(img_code);
                                        }
                                    });
                                }

                                @Override
                                public void onDownloading(int progress) {

                                }

                                @Override
                                public void onDownloadFailed(Exception e) {
                                    // On failure the image view keeps whatever captcha it showed
                                    // before, while captchaKey already names the new one.
                                    DismissPregressDialog(ActivityChangePhoneTwo.this);
                                    ToastUtils.showShort("图片验证码加载失败");
                                }
                            });
                    break;
                case 2:
                    //发送短信验证码到旧手机
                    ShowPregressDialog(ActivityChangePhoneTwo.this, false);
                    // The SMS goes to the stored number, not the displayed text. codeKey and code
                    // together let the server match the typed answer to the image it served.
                    JSONObject json = new JSONObject();
                    try {
                        JSONObject json_last = new JSONObject(SPUtils.getInstance().getString("userdata"));
                        json.put("phone", json_last.getString("phone"));
                        json.put("codeKey", captchaKey);
                        json.put("code", str_tpyzm);
                        // The check request in message 4 sends this same smsType value.
                        json.put("smsType", "UNTIE_MOBILE");

                        RequstOkHttp.getInstance().Post(json.toString(), ServerApi.smsOldPhone, new okhttp3.Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                DismissPregressDialog(ActivityChangePhoneTwo.this);
                                ToastUtils.showShort("请求失败");
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                DismissPregressDialog(ActivityChangePhoneTwo.this);
                                String body = response.body().string();
                                LogUtils.e("========发送短信到旧手机============" + body);
                                try {
                                    JSONObject json_s = new JSONObject(body);
                                    // Only code 200 starts the countdown. The server's msg is
                                    // shown whatever the code.
                                    if (json_s.getInt("code") == 200) {
                                        times = 60;
                                        // Posting message 3 from the OkHttp callback moves the
                                        // countdown onto the handler's thread.
                                        handler.sendEmptyMessage(3);
                                    }
                                    ToastUtils.showShort(json_s.getString("msg"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case 3:
                    //倒计时
                    txt_send_msg.setEnabled(false);
                    // The label is drawn before the decrement. With times at 60 it shows "(60s)",
                    // drops to 59 and reschedules one second later. When it shows "(1s)", times
                    // reaches 0, so the button is enabled and its text reset, giving 60 ticks in
                    // all.
                    txt_send_msg.setText("(" + times + "s)" + "重新获取");
                    times--;
                    if (times <= 0) {
                        txt_send_msg.setEnabled(true);
                        txt_send_msg.setText("发送验证码");
                    } else {
                        handler.sendEmptyMessageDelayed(3, 1000);
                    }
                    break;

                case 4:
                    //校验短信验证码后绑定手机号
                    ShowPregressDialog(ActivityChangePhoneTwo.this, false);
                    JSONObject json_1 = new JSONObject();
                    try {
                        JSONObject json_last = new JSONObject(SPUtils.getInstance().getString("userdata"));
                        // The check sends the stored number and the typed SMS code only. The
                        // captcha plays no part here.
                        json_1.put("phone", json_last.getString("phone"));
                        json_1.put("smsType", "UNTIE_MOBILE");
                        json_1.put("code", str_yzm);
                        RequstOkHttp.getInstance().Post(json_1.toString(), ServerApi.checkSmsCode, new okhttp3.Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                DismissPregressDialog(ActivityChangePhoneTwo.this);
                                ToastUtils.showShort("请求失败");
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                // The progress dialog is not dismissed here on purpose, so it
                                // stays up through the bind request on success. It is closed in
                                // the else branch, the catch, or the bind callbacks.
                                String body = response.body().string();
                                LogUtils.e("========旧手机校验============" + body);
                                try {
                                    JSONObject json_s = new JSONObject(body);
                                    if (json_s.getInt("code") == 200) {
                                        JSONObject json = new JSONObject();
                                        // The check response's data string becomes the bind
                                        // request's codeKey, which chains the two calls. The bind
                                        // call sends nothing else.
                                        json.put("codeKey",json_s.getString("data"));
                                        RequstOkHttp.getInstance().Post(json.toString(), ServerApi.bindPhone, new okhttp3.Callback() {
                                            @Override
                                            public void onFailure(Call call, IOException e) {
                                                DismissPregressDialog(ActivityChangePhoneTwo.this);
                                                ToastUtils.showShort("请求失败");
                                            }

                                            @Override
                                            public void onResponse(Call call, Response response) throws IOException {
                                                DismissPregressDialog(ActivityChangePhoneTwo.this);
                                                String s = response.body().string();
                                                LogUtils.e("============绑定手机号======"+s);
                                                try {
                                                    JSONObject json_bind = new JSONObject(s);
                                                    if(json_bind.getInt("code") == 200){
                                                        // On success the earlier ActivityChangePhone screen
                                                        // is closed and ActivityChangeOK is opened with the
                                                        // "atype" label. Then this screen finishes, so going
                                                        // back skips the whole flow.
                                                        ActivityUtils.finishActivity(ActivityChangePhone.class);
                                                        Intent next = new Intent(ActivityChangePhoneTwo.this, ActivityChangeOK.class);
                                                        next.putExtra("atype", "更换手机号");
                                                        startActivity(next);
                                                        finish();
                                                    }
                                                    // The bind response's msg is shown for success and
                                                    // failure alike.
                                                    ToastUtils.showShort(json_bind.getString("msg"));
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    } else {
                                        DismissPregressDialog(ActivityChangePhoneTwo.this);
                                    }
                                    // This msg comes from the check response and is shown in both
                                    // branches, so on success it appears before the bind result's
                                    // message.
                                    ToastUtils.showShort(json_s.getString("msg"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    DismissPregressDialog(ActivityChangePhoneTwo.this);
                                    ToastUtils.showShort("服务器异常");
                                }

                            }
                        });


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
}
