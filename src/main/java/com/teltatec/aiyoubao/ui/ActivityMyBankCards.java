/*
 * Lists the user's bound bank cards and lets the user mark one as selected, start unbinding one,
 * or go to adding a card. Each onResume calls autoRefresh, whose refresh callback sends message 1.
 * That posts an empty JSON body to the card-list endpoint, decrypts the eKey/eData reply with the
 * stored private key and replaces the shown list on the main thread. The same reply stores
 * "nobcard" as "0" or "1" in SPUtils depending on whether any card came back. Unbinding hands the
 * card's id to ActivityJieBangPwd.
 */
package com.teltatec.aiyoubao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.teltatec.aiyoubao.R;
import com.teltatec.aiyoubao.RequstOkHttp;
import com.teltatec.aiyoubao.ServerApi;
import com.teltatec.aiyoubao.adapter.AdapterBankCardList;
import com.teltatec.aiyoubao.base.BaseActivity;
import com.teltatec.aiyoubao.bean.BCardBean;
import com.teltatec.aiyoubao.m.AppAESUtil;
import com.teltatec.aiyoubao.m.AppRSAUtil;
import com.teltatec.aiyoubao.util.AdapterClick;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

//我的银行卡
public class ActivityMyBankCards extends BaseActivity {

    private View view_bar;
    private LinearLayout line_add;
    private RecyclerView recycler_view;
    private RelativeLayout rela_back;
    private SmartRefreshLayout smartrefresh;
    private AdapterBankCardList adapterBankCardList;
    /**
     * The list the adapter shows and row clicks index into; it is replaced only inside the
     * main-thread Runnable of a successful reply.
     */
    private ArrayList<BCardBean> arrayLists = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activitymybankcards);

        /*状态栏占位高度*/
        view_bar = this.findViewById(R.id.view_bar);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view_bar.getLayoutParams();
        params.height = BarUtils.getStatusBarHeight();
        view_bar.setLayoutParams(params);

        line_add = findViewById(R.id.line_add);
        line_add.setOnClickListener(listener);

        recycler_view = findViewById(R.id.recycler_view);
        recycler_view.setLayoutManager(new LinearLayoutManager(this));
        adapterBankCardList = new AdapterBankCardList(ActivityMyBankCards.this, new AdapterClick() {
            @Override
            public void onitemclick(int position, String value) {
                // A "选择" action makes the tapped card the only selected one; any other action
                // opens the unbind password screen. Example: tapping "选择" on row 2 clears every
                // flag, sets row 2's flag and redraws, so one card is selected at a time.
                if(value.equals("选择")) {
                    //选择
                    for (int i = 0; i < arrayLists.size(); i++) {
                        arrayLists.get(i).setSelect(false);
                    }
                    arrayLists.get(position).setSelect(true);
                    adapterBankCardList.UpDate(arrayLists);
                } else {
                    //解绑
                    Intent intent = new Intent(ActivityMyBankCards.this,ActivityJieBangPwd.class);
                    // The id goes out as "card_id", the extra ActivityJieBangPwd reads into the
                    // body of its unbinding request.
                    intent.putExtra("card_id",arrayLists.get(position).getId());
                    startActivity(intent);
                }
            }
        });
        recycler_view.setAdapter(adapterBankCardList);
        rela_back = findViewById(R.id.rela_back);
        rela_back.setOnClickListener(listener);

        smartrefresh = findViewById(R.id.smartrefresh);
        smartrefresh.setOnRefreshListener(onRefreshListener);
        // Load-more is off because the list endpoint is called without paging.
        smartrefresh.setEnableLoadMore(false);
    }

    OnRefreshListener onRefreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh(RefreshLayout refreshLayout) {
            handler.sendEmptyMessage(1);
        }
    };

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Back closes the screen; the add row opens ActivityAddBCard with a fixed "atype" text
            // extra.
            if (v == rela_back) {
                finish();
            } else if (v == line_add) {
                Intent intent = new Intent(ActivityMyBankCards.this, ActivityAddBCard.class);
                intent.putExtra("atype", "添加银行卡到设置密码");
                startActivity(intent);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing here rather than in onCreate also reloads the list on return from the
        // add-card or unbind screens, since onResume runs each time the screen comes back into
        // view.
        smartrefresh.autoRefresh();
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 is the only one handled; it carries no data, and the request body is an
            // empty JSON object.
            if (msg.what == 1) {
                JSONObject jsonObject = new JSONObject();
                RequstOkHttp.getInstance().Post(jsonObject.toString(), ServerApi.select, new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A network failure only ends the refresh; the cards already shown stay.
                        smartrefresh.finishRefresh();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        smartrefresh.finishRefresh();
                        String bnak_data = response.body().string();
                        LogUtils.e("=========获取银行卡列表======" + bnak_data);
                        try {
                            JSONObject jsonObject1 = new JSONObject(bnak_data);
                            int code = jsonObject1.getInt("code");
                            if (code == 200) {
                                JSONObject data_json = jsonObject1.getJSONObject("data");
                                String e_key = data_json.getString("eKey");
                                String pkey = SPUtils.getInstance().getString("privateKey");
                                String ekey = AppRSAUtil.privateDecrypt(e_key, pkey);
                                String edata_str = data_json.getString("eData");
                                String edata = AppAESUtil.decrypt(edata_str, ekey);
                                //获取到的银行卡 (the decrypted card details stay out of the log)
                                LogUtils.e("=========获取银行卡列表==2====");
                                // The new cards are read into their own list; the shown one is
                                // only replaced after a 200 reply has been decrypted, so an error
                                // keeps the cards already shown.
                                ArrayList<BCardBean> cards = new ArrayList<>();
                                // Here the decrypted payload is a JSON array of cards, not an
                                // object with records as in the transaction list.
                                JSONArray bnak_jsonarray = new JSONArray(edata);
                                //如果大于0那么就是有银行卡
                                if (bnak_jsonarray.length() < 1) {
                                    // nobcard records "0" for an empty array and "1" otherwise;
                                    // the third argument true asks SPUtils to commit the write at
                                    // once.
                                    SPUtils.getInstance().put("nobcard", "0", true);
                                } else {
                                    SPUtils.getInstance().put("nobcard", "1", true);
                                    for (int i = 0; i < bnak_jsonarray.length(); i++) {
                                        // Each element is parsed by fastjson from its JSON text
                                        // into a BCardBean.
                                        BCardBean bCardBean = JSON.parseObject(bnak_jsonarray.getString(i), BCardBean.class);
                                        cards.add(bCardBean);
                                    }
                                }
                                // The shown list is changed and the adapter updated on the main
                                // thread, which reads the list while it lays out.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // An empty array still clears the shown list, so after the
                                        // last card is unbound the list empties on the next
                                        // resume.
                                        arrayLists.clear();
                                        arrayLists.addAll(cards);
                                        adapterBankCardList.UpDate(arrayLists);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            // A parse or decryption error leaves the shown list as it was, since
                            // the replacing Runnable is never posted.
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    };
}
