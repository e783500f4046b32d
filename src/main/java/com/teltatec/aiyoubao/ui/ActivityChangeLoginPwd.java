/*
 * Lets the user change the login password: the old password, the new password and its confirmation
 * are entered, and tapping txt_login_bt sends message 1 to handler. The handler checks the fields
 * in a fixed order, toasting the first failure, then applies rexCheckPassword to the new password.
 * When the checks pass it posts the three values as JSON to ServerApi.updatePassword behind a
 * progress dialog, toasts the server's msg and finishes on code 200. txt_forget_pwd opens
 * ActivityForGetPwd instead.
 */
package com.teltatec.aiyoubao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.teltatec.aiyoubao.R;
import com.teltatec.aiyoubao.RequstOkHttp;
import com.teltatec.aiyoubao.ServerApi;
import com.teltatec.aiyoubao.base.BaseActivity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class ActivityChangeLoginPwd extends BaseActivity {
    private RelativeLayout rela_back;
    private EditText edit_pwd1;
    private EditText edit_pwd2;
    private TextView txt_login_bt;
    private EditText edit_pwd_o;
    private TextView txt_forget_pwd;
    private View view_bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activitychangeloginpwd);

        //获取LinearLayout.LayoutParams对象
        view_bar = findViewById(R.id.view_bar);
        // Same status-bar spacer as the other screens; the parent of view_bar must be a
        // LinearLayout for this cast.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view_bar.getLayoutParams();
        //修改参数
        params.height = BarUtils.getStatusBarHeight();
        //重新设置参数
        view_bar.setLayoutParams(params);

        rela_back = findViewById(R.id.rela_back);
        rela_back.setOnClickListener(listener);
        edit_pwd_o = findViewById(R.id.edit_pwd_o);
        edit_pwd1 = findViewById(R.id.edit_pwd1);
        edit_pwd2 = findViewById(R.id.edit_pwd2);
        txt_login_bt = findViewById(R.id.txt_login_bt);
        txt_login_bt.setOnClickListener(listener);
        txt_forget_pwd=findViewById(R.id.txt_forget_pwd);
        txt_forget_pwd.setOnClickListener(listener);

    }

    /**
     * One listener serves all three clickable views and tells them apart by identity.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == rela_back) {
                finish();
            } else if (v == txt_login_bt) {
                handler.sendEmptyMessage(1);
            }else if(v==txt_forget_pwd){
                startActivity(new Intent(ActivityChangeLoginPwd.this, ActivityForGetPwd.class));
            }
        }
    };

    /**
     * 消息事件
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs on the main thread, so reading the EditText fields here is allowed.
            if (msg.what == 1) {
                String o_pwd = edit_pwd_o.getText().toString();
                String pass1 = edit_pwd1.getText().toString();
                String pass2 = edit_pwd2.getText().toString();
                // Checks run in order: old password empty, new empty, new shorter than 8,
                // confirmation empty, mismatch; for example a new password "abc" with an empty
                // confirmation reports the length error, not the missing confirmation.
                if (TextUtils.isEmpty(o_pwd)) {
                    ToastUtils.showShort("请输入原登录密码");
                } else if (TextUtils.isEmpty(pass1)) {
                    ToastUtils.showShort("请输入新登录密码");
                } else if (pass1.length() < 8) {
                    ToastUtils.showShort("密码长度不能小于8位");
                } else if (TextUtils.isEmpty(pass2)) {
                    ToastUtils.showShort("请输入确认密码");
                } else if (!pass1.equals(pass2)) {
                    ToastUtils.showShort("两次密码不一致");
                } else {
                    // The format check runs only after the simpler checks pass; a 21-character
                    // password passes the length check above but fails here.
                    if (rexCheckPassword(pass1)) {
                        //提交新密码 -----------------------《接口》---------------------------------
                        ShowPregressDialog(ActivityChangeLoginPwd.this, false);
                        // The request body uses the field names originalPassword, password and
                        // repeatPassword; building it can throw JSONException, which is caught
                        // below.
                        JSONObject jb = new JSONObject();
                        try {
                            jb.put("originalPassword", o_pwd);
                            jb.put("password", pass1);
                            jb.put("repeatPassword", pass2);
                            RequstOkHttp.getInstance().Post(jb.toString(), ServerApi.updatePassword, new okhttp3.Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    DismissPregressDialog(ActivityChangeLoginPwd.this);
                                    ToastUtils.showShort("请求失败");
                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    // The progress dialog is closed before parsing, so it
                                    // disappears even if the body is not valid JSON.
                                    DismissPregressDialog(ActivityChangeLoginPwd.this);
                                    String str_data = response.body().string();
                                    LogUtils.e("=====设置登录密码===" + str_data);
                                    try {
                                        JSONObject jsonObject = new JSONObject(str_data);
                                        // The server's msg is shown whatever the code; only code
                                        // 200 closes the screen, and on any other code the fields
                                        // stay filled.
                                        ToastUtils.showShort(jsonObject.getString("msg"));
                                        if (jsonObject.getInt("code") == 200) {
                                            finish();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        ToastUtils.showShort("密码格式应为8-20位字母，数字或符号组成");
                    }
                }
            }
        }
    };

    /*
     * 验证密码正则表达式
     * */
    public boolean rexCheckPassword(String passWord) {
        // Accepts 8 to 20 characters drawn from digits, letters and the symbols , . # % ' + * - :
        // ; ^ _ ` and the lookaheads reject strings made only of digits, only of lowercase
        // letters, only of uppercase letters or only of those symbols; "12345678" and "abcdefgh"
        // fail, "abc12345" and "Abcdefgh" pass, and "abc@1234" fails because @ is not allowed.
        String regex = "^(?![0-9]+$)(?![a-z]+$)(?![A-Z]+$)(?![,\\.#%'\\+\\*\\-:;^_`]+$)[,\\.#%'\\+\\*\\-:;^_`0-9A-Za-z]{8,20}$";
        // A null argument would throw; the only caller passes text already checked as non-empty.
        return passWord.matches(regex);
    }

}
