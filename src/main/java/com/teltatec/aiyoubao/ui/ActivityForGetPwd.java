/*
 * Runs a password-reset screen in stages, each started as an empty message to one Handler so that
 * every stage begins on the main thread. Message 1 downloads a picture code keyed by a fresh
 * timestamp in captchaKey and shows the masked stored phone. Message 2 sends the phone, captchaKey
 * and the typed picture code to the SMS endpoint; on code 200 it starts the resend countdown
 * carried by message 3 and the times field. Message 4 checks the inputs locally, checks the SMS
 * code with the server, and passes the key that check returns into the password update. The stored
 * "userdata" JSON supplies the phone in every stage.
 */
package com.teltatec.aiyoubao.ui;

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

//忘记登录密码
public class ActivityForGetPwd extends BaseActivity {

    private EditText edit_tpyzm,edit_yzm,edit_pwd1,edit_pwd2;
    private TextView txt_phone,txt_send_msg,txt_next;
    private ImageView img_code;
    private RelativeLayout rela_back;
    private String captchaKey="";


    /**
     * Each what value is one stage. Messages carry no data, so state shared between stages lives
     * in fields such as captchaKey and times.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    ShowPregressDialog(ActivityForGetPwd.this);
                    // The timestamp is both the image key sent to the server and the cached file
                    // name. It is kept in captchaKey so the SMS request in case 2 sends the same codeKey
                    // as the picture the user is looking at. Every tap on the image replaces it.
                    captchaKey = System.currentTimeMillis() + "";
                    // The image is saved in the external cache directory as the key plus .jpg, so
                    // each refresh writes a new file instead of overwriting the previous picture.
                    DownloadUtils.getInstance().download(ServerApi.SERVER_HOST+"/code/randomVerifyCode?codeKey="+captchaKey, getExternalCacheDir().getPath(),
                            captchaKey + ".jpg", new DownloadUtils.OnDownloadListener() {
                                @Override
                                public void onDownloadSuccess(File file) {
                                    LogUtils.e("========文件目录======"+file.getPath());
                                    // runOnUiThread moves the dialog dismissal and the Glide load
                                    // onto the main thread, where img_code may be touched.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            DismissPregressDialog(ActivityForGetPwd.this);
                                            Glide.with(ActivityForGetPwd.this)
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
                                    DismissPregressDialog(ActivityForGetPwd.this);
                                    ToastUtils.showShort("图片验证码加载失败");
                                }
                            });
                    try {
                        // Reads the phone from the stored userdata JSON rather than from any
                        // input, so the screen always shows the account's own number.
                        JSONObject object=new JSONObject(SPUtils.getInstance().getString("userdata"));
                       String phone=object.getString("phone");
                        // Masks the middle digits: for 13800001234 it keeps the first three
                        // characters and everything from index 7, giving 138****1234. The phone
                        // must have at least 7 characters for substring(7); a JSON error only
                        // prints and leaves the text as it was.
                        txt_phone.setText(phone.substring(0,3)+"****"+phone.substring(7,phone.length()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;

                case 2:
                    ShowPregressDialog(ActivityForGetPwd.this);
                    //发送验证码接口
                    JSONObject object=new JSONObject();

                    // The request pairs the stored phone with captchaKey and the typed picture
                    // code under smsType RESET_PASSWORD; the same smsType is used again when the
                    // code is checked in message 4.
                    try {
                        JSONObject user=new JSONObject(SPUtils.getInstance().getString("userdata"));
                        object.put("phone",user.getString("phone"));
                        object.put("codeKey",captchaKey);
                        object.put("code",edit_tpyzm.getText().toString());
                        object.put("smsType","RESET_PASSWORD");

                        RequstOkHttp.getInstance().Post(object.toString(), ServerApi.sms, new okhttp3.Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                DismissPregressDialog(ActivityForGetPwd.this);
                                ToastUtils.showShort("请求失败");

                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                DismissPregressDialog(ActivityForGetPwd.this);
                                String s=response.body().string();
                                LogUtils.e("========忘记密码验证码====="+s);
                                try {
                                    JSONObject object1=new JSONObject(s);
                                    // Only code 200 starts the countdown; the server's msg is
                                    // shown whether or not it succeeded.
                                    if (object1.getInt("code")==200){
                                        // Reset to 60 before the first tick so each successful
                                        // send starts a full countdown.
                                        times=60;
                                        handler.sendEmptyMessage(3);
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
                // Each tick shows times and then decrements it. Starting at 60 the label reads
                // (60s), (59s) … (1s); after (1s) is shown, times becomes 0, the button is
                // re-enabled with its original text and no further tick is queued, so the
                // countdown lasts about 60 seconds.
                case 3:
                    txt_send_msg.setEnabled(false);
                    txt_send_msg.setText("("+times+"s)重新获取");
                    times--;
                    if (times<=0){
                        txt_send_msg.setEnabled(true);
                        txt_send_msg.setText("发送验证码");
                    }else {
                        handler.sendEmptyMessageDelayed(3,1000);
                    }
                    break;
                case 4:
                    // The checks run in this order and stop at the first failure: picture code,
                    // new password, confirmation, minimum length, SMS code, then the pattern in
                    // rexCheckPassword. Each return leaves handleMessage without sending anything.
                    String tuxing=edit_tpyzm.getText().toString();
                    String yzm=edit_yzm.getText().toString();
                    String pwd1=edit_pwd1.getText().toString();
                    String pwd2=edit_pwd2.getText().toString();
                    if (TextUtils.isEmpty(tuxing)){
                        ToastUtils.showShort("请输入图形验证码");
                        return;
                    }
                    if (TextUtils.isEmpty(pwd1)){
                        ToastUtils.showShort("请输入新密码");
                        return;
                    }
                    if (TextUtils.isEmpty(pwd2)){
                        ToastUtils.showShort("请输入确认密码");
                        return;
                    }
                    // The length check has its own message ahead of the full pattern; the pattern
                    // also caps the length at 20.
                    if (pwd1.length()<8){
                        ToastUtils.showShort("密码长度不能小于8位");
                        return;
                    }



                    if (TextUtils.isEmpty(yzm)){
                        ToastUtils.showShort("请输入短信验证码");
                        return;
                    }

                    // pwd2 is not compared with pwd1 here; both are sent to the update as password
                    // and repeatPassword.
                    if (!rexCheckPassword(pwd1)){
                        ToastUtils.showShort("密码格式应为8-20位字母，数字或符号组成");
                        return;
                    }



                     // The second argument appears to make the dialog non-cancellable while the
                     // three-step chain runs. The dialog is dismissed on failure, on a non-200
                     // or unreadable check reply, or after the final response.
                     ShowPregressDialog(ActivityForGetPwd.this,false);
                    //校验短信验证码
                    JSONObject checkObject=new JSONObject();

                    // Step one posts the phone, RESET_PASSWORD and the typed SMS code to
                    // checkSmsCode; the picture code is not sent again in this step.
                    try {
                        JSONObject user=new JSONObject(SPUtils.getInstance().getString("userdata"));
                        checkObject.put("phone",user.getString("phone"));
                        checkObject.put("smsType","RESET_PASSWORD");
                        checkObject.put("code",yzm);

                        RequstOkHttp.getInstance().Post(checkObject.toString(), ServerApi.checkSmsCode, new okhttp3.Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                DismissPregressDialog(ActivityForGetPwd.this);
                                ToastUtils.showShort("请求失败");

                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                String s=response.body().string();
                                LogUtils.e("==========校验更改登录密码=====");

                                try {
                                    JSONObject checkResult=new JSONObject(s);
                                    // The server's msg is shown before the code is tested, so the
                                    // user sees it whether the check passed or failed.
                                    ToastUtils.showShort(checkResult.getString("msg"));
                                    if (checkResult.getInt("code")==200){
                                        //重新设置更改登录密码
                                        JSONObject resetObject=new JSONObject();
                                        try {
                                            JSONObject user=new JSONObject(SPUtils.getInstance().getString("userdata"));
                                            resetObject.put("phone",user.getString("phone"));
                                            // The check reply's data field, not captchaKey,
                                            // becomes codeKey here, so the update carries the key
                                            // returned by the check that just passed.
                                            resetObject.put("codeKey",checkResult.getString("data"));
                                            // pwd1 and pwd2 are locals read when message 4 was
                                            // handled, so later edits to the fields do not change
                                            // what is sent.
                                            resetObject.put("password",pwd1);
                                            resetObject.put("repeatPassword",pwd2);

                                            RequstOkHttp.getInstance().Post(resetObject.toString(), ServerApi.updatePasswordBySms, new okhttp3.Callback() {
                                                @Override
                                                public void onFailure(Call call, IOException e) {
                                                    DismissPregressDialog(ActivityForGetPwd.this);
                                                    ToastUtils.showShort("请求失败");

                                                }

                                                @Override
                                                public void onResponse(Call call, Response response) throws IOException {

                                                    //更改密码密码
                                                    DismissPregressDialog(ActivityForGetPwd.this);
                                                    String s=response.body().string();
                                                    try {
                                                        JSONObject object=new JSONObject(s);
                                                        ToastUtils.showShort(object.getString("msg"));
                                                        if (object.getInt("code")==200){
                                                            // On success the ActivityChangeLoginPwd screen is
                                                            // closed as well before this one finishes, so the
                                                            // user is not returned to it.
                                                            ActivityUtils.finishActivity(ActivityChangeLoginPwd.class);
                                                            finish();
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                }
                                            });
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            DismissPregressDialog(ActivityForGetPwd.this);
                                        }
                                    }else {
                                        DismissPregressDialog(ActivityForGetPwd.this);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    DismissPregressDialog(ActivityForGetPwd.this);
                                }

                            }
                        });

                    }catch (Exception e){
                        e.printStackTrace();
                        DismissPregressDialog(ActivityForGetPwd.this);
                    }

                    break;

            }
        }
    };
    
    private View view_bar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activityforgetpwd);
        view_bar=findViewById(R.id.view_bar);
        // view_bar is given the status bar height so the content starts below the bar; the cast
        // requires view_bar's parent to be a LinearLayout.
        LinearLayout.LayoutParams params1= (LinearLayout.LayoutParams) view_bar.getLayoutParams();
        params1.height= BarUtils.getStatusBarHeight();
        view_bar.setLayoutParams(params1);
        edit_tpyzm=findViewById(R.id.edit_tpyzm);
        txt_phone=findViewById(R.id.txt_phone);
        edit_yzm=findViewById(R.id.edit_yzm);
        edit_pwd1=findViewById(R.id.edit_pwd1);
        edit_pwd2=findViewById(R.id.edit_pwd2);
        img_code=findViewById(R.id.img_code);
        img_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the picture fetches a new code and replaces captchaKey, so a later SMS
                // request matches the new picture.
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
                // The SMS endpoint takes the picture code together with captchaKey, so an empty code is
                // stopped here rather than being sent.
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
                handler.sendEmptyMessage(4);
            }
        });

        // Loads the first picture code once the views are bound, because message 1 writes to
        // img_code and txt_phone.
        handler.sendEmptyMessage(1);
    }

    /**
     * Seconds left in the resend countdown. It is set to 60 on each successful send and counted
     * down by message 3.
     */
    private int times=60;
   


    /**
     * 校验输入框的规则
     */
    public boolean rexCheckPassword(String passWord) {
        // The lookaheads reject a password made only of digits, only lowercase letters, only
        // uppercase letters, or only the listed symbols. The character class then allows just
        // those symbols, digits and letters, 8 to 20 of them. For example, abcdefgh fails because
        // it is all lowercase, abcd1234 and Abcdefgh pass, and abc 1234 fails because a space is
        // not allowed.
        String regex = "^(?![0-9]+$)(?![a-z]+$)(?![A-Z]+$)(?![,\\.#%'\\+\\*\\-:;^_`]+$)[,\\.#%'\\+\\*\\-:;^_`0-9A-Za-z]{8,20}$";
        boolean isMatch = passWord.matches(regex);

        return isMatch;

    }
}
