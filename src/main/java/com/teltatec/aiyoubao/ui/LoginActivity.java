/*
 * Drives a login screen with two modes, password and SMS code, chosen by loginType. The shared
 * click listener reads and checks the inputs, then posts numbered messages to handler, which does
 * the work: 1 sends the login request, 2 switches mode, 3 loads a picture captcha, 4 requests an
 * SMS code, 5 runs the resend countdown and 6 fetches a key pair. The str_ fields, captchaKey and
 * times carry state between the listener and the handler cases. A successful login leads through
 * message 6, which stores the keys and opens MainActivity.
 */
package com.teltatec.aiyoubao.ui;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
 * 登录
 */
public class LoginActivity extends BaseActivity {

    private TextView txt_1;
    private RelativeLayout rela_1;
    private TextView txt_2;
    private RelativeLayout rela_2;
    private RelativeLayout rela_3;
    private TextView txt_3;
    private TextView txt_dx;
    private ImageView img_code;
    private EditText edit_phone;
    private EditText edit_pwd;
    private EditText edit_tpyzm;
    private EditText edit_dxyzm;
    private ImageView img_yanjin;
    private TextView txt_send;
    /**
     * Read by the listener and by message 1 to choose the checks and the endpoint; only message 2
     * changes it, flipping it between 1 and 2.
     */
    private int loginType = 1;//1为密码登录   2为短信登录
    /**
     * Copied from the inputs on each login tap and sent in the request bodies; they stay empty
     * until then.
     */
    private String str_phone = "";
    private String str_pwd = "";
    private String str_dxyzm = "";
    private TextView txt_login_bt;
    /**
     * One listener serves every clickable view and dispatches by comparing identity with the
     * stored view fields, so a view must be bound in onCreate before its clicks can match.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == txt_login_bt) {
                // All four inputs are copied whatever the mode, so message 1 sees the latest text
                // for whichever fields it sends.
                str_phone = edit_phone.getText().toString();
                str_pwd = edit_pwd.getText().toString();
                str_dxyzm = edit_dxyzm.getText().toString();
                str_tpyzm = edit_tpyzm.getText().toString();
                if (loginType == 1) {
                    if (TextUtils.isEmpty(str_phone)) {
                        ToastUtils.showShort("请输入帐号");
                        return;
                    }
                    if (TextUtils.isEmpty(str_pwd)) {
                        ToastUtils.showShort("请输入密码");
                        return;
                    }
                    // Checked before the regex so that a short password gets its own message; a
                    // 7-character password stops here, not at the format message.
                    if (str_pwd.length() < 8) {
                        ToastUtils.showShort("密码长度不能小于8位");
                        return;
                    }
                    // For example "abc12345" passes, while "12345678" fails because it is digits
                    // only.
                    if (rexCheckPassword(str_pwd) == false) {
                        ToastUtils.showShort("密码格式应为8-20位字母，数字或符号组成");
                        return;
                    }
                    // Message 1 reads str_phone and str_pwd from the fields, so they must be set
                    // above before this send.
                    handler.sendEmptyMessage(1);
                } else {
                    // SMS mode only checks that the fields are present; no format check is applied
                    // to the phone or the codes.
                    if (TextUtils.isEmpty(str_phone)) {
                        ToastUtils.showShort("请输入帐号");
                        return;
                    }
                    if (TextUtils.isEmpty(str_tpyzm)) {
                        ToastUtils.showShort("请输入图片验证码");
                        return;
                    }
                    if (TextUtils.isEmpty(str_dxyzm)) {
                        ToastUtils.showShort("请输入短信验证码");
                        return;
                    }
                    handler.sendEmptyMessage(1);
                }
            } else if (v == txt_dx) {
                // Message 2 toggles the mode, and a switch into SMS mode also loads a fresh
                // captcha.
                handler.sendEmptyMessage(2);
            } else if (v == img_code) {
                // A tap on the picture reloads it under a new captchaKey, so the old picture code
                // no longer matches.
                handler.sendEmptyMessage(3);
            } else if (v == img_yanjin) {
                // mimakejian records whether the password is shown; each tap flips it and changes
                // the icon and the input type together.
                if (mimakejian) {
                    mimakejian = false;
                    img_yanjin.setBackgroundResource(R.mipmap.yanjing_down);
                    edit_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    mimakejian = true;
                    img_yanjin.setBackgroundResource(R.mipmap.yanjin_up);
                    edit_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
            } else if (v == txt_send) {
                // An SMS request needs only the phone and the picture code; message 4 sends the
                // values copied here.
                str_phone = edit_phone.getText().toString();
                str_tpyzm = edit_tpyzm.getText().toString();
                if (TextUtils.isEmpty(str_phone)) {
                    ToastUtils.showShort("请输入帐号");
                    return;
                }
                if (TextUtils.isEmpty(str_tpyzm)) {
                    ToastUtils.showShort("请输入图片验证码");
                    return;
                }
                handler.sendEmptyMessage(4);
            } else if (v == login_user_agreemen) {
                // The agreement and privacy links both open ActivityXyWeb and pass the URL and
                // page title as extras.
                Intent intent = new Intent(LoginActivity.this, ActivityXyWeb.class);
                intent.putExtra("str_url", ServerApi.service_Agreement);
                intent.putExtra("str_title", "服务协议");
                startActivity(intent);
            } else if (v == login_user_privacy) {
                Intent intent = new Intent(LoginActivity.this, ActivityXyWeb.class);
                intent.putExtra("str_url", ServerApi.private_Agreement);
                intent.putExtra("str_title", "隐私政策");
                startActivity(intent);
            }
        }
    };
    private String str_tpyzm = "";
    /**
     * Starts false, so the first tap on img_yanjin switches the password to visible.
     */
    private boolean mimakejian = false;
    private TextView login_user_agreemen;
    private TextView login_user_privacy;

