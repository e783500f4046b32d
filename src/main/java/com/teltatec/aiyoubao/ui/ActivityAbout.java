/*
 * Builds an About screen: it sizes a spacer to the status bar, shows "V" plus the app version
 * name, and wires rows to close the screen, open the privacy or service agreement in
 * ActivityXyWeb, show a feature dialog, or check for updates. The update row first checks that
 * notifications are enabled; if so it sends message 1 to the handler, otherwise it offers to open
 * the notification settings page. The handler shows a progress dialog, fetches ServerApi.UpApp,
 * and compares the returned versionNum with the installed version code to show either an UpDialog
 * or a toast.
 */
package com.teltatec.aiyoubao.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.teltatec.aiyoubao.R;
import com.teltatec.aiyoubao.RequstOkHttp;
import com.teltatec.aiyoubao.ServerApi;
import com.teltatec.aiyoubao.base.BaseActivity;
import com.teltatec.aiyoubao.base.UpDialog;
import com.teltatec.aiyoubao.util.NotificationPageHelpe;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class ActivityAbout extends BaseActivity {
    private View view_bar;
    private RelativeLayout rela_back;
    private RelativeLayout rela_gnjs;
    private RelativeLayout rela_shengji;
    private TextView txt_ver;
    private RelativeLayout about_private_agreement;
    private RelativeLayout about_service_agreement;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        //获取LinearLayout.LayoutParams对象
        view_bar = findViewById(R.id.view_bar);
        // The cast assumes view_bar sits in a LinearLayout; the spacer is given the status bar's
        // height so the content starts below it.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view_bar.getLayoutParams();
        //修改参数
        params.height = BarUtils.getStatusBarHeight();
        //重新设置参数
        view_bar.setLayoutParams(params);

        txt_ver = findViewById(R.id.txt_ver);
        // Shows the version name with a V prefix, so a version name of 2.1.0 is displayed as
        // V2.1.0.
        txt_ver.setText("V" + AppUtils.getAppVersionName());


        rela_back = findViewById(R.id.rela_back);
        rela_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        rela_shengji = findViewById(R.id.rela_shengji);
        about_private_agreement = findViewById(R.id.about_private_agreement);
        about_private_agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both agreement rows open the same web activity, passing the page address under
                // str_url and the screen title under str_title.
                Intent mIntent_about = new Intent(ActivityAbout.this, ActivityXyWeb.class);
                mIntent_about.putExtra("str_url", ServerApi.private_Agreement);
                mIntent_about.putExtra("str_title", "隐私政策");
                startActivity(mIntent_about);
            }
        });
        about_service_agreement = findViewById(R.id.about_service_agreement);
        about_service_agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent_about = new Intent(ActivityAbout.this, ActivityXyWeb.class);
                mIntent_about.putExtra("str_url", ServerApi.service_Agreement);
                mIntent_about.putExtra("str_title", "服务协议");
                startActivity(mIntent_about);
            }
        });
        rela_shengji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The update check runs only while the app may post notifications; message 1
                // starts the request inside handler.
                if (NotificationManagerCompat.from(ActivityAbout.this).areNotificationsEnabled()) {
                    //如果通知权限开启了，去检测版本更新
                    handler.sendEmptyMessage(1);

                } else {
                    // Without notification permission no request is made; the positive button
                    // opens the notification settings through NotificationPageHelpe and the
                    // negative one just closes the prompt.
                    new AlertDialog.Builder(ActivityAbout.this).setMessage("需要“通知”权限，去设置一下吧").setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            NotificationPageHelpe.open(ActivityAbout.this);
                            dialog.dismiss();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                }
            }
        });
        rela_gnjs = findViewById(R.id.rela_gnjs);
        rela_gnjs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new GnDialog is built on each tap and no reference to it is kept.
                new GnDialog(ActivityAbout.this, R.style.dialog).show();
            }
        });


    }

    /**
     * Feature-description dialog that shows the gongneng_dialog layout; taps outside it are
     * ignored and tapping txt_ok dismisses it.
     */
    private class GnDialog extends Dialog {
        private TextView txt_ok;

        public GnDialog(Context context, int themeResId) {
            super(context, themeResId);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.gongneng_dialog);
            setCanceledOnTouchOutside(false);
            txt_ok = findViewById(R.id.txt_ok);
            txt_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GnDialog.this.dismiss();
                }
            });
        }
    }

    /**
     * 消息事件
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The handler is created with no Looper argument while the activity is constructed, so
            // it runs on the main thread; what 1 is the only message it acts on, and it starts the
            // update request behind a progress dialog.
            if (msg.what == 1) {
                ShowPregressDialog(ActivityAbout.this, false);
                RequstOkHttp.getInstance().Get(ServerApi.UpApp, new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // On a network failure only the progress dialog is closed; no message is
                        // shown to the user.
                        DismissPregressDialog(ActivityAbout.this);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String str_data = response.body().string();
                        LogUtils.e("==========检测更新=====" + str_data);
                        try {
                            DismissPregressDialog(ActivityAbout.this);
                            // Expected shape is code, then data holding versionNum, url,
                            // isForceUpdate and des; a missing key or malformed JSON throws and is
                            // only printed.
                            JSONObject jsonObject = new JSONObject(str_data);
                            if (jsonObject.getInt("code") == 200) {
                                JSONObject jsonObject_data = jsonObject.getJSONObject("data");
                                int versionNum = jsonObject_data.getInt("versionNum");
                                String domurl = jsonObject_data.getString("url");
                                String isForceUpdate = jsonObject_data.getString("isForceUpdate");
                                // Example: a server versionNum of 12 against an installed version
                                // code of 11 shows the update dialog, while 11 or lower gives the
                                // up-to-date toast.
                                if (versionNum > AppUtils.getAppVersionCode()) {
                                    // The dialog is built through handler.post so it is created on
                                    // the main thread, whatever thread this callback runs on.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                UpDialog dialog = new UpDialog(ActivityAbout.this, R.style.dialog);
                                                dialog.setDomurl(domurl);
                                                dialog.setIsqz(isForceUpdate);
                                                dialog.show();
                                                // Any exception from building the dialog or reading
                                                // des is ignored here.
                                                dialog.txt_des.setText(jsonObject_data.getString("des"));
                                            } catch (Exception e) {

                                            }
                                        }
                                    });

                                } else {
                                    ToastUtils.showShort("已是最新版");
                                }
                            } else {
                                // Any code other than 200 gives a generic server-error toast.
                                ToastUtils.showShort("服务器异常");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        }
    };

}
