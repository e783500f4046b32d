/*
 * Hosts the two-tab home screen and runs the scan-to-pay flow. A payment URL can come from a
 * "/pay" deep link, from intent extras, from a saved preference or from the QR scanner, and each
 * route ends in scan_url plus message 1 of MainHandler. Message 1 fetches and decrypts the order,
 * then the handler chains message 2 (payment dialog), messages 3 and 4 (card list and card picker)
 * and message 5 (confirm with the six-digit password). QR text that is not a URL goes through
 * scanUrInfo and a confirm dialog before it rejoins message 1. The order fields, the card list and
 * the chosen card index are activity fields that each handler step reads after an earlier step
 * wrote them.
 */
package com.teltatec.aiyoubao.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.teltatec.aiyoubao.R;
import com.teltatec.aiyoubao.RequstOkHttp;
import com.teltatec.aiyoubao.ServerApi;
import com.teltatec.aiyoubao.adapter.Adapter_Select_Pay;
import com.teltatec.aiyoubao.base.BaseActivity;
import com.teltatec.aiyoubao.base.LoadingDialog;
import com.teltatec.aiyoubao.base.MsgDialog;
import com.teltatec.aiyoubao.base.PayDialog_Sao;
import com.teltatec.aiyoubao.base.Pay_Select_Dialog;
import com.teltatec.aiyoubao.base.UpDialog;
import com.teltatec.aiyoubao.bean.BCardBean;
import com.teltatec.aiyoubao.bean.ScanBean;
import com.teltatec.aiyoubao.bean.ScanNetBean;
import com.teltatec.aiyoubao.m.AppAESUtil;
import com.teltatec.aiyoubao.m.AppRSAUtil;
import com.teltatec.aiyoubao.net.ErrorResponse;
import com.teltatec.aiyoubao.net.HttpClient;
import com.teltatec.aiyoubao.net.NetWorkCallback;
import com.teltatec.aiyoubao.util.AdapterClick;
import com.teltatec.aiyoubao.util.NotificationPageHelpe;
import com.tuo.customview.VerificationCodeView;
import com.yzq.zxinglibrary.android.CaptureActivity;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;

