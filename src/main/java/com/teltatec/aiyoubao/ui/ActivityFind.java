/*
 * Loads the platform list once when the screen opens and lets the user pick one. getPlatformList
 * fetches the list and unwraps its two layers of encryption with the stored private key. It then
 * parses each element into a FindPlatformBean and swaps the result into arrayList on the main
 * thread. The click listener reads arrayList by the tapped position, so that list must match what
 * the adapter shows.
 */
package com.teltatec.aiyoubao.ui;

import android.content.Intent;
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
import com.teltatec.aiyoubao.adapter.FindAdapter;
import com.teltatec.aiyoubao.base.BaseActivity;
import com.teltatec.aiyoubao.bean.FindPlatformBean;
import com.teltatec.aiyoubao.m.AppAESUtil;
import com.teltatec.aiyoubao.m.AppRSAUtil;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发现: the user's platforms. Choosing one stores its account token and merchant id, which the
 * merchant screens send, and opens the merchant console ActivityAccount.
 */
public class ActivityFind extends BaseActivity {
    private View view_bar;
    private RelativeLayout rela_back;
    private RecyclerView recycler_view;
    private FindAdapter findAdapter;
    /**
     * Shared with FindAdapter and the click listener; getPlatformList replaces its contents as a
     * whole.
     */
    private ArrayList<FindPlatformBean> arrayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activityfind);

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
        findAdapter = new FindAdapter(this, arrayList);
        findAdapter.setOnPlatformListener(new FindAdapter.OnPlatformListener() {
            @Override
            public void platformListener(int position) {
                // The position indexes the same list the adapter draws from, so the chosen bean is
                // the row that was tapped.
                FindPlatformBean bean = arrayList.get(position);
                // Written with commit (true), so the merchant requests made right after read them.
                SPUtils.getInstance().put("account_token", bean.getAccountToken(), true);
                SPUtils.getInstance().put("merchantId", bean.getMerchantId(), true);
                startActivity(new Intent(ActivityFind.this, ActivityAccount.class));
            }
        });
        recycler_view.setAdapter(findAdapter);

        // The list is fetched only here, once per creation of the screen.
        getPlatformList();
    }

    /**
     * 获取平台列表, an encrypted JSON array of platforms.
     */
    private void getPlatformList() {
        ShowPregressDialog(ActivityFind.this);
        RequstOkHttp.getInstance().Get(ServerApi.platformList, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                DismissPregressDialog(ActivityFind.this);
                ToastUtils.showShort("请求失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                DismissPregressDialog(ActivityFind.this);
                String body = response.body().string();
                LogUtils.e("=========平台列表======" + body);
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    // Any code other than 200 shows the server's msg and leaves the list as it
                    // was.
                    if (jsonObject.getInt("code") == 200) {
                        JSONObject data_json = jsonObject.getJSONObject("data");
                        // eKey is decrypted with the private key stored under privateKey, which
                        // gives the AES key string; that key then decrypts eData into the text of
                        // a JSON array.
                        String ekey = AppRSAUtil.privateDecrypt(data_json.getString("eKey"), SPUtils.getInstance().getString("privateKey"));
                        String edata = AppAESUtil.decrypt(data_json.getString("eData"), ekey);
                        JSONArray jsonArray = new JSONArray(edata);
                        // The new beans go into a local list first, so a parse error partway
                        // through leaves arrayList unchanged.
                        ArrayList<FindPlatformBean> list = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            list.add(JSON.parseObject(jsonArray.getString(i), FindPlatformBean.class));
                        }
                        // The adapter reads this list, so it is changed on the main thread only.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // An empty array clears the list and leaves nothing to tap.
                                arrayList.clear();
                                arrayList.addAll(list);
                                findAdapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        ToastUtils.showShort(jsonObject.getString("msg"));
                    }
                } catch (Exception e) {
                    // Decryption, JSON and bean-parsing errors are only logged, and the previous
                    // list stays on screen.
                    e.printStackTrace();
                }
            }
        });
    }
}