    /**
     * Binds the views and attaches the shared listener. No mode views are hidden here and no
     * captcha is loaded, so the first picture arrives only on a switch into SMS mode.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loginactiviy);
        edit_phone = findViewById(R.id.edit_phone);
        edit_pwd = findViewById(R.id.edit_pwd);
        txt_login_bt = findViewById(R.id.txt_login_bt);
        txt_login_bt.setOnClickListener(listener);

        //属于短信登录
        txt_1 = findViewById(R.id.txt_1);
        rela_1 = findViewById(R.id.rela_1);

        txt_2 = findViewById(R.id.txt_2);
        rela_2 = findViewById(R.id.rela_2);
        //属于密码登录
        rela_3 = findViewById(R.id.rela_3);
        txt_3 = findViewById(R.id.txt_3);
        txt_dx = findViewById(R.id.txt_dx);
        // setFlags replaces all of the paint's flags, which is why anti-aliasing is turned back on
        // in the next line.
        txt_dx.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//添加下划线
        txt_dx.getPaint().setAntiAlias(true);//抗锯齿
        txt_dx.setOnClickListener(listener);

        img_code = findViewById(R.id.img_code);
        img_code.setOnClickListener(listener);
        edit_tpyzm = findViewById(R.id.edit_tpyzm);
        edit_dxyzm = findViewById(R.id.edit_dxyzm);
        img_yanjin = findViewById(R.id.img_yanjin);
        img_yanjin.setOnClickListener(listener);
        txt_send = findViewById(R.id.txt_send);
        txt_send.setOnClickListener(listener);
        login_user_agreemen = findViewById(R.id.login_user_agreemen);
        login_user_privacy = findViewById(R.id.login_user_privacy);
        login_user_agreemen.setOnClickListener(listener);
        login_user_privacy.setOnClickListener(listener);
    }

    /**
     * Created on the activity's main thread, so its cases run there. The OkHttp callbacks run on
     * other threads and route later steps back through sendEmptyMessage.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:

                    // Both branches post JSON with the phone. Password mode adds "password" and
                    // goes to ServerApi.login; SMS mode adds the SMS code as "code" and goes to
                    // ServerApi.smsLogin.
                    if (loginType == 1) {
                        ShowPregressDialog(LoginActivity.this);
                        JSONObject object = new JSONObject();
                        try {
                            object.put("phone", str_phone);
                            object.put("password", str_pwd);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Success is decided by the code field in the body, not the HTTP status.
                        // On 200, data.accessToken is stored with commit set to true and message 6
                        // follows.
                        RequstOkHttp.getInstance().Post(object.toString(), ServerApi.login, new okhttp3.Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                DismissPregressDialog(LoginActivity.this);
                                ToastUtils.showShort("请求失败");
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                DismissPregressDialog(LoginActivity.this);
                                String str = response.body().string();
                                LogUtils.e("=========登录结果======" + response.code());
                                try {
                                    JSONObject object1 = new JSONObject(str);
                                    if (object1.getInt("code") == 200) {
                                        SPUtils.getInstance().put("accessToken", object1.getJSONObject("data").getString("accessToken"), true);
                                        handler.sendEmptyMessage(6);
                                    } else {
                                        ToastUtils.showShort(object1.getString("msg"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    ToastUtils.showShort("解析失败");
                                }
                            }
                        });
                    } else {
                        ShowPregressDialog(LoginActivity.this);
                        JSONObject object = new JSONObject();
                        try {
                            object.put("phone", str_phone);
                            object.put("code", str_dxyzm);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        RequstOkHttp.getInstance().Post(object.toString(), ServerApi.smsLogin, new okhttp3.Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                DismissPregressDialog(LoginActivity.this);
                                ToastUtils.showShort("请求失败");
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                DismissPregressDialog(LoginActivity.this);
                                String str = response.body().string();
                                LogUtils.e("======短信===登录结果======" + response.code());
                                try {
                                    JSONObject object1 = new JSONObject(str);
                                    if (object1.getInt("code") == 200) {
                                        SPUtils.getInstance().put("accessToken", object1.getJSONObject("data").getString("accessToken"), true);
                                        handler.sendEmptyMessage(6);
                                    } else {
                                        ToastUtils.showShort(object1.getString("msg"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    ToastUtils.showShort("解析失败");
                                }
                            }
                        });
                    }
                    break;
                case 2:
                    // Entering SMS mode shows txt_1, rela_1, txt_2 and rela_2, hides txt_3 and
                    // rela_3, and relabels txt_dx to offer password login.
                    if (loginType == 1) {
                        loginType = 2;
                        txt_1.setVisibility(View.VISIBLE);
                        rela_1.setVisibility(View.VISIBLE);
                        txt_2.setVisibility(View.VISIBLE);
                        rela_2.setVisibility(View.VISIBLE);
                        txt_3.setVisibility(View.GONE);
                        rela_3.setVisibility(View.GONE);
                        txt_dx.setText("密码登录");
                        // Each switch into SMS mode requests a new captcha, which replaces
                        // captchaKey.
                        handler.sendEmptyMessage(3);
                    } else {
                        loginType = 1;
                        txt_1.setVisibility(View.GONE);
                        rela_1.setVisibility(View.GONE);
                        txt_2.setVisibility(View.GONE);
                        rela_2.setVisibility(View.GONE);
                        txt_3.setVisibility(View.VISIBLE);
                        rela_3.setVisibility(View.VISIBLE);
                        txt_dx.setText("短信验证码登录");
                    }
                    break;
                case 3:
                    // The dialog is dismissed on both the success and the failure path below.
                    ShowPregressDialog(LoginActivity.this);

                    // The timestamp is the codeKey for this picture and doubles as its file name.
                    // Message 4 sends the same captchaKey, so every reload replaces the key that the
                    // server will check. For example, if captchaKey is "1700000000000", the picture is
                    // saved as 1700000000000.jpg and codeKey=1700000000000 is sent.
                    captchaKey = System.currentTimeMillis() + "";
                    // The picture is saved in the external cache directory under captchaKey plus
                    // ".jpg", so each reload writes a new file name.
                    DownloadUtils.getInstance().download(ServerApi.SERVER_HOST + "/code/randomVerifyCode?codeKey=" + captchaKey, getExternalCacheDir().getPath(), captchaKey + ".jpg",
                            new DownloadUtils.OnDownloadListener() {
                                @Override
                                public void onDownloadSuccess(File file) {
                                    LogUtils.e("========文件目录======" + file.getPath());
                                    // The dialog dismissal and the Glide load into img_code touch
                                    // views, so they run through runOnUiThread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            DismissPregressDialog(LoginActivity.this);
                                            Glide.with(LoginActivity.this).load(file).into(img_code);
                                        }
                                    });

                                }

                                @Override
                                public void onDownloading(int progress) {

                                }

                                @Override
                                public void onDownloadFailed(Exception e) {
                                    DismissPregressDialog(LoginActivity.this);
                                    ToastUtils.showShort("图片验证码加载失败");
                                }
                            });
                    break;
                case 4:
                    // Requests an SMS code for the phone, proving the picture code against
                    // captchaKey, with smsType LOGIN.
                    ShowPregressDialog(LoginActivity.this);
                    JSONObject object = new JSONObject();
                    try {
                        object.put("phone", str_phone);
                        // captchaKey must match the picture the user read. Tapping img_code before sending
                        // changes it.
                        object.put("codeKey", captchaKey);
                        object.put("code", str_tpyzm);
                        object.put("smsType", "LOGIN");
                        RequstOkHttp.getInstance().Post(object.toString(), ServerApi.sms, new okhttp3.Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                DismissPregressDialog(LoginActivity.this);
                                ToastUtils.showShort("请求失败");
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                DismissPregressDialog(LoginActivity.this);
                                String str = response.body().string();
                                LogUtils.e("========登录验证码=====" + str);
                                try {
                                    JSONObject object1 = new JSONObject(str);
                                    // On code 200 the countdown is reset to 60 and started. The
                                    // server's msg is shown in either case.
                                    if (object1.getInt("code") == 200) {
                                        times = 60;
                                        handler.sendEmptyMessage(5);
                                    }
                                    ToastUtils.showShort(object1.getString("msg"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case 5:
                    // Each run shows times, decrements it, and posts itself again one second later
                    // until times reaches 0. Starting at 60, it shows "(60s)" at once, reaches
                    // "(1s)" about 59 seconds later, and then restores the button in the same run.
                    txt_send.setEnabled(false);
                    txt_send.setText("(" + times + "s)重新获取");
                    times--;
                    if (times <= 0) {
                        txt_send.setEnabled(true);
                        txt_send.setText("发送验证码");
                    } else {
                        handler.sendEmptyMessageDelayed(5, 1000);
                    }
                    break;
                case 6:
                    // After a login, this fetches the publicKey and privateKey from
                    // ServerApi.getKey.
                    ShowPregressDialog(LoginActivity.this, false);

                    RequstOkHttp.getInstance().Get(ServerApi.getKey, new okhttp3.Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            DismissPregressDialog(LoginActivity.this);
                            ToastUtils.showShort("获取密钥失败");
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            DismissPregressDialog(LoginActivity.this);
                            String str = response.body().string();
                            LogUtils.e("==========获取密钥====" + response.code());
                            try {
                                JSONObject object = new JSONObject(str);
                                // Only on code 200 are both keys stored, MainActivity started and
                                // this screen finished; otherwise the user stays here with the
                                // accessToken already saved.
                                if (object.getInt("code") == 200) {
                                    JSONObject object1 = object.getJSONObject("data");
                                    SPUtils.getInstance().put("publicKey", object1.getString("publicKey"), true);
                                    SPUtils.getInstance().put("privateKey", object1.getString("privateKey"), true);
                                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                                    finish();
                                } else {
                                    ToastUtils.showShort(object.getString("msg"));
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    break;
            }
        }
    };

    /**
     * Set by message 3 and read by message 4. It stays empty until a captcha has been loaded.
     */
    String captchaKey = "";
    /**
     * Seconds left for message 5; a successful SMS request resets it to 60.
     */
    private int times = 60;

    /**
     * Accepts 8 to 20 characters drawn from digits, letters and the listed symbols. The lookaheads
     * reject strings made only of digits, only lowercase, only uppercase or only symbols. For
     * example "password" fails, "Password" passes, and "pass word1" fails because a space is
     * outside the set.
     */
    public boolean rexCheckPassword(String pwd) {
        String ps = "^(?![0-9]+$)(?![a-z]+$)(?![A-Z]+$)(?![,\\.#%'\\+\\*\\-:;^_`]+$)[,\\.#%'\\+\\*\\-:;^_`0-9A-Za-z]{8,20}$";
        return pwd.matches(ps);
    }
}
