/*
 * Shows the message types with their unread counts. onCreate binds MessageTypeAdapter to
 * arrayList, and every onResume fetches the type list with a GET to messageTypeList. The reply is
 * decrypted the same way as on the detail screen: the RSA-decrypted eKey is the AES key for eData.
 * The code then sums the unread counts of every type, posts a MineEventBean through EventBus, and
 * swaps the new rows into arrayList on the UI thread.
 */
package com.teltatec.aiyoubao.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.teltatec.aiyoubao.R;
import com.teltatec.aiyoubao.RequstOkHttp;
import com.teltatec.aiyoubao.ServerApi;
import com.teltatec.aiyoubao.adapter.MessageTypeAdapter;
import com.teltatec.aiyoubao.base.BaseActivity;
import com.teltatec.aiyoubao.bean.MessageTypeBean;
import com.teltatec.aiyoubao.bean.MineEventBean;
import com.teltatec.aiyoubao.m.AppAESUtil;
import com.teltatec.aiyoubao.m.AppRSAUtil;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息: the message types with their unread counts. A row opens that type's messages
 * (MessageTypeAdapter starts MessageDetailsActivity).
 */
public class MessageListActivity extends BaseActivity {
    private View view_bar;
    private RelativeLayout rela_back;
    private RecyclerView recycler_view;
    private MessageTypeAdapter messageTypeAdapter;
    /**
     * Handed to the adapter in onCreate and refilled in place by each load, never reassigned.
     */
    private ArrayList<MessageTypeBean> arrayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);

        /*状态栏占位高度*/
        view_bar = findViewById(R.id.view_bar);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view_bar.getLayoutParams();
        params.height = BarUtils.getStatusBarHeight();
        view_bar.setLayoutParams(params);

        rela_back = findViewById(R.id.rela_back);
        rela_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        recycler_view = findViewById(R.id.recycler_view);
        recycler_view.setLayoutManager(new LinearLayoutManager(this));
        messageTypeAdapter = new MessageTypeAdapter(this, arrayList);
        // The list stays empty until the first load started from onResume completes.
        recycler_view.setAdapter(messageTypeAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every return, so the unread counts drop once a type's messages were read.
        getMessageTypeList();
    }

    /**
     * 获取消息类型, an encrypted JSON array of MessageTypeBean objects.
     */
    private void getMessageTypeList() {
        // No progress dialog is shown here. A failure only toasts and keeps the rows from the
        // previous load.
        RequstOkHttp.getInstance().Get(ServerApi.messageTypeList, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ToastUtils.showShort("请求失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                LogUtils.e("=========消息类型======" + body);
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    if (jsonObject.getInt("code") == 200) {
                        JSONObject data_json = jsonObject.getJSONObject("data");
                        // The private key stored under "privateKey" decrypts eKey, and the result
                        // is the AES key for eData.
                        String ekey = AppRSAUtil.privateDecrypt(data_json.getString("eKey"), SPUtils.getInstance().getString("privateKey"));
                        String edata = AppAESUtil.decrypt(data_json.getString("eData"), ekey);
                        JSONArray jsonArray = new JSONArray(edata);
                        ArrayList<MessageTypeBean> list = new ArrayList<>();
                        // For example, types with counts 2, 0 and 3 sum to 5, giving showDot 1.
                        // All-zero counts or an empty array give 0.
                        int unread = 0;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each element is read back as a JSON string and mapped by fastjson
                            // onto a MessageTypeBean.
                            MessageTypeBean bean = JSON.parseObject(jsonArray.getString(i), MessageTypeBean.class);
                            unread += bean.getUnreadNum();
                            list.add(bean);
                        }
                        // The dot on the 我的 tab follows the counts just loaded.
                        MineEventBean mineEventBean = new MineEventBean();
                        mineEventBean.setShowDot(unread > 0 ? 1 : 0);
                        // Posted before the rows are swapped in, and only after the whole array
                        // parsed.
                        EventBus.getDefault().post(mineEventBean);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                arrayList.clear();
                                arrayList.addAll(list);
                                messageTypeAdapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        // A non-200 code shows the server's msg and sends no event, so the dot
                        // keeps its last state.
                        ToastUtils.showShort(jsonObject.getString("msg"));
                    }
                } catch (Exception e) {
                    // Any decryption or parsing failure skips both the event and the list update.
                    e.printStackTrace();
                }
            }
        });
    }
}
