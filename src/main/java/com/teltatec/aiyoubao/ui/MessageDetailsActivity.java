/*
 * Lists the messages of one source. onCreate reads msgSourceId, binds the adapter to arrayList and
 * calls getMessageList. getMessageList posts the id to messageList and decrypts the reply: the
 * RSA-decrypted eKey is used as the AES key for eData. It then flattens every message into rows.
 * The rows are built in a separate list and swapped into arrayList on the UI thread, followed by
 * notifyDataSetChanged, so arrayList is changed only there.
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
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.teltatec.aiyoubao.R;
import com.teltatec.aiyoubao.RequstOkHttp;
import com.teltatec.aiyoubao.ServerApi;
import com.teltatec.aiyoubao.adapter.MessageDetailsItemAdapter;
import com.teltatec.aiyoubao.base.BaseActivity;
import com.teltatec.aiyoubao.bean.MessageDetailsBean;
import com.teltatec.aiyoubao.m.AppAESUtil;
import com.teltatec.aiyoubao.m.AppRSAUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * The messages of one type (extra "msgSourceId"). Each message shows as a row of its title and
 * time, followed by its own label/value rows.
 */
public class MessageDetailsActivity extends BaseActivity {
    private View view_bar;
    private RelativeLayout rela_back;
    private RecyclerView recycler_view;
    private MessageDetailsItemAdapter messageDetailsItemAdapter;
    /**
     * Passed to the adapter when it is created and then refilled in place; it is never reassigned.
     */
    private ArrayList<MessageDetailsBean.ExteraJson> arrayList = new ArrayList<>();
    private String msgSourceId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_details);

        /*状态栏占位高度*/
        view_bar = findViewById(R.id.view_bar);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view_bar.getLayoutParams();
        params.height = BarUtils.getStatusBarHeight();
        view_bar.setLayoutParams(params);

        // Taken once from the intent and sent unchanged with the request.
        msgSourceId = getIntent().getStringExtra("msgSourceId");

        rela_back = findViewById(R.id.rela_back);
        rela_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        recycler_view = findViewById(R.id.recycler_view);
        recycler_view.setLayoutManager(new LinearLayoutManager(this));
        messageDetailsItemAdapter = new MessageDetailsItemAdapter(arrayList, this);
        recycler_view.setAdapter(messageDetailsItemAdapter);

        // Called only from onCreate, so the list does not reload when the screen is shown again.
        getMessageList();
    }

    /**
     * 获取消息列表, an encrypted JSON array of MessageDetailsBean objects.
     */
    private void getMessageList() {
        ShowPregressDialog(MessageDetailsActivity.this);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("msgSourceId", msgSourceId);
            RequstOkHttp.getInstance().Post(jsonObject.toString(), ServerApi.messageList, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    DismissPregressDialog(MessageDetailsActivity.this);
                    ToastUtils.showShort("请求失败");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    DismissPregressDialog(MessageDetailsActivity.this);
                    String body = response.body().string();
                    LogUtils.e("=========消息列表======" + body);
                    try {
                        JSONObject jsonObject1 = new JSONObject(body);
                        if (jsonObject1.getInt("code") == 200) {
                            // The payload is nested under "data" as the pair eKey and eData.
                            JSONObject data_json = jsonObject1.getJSONObject("data");
                            // The private key stored under "privateKey" in SPUtils decrypts eKey,
                            // and the result is the AES key for eData.
                            String ekey = AppRSAUtil.privateDecrypt(data_json.getString("eKey"), SPUtils.getInstance().getString("privateKey"));
                            String edata = AppAESUtil.decrypt(data_json.getString("eData"), ekey);
                            // eData decrypts to a JSON array that fastjson maps straight onto
                            // MessageDetailsBean objects.
                            List<MessageDetailsBean> messages = JSON.parseArray(edata, MessageDetailsBean.class);
                            ArrayList<MessageDetailsBean.ExteraJson> list = new ArrayList<>();
                            // Each message contributes one head row plus its own rows. For
                            // example, two messages with 3 and 2 extra rows give 1+3+1+2 = 7 rows,
                            // in server order.
                            for (MessageDetailsBean message : messages) {
                                // createTime is epoch milliseconds, shown with TimeUtils' default
                                // pattern.
                                MessageDetailsBean.ExteraJson head = new MessageDetailsBean.ExteraJson();
                                head.setK(message.getTitle());
                                head.setV(TimeUtils.millis2String(Long.parseLong(message.getCreateTime())));
                                list.add(head);
                                list.addAll(message.getExteraJson());
                            }
                            // The flat list is complete before the UI thread touches arrayList, so
                            // the adapter never sees a partly built list.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    arrayList.clear();
                                    arrayList.addAll(list);
                                    messageDetailsItemAdapter.notifyDataSetChanged();
                                }
                            });
                        } else {
                            // A non-200 code keeps the rows already shown and only shows the
                            // server's msg.
                            ToastUtils.showShort(jsonObject1.getString("msg"));
                        }
                    } catch (Exception e) {
                        // A decryption or parsing failure leaves the previous rows in place and
                        // shows nothing to the user.
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // A failure while building the request means no callback will dismiss the dialog, so
            // it is dismissed here.
            DismissPregressDialog(MessageDetailsActivity.this);
        }
    }
}