import me.jessyan.autosize.AutoSizeConfig;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

    private FragmentManager fm;
    private LinearLayout line_wode, line_saoyisao, line_qianbao;
    private Fragment_one fragment_one;//首页
    private Fragment_three fragment_three;//我的
    private ImageView img_qb, img_wd;
    private TextView txt_qb, txt_wd;
    private LoadingDialog progressDialog;
    /**
     * Built once, the first time message 2 runs, and reused for every later payment; message 4
     * writes its payment-method label.
     */
    private PayDialog_Sao payDialog_sao;
    /**
     * Payment URL picked up by onResume; getPayInfo moves it into scan_url and empties it, so one
     * URL starts at most one request per resume.
     */
    private String scan_url_sdk;
    /**
     * The app_package extra of the launching intent, handed to PaySaoOK after a successful
     * payment.
     */
    private String sdkPackage;
    private Pay_Select_Dialog pay_select_dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉标题栏
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Must be built before anything posts to it. The no-argument Handler constructor binds to
        // the looper of the calling thread, which in onCreate is the main thread, so every handler
        // step below runs on the UI thread.
        handler=new MainHandler(this);
        BarUtils.transparentStatusBar(this);
        AutoSizeConfig.getInstance().setCustomFragment(true);
        setContentView(R.layout.mainactivity);
        line_wode = findViewById(R.id.line_wode);
        line_qianbao = findViewById(R.id.line_qianbao);
        line_wode.setOnClickListener(listener);
        line_qianbao.setOnClickListener(listener);
        line_saoyisao = findViewById(R.id.line_saoyisao);
        line_saoyisao.setOnClickListener(listener);
        txt_qb = findViewById(R.id.txt_qb);
        img_qb = findViewById(R.id.img_qb);
        img_wd = findViewById(R.id.img_wd);
        txt_wd = findViewById(R.id.txt_wd);
        initFragment();

        // The registration id can still be empty at this point. Nothing is sent when a saved id
        // exists, and uploadPushId saves the id only on a code 200 reply, so a failed upload is
        // tried again on the next onCreate.
        String pushId = JPushInterface.getRegistrationID(this);
        //如果id存在但是本地没有则上传
        String savedPushId = SPUtils.getInstance().getString("pushId");
        if (!TextUtils.isEmpty(pushId) && TextUtils.isEmpty(savedPushId)) {
            uploadPushId(pushId);
        }
        //检测更新
        handler.sendEmptyMessage(6);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // onResume runs after onNewIntent and reads getIntent(), so without this it would keep
        // parsing the intent that first started the activity.
        setIntent(intent);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sources are tried in order: a deep link with path "/pay" and its pay_url query value,
        // then the scan_from_sdk extra, then the paySdkScan preference when that extra is empty. A
        // link with any other path leaves scan_url_sdk unchanged.
        Uri uri = getIntent().getData();
        if (uri != null) {
            if (uri.getPath().equals("/pay")) {
                //获取URL .../pay?pay_url=xxxweb_url
                scan_url_sdk = uri.getQueryParameter("pay_url");
                sdkPackage = getIntent().getStringExtra("app_package");
            }
        } else {
            //获取intent  scan_from_sdk=xxxweb_url
            scan_url_sdk = getIntent().getStringExtra("scan_from_sdk");
            sdkPackage = getIntent().getStringExtra("app_package");
            if (TextUtils.isEmpty(scan_url_sdk)) {
                // paySdkScan is written by getPayInfo each time it starts a request, so this falls
                // back to the last URL handed to message 1.
                scan_url_sdk = SPUtils.getInstance().getString("paySdkScan");
            }
        }
        getPayInfo();
        // Clears the link so a later resume, for example on return from the scanner or from
        // PaySaoOK, takes the extras branch instead of reading the same link again.
        getIntent().setData(null);
    }

    /**
     * Does nothing when no URL is pending. Otherwise it moves the URL into scan_url, saves it
     * under paySdkScan, queues message 1 and blanks both extras, so the next resume finds them
     * empty.
     */
    public void getPayInfo() {
        if (!TextUtils.isEmpty(scan_url_sdk)) {
            scan_url = scan_url_sdk;
            scan_url_sdk = "";
            // The true flag asks SPUtils to commit the write rather than apply it.
            SPUtils.getInstance().put("paySdkScan", scan_url, true);
            handler.sendEmptyMessage(1);
            getIntent().putExtra("scan_from_sdk", "");
            getIntent().putExtra("app_package", "");
        }
    }

    //初始化碎片
    private void initFragment() {
        // Both fragments are added once to the same container and tagged with their class names.
        // Tabs switch only by show and hide, so each fragment keeps its state, and the home
        // fragment starts visible.
        fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (fragment_one == null) {
            fragment_one = new Fragment_one();
        }
        if (fragment_three == null) {
            fragment_three = new Fragment_three();
        }
        ft.add(R.id.framelayout, fragment_one, fragment_one.getClass().getName());
        ft.add(R.id.framelayout, fragment_three, fragment_three.getClass().getName());
        ft.show(fragment_one);
        ft.hide(fragment_three);
        ft.commit();
    }

    private int now_page = 1;

    //选择页面
    private void SelectPage(int page) {
        // Page 1 shows the home fragment and page 3 shows the fragment_three page, recolouring the
        // two tab icons and labels to match. Page 2 sets no views and commits an empty
        // transaction.
        now_page = page;
        FragmentTransaction ft = fm.beginTransaction();
        switch (page) {
            case 1:
                img_qb.setBackgroundResource(R.mipmap.qianbao_up);
                img_wd.setBackgroundResource(R.mipmap.wode_down);
                txt_qb.setTextColor(getResources().getColor(R.color.black));
                txt_wd.setTextColor(getResources().getColor(R.color.txt_hui));
                ft.hide(fragment_three);
                ft.show(fragment_one);
                break;
            case 2:
                break;
            case 3:
                img_qb.setBackgroundResource(R.mipmap.qianbao_down);
                img_wd.setBackgroundResource(R.mipmap.wode_up);
                txt_qb.setTextColor(getResources().getColor(R.color.txt_hui));
                txt_wd.setTextColor(getResources().getColor(R.color.black));
                ft.hide(fragment_one);
                ft.show(fragment_three);
                break;
        }
        ft.commit();
    }

    private long firstTime = 0;

    //按两次返回键退出
    @Override
    public boolean onKeyUp(int keyCode, @NonNull KeyEvent event) {
        // Only presses more than 2000 ms apart show the toast. For example, a press at t=10000
        // (firstTime 0, gap 10000) shows it and records 10000; a press at 11500 (gap 1500) exits;
        // a press at 12500 instead (gap 2500) would show the toast again.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long secondTime = System.currentTimeMillis();
            if (secondTime - firstTime > 2000) {
                Toast.makeText(MainActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                firstTime = secondTime;
                return true;
            } else {
                // Ends the whole process, not just this activity.
                System.exit(0);
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    //监听点击事件
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == line_wode) {
                SelectPage(3);
            } else if (v == line_qianbao) {
                SelectPage(1);
            } else if (v == line_saoyisao) {
                try {
                    // userdata is cached JSON. payPasswordStatus 0 shows a prompt that leads to
                    // ActivitySetPayPassOne; any other value opens the scanner. An empty or
                    // unparsable record throws into the catch, so the tap only prints a stack
                    // trace.
                    JSONObject jsonObj = new JSONObject(SPUtils.getInstance().getString("userdata", ""));
                    if(jsonObj.getInt("payPasswordStatus")==0){
                        final MsgDialog dialog = new MsgDialog(MainActivity.this, R.style.dialog);
                        dialog.show();
                        dialog.txt_msg.setText("暂未设置支付密码");
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.txt_cancler.setText("取消");
                        dialog.txt_cancler.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.txt_ok.setText("去设置");
                        dialog.txt_ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent it = new Intent(MainActivity.this, ActivitySetPayPassOne.class);
                                it.putExtra("atype", "设置支付密码");
                                startActivity(it);
                                dialog.dismiss();
                            }
                        });
                    }else{
                        Intent intent = new Intent(MainActivity.this, CaptureActivity.class);
                        // Request code 100 is the one onActivityResult checks.
                        startActivityForResult(intent, 100);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful scanner result with request code 100 is handled; the decoded text
        // comes back in the "scan" extra.
        if (resultCode == RESULT_OK && requestCode == 100) {
            scan_url = data.getStringExtra("scan");
            // Text that starts with "http" is taken as a payment URL and sent straight to message
            // 1. Any other text must parse as a ScanBean JSON object.
            if (scan_url.startsWith("http")) {
                handler.sendEmptyMessage(1);
            } else {
                try {
                    //将扫描出的信息转换成一个ScanBean类
                    scanBean = JSON.parseObject(scan_url, ScanBean.class);
                    if (scanBean != null) {
                        scanUrInfo(scanBean);
                    } else {
                        ToastUtils.showShort("参数异常");
                    }
                } catch (Exception e) {
                    ToastUtils.showShort("无法识别");
                }
            }
        }
    }

    /**
     * Posts to the URL carried by the scanned bean and turns the reply into the bean shown in the
     * confirm dialog.
     */
    private void scanUrInfo(ScanBean scan){
            HttpClient.post(true,scan.getUrl(),null, new NetWorkCallback() {
                @Override
                public void onSuccess(String requestCode, String result) {
                   // A login reply is an envelope. data.eKey is decrypted with
                   // AppRSAUtil.privateDecrypt and the stored privateKey, and the result is the
                   // key that AppAESUtil.decrypt uses on data.eData. The decrypted bean is then
                   // marked as a login. Replies for other types are parsed directly.
                   if(scan.getType().equals("login")){
                       try {
                           JSONObject jsonObject = new JSONObject(result);
                           if (jsonObject.getInt("code") == 200) {
                               //解密
                               JSONObject jsonObj = jsonObject.getJSONObject("data");
                               String eKey = jsonObj.getString("eKey");
                               String prikey = SPUtils.getInstance().getString("privateKey");
                               String keyStr = AppRSAUtil.privateDecrypt(eKey, prikey);
                               String eData = jsonObj.getString("eData");
                               String bodyStr = AppAESUtil.decrypt(eData, keyStr);
                               scanBean = JSON.parseObject(bodyStr, ScanBean.class);
                               scanBean.setType("login");
                           }
                       } catch (Exception e) {
                       }
                   }else{
                       scanBean = JSON.parseObject(result, ScanBean.class);
                   }
                    // Passes the scanBean field, not the scan parameter. When the code is not 200
                    // or decryption throws, the field still holds the bean parsed from the QR
                    // text.
                    setHitBindDialog(scanBean);
                }
                @Override
                public void onFailure(String requestCode, ErrorResponse errorResponse) {

                }
            });

    }

    /**
     * Latest bean from a QR payload or from the scanUrInfo reply. It is shared by
     * onActivityResult, scanUrInfo and setHitBindDialog.
     */
    private ScanBean scanBean;

    //扫描出的界面
    private void setHitBindDialog(ScanBean scanBean) {
        // The dialog text depends on the type: bind and unbind show the account, and login shows
        // the login account. Confirming sends the bean's URL through message 1.
        final MsgDialog dialog = new MsgDialog(this, R.style.dialog);
        dialog.show();
        switch (scanBean.getType()) {
            case "bind":
                dialog.txt_msg.setText("是否绑定" + scanBean.getAccount() + "账号");
                break;
            case "unbind":
                dialog.txt_msg.setText("是否解绑" + scanBean.getAccount() + "账号");
                break;
            case "login":
                dialog.txt_msg.setText("是否登录" + scanBean.getLoginAccount());
                break;
            // An unknown type closes the dialog at once; the button listeners below are still
            // attached.
            default:
                dialog.dismiss();
                break;
        }

        dialog.setCanceledOnTouchOutside(false);
        dialog.txt_cancler.setText("取消");
        dialog.txt_cancler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.txt_ok.setText("确定");
        dialog.txt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the message-1 request: an empty JSON body is posted to this URL, and the
                // reply is handled as order info.
                scan_url = scanBean.getUrl();
                handler.sendEmptyMessage(1);
                dialog.dismiss();
            }
        });

    }

    //上传推送id
    private void uploadPushId(final String id) {
        // Sends {"pushId": id}. The id is saved only on code 200, which is what stops onCreate
        // from uploading it again.
        JSONObject object = new JSONObject();
        try {
            object.put("pushId", id);
            RequstOkHttp.getInstance().Post(object.toString(), ServerApi.UPLOAD_PUSH_ID, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String str = response.body().string();
                    try {
                        JSONObject jsonObj = new JSONObject(str);
                        if (jsonObj.getInt("code") == 200) {
                            SPUtils.getInstance().put("pushId", id);
                        } else {
                            ToastUtils.showShort("服务器异常");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * URL that message 1 posts to. getPayInfo, onActivityResult and the confirm dialog set it;
     * message 1 empties it on failure and after most parsed replies.
     */
    private String scan_url="";
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    /**
     * A static class holding a weak reference, so queued messages do not keep the activity alive.
     * Each case casts the referent to MainActivity, so only a MainActivity may be passed in. Codes
     * 1–5 form the payment chain and 6 checks notifications and updates.
     */
    private static class MainHandler extends Handler{
        private final WeakReference<Context> reference;
        public MainHandler(Context context) {
            reference=new WeakReference<>(context);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        MainActivity activity=(MainActivity)reference.get();
            switch (msg.what) {
                    // Fetches the order behind scan_url behind a loading dialog and, on a code 200
                    // reply with no "end" type, fills the order fields and queues message 2.
                    case 1://获取支付信息的

                        activity.ShowPregressDialog(activity,false);
                        // The request body is an empty JSON object; the URL alone names the order.
                        RequstOkHttp.getInstance().Post(new JSONObject().toString(), activity.scan_url, new okhttp3.Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                activity.DismissPregressDialog(activity);
                                ToastUtils.showShort("请求失败，请重新扫描");
                                activity.scan_url = "";
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                activity.DismissPregressDialog(activity);
                                String result = response.body().string();
                                LogUtils.e("======获取支付信息=========" + result);
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    if (jsonObject.getInt("code") == 200) {
                                        JSONObject jsonObj = jsonObject.getJSONObject("data");
                                        // The same eKey/eData scheme as scanUrInfo: the decrypted
                                        // eKey is the key for eData, which holds the ScanNetBean
                                        // JSON.
                                        String eKey = jsonObj.getString("eKey");
                                        String prikey = SPUtils.getInstance().getString("privateKey");
                                        String keyStr = AppRSAUtil.privateDecrypt(eKey, prikey);
                                        String eData = jsonObj.getString("eData");
                                        String bodyStr = AppAESUtil.decrypt(eData, keyStr);
                                        ScanNetBean scanNetBean= JSON.parseObject(bodyStr, ScanNetBean.class);
                                        activity.str_encryptOrderNo = scanNetBean.getEncryptOrderNo();
                                        activity.str_productName = scanNetBean.getProductName();
                                        activity.str_merchantName = scanNetBean.getMerchantName();
                                        activity.str_payAmt = scanNetBean.getPayAmt();
                                        // Type "end" shows the server message and stops. The
                                        // return also skips emptying scan_url further down.
                                        if(!TextUtils.isEmpty(scanNetBean.getType())){
                                            if(scanNetBean.getType().equals("end")){
                                                ToastUtils.showShort(jsonObject.getString("msg"));
                                                return;
                                            }
                                        }

                                        activity.handler.sendEmptyMessage(2);
                                    } else {
                                        ToastUtils.showShort(jsonObject.getString("msg"));
                                    }
                                    activity.scan_url = "";
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        break;
                    case 2://弹出支付弹窗
                        // Cleared so a password from an earlier payment is not sent with this one.
                        activity.str_payPwd = "";
                        if (activity.payDialog_sao == null) {
                            activity.payDialog_sao = new PayDialog_Sao(activity, R.style.dialog);
                        }
                        activity.payDialog_sao.show();//显示支付弹窗
                        activity.payDialog_sao.txt_title.setText(activity.str_merchantName + "-" + activity.str_productName);
                        // Shows the amount with two decimals: "12.5" becomes "12.50" and "0.3"
                        // becomes "0.30".
                        DecimalFormat df = new DecimalFormat("#0.00");
                        activity.payDialog_sao.txt_show_pay_m.setText(df.format(Double.parseDouble(activity.str_payAmt)));
                        //切换银行卡
                        activity.payDialog_sao.rel_huanka.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                activity.payDialog_sao.icv_1.clearInputContent();
                                // Message 3 loads the card list and then message 4 opens the
                                // picker. Any digits typed so far are cleared first.
                                activity.handler.sendEmptyMessage(3);
                            }
                        });
                        //监听输入密码
                        activity.payDialog_sao.icv_1.setInputCompleteListener(new VerificationCodeView.InputCompleteListener() {
                            @Override
                            public void inputComplete() {
                                // Only a full six-character entry triggers payment. The box is
                                // cleared after message 5 is queued, ready for a retry.
                                if (activity.payDialog_sao.icv_1.getInputContent().length() == 6) {
                                    activity.str_payPwd = activity.payDialog_sao.icv_1.getInputContent();
                                    activity.handler.sendEmptyMessage(5);
                                    activity.payDialog_sao.icv_1.clearInputContent();
                                }
                            }

                            @Override
                            public void deleteContent() {
                            }
                        });
                        break;
                    // Loads the card list and rebuilds bCardBeans, then queues message 4 to show
                    // the picker.
                    case 3://获取银行卡列表
                        activity.ShowPregressDialog(activity,false);
                        RequstOkHttp.getInstance().Post(new JSONObject().toString(), ServerApi.select, new okhttp3.Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                activity.DismissPregressDialog(activity);
                                ToastUtils.showShort("请求失败");
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                activity.DismissPregressDialog(activity);
                                String result = response.body().string();
                                LogUtils.e("=========获取银行卡列表======" + result);
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    if (jsonObject.getInt("code") == 200) {
                                        JSONObject jsonObj = jsonObject.getJSONObject("data");
                                        String eKey = jsonObj.getString("eKey");
                                        String prikey = SPUtils.getInstance().getString("privateKey");
                                        String keyStr = AppRSAUtil.privateDecrypt(eKey, prikey);
                                        String eData = jsonObj.getString("eData");
                                        String bodyStr = AppAESUtil.decrypt(eData, keyStr);
                                        JSONArray jsobArr=new JSONArray(bodyStr);
                                        // Both branches put the same balance row first, with its
                                        // amount taken from the wodeyue preference (default "0"),
                                        // and mark it selected. They differ only in the nobcard
                                        // flag ("0" for no cards, "1" otherwise) and in adding the
                                        // cards. With two cards the list has three rows, and the
                                        // cards are at indexes 1 and 2.
                                        if(jsobArr.length()<1){
                                            activity.bCardBeans.clear();
                                            BCardBean bcBean=new BCardBean();
                                            bcBean.setCard(false);
                                            bcBean.setSelect(true);
                                            bcBean.setMn(SPUtils.getInstance().getString("wodeyue","0"));
                                            activity.bCardBeans.add(bcBean);
                                            SPUtils.getInstance().put("nobcard","0",true);
                                        }else{
                                            activity.bCardBeans.clear();
                                            BCardBean bcBean=new BCardBean();
                                            bcBean.setCard(false);
                                            bcBean.setSelect(true);
                                            bcBean.setMn(SPUtils.getInstance().getString("wodeyue","0"));
                                            activity.bCardBeans.add(bcBean);
                                            SPUtils.getInstance().put("nobcard","1",true);
                                            for(int i=0;i<jsobArr.length();i++){
                                                BCardBean bCardbean=JSON.parseObject(jsobArr.getString(i), BCardBean.class);
                                                activity.bCardBeans.add(bCardbean);
                                            }
                                        }
                                        activity.handler.sendEmptyMessage(4);

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        break;
                    // The picker dialog is built once, but it gets a new adapter on every show.
                    case 4://选择银行卡弹窗
                        if (activity.pay_select_dialog == null) {
                            activity.pay_select_dialog = new Pay_Select_Dialog(activity, R.style.dialog);
                        }
                        activity.pay_select_dialog.show();//显示选择银行卡弹窗
                        activity.pay_select_dialog.adapter_select_pay = new Adapter_Select_Pay(activity, new AdapterClick() {
                            @Override
                            public void onitemclick(int post, String action) {
                                for (int i = 0; i < activity.bCardBeans.size(); i++) {
                                    activity.bCardBeans.get(i).setSelect(false);
                                }
                                activity.pay_card_select = post;
                                activity.bCardBeans.get(post).setSelect(true);
                                activity.pay_select_dialog.adapter_select_pay.UpData(activity.bCardBeans);
                                if (activity.payDialog_sao != null) {
                                    if (activity.bCardBeans.get(post).isCard()) {
                                        // For a card row the label is the bank name and the last
                                        // four digits of the card number; for example
                                        // "6222000011112222" shows "(2222)".
                                        activity.payDialog_sao.txt_fukuanfangshi.setText(activity.bCardBeans.get(post).getBankName() + "   (" + activity.bCardBeans.get(post).getBankCardNo().substring(activity.bCardBeans.get(post).getBankCardNo().length() - 4, activity.bCardBeans.get(post).getBankCardNo().length()) + ")");
                                    } else {
                                        activity.payDialog_sao.txt_fukuanfangshi.setText("余额");
                                    }
                                }
                                activity. pay_select_dialog.dismiss();
                            }
                        });
                        activity.pay_select_dialog.recycler_view.setAdapter(activity.pay_select_dialog.adapter_select_pay);
                        // Leaves exactly one row selected, at pay_card_select. Message 5 pays with
                        // whichever row is marked.
                        for(int i = 0; i < activity.bCardBeans.size(); i++){
                            activity.bCardBeans.get(i).setSelect(false);
                        }
                        // A card chosen earlier may be gone from the reloaded list; the balance
                        // (row 0) is chosen and shown then.
                        if (activity.pay_card_select >= activity.bCardBeans.size()) {
                            activity.pay_card_select = 0;
                            activity.payDialog_sao.txt_fukuanfangshi.setText("余额");
                        }
                        activity.bCardBeans.get(activity.pay_card_select).setSelect(true);
                        activity.pay_select_dialog.adapter_select_pay.UpData(activity.bCardBeans);
                        break;
                    // Builds the confirm request from the selected row, the order number and the
                    // password, then opens the success page on code 200.
                    case 5://确认支付
                        activity.ShowPregressDialog(activity,false);
                        JSONObject params = new JSONObject();
                        try {
                            // bCardBeans is filled only by message 3, so if the picker was never
                            // opened the list is empty and the payment uses the balance.
                            // JSONObject.put replaces existing keys, so if several rows were
                            // marked the last one would set payType.
                            if (activity.bCardBeans != null && activity.bCardBeans.size() != 0) {
                                for (int i = 0; i < activity.bCardBeans.size(); i++) {
                                    if (activity.bCardBeans.get(i).isSelect()) {
                                        if (activity.bCardBeans.get(i).isCard()) {
                                            params.put("payType", "1");
                                            params.put("playerBankId", activity.bCardBeans.get(i).getId());
                                        } else {
                                            params.put("payType", "0");
                                        }
                                    }
                                }
                            }else{
                                params.put("payType", "0");
                            }
                            params.put("encryptOrderNo", activity.str_encryptOrderNo);
                            params.put("payPwd", activity.str_payPwd);
                            // 日志中不输出支付密码
                            JSONObject logParams = new JSONObject(params.toString());
                            logParams.remove("payPwd");
                            LogUtils.e("================支付信息===" + logParams.toString());
                            RequstOkHttp.getInstance().Post(params.toString(), ServerApi.confirm, new okhttp3.Callback() {
                                        @Override
                                        public void onFailure(Call call, IOException e) {
                                            activity.DismissPregressDialog(activity);
                                        }

                                        @Override
                                        public void onResponse(Call call, Response response) throws IOException {
                                            activity.DismissPregressDialog(activity);
                                            String str = response.body().string();
                                            LogUtils.e("============扫描支付结果====" + str);
                                            try {
                                                JSONObject jsonObject = new JSONObject(str);
                                                // On success the merchant name, amount and SDK
                                                // package go to PaySaoOK, and both payment dialogs
                                                // are closed.
                                                if (jsonObject.getInt("code") == 200) {
                                                    // 跳转到支付成功页
                                                    Intent intent = new Intent(activity, PaySaoOK.class);
                                                    intent.putExtra("title", activity.str_merchantName);
                                                    intent.putExtra("jine", activity.str_payAmt);
                                                    intent.putExtra("sdkPackage", activity.sdkPackage);
                                                    activity.startActivity(intent);
                                                    if (activity.pay_select_dialog != null) {
                                                        activity.pay_select_dialog.dismiss();
                                                    }
                                                    if (activity.payDialog_sao != null) {
                                                        activity.payDialog_sao.dismiss();
                                                    }
                                                }
                                                // Runs for every parsed reply, success or not, and
                                                // shows the server's msg.
                                                ToastUtils.showShort(jsonObject.getString("msg"));
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                    }
                            );
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // Queued once from onCreate. It prompts when notifications are off and then
                    // checks for an app update.
                    case 6:
                        boolean isNotify = NotificationManagerCompat.from(activity).areNotificationsEnabled();
                        if (!isNotify) {
                            new AlertDialog.Builder(activity).setMessage("需要“通知”权限，去设置一下吧")
                                    .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            NotificationPageHelpe.open(activity);
                                            dialog.dismiss();
                                        }
                                    })
                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        }
                        // The update check runs whether or not the notification prompt was shown.
                        RequstOkHttp.getInstance().Get(ServerApi.UpApp, new okhttp3.Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {

                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                String result = response.body().string();
                                LogUtils.e("==========检测更新====="+result);
                                try {
                                    JSONObject jsonObject=new JSONObject(result);
                                    if(jsonObject.getInt("code")==200){
                                        JSONObject jsonObject_data=jsonObject.getJSONObject("data");
                                        final int versionNum=jsonObject_data.getInt("versionNum");
                                        final String domurl=jsonObject_data.getString("url");
                                        final String isForceUpdate=jsonObject_data.getString("isForceUpdate");
                                       // Compares the server's versionNum with the installed
                                       // version code. For example, a server value of 12 against
                                       // an installed 11 shows the update dialog, while 11 against
                                       // 11 shows nothing.
                                       if(versionNum>AppUtils.getAppVersionCode()) {
                                           // Posting to the handler builds the dialog on the main
                                           // thread, since the handler was created in onCreate.
                                           activity.handler.post(new Runnable() {
                                               @Override
                                               public void run() {
                                                   try {
                                                       UpDialog dialog = new UpDialog(activity, R.style.dialog);
                                                       dialog.setDomurl(domurl);
                                                       dialog.setIsqz(isForceUpdate);
                                                       dialog.show();
                                                       // des is read after show(), so a missing des leaves
                                                       // the dialog open without text, and the exception is
                                                       // swallowed.
                                                       dialog.txt_des.setText(jsonObject_data.getString("des"));
                                                   } catch (Exception e) {

                                                   }
                                               }
                                           });

                                       }
                                    }else{
                                        ToastUtils.showShort("服务器异常");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        break;
                }
        }
    }
    /**
     * Created in onCreate; every handler step posts back through this field.
     */
    private MainHandler handler;
    //选择银行卡相关
    private String str_encryptOrderNo = "";
    private String str_productName = "";
    private String str_merchantName = "";
    private String str_payAmt = "";
    /**
     * The six-digit entry from the payment dialog. Message 5 sends it and message 2 resets it.
     */
    private String str_payPwd = "";
    /**
     * Index into bCardBeans that survives across payments. Message 4 resets it to 0 (balance) when
     * the reloaded list is too short.
     */
    private int pay_card_select = 0;
    /**
     * Row 0 is the balance and any following rows are cards. Only message 3 fills this list.
     */
    private ArrayList<BCardBean> bCardBeans = new ArrayList<>();

    //加载框
    @Override
    public void ShowPregressDialog(Activity activity) {
        // A dialog is created only when none exists and the activity is still in the stack. If
        // none could be created, isShowing on null throws into the empty catch and nothing is
        // shown.
        try {
            if (progressDialog == null && ActivityUtils.isActivityExistsInStack(activity)) {
                progressDialog = new LoadingDialog(activity, R.style.dialog);
            }
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void ShowPregressDialog(Activity activity, boolean is) {
        // Same as the one-argument form, but it passes the flag to LoadingDialog. The flag takes
        // effect only when a new dialog is built.
        try {
            if (progressDialog == null && ActivityUtils.isActivityExistsInStack(activity)) {
                progressDialog = new LoadingDialog(activity, R.style.dialog, is);
            }
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void DismissPregressDialog(Activity activity) {
        // Hides the dialog only while it is showing and the activity is still in the stack.
        try {
            if (progressDialog != null && progressDialog.isShowing() && ActivityUtils.isActivityExistsInStack(activity)) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
        } finally {
            // Nulled on every call, so the next ShowPregressDialog builds a fresh dialog that uses
            // the flag passed that time.
            progressDialog = null;
        }
    }
}
