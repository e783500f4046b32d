/*
 * Shows the signed-in user's profile screen and the actions available from it. On resume the
 * refresh layout auto-refreshes; its listener sends handler message 1, which fires two HTTP
 * requests. Each response carries an RSA-wrapped AES key that is unwrapped with the stored private
 * key and used to decrypt the payload. The profile payload goes through str_body to message 2,
 * which renders the phone, verification label, nickname, unread dot and avatar. Taps on the rows
 * go through one shared listener that opens other screens, edits the nickname (message 3), opens
 * the logout popup or dials support. An EventBus subscription, registered in initView and
 * unregistered in onDestroyView, toggles the unread dot.
 */
package com.teltatec.aiyoubao.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.teltatec.aiyoubao.R;
import com.teltatec.aiyoubao.RequstOkHttp;
import com.teltatec.aiyoubao.ServerApi;
import com.teltatec.aiyoubao.base.EditDialog;
import com.teltatec.aiyoubao.base.LoadingDialog;
import com.teltatec.aiyoubao.bean.MineEventBean;
import com.teltatec.aiyoubao.m.AppAESUtil;
import com.teltatec.aiyoubao.m.AppRSAUtil;
import com.teltatec.aiyoubao.util.DownloadUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 我的
 */
public class Fragment_three extends Fragment {
    // UI
    private View fragment_view;//根View
    private RelativeLayout rela_mybanks;//我的银行卡
    private RelativeLayout rela_set;//设置
    private TextView txt_nikename;//昵称
    /**
     * Created lazily by ShowPregressDialog and set back to null after every DismissPregressDialog
     * call, so each show after a dismiss builds a new dialog.
     */
    private LoadingDialog progressDialog;
    private View view_bar;//状态栏
    private TextView txt_login_out;//退出登录
    private RelativeLayout rela_shiming;
    private RelativeLayout rela_geren;//个人
    private RelativeLayout rela_about;//关于我们
    private TextView txt_ver;
    private ImageView img_head;//头像
    private TextView txt_uname;
    private TextView txt_real_status;
    private SmartRefreshLayout smartrefresh;//刷新
    private RelativeLayout rela_client;
    private TextView mine_client_phone;
    private RelativeLayout rela_find;
    /**
     * Rebuilt on every ShowPopSelect call; the popup's two buttons dismiss whichever instance this
     * field holds at the time of the tap.
     */
    private PopupWindow popupWindow_ts;//推出登陆
    private View view_ts;//pop View
    /**
     * Three paths change this dot: the unreadNum check in message 2, MineEventBean events, and the
     * tap that opens the message list.
     */
    private TextView mine_top_dot;
    private LinearLayout mine_message_layout;//消息

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        fragment_view = inflater.inflate(R.layout.fragment_three, container, false);
        initView();
        return fragment_view;
    }

    private void initView() {
        //UI
        view_bar = fragment_view.findViewById(R.id.view_bar);
        // The cast assumes the spacer's parent is a LinearLayout; the spacer is sized to the
        // status bar height so the header starts below the bar.
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) view_bar.getLayoutParams();
        param.height = BarUtils.getStatusBarHeight();
        view_bar.setLayoutParams(param);
        rela_mybanks = fragment_view.findViewById(R.id.rela_mybanks);
        rela_mybanks.setOnClickListener(listener);
        rela_set = fragment_view.findViewById(R.id.rela_set);
        rela_set.setOnClickListener(listener);
        txt_nikename = fragment_view.findViewById(R.id.txt_nikename);
        txt_nikename.setOnClickListener(listener);
        txt_login_out = fragment_view.findViewById(R.id.txt_login_out);
        txt_login_out.setOnClickListener(listener);
        rela_shiming = fragment_view.findViewById(R.id.rela_shiming);
        rela_shiming.setOnClickListener(listener);
        rela_geren = fragment_view.findViewById(R.id.rela_geren);
        rela_geren.setOnClickListener(listener);
        rela_about = fragment_view.findViewById(R.id.rela_about);
        rela_about.setOnClickListener(listener);
        rela_find = fragment_view.findViewById(R.id.rela_find);
        rela_find.setOnClickListener(listener);
        txt_ver = fragment_view.findViewById(R.id.txt_ver);
        // Prefixes the version name with V, e.g. a version name of 1.2.0 is shown as V1.2.0.
        txt_ver.setText("V"+ AppUtils.getAppVersionName());
        img_head = fragment_view.findViewById(R.id.img_head);
        txt_uname = fragment_view.findViewById(R.id.txt_uname);
        txt_real_status = fragment_view.findViewById(R.id.txt_real_status);
        smartrefresh = fragment_view.findViewById(R.id.smartrefresh);
        // Only pull-down refresh is enabled; it sends message 1 rather than calling the request
        // code directly, so manual and automatic refreshes share one path.
        smartrefresh.setEnableLoadMore(false);//不加载更多
        smartrefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                handler.sendEmptyMessage(1);
            }
        });
        rela_client = fragment_view.findViewById(R.id.rela_client);
        mine_client_phone = fragment_view.findViewById(R.id.mine_client_phone);
        // The dial action reads this label back, so whatever text is set here is the number that
        // gets called.
        mine_client_phone.setText("000-00000000");
        rela_client.setOnClickListener(listener);
        mine_top_dot = fragment_view.findViewById(R.id.mine_top_dot);
        mine_message_layout = fragment_view.findViewById(R.id.mine_message_layout);
        mine_message_layout.setOnClickListener(listener);

        // Registered once per view creation and unregistered in onDestroyView, so events can
        // arrive while the view exists. The null check in refreshMine guards the dot view.
        EventBus.getDefault().register(this);

    }



    /**
     * Runs on the main thread. getShowDot of 1 shows the dot and 0 hides it; INVISIBLE keeps its
     * layout space. Any other value leaves the dot unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshMine(MineEventBean event) {
        if (event.getShowDot() == 1 && mine_top_dot != null) {
            mine_top_dot.setVisibility(View.VISIBLE);
        } else if (event.getShowDot() == 0 && mine_top_dot != null) {
            mine_top_dot.setVisibility(View.INVISIBLE);
        }
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // EventBus refuses to register the same subscriber twice, so this pairing with the
        // register call in initView lets a recreated view register again.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // autoRefresh triggers the refresh listener, so the profile is fetched again each time the
        // fragment resumes, for example after the user returns from the verification or settings
        // screens.
        smartrefresh.autoRefresh();//自动刷新
    }

    /**
     * Reuses the cached dialog if there is one; otherwise it creates one only while the activity
     * is still in the stack. If none can be created, nothing is shown and the catch ends the call
     * quietly.
     */
    public void ShowPregressDialog(Activity context) {
        try {
            if (progressDialog == null) {
                if (ActivityUtils.isActivityExistsInStack(context)) {
                    progressDialog = new LoadingDialog(context, R.style.dialog);
                }
            }
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * isCancel reaches LoadingDialog only when a new dialog is built; a cached dialog keeps the
     * flag it was created with.
     */
    public void ShowPregressDialog(Activity context,boolean isCancel) {
        try {
            if (progressDialog == null) {
                if (ActivityUtils.isActivityExistsInStack(context)) {
                    progressDialog = new LoadingDialog(context, R.style.dialog,isCancel);
                }
            }
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Dismisses only a showing dialog whose activity is still in the stack. The finally block
     * clears the field in every case, so the next show starts from a fresh dialog.
     */
    public void DismissPregressDialog(Activity context) {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                if (ActivityUtils.isActivityExistsInStack(context)) {
                    progressDialog.dismiss();
                }
            }
        } catch (Exception e) {
        } finally {
            progressDialog = null;
        }
    }

    /**
     * 点击事件
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatches by comparing the clicked view with the stored field references, so each
            // view must be assigned in initView before it can be tapped.
            if (v == rela_find) {
                startActivity(new Intent(getActivity(), ActivityFind.class));
            } else if (v == mine_message_layout) {
                startActivity(new Intent(getActivity(), MessageListActivity.class));
                // Hides the dot right away on opening the list; the next message 2 or
                // MineEventBean event can show it again.
                mine_top_dot.setVisibility(View.INVISIBLE);
            } else if (v == rela_mybanks) {
                startActivity(new Intent(getActivity(), ActivityMyBankCards.class));
            } else if (v == rela_set) {
                startActivity(new Intent(getActivity(), ActivitySet.class));
            } else if (v == txt_nikename) {
                handler.sendEmptyMessage(3);
            } else if (v == rela_geren) {//个人信息
                startActivity(new Intent(getActivity(), ActivityGeRen.class));
            } else if (v == rela_shiming) {//实名认证
                // Branches on the label text written by message 2. Until a profile response
                // arrives, the choice depends on whatever text the layout gives the label.
                if (txt_real_status.getText().toString().equals("已认证")) {//跳转已认证
                    startActivity(new Intent(getActivity(), ActivityYIrenzheng.class));
                } else {
                    // The atype extra tells the add-card screen which flow it is opened for.
                    startActivity(new Intent(getActivity(), ActivityAddBCard.class).putExtra("atype", "实名认证"));
                }
            } else if (v == txt_login_out) {
                ShowPopSelect();
            } else if (v == rela_about) {//关于我们
                startActivity(new Intent(getActivity(), ActivityAbout.class));
            } else if (v == rela_client) {//客服
                // ACTION_CALL dials immediately and needs CALL_PHONE, so the intent is started
                // only from the grant callback.
                XXPermissions.with(getActivity())
                        .permission(Permission.CALL_PHONE)
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                // all is true only when every requested permission is granted;
                                // with just CALL_PHONE requested, that means the call permission
                                // itself.
                                if (all) {
                                    Intent it = new Intent(Intent.ACTION_CALL);
                                    it.setData(Uri.parse("tel:" + mine_client_phone.getText().toString()));
                                    startActivity(it);
                                }
                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                                // Any denial, including one marked never, only shows a toast;
                                // nothing else happens.
                                Toast.makeText(getActivity(), "获取拨打电话权限失败", Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        }
    };
    /**
     * Hand-off between the profile response in message 1 and rendering in message 2; it is written
     * before message 2 is sent, so message 2 reads the latest decrypted profile.
     */
    private String str_body = "";
    /**
     * 1 获取个人信息 2 更新UI 3 修改昵称
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1://刷新请求
                    // The profile request and the identity request are fired together and finish
                    // in no fixed order. Only the profile callbacks end the refresh indicator.
                    RequstOkHttp.getInstance().Get(ServerApi.info, new okhttp3.Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            smartrefresh.finishRefresh();
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            smartrefresh.finishRefresh();
                            String body = response.body().string();
                            try {
                                JSONObject object = new JSONObject(body);
                                // Codes other than 200 leave the screen unchanged. JSON or
                                // decryption errors are printed and dropped, so a bad response
                                // looks the same as no response.
                                if (object.getInt("code") == 200) {//请求成功
                                    //解密
                                    JSONObject jsonObject = object.getJSONObject("data");
                                    String eKey = jsonObject.getString("eKey");
                                    String eData = jsonObject.getString("eData");
                                    //解密eKey
                                    String aePass = AppRSAUtil.privateDecrypt(eKey, SPUtils.getInstance().getString("privateKey"));//aes key
                                    String decrypt = AppAESUtil.decrypt(eData, aePass);
                                    JSONObject object1 = new JSONObject(decrypt);
                                    str_body = object1.toString();
                                    LogUtils.e("==========个人信息====" + str_body);
                                    // Hands rendering to message 2 on the handler instead of
                                    // touching views inside the network callback.
                                    handler.sendEmptyMessage(2);//显示个人信息
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // The identity request is posted with an empty JSON object, {}, as its body.
                    JSONObject json = new JSONObject();
                    RequstOkHttp.getInstance().Post(json.toString(), ServerApi.playerAuth, new okhttp3.Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {

                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            String body = response.body().string();
                            LogUtils.e("==============获取身份证信息====" + body);
                            try {
                                JSONObject object = new JSONObject(body);
                                if (object.getInt("code") == 200) {//请求成功
                                    //解密
                                    JSONObject jsonObject = object.getJSONObject("data");
                                    String eKey = jsonObject.getString("eKey");
                                    String eData = jsonObject.getString("eData");
                                    //解密eKey
                                    String aePass = AppRSAUtil.privateDecrypt(eKey, SPUtils.getInstance().getString("privateKey"));//aes key
                                    String decrypt = AppAESUtil.decrypt(eData, aePass);
                                    JSONObject object1 = new JSONObject(decrypt);
                                    // The true argument makes SPUtils commit synchronously. The
                                    // whole decrypted record is saved as json_real, and its
                                    // idCardNo field is saved separately.
                                    SPUtils.getInstance().put("json_real", object1.toString(), true);
                                    // If idCardNo is absent, getString throws after json_real has
                                    // already been saved, so json_real can be stored without a
                                    // matching idCardNo.
                                    SPUtils.getInstance().put("idCardNo", object1.getString("idCardNo"), true);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;
                case 2://显示个人信息
                    try {
                        JSONObject object = new JSONObject(str_body);
                        // Caches the decrypted profile as userdata; the logout button clears this
                        // key.
                        SPUtils.getInstance().put("userdata",object.toString(),true);
                        // The dot is shown for any positive unreadNum, e.g. 3, and hidden for 0 or
                        // less.
                        if (object.getInt("unreadNum") > 0) {
                            mine_top_dot.setVisibility(View.VISIBLE);
                        } else {
                            mine_top_dot.setVisibility(View.INVISIBLE);
                        }
                        //电话号码
                        String phone = object.getString("phone");
                        // Keeps the first three and the characters from index 7 onward, e.g.
                        // 01234567890 becomes 012****7890. A phone shorter than seven characters
                        // makes substring throw, and the catch then skips the rest of this case.
                        String str_show = phone.substring(0, 3) + "****" + phone.substring(7, phone.length());
                        txt_uname.setText(str_show);
                        // Only realNameStatus 1 counts as verified, shown in the accent colour;
                        // every other value gets the unverified label in red.
                        if (object.getInt("realNameStatus") == 1) {//认证
                            txt_real_status.setText("已认证");
                            txt_real_status.setTextColor(getResources().getColor(R.color.colorAccent));
                        } else {
                            txt_real_status.setText("未认证");
                            txt_real_status.setTextColor(getResources().getColor(R.color.red));
                        }
                        txt_nikename.setText("编辑");
                        // For a JSON null, Android's getString returns the text null, so this
                        // check treats it like an empty nickname and keeps the 编辑 placeholder.
                        if (!TextUtils.isEmpty(object.getString("nickname")) && !object.getString("nickname").equals("null")) {
                            txt_nikename.setText(object.getString("nickname"));
                        } else {
                            txt_nikename.setText("编辑");
                        }
                        // headUrl gets the same null handling. Without a usable value, the default
                        // image is shown instead of downloading.
                        if (!TextUtils.isEmpty(object.getString("headUrl")) && !object.getString("headUrl").equals("null")) {
                            // The download URL passes headUrl as fileName with type 1. The file is
                            // named after the current time in milliseconds, so each refresh writes
                            // a new file into the external cache directory.
                            DownloadUtils.getInstance().download(ServerApi.SERVER_HOST + "/p3/file/download?fileName=" + object.getString("headUrl") + "&type=1", getActivity().getExternalCacheDir().getAbsolutePath(), System.currentTimeMillis() + ".png", new DownloadUtils.OnDownloadListener() {
                                @Override
                                public void onDownloadSuccess(final File imgFile) {
                                    LogUtils.e("==================头像下载地址===="+imgFile.getPath());
                                    // Posts the Glide call back through the handler before loading
                                    // into the ImageView, instead of loading from the download
                                    // callback.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            RequestOptions options = new RequestOptions();
                                            // CircleCrop makes the avatar round; if Glide cannot
                                            // load the file, the goutou mipmap is shown instead.
                                            options.transform(new CircleCrop());
                                            options.error(R.mipmap.goutou);
                                            Glide.with(getActivity()).load(imgFile).apply(options).into(img_head);
                                        }
                                    });
                                }

                                @Override
                                public void onDownloading(int progress) {

                                }

                                @Override
                                public void onDownloadFailed(Exception e) {
                                    // A failed download is only logged, and the avatar keeps
                                    // whatever image it showed before.
                                    LogUtils.e("==========头像下载失败===="+e.toString());
                                }
                            });
                        } else {
                            // Same circular crop as the downloaded avatar, so both paths look
                            // alike.
                            Glide.with(getActivity()).load(R.mipmap.goutou).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(img_head);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 3://保存昵称
                    // A new editor dialog is built on each nickname tap; tapping outside it does
                    // not close it.
                    EditDialog editDialog = new EditDialog(getActivity(), R.style.dialog);
                    editDialog.setCanceledOnTouchOutside(false);
                    editDialog.show();
                    // Pre-fills the input only with a real nickname, never with the 编辑
                    // placeholder.
                    if (!txt_nikename.getText().toString().equals("编辑")){
                        editDialog.edit_input.setText(txt_nikename.getText().toString());
                    }
                    editDialog.txt_cancler.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            editDialog.dismiss();
                        }
                    });
                    editDialog.txt_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Empty input only shows a toast and leaves the dialog open.
                            if (TextUtils.isEmpty(editDialog.edit_input.getText().toString())) {
                                ToastUtils.showShort("请输入昵称");
                            } else {
                                // Shown as non-cancelable while the update request runs; both
                                // callbacks dismiss it.
                                ShowPregressDialog(getActivity(), false);
                                JSONObject object = new JSONObject();
                                try {
                                    object.put("nickname", editDialog.edit_input.getText().toString());
                                    // Sends {"nickname": input} to the update endpoint.
                                    RequstOkHttp.getInstance().Post(object.toString(), ServerApi.update, new okhttp3.Callback() {
                                        @Override
                                        public void onFailure(Call call, IOException e) {
                                            DismissPregressDialog(getActivity());
                                            ToastUtils.showShort("请求失败");
                                        }

                                        @Override
                                        public void onResponse(Call call, Response response) throws IOException {
                                            DismissPregressDialog(getActivity());
                                            String body = response.body().string();
                                            LogUtils.e("=========更新昵称======" + body);
                                            try {
                                                JSONObject object1 = new JSONObject(body);
                                                // On code 200 the label is set and the dialog closed
                                                // on the UI thread. For every parsed reply the
                                                // server's msg is shown as a toast; on any other
                                                // code the dialog stays open so the user can retry.
                                                if (object1.getInt("code") == 200) {
                                                    getActivity().runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            txt_nikename.setText(editDialog.edit_input.getText().toString());
                                                            editDialog.dismiss();
                                                        }
                                                    });
                                                }
                                                ToastUtils.showShort(object1.getString("msg"));
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                    break;
            }
        }
    };

    /**
     * 退出登陆
     */
    private void ShowPopSelect() {
        // The popup view is inflated again on each call, so its listeners always target the
        // instance created here.
        view_ts = LayoutInflater.from(getActivity()).inflate(R.layout.pop_login_out, null);
        final RelativeLayout rela_pop_bg = view_ts.findViewById(R.id.rela_pop_bg);

        Drawable bg_pop = rela_pop_bg.getBackground();

        // 160 out of 255 leaves the popup background about 63 percent opaque.
        bg_pop.setAlpha(160);//0~255透明度值

        RelativeLayout rela_tuichu = view_ts.findViewById(R.id.rela_tuichu);
        rela_tuichu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout clears the cached profile and the access token with synchronous commits
                // and clears pushId with the default write. It then finishes MainActivity and
                // opens the login screen.
                SPUtils.getInstance().put("userdata", "", true);
                SPUtils.getInstance().put("accessToken", "", true);
                SPUtils.getInstance().put("pushId", "");
                ActivityUtils.finishActivity(MainActivity.class);
                startActivity(new Intent(getActivity(), LoginActivity.class));
                popupWindow_ts.dismiss();
            }
        });
        TextView txt_quxiao = view_ts.findViewById(R.id.txt_quxiao);
        txt_quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow_ts.dismiss();
            }
        });
        // Fills the whole window, so the dimmed background covers the screen beneath the anchor.
        popupWindow_ts = new PopupWindow(view_ts, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        //设置获取焦点
        popupWindow_ts.setFocusable(true);
        //设置背景
        popupWindow_ts.setBackgroundDrawable(new BitmapDrawable());
        //点击外面popWindow不消失
        popupWindow_ts.setOutsideTouchable(false);
        //可触摸
        popupWindow_ts.setTouchable(true);
        //设置位置
        popupWindow_ts.showAsDropDown(view_bar);


    }

}
