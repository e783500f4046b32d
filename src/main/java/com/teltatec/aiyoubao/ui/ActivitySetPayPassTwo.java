/*
 * Second step of setting the pay password. onCreate reads the first entry ("pwd"), the flow name
 * ("atype") and the optional key ("data") from the intent. Once the six-digit box is full, the new
 * entry is compared with pwd. On a match, handler message 1 posts both entries to setPayPassword.
 * A response code of 200 opens the success screen for that flow and closes both steps. A mismatch
 * only clears the box and shows a toast, so the user retypes on this same screen.
 */
package com.teltatec.aiyoubao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.teltatec.aiyoubao.R;
import com.teltatec.aiyoubao.RequstOkHttp;
import com.teltatec.aiyoubao.ServerApi;
import com.teltatec.aiyoubao.base.BaseActivity;
import com.tuo.customview.VerificationCodeView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 设置支付密码，步骤二: the pay password is typed again and must match step one; then it is sent
 * to setPayPassword. A card binding ("添加银行卡到设置密码") ends on ActivityBankBindOK, every other
 * flow on ActivityChangeOK with the same atype.
 */
public class ActivitySetPayPassTwo extends BaseActivity {

    private RelativeLayout rela_back;
    private VerificationCodeView icv_1;
    private View view_bar;
    private String pwd = "";
    /**
     * Kept in a field because the handler, not the input listener, builds the request from it.
     */
    private String pwd2 = "";
    private String atype = "";
    /**
     * Null when the caller passed no "data" extra; the request below depends on that.
     */
    private String data = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activitysetpaypasstwo);

        /*状态栏占位高度*/
        view_bar = this.findViewById(R.id.view_bar);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view_bar.getLayoutParams();
        params.height = BarUtils.getStatusBarHeight();
        view_bar.setLayoutParams(params);

        pwd = getIntent().getStringExtra("pwd");
        atype = getIntent().getStringExtra("atype");
        data = getIntent().getStringExtra("data");

        icv_1 = findViewById(R.id.icv_1);
        icv_1.setInputCompleteListener(new VerificationCodeView.InputCompleteListener() {
            @Override
            public void inputComplete() {
                // The listener fires on every digit, so the comparison happens only once six
                // digits are in.
                if (icv_1.getInputContent().length() == 6) {
                    pwd2 = icv_1.getInputContent();
                    // Cleared before the comparison, so the box is empty after a match and after a
                    // mismatch alike; pwd2 still holds the entry.
                    icv_1.clearInputContent();
                    if (pwd2.equals(pwd)) {
                        // The request is started through the handler's queue rather than directly
                        // inside the listener.
                        handler.sendEmptyMessage(1);
                    } else {
                        ToastUtils.showShort("两次密码不一致");
                    }
                }
            }

            @Override
            public void deleteContent() {

            }
        });

        rela_back = findViewById(R.id.rela_back);
        rela_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1://设置支付密码
                    // The dialog is dismissed on each path: failure, response, or an exception
                    // while building the request.
                    ShowPregressDialog(ActivitySetPayPassTwo.this, false);
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("payPassword", pwd);
                        // Both fields are sent even though they are already known to be equal from
                        // the check in the listener.
                        jsonObject.put("repeatPayPassword", pwd2);
                        // Only a change of an existing pay password carries the SMS check key.
                        if (data != null) {
                            jsonObject.put("codeKey", data);
                        }
                        // The body is a plain JSON string posted to the setPayPassword endpoint,
                        // and the result arrives in one of the two callbacks.
                        RequstOkHttp.getInstance().Post(jsonObject.toString(), ServerApi.setPayPassword, new okhttp3.Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                DismissPregressDialog(ActivitySetPayPassTwo.this);
                                // Because the box was already cleared, a failed request means the
                                // second entry must be typed again.
                                ToastUtils.showShort("请求失败");
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                DismissPregressDialog(ActivitySetPayPassTwo.this);
                                String s = response.body().string();
                                LogUtils.e("=======设置支付密码======" + s);
                                try {
                                    JSONObject jsonObject1 = new JSONObject(s);
                                    // Any code other than 200 leaves both steps open, so the user
                                    // can retype here.
                                    if (jsonObject1.getInt("code") == 200) {
                                        if ("添加银行卡到设置密码".equals(atype)) {
                                            startActivity(new Intent(ActivitySetPayPassTwo.this, ActivityBankBindOK.class));
                                        } else {
                                            Intent intent = new Intent(ActivitySetPayPassTwo.this, ActivityChangeOK.class);
                                            intent.putExtra("atype", atype);
                                            startActivity(intent);
                                        }
                                        // Both steps close here: for some atypes the success
                                        // screen only finishes itself.
                                        ActivityUtils.finishActivity(ActivitySetPayPassOne.class);
                                        finish();
                                    }
                                    // Runs for success and failure alike, so the server's msg is
                                    // always shown when the reply parses.
                                    ToastUtils.showShort(jsonObject1.getString("msg"));
                                } catch (Exception e) {
                                    // A reply that is not JSON or has no "code" skips both the
                                    // navigation and the toast.
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        // If building the request fails, no callback will ever run, so the dialog
                        // must be closed here.
                        DismissPregressDialog(ActivitySetPayPassTwo.this);
                    }
                    break;
            }
        }
    };
}
