/*
 * A maintenance notice screen. Tapping the button asks the server, through ServerApi.getBalance,
 * whether the service is back. The screen closes when the reply has code 200; any other reply
 * keeps it open and shows a notice. The button only posts message 1 to the handler, and the
 * handler makes the request. The back key is guarded so that two presses within two seconds are
 * needed to end the process.
 */
package com.teltatec.aiyoubao.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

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

public class ActivityWeiHu extends BaseActivity {
    private TextView txt_login_bt;

    /**
     * This handler is built in a field initializer with no looper given, so it runs on the thread
     * that creates the activity. Message 1 is the only message it handles, and it starts one
     * balance request each time it arrives.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==1){
                ShowPregressDialog(ActivityWeiHu.this,false);
                RequstOkHttp.getInstance().Get(ServerApi.getBalance, new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // The dialog is dismissed first on both the failure path and the response
                        // path, so no outcome leaves it open.
                        DismissPregressDialog(ActivityWeiHu.this);
                        ToastUtils.showShort("刷新失败");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        DismissPregressDialog(ActivityWeiHu.this);
                        // The body can be read only once, so it is kept as a string for both the
                        // log line and the parse.
                        String str_json_data=response.body().string();
                        LogUtils.e("==========获取金额======"+str_json_data);
                        try {
                            JSONObject jsonObject=new JSONObject(str_json_data);
                            // A code other than 200 means maintenance is still on and the screen
                            // stays. A body that is not JSON or has no "code" field counts as a
                            // failed refresh.
                            if (jsonObject.getInt("code")==200){
                                finish();
                            }else {
                                ToastUtils.showShort("系统维护,暂停使用。");
                            }
                        }catch (Exception e){
                            ToastUtils.showShort("刷新失败");
                        }
                    }
                });
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activityweihu);
        txt_login_bt=findViewById(R.id.txt_login_bt);
        txt_login_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap sends its own message, so each tap starts a new request.
                handler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * This holds the time of the last back press that showed the hint. It starts at 0, so the
     * first press always shows the hint, because the current millis far exceed 2000.
     */
    private long  firstTime=0;
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode==KeyEvent.KEYCODE_BACK){
            long secondTime=System.currentTimeMillis();
            // For example, a press at 10000 ms shows the hint and stores 10000. A press at 11500
            // differs by 1500 and exits. A press at 12500 would differ by 2500, so it shows the
            // hint again and stores the new time.
            if (secondTime-firstTime>2000){
                Toast.makeText(this,"再按一次退出程序",Toast.LENGTH_SHORT).show();
                firstTime=secondTime;
                return true;
            }else {
                // This ends the whole process, not just this activity, so nothing after it runs.
                System.exit(0);
            }
        }
        // Keys other than back keep their default handling.
        return super.onKeyUp(keyCode, event);
    }
}
