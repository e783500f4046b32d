/*
 * Shows the profile screen. Each onResume requests the profile from the server, unpacks the
 * encrypted reply into the stored "userdata" JSON, and then redraws the masked phone and the head
 * picture from that stored copy. A Handler splits this into message 2, the request, and message 1,
 * the redraw. Message 1 reads only SPUtils, so it shows the previous copy when a reply is not 200.
 * The rows open the phone-change and picture-upload screens, and returning from them runs onResume
 * again, so their changes are shown.
 */
package com.teltatec.aiyoubao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.teltatec.aiyoubao.R;
import com.teltatec.aiyoubao.RequstOkHttp;
import com.teltatec.aiyoubao.ServerApi;
import com.teltatec.aiyoubao.base.BaseActivity;
import com.teltatec.aiyoubao.m.AppAESUtil;
import com.teltatec.aiyoubao.m.AppRSAUtil;
import com.teltatec.aiyoubao.util.DownloadUtils;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

//个人中心
public class ActivityGeRen extends BaseActivity {
    private RelativeLayout rela_back;
    private ImageView img_head;
    private TextView txt_phone;
    private RelativeLayout rela_head,rela_phone;
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    try {
                        JSONObject object=new JSONObject(SPUtils.getInstance().getString("userdata"));
                        String phone=object.getString("phone");
                        // Keeps the first three characters and everything from index 7, so
                        // 13800001234 shows as 138****1234; the stored phone must have at least 7
                        // characters.
                        txt_phone.setText(phone.substring(0,3)+"****"+phone.substring(7,phone.length()));

                        // Falls back to the bundled circle-cropped image when headUrl is empty or
                        // the text null, which is what getString returns for a JSON null.
                        // Otherwise the file named by headUrl is downloaded with type=1 to a
                        // timestamp-named .png in the external cache.
                        if (TextUtils.isEmpty(object.getString("headUrl"))||object.getString("headUrl").equals("null")){
                            Glide.with(ActivityGeRen.this)
                                    .load(R.mipmap.goutou)
                                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                                    .into(img_head);

                        }else {
                            //头像下载接口
                            DownloadUtils.getInstance().download(ServerApi.SERVER_HOST + "/p3/file/download?fileName=" + object.getString("headUrl") + "&type=1"
                                    , getExternalCacheDir().getAbsolutePath(), System.currentTimeMillis() + ".png", new DownloadUtils.OnDownloadListener() {
                                @Override
                                public void onDownloadSuccess(final File file) {
                                    LogUtils.e("==================头像下载地址===="+file.getPath());
                                    // handler.post moves the Glide load onto the main thread; the
                                    // error image covers a downloaded file that cannot be shown.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            RequestOptions options=new RequestOptions();
                                            options.transform(new CircleCrop());
                                            options.error(R.mipmap.goutou);
                                            Glide.with(ActivityGeRen.this)
                                                    .load(file)
                                                    .apply(options)
                                                    .into(img_head);
                                        }
                                    });
                                }

                                @Override
                                public void onDownloading(int progress) {

                                }

                                @Override
                                public void onDownloadFailed(Exception e) {
                                    // A failed download only logs, so img_head keeps whatever it
                                    // already showed.
                                    LogUtils.e("==========头像下载失败===="+e.toString());
                                }
                            });
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    //获取个人信息
                    RequstOkHttp.getInstance().Get(ServerApi.info, new okhttp3.Callback() {
                        // A failed request does nothing and message 1 is not sent; the next
                        // onResume tries again.
                        @Override
                        public void onFailure(Call call, IOException e) {

                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            String s=response.body().string();
                            LogUtils.e("==========个人信息===="+s);
                            try {
                                JSONObject object=new JSONObject(s);
                                // Only a 200 reply replaces userdata. Message 1 is sent for any
                                // reply that parses, so other codes redraw from the previous
                                // stored copy; a parse or decrypt error skips the redraw.
                                if (object.getInt("code")==200){
                                    JSONObject object1=object.getJSONObject("data");
                                    // eKey is passed with the stored privateKey to
                                    // AppRSAUtil.privateDecrypt, and that result is the key
                                    // AppAESUtil.decrypt applies to eData to produce the user
                                    // JSON.
                                    String key= AppRSAUtil.privateDecrypt( object1.getString("eKey"),SPUtils.getInstance().getString("privateKey"));
                                    String decrypted=AppAESUtil.decrypt( object1.getString("eData"),key);
                                    JSONObject user=new JSONObject(decrypted);
                                    // Written with SPUtils' commit flag set, so the new value is
                                    // stored before message 1 reads it back.
                                    SPUtils.getInstance().put("userdata",user.toString(),true);

                                }
                                handler.sendEmptyMessage(1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;

            }
        }
    };
    private View view_bar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activitygeren);
        view_bar=findViewById(R.id.view_bar);
        LinearLayout.LayoutParams params1= (LinearLayout.LayoutParams) view_bar.getLayoutParams();
        params1.height= BarUtils.getStatusBarHeight();
        view_bar.setLayoutParams(params1);
        rela_back=findViewById(R.id.rela_back);
        rela_back.setOnClickListener(listener);
        img_head=findViewById(R.id.img_head);
        txt_phone=findViewById(R.id.txt_phone);

        rela_head=findViewById(R.id.rela_head);
        rela_head.setOnClickListener(listener);
        rela_phone=findViewById(R.id.rela_phone);
        rela_phone.setOnClickListener(listener);

    }
    /**
     * One listener serves all three rows and dispatches on view identity.
     */
    View.OnClickListener listener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v==rela_back){
                finish();
            }else if (v==rela_phone){
                startActivity(new Intent(ActivityGeRen.this,ActivityChangePhone.class));
            }else if (v==rela_head){
                startActivity(new Intent(ActivityGeRen.this,Activity_Up_Pic.class));
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on the first show and on every return from the screens opened here, so a changed
        // phone or head picture is fetched again.
        handler.sendEmptyMessageDelayed(2,200);
    }
}
