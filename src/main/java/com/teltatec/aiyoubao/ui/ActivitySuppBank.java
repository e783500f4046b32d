/*
 * Shows a pull-to-refresh list of supported banks fetched from the server. On creation it sizes a
 * spacer view to the status bar height, wires the back button, attaches the adapter and starts a
 * refresh automatically. Each refresh sends message 1 to the handler, which posts an empty JSON
 * body to the support-list endpoint. The OkHttp callback ends the refresh, parses each element of
 * "data" into a bean in the shared list, and gives that list to the adapter on the UI thread.
 */
package com.teltatec.aiyoubao.ui;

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
import com.blankj.utilcode.util.ToastUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.teltatec.aiyoubao.R;
import com.teltatec.aiyoubao.RequstOkHttp;
import com.teltatec.aiyoubao.ServerApi;
import com.teltatec.aiyoubao.adapter.AdapterSuppBank;
import com.teltatec.aiyoubao.base.BaseActivity;
import com.teltatec.aiyoubao.bean.SuppBankBean;
import com.teltatec.aiyoubao.util.AdapterClick;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivitySuppBank extends BaseActivity{
    private View view_bar;
    private RelativeLayout rela_back;
    private RecyclerView recycler_view;
    private SmartRefreshLayout smartrefresh;
    private AdapterSuppBank adapterSuppBank;
    /**
     * One list is reused: it is cleared and refilled for each successful response, then passed to
     * the adapter.
     */
    private ArrayList<SuppBankBean> arrayList=new ArrayList<>();
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activitysuppbank);
        view_bar = findViewById(R.id.view_bar);
        // The cast requires the spacer's parent to be a LinearLayout, or it throws
        // ClassCastException.
        LinearLayout.LayoutParams layoutParams_bar = (LinearLayout.LayoutParams)view_bar.getLayoutParams();
        layoutParams_bar.height = BarUtils.getStatusBarHeight();
        view_bar.setLayoutParams(layoutParams_bar);
        rela_back = findViewById(R.id.rela_back);
        rela_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivitySuppBank.this.finish();
            }
        });
        smartrefresh=findViewById(R.id.smartrefresh);
        recycler_view=findViewById(R.id.recycler_view);
        recycler_view.setLayoutManager(new LinearLayoutManager(this));
        adapterSuppBank=new AdapterSuppBank(this, new AdapterClick() {
            @Override
            public void onitemclick(int pos, String action) {

            }
        });
        recycler_view.setAdapter(adapterSuppBank);
        // Only pull-down refresh is enabled, and each refresh reloads the whole list.
        smartrefresh.setEnableLoadMore(false);
        smartrefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Message 1 is the only value the handler acts on.
                handler.sendEmptyMessage(1);
            }
        });
        // The automatic refresh calls onRefresh, so the first load runs without a pull gesture.
        smartrefresh.autoRefresh();

    }

    /**
     * Created on the main thread, this handler runs handleMessage there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // No fields are added, so the request body is "{}".
                JSONObject object_data = new JSONObject();
                RequstOkHttp.getInstance().Post(object_data.toString(), ServerApi.supportList, new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // OkHttp calls this off the main thread.
                        smartrefresh.finishRefresh();
                        ToastUtils.showShort("请求失败");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The refresh ends before parsing, so the indicator stops even when the
                        // body is malformed.
                        smartrefresh.finishRefresh();
                        String string = response.body().string();
                        LogUtils.e("==========获取支持银行列表======" + string);
                        try {
                            JSONObject jsonObject = new JSONObject(string);
                            int code = jsonObject.getInt("code");
                            // With any other code, the list and adapter are left unchanged and
                            // nothing is shown to the user.
                            if (code == 200) {
                                arrayList.clear();
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                // getJSONArray throws if "data" is missing or not an array, which
                                // sends control to the catch block.
                                if (jsonArray != null) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        // Each element is read back as a JSON string and mapped to
                                        // a bean with fastjson.
                                        SuppBankBean suppBankBean = JSON.parseObject(jsonArray.getString(i), SuppBankBean.class);
                                        arrayList.add(suppBankBean);
                                    }
                                }
                                // The callback runs on a background thread, so the adapter must be
                                // updated on the UI thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapterSuppBank.UpData(arrayList);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            // Parse errors are only printed, and the list keeps whatever was added
                            // before the failure.
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    };
}
