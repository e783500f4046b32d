/*
 * Collects a six-digit payment password for unbinding the bank card whose id arrives in the
 * "card_id" extra, and sends it to the unbinding endpoint. When the code-entry view reports
 * completion with six characters, the listener sends message 1 to the handler. The handler shows a
 * progress dialog and posts the id and password as JSON. The reply callback dismisses the dialog,
 * opens ActivityJieBangOK when the reply code is 200 and shows the server's msg text; a network
 * failure shows a toast and closes the screen.
 */
package com.teltatec.aiyoubao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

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
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

//输入6位密码解绑 银行卡
public class ActivityJieBangPwd extends BaseActivity {

    private RelativeLayout rela_back;
    private VerificationCodeView icv_1;
    private View view_bar;
    /**
     * Replaced in onCreate by the "card_id" extra, which ActivityMyBankCards sets from the tapped
     * card's id; it is read only when the request body is built.
     */
    private String card_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activityjiebangpwd);

        /*状态栏占位高度*/
        view_bar = this.findViewById(R.id.view_bar);
        // The cast holds only while view_bar's parent is a LinearLayout; giving the placeholder
        // the status bar's height makes the content below start under the status bar.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view_bar.getLayoutParams();
        params.height = BarUtils.getStatusBarHeight();
        view_bar.setLayoutParams(params);

        card_id = getIntent().getStringExtra("card_id");

        icv_1 = findViewById(R.id.icv_1);
        icv_1.setInputCompleteListener(new VerificationCodeView.InputCompleteListener() {
            @Override
            public void inputComplete() {
                // Completion is checked against a length of exactly six, so the request goes out
                // only once all six characters are present.
                if (icv_1.getInputContent().length() == 6) {
                    //获取到了6位数就去验证
                    handler.sendEmptyMessage(1);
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

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there;
     * message 1 is the only case handled.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    ShowPregressDialog(ActivityJieBangPwd.this, false);
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("id", card_id);
                        // The password is read from the view when the message is handled, not when
                        // the listener fired.
                        jsonObject.put("payPassword", icv_1.getInputContent());
                        RequstOkHttp.getInstance().Post(jsonObject.toString(), ServerApi.unbundling, new okhttp3.Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                DismissPregressDialog(ActivityJieBangPwd.this);
                                ToastUtils.showShort("请求失败");
                                // On a network failure the screen closes, so another attempt
                                // starts again from the screen that opened this one.
                                finish();
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                DismissPregressDialog(ActivityJieBangPwd.this);
                                String result = response.body().string();
                                LogUtils.e("=======解绑银行卡======"+result);
                                try {
                                    JSONObject jsonObject1 = new JSONObject(result);
                                    int code = jsonObject1.getInt("code");
                                    // Only code 200 opens the success screen; this screen is not
                                    // finished in either case, and the msg toast shows for every
                                    // reply that parses as JSON with code and msg.
                                    if (code == 200){
                                        startActivity(new Intent(ActivityJieBangPwd.this,ActivityJieBangOK.class));
                                    }
                                    ToastUtils.showShort(jsonObject1.getString("msg"));
                                } catch (JSONException e){
                                    e.printStackTrace();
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
