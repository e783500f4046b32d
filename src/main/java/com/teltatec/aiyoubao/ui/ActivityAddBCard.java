/*
 * Collects a cardholder's details to bind a bank card: it looks up the card's bank as the number
 * is typed, requests an SMS verification code and then confirms the binding. The click listener
 * and the text watcher read and check the form, then post a numbered message to one Handler whose
 * cases make the OkHttp calls: 1 looks up the card, 5 fetches the bank's agreements, 2 requests
 * the code, 3 ticks the resend countdown and 4 confirms. Lookup, agreement and code responses
 * decrypt their data the same way: the RSA private key stored in SPUtils opens eKey to give an AES
 * key, which then opens eData. The looked-up bank type decides whether the credit-card fields are
 * shown, required and sent, and the serial number returned by the code request goes out with the
 * confirmation.
 */
package com.teltatec.aiyoubao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.teltatec.aiyoubao.R;
import com.teltatec.aiyoubao.RequstOkHttp;
import com.teltatec.aiyoubao.ServerApi;
import com.teltatec.aiyoubao.base.Aqm_Dialog_Ts;
import com.teltatec.aiyoubao.base.BaseActivity;
import com.teltatec.aiyoubao.m.AppAESUtil;
import com.teltatec.aiyoubao.m.AppRSAUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityAddBCard extends BaseActivity {
    private View view_bar;
    private TextView txt_next;
    private TextView txt_suppot;
    private RelativeLayout rela_back;
    private TextView txt_sendyzm;
    private ImageView img_acce;
    private EditText edit_name;
    private EditText edit_sfz;
    private EditText edit_yhk;
    private EditText edit_sjh;
    private EditText edit_yzm;
    /**
     * Its text is sent as securityCode, and only when the bank type is not "1"; its row rela_aqm
     * is hidden for type "1".
     */
    private EditText edit_aqm;
    private EditText edit_yxqyue;
    private EditText edit_yxqnian;
    /**
     * Shows the bankName from the most recent card lookup.
     */
    private TextView txt_yinhang_name;
    private RelativeLayout rela_aqm;
    /**
     * Row holding the expiry month and year inputs; the card lookup hides it for type "1" and
     * shows it for any other type.
     */
    private RelativeLayout rela_yxqyue;
    private RelativeLayout rela_aqm_ts;
    /**
     * Agreement link container; it is made visible once an agreement list arrives, even if that
     * list is empty.
     */
    private LinearLayout line_show_sing;
    private TextView txt_show_sing1;
    private TextView txt_show_sing2;

    /**
     * Agreement checkbox state, toggled by img_acce; the confirm step (message 4) refuses to run
     * while it is false.
     */
    private boolean isAcce = false;

    private String str_phone;//手机号
    private String str_yzm;//验证码
    /**
     * Decrypted data string from a successful code request; the confirm step sends it back so the
     * server can match the code to that request.
     */
    private String serialNumber;
    private String str_aqm;
    private String str_yxq_yue;
    private String str_yxq_nian;

    private String str_yhkh;
    /**
     * Filled from the card lookup and not read anywhere else in this class.
     */
    private String str_bankCode;
    private String str_bankName;
    private String username;
    private String str_sfz;
    /**
     * Forwarded to ActivitySetPayPassOne after a successful binding. onCreate overwrites the
     * default "" with the intent extra, which is null when the caller did not set it.
     */
    private String atype = "";

    /**
     * Attached only to the card number field, so every edit to that field can trigger a bank
     * lookup.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Sends message 1 after every change, so typing a 19-digit number one digit at a time
            // fires four lookups, at lengths 16 to 19. Whichever response is handled last sets the
            // bank fields.
            handler.sendEmptyMessage(1);
        }
    };

    /**
     * Dispatches every clickable view in the layout by comparing the clicked view against the
     * stored references.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Next: snapshots all inputs into the fields that message 4 sends, then checks the
            // required ones in order and stops at the first empty one with a toast.
            if (view == txt_next) {

                username = edit_name.getText().toString();
                str_sfz = edit_sfz.getText().toString();
                str_yhkh = edit_yhk.getText().toString();
                str_phone = edit_sjh.getText().toString();
                str_yzm = edit_yzm.getText().toString();


                str_aqm = edit_aqm.getText().toString();
                str_yxq_yue = edit_yxqyue.getText().toString();
                str_yxq_nian = edit_yxqnian.getText().toString();


                // Until a card lookup succeeds, str_bankType keeps its default "1", so only the
                // debit set of fields is required. The else branch also requires security code,
                // month and year.
                if (str_bankType.equals("1")) {
                    if (TextUtils.isEmpty(username)) {
                        ToastUtils.showShort("请输入持卡人姓名");
                        return;
                    }
                    if (TextUtils.isEmpty(str_sfz)) {
                        ToastUtils.showShort("请输入身份证号");
                        return;
                    }
                    if (TextUtils.isEmpty(str_yhkh)) {
                        ToastUtils.showShort("请输入卡号");
                        return;
                    }
                    if (TextUtils.isEmpty(str_phone)) {
                        ToastUtils.showShort("请输入手机号");
                        return;
                    }
                    if (TextUtils.isEmpty(str_yzm)) {
                        ToastUtils.showShort("请输入验证码");
                        return;
                    }

                } else {
                    if (TextUtils.isEmpty(username)) {
                        ToastUtils.showShort("请输入持卡人姓名");
                        return;
                    }
                    if (TextUtils.isEmpty(str_sfz)) {
                        ToastUtils.showShort("请输入身份证号");
                        return;
                    }
                    if (TextUtils.isEmpty(str_yhkh)) {
                        ToastUtils.showShort("请输入卡号");
                        return;
                    }
                    if (TextUtils.isEmpty(str_phone)) {
                        ToastUtils.showShort("请输入手机号");
                        return;
                    }
                    if (TextUtils.isEmpty(str_yzm)) {
                        ToastUtils.showShort("请输入验证码");
                        return;
                    }
                    if (TextUtils.isEmpty(str_aqm)) {
                        ToastUtils.showShort("请输入信用卡安全码");
                        return;
                    }
                    if (TextUtils.isEmpty(str_yxq_yue)) {
                        ToastUtils.showShort("请输入信用卡有效期月份");
                        return;
                    }
                    if (TextUtils.isEmpty(str_yxq_nian)) {
                        ToastUtils.showShort("请输入信用卡有效期年份");
                        return;
                    }
                }

                // The agreement checkbox is checked inside message 4, not here, so a form with
                // every field filled can still be stopped there.
                handler.sendEmptyMessage(4);

            } else if (view == txt_sendyzm) {

                username = edit_name.getText().toString();
                str_sfz = edit_sfz.getText().toString();
                str_yhkh = edit_yhk.getText().toString();
                str_phone = edit_sjh.getText().toString();
                str_aqm = edit_aqm.getText().toString();
                str_yxq_yue = edit_yxqyue.getText().toString();
                str_yxq_nian = edit_yxqnian.getText().toString();

                if (TextUtils.isEmpty(str_yhkh)) {
                    ToastUtils.showShort("请输入卡号");
                    return;
                }

                // Card numbers of 15 characters or fewer are rejected. This is the same threshold
                // message 1 uses before it looks up a bank, so a number that passes here has at
                // least been sent for lookup.
                if (str_yhkh.length() <= 15) {
                    ToastUtils.showShort("请输入正确的卡号");
                    return;
                }

                // Both branches require the same fields. The credit-card values are read above but
                // not required before a code is requested; message 2 sends them as typed, even
                // when empty.
                if (str_bankType.equals("1")) {
                    if (TextUtils.isEmpty(username)) {
                        ToastUtils.showShort("请输入持卡人姓名");
                        return;
                    }
                    if (TextUtils.isEmpty(str_sfz)) {
                        ToastUtils.showShort("请输入身份证号");
                        return;
                    }
                    if (TextUtils.isEmpty(str_phone)) {
                        ToastUtils.showShort("请输入手机号");
                        return;
                    }
                    handler.sendEmptyMessage(2);
                } else {
                    if (TextUtils.isEmpty(username)) {
                        ToastUtils.showShort("请输入持卡人姓名");
                        return;
                    }
                    if (TextUtils.isEmpty(str_sfz)) {
                        ToastUtils.showShort("请输入身份证号");
                        return;
                    }
                    if (TextUtils.isEmpty(str_phone)) {
                        ToastUtils.showShort("请输入手机号");
                        return;
                    }
                    handler.sendEmptyMessage(2);
                }


            } else if (view == img_acce) {
                // Swaps the image to match the new state, so the picture always reflects isAcce.
                if (isAcce) {
                    isAcce = false;
                    img_acce.setBackgroundResource(R.mipmap.cuo);
                } else {
                    isAcce = true;
                    img_acce.setBackgroundResource(R.mipmap.dui);
                }
            } else if (view == rela_back) {
                finish();
            } else if (view == txt_suppot) {
                startActivity(new Intent(ActivityAddBCard.this, ActivitySuppBank.class));
            } else if (view == rela_aqm_ts) {
                // Shows an explanatory dialog about the security code field.
                new Aqm_Dialog_Ts(ActivityAddBCard.this, R.style.dialog).show();
            } else if (view == txt_show_sing1) {
                // Opens the first agreement in a web screen. The URL and title come from the last
                // agreement list that message 5 parsed.
                Intent i = new Intent(ActivityAddBCard.this, ActivityXyWeb.class);
                i.putExtra("str_url", str_sing_url1);
                i.putExtra("str_title", txt_show_sing1.getText().toString());
                startActivity(i);
            } else if (view == txt_show_sing2) {
                Intent i = new Intent(ActivityAddBCard.this, ActivityXyWeb.class);
                i.putExtra("str_url", str_sing_url2);
                i.putExtra("str_title", txt_show_sing2.getText().toString());
                startActivity(i);
            }

        }
    };

    /**
     * Created with the no-argument constructor while the activity is being built, so it is bound
     * to the main thread's Looper. handleMessage touches views directly, while the OkHttp
     * callbacks run elsewhere and come back through post or sendEmptyMessage.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // Fetches the signing agreements for the bank found by the last card lookup. Only
                // message 1 sends this, once per successful lookup.
                case 5:

                    JSONObject jsonObject1 = new JSONObject();
                    try {
                        jsonObject1.put("bankName", str_bankName);
                        // A failed request is ignored here, leaving the previously shown
                        // agreements in place.
                        RequstOkHttp.getInstance().Post(jsonObject1.toString(), ServerApi.getSignProtocol, new okhttp3.Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {

                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                String strr = response.body().string();
                                LogUtils.e("============获取协议========" + strr);
                                try {
                                    JSONObject jsonObject = new JSONObject(strr);
                                    // Only code 200 updates the agreements; any other code leaves
                                    // the links unchanged. A JSON or decryption error is caught
                                    // below and also leaves them unchanged.
                                    if (jsonObject.getInt("code") == 200) {
                                        JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                                        String key = AppRSAUtil.privateDecrypt(jsonObject1.getString("eKey"), SPUtils.getInstance().getString("privateKey"));
                                        //获取到AESkey后再次解密data数据
                                        String str = AppAESUtil.decrypt(jsonObject1.getString("eData"), key);

                                        // Names are cleared before parsing so a shorter list hides
                                        // stale links. The URLs are not cleared, but a link with
                                        // an empty name is hidden and cannot be clicked.
                                        str_show_sing1 = "";
                                        str_show_sing2 = "";

                                        // Only entries 0 and 1 are used. A three-item list fills
                                        // both links and ignores the third; a one-item list fills
                                        // the first and hides the second.
                                        JSONArray jsonArray = new JSONArray(str);
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            if (i == 0) {
                                                str_sing_url1 = jsonArray.getJSONObject(i).getString("protocolUrl");
                                                str_show_sing1 = jsonArray.getJSONObject(i).getString("protocolName");
                                            }

                                            if (i == 1) {
                                                str_sing_url2 = jsonArray.getJSONObject(i).getString("protocolUrl");
                                                str_show_sing2 = jsonArray.getJSONObject(i).getString("protocolName");
                                            }
                                        }

                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The title text is wrapped in book-title brackets;
                                                // an empty name hides that link instead.
                                                line_show_sing.setVisibility(View.VISIBLE);
                                                if (TextUtils.isEmpty(str_show_sing1)) {
                                                    txt_show_sing1.setVisibility(View.GONE);
                                                } else {
                                                    txt_show_sing1.setText("《" + str_show_sing1 + "》");
                                                    txt_show_sing1.setVisibility(View.VISIBLE);
                                                }

                                                if (TextUtils.isEmpty(str_show_sing2)) {
                                                    txt_show_sing2.setVisibility(View.GONE);
                                                } else {
                                                    txt_show_sing2.setVisibility(View.VISIBLE);
                                                    txt_show_sing2.setText("《" + str_show_sing2 + "》");
                                                }
                                            }
                                        });
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Bank lookup. It reads the field afresh rather than using str_yhkh, because the
                // watcher fires before any button has copied the input.
                case 1:
                    String str_kh = edit_yhk.getText().toString();
                    // At 16 characters or more a lookup is sent. At 15 or fewer nothing happens,
                    // and the previous bank name and type stay in effect.
                    if (str_kh.length() > 15) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("bankCardNo", edit_yhk.getText().toString());
                            RequstOkHttp.getInstance().Post(jsonObject.toString(), ServerApi.bankDail, new okhttp3.Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {

                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    String strr = response.body().string();
                                    LogUtils.e("===========获取银行卡信息=======" + strr);
                                    try {
                                        JSONObject jsonObject = new JSONObject(strr);
                                        // There is no code check: a response without data throws,
                                        // and the catch below leaves the bank fields as they were.
                                        JSONObject jsonObject2 = jsonObject.getJSONObject("data");
                                        String key = AppRSAUtil.privateDecrypt(jsonObject2.getString("eKey"), SPUtils.getInstance().getString("privateKey"));
                                        //获取到AESkey后再次解密data数据
                                        String str = AppAESUtil.decrypt(jsonObject2.getString("eData"), key);
                                        JSONObject jsonObject1 = new JSONObject(str);
                                        str_bankCode = jsonObject1.getString("bankCode");
                                        str_bankName = jsonObject1.getString("bankName");
                                        // From here on the click handlers and messages 2 and 4
                                        // branch on this value, so the bank that was looked up
                                        // decides which fields are required and sent.
                                        str_bankType = jsonObject1.getString("bankType");

                                        // Chains the agreement fetch off each successful lookup,
                                        // with str_bankName already set for message 5 to read.
                                        handler.sendEmptyMessage(5);
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                txt_yinhang_name.setText(str_bankName);
                                                // Type "1" hides the expiry and security-code rows;
                                                // any other value shows them.
                                                if (str_bankType.equals("1")) {
                                                    rela_yxqyue.setVisibility(View.GONE);
                                                    rela_aqm.setVisibility(View.GONE);
                                                } else {
                                                    rela_yxqyue.setVisibility(View.VISIBLE);
                                                    rela_aqm.setVisibility(View.VISIBLE);
                                                }
                                            }
                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    break;
                // Requests the SMS code with the details snapshotted by the send-code click. A
                // blocking progress dialog stays up until a callback dismisses it.
                case 2:
                    ShowPregressDialog(ActivityAddBCard.this, false);

                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("name", username);
                        jsonObject.put("idCardNo", str_sfz);
                        jsonObject.put("bankCardNo", str_yhkh);
                        jsonObject.put("bankType", str_bankType);
                        jsonObject.put("bankName", str_bankName);
                        jsonObject.put("bankPhone", str_phone);
                        // Credit-card extras are added for any type other than "1", matching the
                        // rows that the lookup showed.
                        if (!str_bankType.equals("1")) {
                            jsonObject.put("securityCode", str_aqm);
                            jsonObject.put("validMonth", str_yxq_yue);
                            jsonObject.put("validYaer", str_yxq_nian);
                        }

                        RequstOkHttp.getInstance().Post(jsonObject.toString(), ServerApi.bindSingApply, new okhttp3.Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                DismissPregressDialog(ActivityAddBCard.this);
                                ToastUtils.showShort("请求失败");
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                // Dismissed before the body is parsed, so a parse failure cannot
                                // leave the dialog up.
                                DismissPregressDialog(ActivityAddBCard.this);
                                String strr = response.body().string();
                                LogUtils.e("========发送验证码=====" + strr);
                                try {
                                    JSONObject jsonObject = new JSONObject(strr);
                                    // Only code 200 stores the serial number and starts the
                                    // countdown. The server's msg is toasted in either case.
                                    if (jsonObject.getInt("code") == 200) {
                                        JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                                        String key = AppRSAUtil.privateDecrypt(jsonObject1.getString("eKey"), SPUtils.getInstance().getString("privateKey"));
                                        //获取到AESkey后再次解密data数据
                                        String str = AppAESUtil.decrypt(jsonObject1.getString("eData"), key);
                                        LogUtils.e("========发送验证码=2====" + str);

                                        serialNumber = str;
                                        // Resets the countdown before message 3 starts ticking, so
                                        // every accepted request waits the full 60 seconds.
                                        msg_time = 60;
                                        handler.sendEmptyMessage(3);

                                    }
                                    ToastUtils.showShort(jsonObject.getString("msg"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                // Confirms the binding. It returns without a request when the agreement box is
                // unchecked, so the progress dialog is never shown in that case.
                case 4:
                    if (!isAcce) {
                        ToastUtils.showShort("请确认支付协议");
                        return;
                    }
                    ShowPregressDialog(ActivityAddBCard.this, false);

                    JSONObject bindObject = new JSONObject();
                    try {
                        bindObject.put("name", username);
                        bindObject.put("idCardNo", str_sfz);
                        bindObject.put("bankCardNo", str_yhkh);
                        bindObject.put("bankType", str_bankType);
                        bindObject.put("bankName", str_bankName);
                        bindObject.put("bankPhone", str_phone);
                        // Pairs the earlier code request's serial number with the code the user
                        // typed.
                        bindObject.put("serialNumber", serialNumber);
                        bindObject.put("smsCodeKey", str_yzm);


                        // Same credit-card rule as message 2, so the confirmation carries exactly
                        // the extras that the code request sent.
                        if (!str_bankType.equals("1")) {
                            bindObject.put("securityCode", str_aqm);
                            bindObject.put("validMonth", str_yxq_yue);
                            bindObject.put("validYaer", str_yxq_nian);
                        }

                        RequstOkHttp.getInstance().Post(bindObject.toString(), ServerApi.bindsignConfirm, new okhttp3.Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                DismissPregressDialog(ActivityAddBCard.this);
                                ToastUtils.showShort("请求失败");
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                DismissPregressDialog(ActivityAddBCard.this);
                                String strr = response.body().string();
                                LogUtils.e("=========绑定银行卡结果=====" + strr);
                                try {
                                    JSONObject jsonObject = new JSONObject(strr);
                                    // The server's msg is toasted before the code is checked, so
                                    // the user sees it on both success and failure.
                                    ToastUtils.showShort(jsonObject.getString("msg"));
                                    if (jsonObject.getInt("code") == 200) {

                                        // Reads the cached user profile. When payPasswordStatus is
                                        // 0, the payment password screen opens before this screen
                                        // finishes; otherwise this screen just closes.
                                        JSONObject jsonObject2 = new JSONObject(SPUtils.getInstance().getString("userdata"));
                                        if (jsonObject2.getInt("payPasswordStatus") == 0) {
                                            Intent i = new Intent(ActivityAddBCard.this, ActivitySetPayPassOne.class);
                                            i.putExtra("atype", atype);
                                            startActivity(i);
                                        }

                                        // Finishes only on code 200, so a failed binding leaves
                                        // the form filled in for another try.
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
                    break;
                // Resend countdown tick, which keeps the button disabled while it runs. Starting
                // from 60, the ticks show 60 down to 2 once a second. At the tick showing 1 the
                // count reaches 0, and the same tick restores the label, about 59 seconds after
                // the first.
                case 3:
                    txt_sendyzm.setEnabled(false);
                    txt_sendyzm.setText("(" + msg_time + "s)重新获取");
                    msg_time--;
                    // Stops rescheduling at zero, so only one delayed message is pending at a
                    // time.
                    if (msg_time <= 0) {
                        txt_sendyzm.setEnabled(true);
                        txt_sendyzm.setText("发送验证码");
                    } else {
                        handler.sendEmptyMessageDelayed(3, 1000);
                    }

                    break;
            }
        }
    };

    /**
     * Agreement names and URLs set by message 5 on an OkHttp thread and read on the main thread by
     * the posted runnable and by the link clicks.
     */
    private String str_show_sing1 = "";
    private String str_show_sing2 = "";
    private String str_sing_url1 = "";
    private String str_sing_url2 = "";

    /**
     * Seconds for the resend countdown. Each accepted code request sets it back to 60, and it
     * counts down to 0.
     */
    private int msg_time = 60;
    private String str_bankType = "1";//1借记卡，其他为信用卡

    /**
     * Sizes the status-bar spacer, binds views and listeners, and prefills the cardholder's
     * identity from the cached profile when real-name verification is done.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activityaddbcard);
        view_bar = findViewById(R.id.view_bar);
        // Sets the spacer's height to the status bar height, so the content starts below the bar.
        // This assumes the spacer sits in a LinearLayout, as the cast requires.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view_bar.getLayoutParams();
        params.height = BarUtils.getStatusBarHeight();
        view_bar.setLayoutParams(params);
        atype = getIntent().getStringExtra("atype");
        txt_show_sing1 = findViewById(R.id.txt_show_sing1);
        txt_show_sing2 = findViewById(R.id.txt_show_sing2);
        line_show_sing = findViewById(R.id.line_show_sing);
        txt_show_sing1.setOnClickListener(listener);
        txt_show_sing2.setOnClickListener(listener);
        edit_name = findViewById(R.id.edit_name);
        edit_sfz = findViewById(R.id.edit_sfz);
        edit_yhk = findViewById(R.id.edit_yhk);
        // Only the card number gets the watcher; the other inputs are read only when a button is
        // clicked.
        edit_yhk.addTextChangedListener(textWatcher);
        txt_yinhang_name = findViewById(R.id.txt_yinhang_name);
        edit_aqm = findViewById(R.id.edit_aqm);
        edit_yxqyue = findViewById(R.id.edit_yxqyue);
        edit_yxqnian = findViewById(R.id.edit_yxqnian);
        edit_sjh = findViewById(R.id.edit_sjh);
        edit_yzm = findViewById(R.id.edit_yzm);

        txt_sendyzm = findViewById(R.id.txt_sendyzm);
        txt_sendyzm.setOnClickListener(listener);
        txt_next = findViewById(R.id.txt_next);
        txt_next.setOnClickListener(listener);
        rela_aqm = findViewById(R.id.rela_aqm);
        rela_yxqyue = findViewById(R.id.rela_yxqyue);
        img_acce = findViewById(R.id.img_acce);
        img_acce.setOnClickListener(listener);
        rela_back = findViewById(R.id.rela_back);
        rela_back.setOnClickListener(listener);
        txt_suppot = findViewById(R.id.txt_suppot);
        txt_suppot.setOnClickListener(listener);
        rela_aqm_ts = findViewById(R.id.rela_aqm_ts);
        rela_aqm_ts.setOnClickListener(listener);

        // A missing or malformed profile throws and is caught, leaving both identity fields empty
        // and editable.
        try {
            JSONObject jsonObject = new JSONObject(SPUtils.getInstance().getString("userdata"));
            // When realNameStatus is 1, name and ID number are filled from the cache. Touch focus
            // is then turned off so they cannot be edited by touch, and the submitted identity
            // matches the verified one.
            if (1 == jsonObject.getInt("realNameStatus")) {
                edit_name.setText(jsonObject.getString("name"));
                edit_name.setFocusableInTouchMode(false);
                edit_sfz.setText(SPUtils.getInstance().getString("idCardNo"));
                edit_sfz.setFocusableInTouchMode(false);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
