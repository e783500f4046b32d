/*
 * Complaint form for one order. The user types text, turns on a consent toggle, and attaches up to
 * five images through a five-column grid. Each picked image goes from onActivityResult to handler
 * message 3, which compresses it with Luban and uploads it; the server returns a name that is
 * stored in an UpImgBean inserted into arrayList. arrayList keeps a trailing placeholder entry
 * (isAdd true) that the adapter reports as "add" while fewer than five images are attached.
 * Message 1 posts the text, the order number and the pipe-joined image names, and opens
 * ActivityFkCg when the server answers code 200.
 */
package com.teltatec.aiyoubao.ui;

import android.content.Intent;
import android.net.Uri;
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

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.CameraUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.teltatec.aiyoubao.R;
import com.teltatec.aiyoubao.RequstOkHttp;
import com.teltatec.aiyoubao.ServerApi;
import com.teltatec.aiyoubao.adapter.AdapterUpImg;
import com.teltatec.aiyoubao.base.BaseActivity;
import com.teltatec.aiyoubao.bean.UpImgBean;
import com.teltatec.aiyoubao.util.AdapterClick;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class ActivityTsFk extends BaseActivity {
    private View view_bar;
    private RecyclerView recycler_view;
    private EditText edit_yj;
    private LinearLayout line_select;
    private ImageView img_select;
    private TextView txt_tijiao;
    /**
     * Consent toggle; submission is refused until it is true.
     */
    private boolean isSelect = false;
    private TextView txt_phone, txt_img_nub;
    /**
     * Holds the uploaded images followed by one placeholder, except when five images are attached,
     * in which case the placeholder is removed.
     */
    private ArrayList<UpImgBean> arrayList = new ArrayList<>();
    private AdapterUpImg adapterUpImg;
    /**
     * Taken from the intent in onCreate, so it can be null if the extra is absent.
     */
    private String orderNo = "";
    private RelativeLayout rela_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activitytsfk);
        orderNo = getIntent().getStringExtra("orderNo");
        view_bar = findViewById(R.id.view_bar);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view_bar.getLayoutParams();
        layoutParams.height = BarUtils.getStatusBarHeight();
        view_bar.setLayoutParams(layoutParams);
        recycler_view = findViewById(R.id.recycler_view);
        // Five columns match the five-image limit, so every image and the placeholder fit on one
        // row.
        recycler_view.setLayoutManager(new GridLayoutManager(this, 5));
        adapterUpImg = new AdapterUpImg(this, new AdapterClick() {
            @Override
            public void onitemclick(int position, String action) {
                if (action.equals("add")) {
                    // Opens the system image picker with request code 100, which onActivityResult
                    // handles.
                    startActivityForResult(CameraUtils.getImagePickerIntent(), 100);
                } else if (action.equals("del")) {
                    try {
                        // After removal, a list whose last entry is not the placeholder was full,
                        // so one is appended. For example, 5 images minus one leaves 4 images plus
                        // a new placeholder. A list that ends up empty throws in get and is only
                        // logged.
                        arrayList.remove(position);
                        if (!arrayList.get(arrayList.size() - 1).isAdd()) {
                            UpImgBean upImgBean = new UpImgBean();
                            upImgBean.setAdd(true);
                            arrayList.add(upImgBean);
                        }

                        // The placeholder always sits at the end here, so the image count is size
                        // minus one.
                        txt_img_nub.setText("(" + (arrayList.size() - 1) + "/5)");
                        adapterUpImg.UpData(arrayList);
                    } catch (Exception e) {
                        LogUtils.e("===========删除图片异常=====" + e.toString());
                    }
                }
            }
        });
        recycler_view.setAdapter(adapterUpImg);
        rela_back = findViewById(R.id.rela_back);
        rela_back.setOnClickListener(listener);
        edit_yj = findViewById(R.id.edit_yj);
        img_select = findViewById(R.id.img_select);
        line_select = findViewById(R.id.line_select);
        line_select.setOnClickListener(listener);
        txt_tijiao = findViewById(R.id.txt_tijiao);
        txt_tijiao.setOnClickListener(listener);
        txt_phone = findViewById(R.id.txt_phone);
        txt_img_nub = findViewById(R.id.txt_img_nub);
        try {
            // Reads the phone from the stored "userdata" JSON and keeps its first three and last
            // four characters, so "12345678901" shows as "123****8901". A phone shorter than seven
            // characters throws, which is ignored, leaving the layout's own text.
            JSONObject jsonObject = new JSONObject(SPUtils.getInstance().getString("userdata"));
            String str_phone = jsonObject.getString("phone");
            // Mask the middle digits of the phone number
            str_phone = str_phone.substring(0, 3) + "****" + str_phone.substring(7, str_phone.length());
            txt_phone.setText(str_phone);
        } catch (Exception e) {
        }
        // Seeds the placeholder through the handler so the grid starts with only the add button.
        handler.sendEmptyMessage(2);
    }

    /**
     * One listener serves the back button, the consent row and the submit button, and picks its
     * branch by which view was clicked.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == rela_back) {
                finish();
            } else if (v == line_select) {
                if (isSelect) {
                    isSelect = false;
                    img_select.setBackgroundResource(R.mipmap.fk_c);
                } else {
                    isSelect = true;
                    img_select.setBackgroundResource(R.mipmap.fk_d);
                }
            } else if (v == txt_tijiao) {
                // Empty text is checked first, then consent; only when both pass is the submission
                // sent as message 1.
                if (TextUtils.isEmpty(edit_yj.getText().toString())) {
                    ToastUtils.showShort("请输入您的投诉反馈建议");
                } else {
                    if (isSelect) {
                        handler.sendEmptyMessage(1);
                    } else {
                        ToastUtils.showShort("请确认“允许平台将联系方式等信息提供给商户，以便于商户联系您处理。”");
                    }
                }
            }
        }
    };

    private String str_pic_path = "";
    /**
     * Message codes: 1 submits the complaint, 2 seeds the placeholder, 3 compresses and uploads
     * the image at str_pic_path.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1://提交
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // The progress dialog is dismissed in both request callbacks.
                        ShowPregressDialog(ActivityTsFk.this, false);
                        jsonObject.put("complaints", edit_yj.getText().toString());
                        jsonObject.put("orderNo", orderNo);
                        // A size of two or more means at least one real image, since the
                        // placeholder alone gives size one.
                        if (arrayList != null && arrayList.size() >= 2) {
                            String strurl = "";
                            for (int i = 0; i < arrayList.size(); i++) {
                                if (!arrayList.get(i).isAdd()) {
                                    // Names are joined with a trailing "|" that the next substring
                                    // drops, so names "a" and "b" become "a|b".
                                    strurl = strurl + arrayList.get(i).getName() + "|";
                                }
                            }
                            strurl = strurl.substring(0, strurl.length() - 1);
                            jsonObject.put("imageUrl", strurl);
                        } else {
                            // With org.json, putting null removes the key, so the request carries
                            // no imageUrl field at all.
                            jsonObject.put("imageUrl", null);
                        }
                        LogUtils.e("========上传意见===" + jsonObject.toString());
                        RequstOkHttp.getInstance().Post(jsonObject.toString(), ServerApi.save, new okhttp3.Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                DismissPregressDialog(ActivityTsFk.this);
                                ToastUtils.showShort("提交失败");
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                DismissPregressDialog(ActivityTsFk.this);
                                // The response body can be read only once, so it is kept in a
                                // string before parsing.
                                String str = response.body().string();
                                LogUtils.e("===========反馈建议====" + str);
                                try {
                                    JSONObject jsonObject1 = new JSONObject(str);
                                    if (jsonObject1.getInt("code") == 200) {
                                        // On success the form stays on the back stack under the
                                        // success screen.
                                        startActivity(new Intent(ActivityTsFk.this, ActivityFkCg.class));
                                    } else {
                                        // Any non-200 code shows the server's msg text.
                                        ToastUtils.showShort(jsonObject1.getString("msg"));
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
                case 2:
                    UpImgBean upImgBean = new UpImgBean();
                    upImgBean.setAdd(true);
                    arrayList.add(upImgBean);
                    adapterUpImg.UpData(arrayList);
                    break;
                case 3:
                    // Runs after onActivityResult has stored the picked path in str_pic_path.
                    ShowPregressDialog(ActivityTsFk.this, false);
                    LogUtils.e("=========压缩前图片地址=====" + str_pic_path);
                    // ignoreBy(100) leaves files of about 100 KB or less uncompressed, and the
                    // filter keeps empty paths and GIFs out of compression. Output goes to the
                    // app's external cache directory.
                    Luban.with(ActivityTsFk.this)
                            .load(str_pic_path)
                            .ignoreBy(100)
                            .setTargetDir(getExternalCacheDir().getAbsolutePath())
                            .filter(new CompressionPredicate() {
                                @Override
                                public boolean apply(String path) {
                                    return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                                }
                            })
                            .setTargetDir(getExternalCacheDir().getAbsolutePath())
                            .setCompressListener(new OnCompressListener() {
                                @Override
                                public void onStart() {

                                }

                                @Override
                                public void onSuccess(File file) {
                                    LogUtils.e("========压缩后的图片=2=====" + file.getPath() + "    " + file.length());
                                    // The server's "data" value becomes the image name that
                                    // submission sends later, and the local path is kept for the
                                    // thumbnail.
                                    RequstOkHttp.getInstance().UpFile(ServerApi.complaintImgUpload, file, new okhttp3.Callback() {
                                        @Override
                                        public void onFailure(Call call, IOException e) {
                                            DismissPregressDialog(ActivityTsFk.this);
                                            ToastUtils.showShort("上传失败");
                                        }

                                        @Override
                                        public void onResponse(Call call, Response response) throws IOException {
                                            String str = response.body().string();
                                            LogUtils.e("=======上传文件=====" + str);
                                            try {
                                                // The dialog closes before parsing, so it also
                                                // closes when the response is not valid JSON.
                                                DismissPregressDialog(ActivityTsFk.this);
                                                JSONObject jsonObject = new JSONObject(str);
                                                int code = jsonObject.getInt("code");
                                                if (code == 200) {
                                                    UpImgBean upImgBean = new UpImgBean();
                                                    upImgBean.setName(jsonObject.getString("data"));
                                                    upImgBean.setImgurl(file.getPath());
                                                    handler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // New images go just before the placeholder, so the
                                                            // placeholder stays last; the list is changed on the
                                                            // main thread, which the adapter reads it on.
                                                            arrayList.add(arrayList.size() - 1, upImgBean);
                                                            // If inserting filled the list past five (five
                                                            // images plus placeholder), the placeholder is
                                                            // dropped, so the add button disappears. Otherwise
                                                            // the count is size minus one, for example 2 images
                                                            // plus placeholder shows "(2/5)".
                                                            if (arrayList.size() > 5) {
                                                                arrayList.remove(arrayList.size() - 1);
                                                                txt_img_nub.setText("(5/5)");
                                                            } else {
                                                                txt_img_nub.setText("(" + (arrayList.size() - 1) + "/5)");
                                                            }
                                                            adapterUpImg.UpData(arrayList);
                                                        }
                                                    });

                                                } else {
                                                    // On a non-200 code the image is not added and the
                                                    // server's message is shown.
                                                    ToastUtils.showShort(jsonObject.getString("msg"));
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // A failed compression uploads nothing and closes the dialog.
                                    ToastUtils.showShort("压缩失败");
                                    LogUtils.e("=============压缩失败=====");
                                    DismissPregressDialog(ActivityTsFk.this);
                                }
                            }).launch();
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker request is handled, and resultCode is not checked; a null data intent
        // skips the upload.
        if (requestCode == 100) {
            if (null != data) {
                Uri image_Uri = data.getData();//获取系统返回的照片的Uri
                // An empty resolved path skips message 3, so nothing is compressed or uploaded.
                String selectedImagePath = CameraUtils.getChoosedImagePath(this, image_Uri);//从系统表中查询指定Uri对应的照片
                str_pic_path = selectedImagePath;
                if (!TextUtils.isEmpty(selectedImagePath)) {
                    handler.sendEmptyMessage(3);
                }
            }
        }
    }
}
