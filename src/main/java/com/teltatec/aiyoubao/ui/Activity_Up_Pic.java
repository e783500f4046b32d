/*
 * Lets the user replace the avatar. At start, handler message 2 reads "headUrl" from the stored
 * "userdata". If one is set, it downloads that image from the server and shows it circle-cropped;
 * otherwise it shows a placeholder. A new image comes from the camera (request 101) or the gallery
 * (request 100). onActivityResult puts its path in str_pic_path and sends message 1, which
 * compresses the image with Luban and uploads it. If the reply parses, the returned data is stored
 * as "head_id" and the activity finishes. pictureFile is shared between the camera click and its
 * result and survives recreation through the saved state.
 */
package com.teltatec.aiyoubao.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.CameraUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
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

import org.json.JSONObject;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class Activity_Up_Pic extends BaseActivity {
    private RelativeLayout rela_paizhao,rela_xiangce,rela_bg_pc,rela_back;
    private TextView txt_quxiao;
    private View view_bar;
    /**
     * This is the file the camera writes into. It is null until the camera row is tapped, and it
     * is restored from the saved state after recreation.
     */
    private  File pictureFile = null;
    private ImageView img_head;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_up_pic);
        // It must be restored in onCreate, because after recreation onActivityResult runs after
        // onCreate and reads this file.
        if (savedInstanceState != null) {
            pictureFile = (File) savedInstanceState.getSerializable("pictureFile");
        }
        view_bar=findViewById(R.id.view_bar);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view_bar.getLayoutParams();

        //获取当前控件的布局对象

        layoutParams.height = BarUtils.getStatusBarHeight();
        //设置当前控件布局的高度

        view_bar.setLayoutParams(layoutParams);
        img_head=findViewById(R.id.img_head);
        rela_bg_pc=findViewById(R.id.rela_bg_pc);
        // An alpha of 80 out of 255 leaves the backdrop about a third opaque.
        rela_bg_pc.getBackground().setAlpha(80);
        rela_paizhao=findViewById(R.id.rela_paizhao);
        rela_paizhao.setOnClickListener(listener);
        rela_xiangce=findViewById(R.id.rela_xiangce);
        rela_xiangce.setOnClickListener(listener);
        rela_back=findViewById(R.id.rela_back);
        rela_back.setOnClickListener(listener);
        txt_quxiao=findViewById(R.id.txt_quxiao);
        txt_quxiao.setOnClickListener(listener);
        // The current avatar is loaded once at start, through message 2.
        handler.sendEmptyMessage(2);
    }

    /**
     * One listener serves four views and tells them apart by identity; back and cancel both just
     * finish.
     */
    View.OnClickListener listener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view==rela_back){
                finish();
            }else if (view==rela_paizhao){
                // The name uses the current millis, so each capture gets a new file in the app's
                // external cache directory.
                pictureFile = new File(getExternalCacheDir().getAbsolutePath(), System.currentTimeMillis() + ".jpg");
                Intent intent;
                Uri contentUri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    //参数1 上下文 参数2 Provider主机地址 和配置文件中保持一致 参数3 共享的文件
                    contentUri = FileProvider.getUriForFile(Activity_Up_Pic.this,
                            "com.teltatec.aiyoubao.fileprovider", pictureFile);
                } else {
                    //调用相机拍照后，将照片保存到自己所创建的图片路径
                    intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    contentUri = Uri.fromFile(pictureFile);
                }
                // With EXTRA_OUTPUT the camera writes the full image into pictureFile and not into
                // the result intent, which is why the result is judged by file size.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
                startActivityForResult(intent, 101);
            }else if (view==rela_xiangce){
                // The chosen image returns as a Uri in the result intent under request code 100.
                startActivityForResult(CameraUtils.getImagePickerIntent(), 100);
            }else if (view==txt_quxiao){
                finish();
            }
        }
    };
    /**
     * This is the path of the image to compress and upload. It is set in onActivityResult just
     * before message 1 is sent.
     */
    private String str_pic_path="";
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==1){
                // The dialog stays up through compression and upload. Each failure path dismisses
                // it, and the success path finishes the activity instead.
                ShowPregressDialog(Activity_Up_Pic.this,false);
                LogUtils.e("=========压缩前图片地址====="+str_pic_path);
                Luban.with(Activity_Up_Pic.this)
                        .load(str_pic_path)                                   //传入要压缩的图片
                        .ignoreBy(100)                                  //忽略不压缩图片的大小
                        .setTargetDir(getExternalCacheDir().getAbsolutePath())                        //设置压缩后文件存储位置
                        .filter(new CompressionPredicate() {
                            @Override
                            public boolean apply(String path) {
                                // Paths for which this returns false are not compressed. Empty
                                // paths and any path ending in ".gif" in any case, such as
                                // "a.GIF", skip compression.
                                return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                            }
                        })
                        .setTargetDir(getExternalCacheDir().getAbsolutePath())
                        .setCompressListener(new OnCompressListener() { //设置回调
                            @Override
                            public void onStart() {
                            }
                            @Override
                            public void onSuccess(File file) {
                                LogUtils.e("========压缩后的图片=2====="+file.getPath()+"    "+file.length());
                                // Luban passes back either the compressed file or the original
                                // one, and that file is what gets uploaded.
                                RequstOkHttp.getInstance().UpFile(ServerApi.headImgUpload, file, new okhttp3.Callback() {
                                    @Override
                                    public void onFailure(Call call, IOException e) {
                                        DismissPregressDialog(Activity_Up_Pic.this);
                                        ToastUtils.showShort("上传失败");
                                    }

                                    @Override
                                    public void onResponse(Call call, Response response) throws IOException {
                                        // The activity finishes only if the JSON parses and has
                                        // its data; otherwise the dialog closes and the failure is
                                        // shown, so the user can try again.
                                        String str_json_data=response.body().string();
                                        LogUtils.e("=======上传文件====="+str_json_data);
                                        try {
                                            JSONObject jsonObject=new JSONObject(str_json_data);
                                            // The "data" field is stored as the new head_id. The
                                            // true flag makes SPUtils commit synchronously rather
                                            // than apply later.
                                            SPUtils.getInstance().put("head_id",jsonObject.getString("data"),true);
                                            ToastUtils.showShort(jsonObject.getString("msg"));
                                            finish();
                                        }catch (Exception e){
                                            e.printStackTrace();
                                            DismissPregressDialog(Activity_Up_Pic.this);
                                            ToastUtils.showShort("上传失败");
                                        }
                                    }
                                });
                            }
                            @Override
                            public void onError(Throwable e) {
                                // A compression error ends the flow here with no upload; the
                                // dialog closes and the user stays on the screen.
                                ToastUtils.showShort("压缩失败");
                                LogUtils.e("=============压缩失败=====");
                                DismissPregressDialog(Activity_Up_Pic.this);
                            }
                        }).launch();    //启动压缩
            }else  if (msg.what==2){
                try {
                    JSONObject jsonObject=new JSONObject(SPUtils.getInstance().getString("userdata"));
                    // Both an empty value and the text "null" count as no avatar. org.json's
                    // getString returns "null" for a JSON null value.
                    if (!TextUtils.isEmpty(jsonObject.getString("headUrl"))&&!jsonObject.getString("headUrl").equals("null")){
                        // The file name from headUrl goes into the server's download endpoint with
                        // type=1. It is saved under a millis-named png in the cache directory.
                        DownloadUtils.getInstance().download(ServerApi.SERVER_HOST+"/p3/file/download?fileName="+jsonObject.getString("headUrl")+
                                "&type=1", getExternalCacheDir().getAbsolutePath(),
                                System.currentTimeMillis()+".png", new DownloadUtils.OnDownloadListener() {
                                    @Override
                                    public void onDownloadSuccess(File file) {

                                        LogUtils.e("==================头像下载地址===="+file.getPath());
                                        // Posting to the handler puts the Glide call on the main
                                        // looper, whatever thread the download listener calls back
                                        // on.
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                RequestOptions options = new RequestOptions();
                                                options.transform(new CircleCrop());
                                                // If the downloaded file can't be decoded, the
                                                // placeholder is shown instead.
                                                options.error(R.mipmap.goutou);
                                                Glide.with(Activity_Up_Pic.this)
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
                                        // A failed download is only logged, and img_head keeps its
                                        // layout default.
                                        LogUtils.e("==========头像下载失败===="+e.toString());
                                    }

                                });
                    }else {
                        // With no stored avatar, the placeholder gets the same circle crop as a
                        // real avatar.
                        Glide.with(Activity_Up_Pic.this)
                                .load(R.mipmap.goutou)
                                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                                .into(img_head);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // pictureFile is saved so that a camera result delivered after recreation still finds the
        // capture file; File is Serializable.
        outState.putSerializable("pictureFile", pictureFile);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked. A cancelled gallery pick comes back with null data and is
        // ignored here.
        if (requestCode==100&&data!=null){
            // CameraUtils turns the content Uri into a file path. An empty path stops the flow
            // before any upload starts.
            str_pic_path=CameraUtils.getChoosedImagePath(this,data.getData());
            if (TextUtils.isEmpty(str_pic_path)){
                return;
            }
            handler.sendEmptyMessage(1);
        }else if (requestCode==101){
            // The camera result is checked by file size rather than resultCode. If the capture was
            // cancelled, the file does not exist and length() is 0. pictureFile is set by the
            // camera click and kept in the saved state in case the activity is recreated meanwhile.
            if (pictureFile.length()<10){
                return;
            }
            // The capture file itself is uploaded after compression, so its path replaces any
            // earlier gallery choice.
            str_pic_path=pictureFile.getPath();
            handler.sendEmptyMessage(1);
        }
    }
}
