/*
 * Shows the user's transaction records in a paged list and opens a detail screen for a tapped
 * record. Pull-to-refresh and load-more both send message 1, which posts pageNum and pageSize to
 * the list endpoint; refresh first resets page to 1. Every reply's data holds eKey, an AES key
 * encrypted with RSA, and eData, the payload encrypted with that AES key; both are decrypted with
 * the "privateKey" string kept in SPUtils. A row tap stores the record's orderNo and type in
 * fields and sends message 2, which fetches the detail, decrypts it the same way and passes the
 * decrypted JSON to a screen chosen by type.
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
import com.blankj.utilcode.util.ToastUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.teltatec.aiyoubao.R;
import com.teltatec.aiyoubao.RequstOkHttp;
import com.teltatec.aiyoubao.ServerApi;
import com.teltatec.aiyoubao.adapter.Adapterjyjllist;
import com.teltatec.aiyoubao.base.BaseActivity;
import com.teltatec.aiyoubao.bean.JyjlBean;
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

//交易记录
public class ActivityJyJl extends BaseActivity {

    private View view_bar;
    private RelativeLayout rela_back;
    private LinearLayout rela_erro;
    private SmartRefreshLayout smartrefresh;
    private RecyclerView recycler_view;
    /**
     * Holds every page loaded so far; it is the list handed to the adapter and indexed by row
     * clicks, and it is cleared only when a page-1 reply succeeds.
     */
    private ArrayList<JyjlBean> arrayList = new ArrayList<>();
    private Adapterjyjllist adapterjyjllist;
    /**
     * str_orderNo and str_type carry the tapped record from the click callback to message 2, which
     * reads them when building the request and again when choosing the detail screen.
     */
    private String str_orderNo = "";
    private String str_type = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jyjl);

        /*状态栏占位高度*/
        view_bar = this.findViewById(R.id.view_bar);
        // The cast holds only while view_bar sits in a LinearLayout; giving it the status bar's
        // height makes the content below start under the status bar.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view_bar.getLayoutParams();
        params.height = BarUtils.getStatusBarHeight();
        view_bar.setLayoutParams(params);

        rela_back = findViewById(R.id.rela_back);
        rela_back.setOnClickListener(listener);

        rela_erro = findViewById(R.id.rela_erro);
        smartrefresh = findViewById(R.id.smartrefresh);
        recycler_view = findViewById(R.id.recycler_view);
        recycler_view.setLayoutManager(new LinearLayoutManager(this));
        adapterjyjllist = new Adapterjyjllist(ActivityJyJl.this, new AdapterClick() {
            @Override
            public void onitemclick(int position, String action) {
                // position indexes arrayList, which matches the rows because the adapter is given
                // this same list after each page.
                str_orderNo = arrayList.get(position).getOrderNo();
                str_type = arrayList.get(position).getType();
                handler.sendEmptyMessage(2);
            }
        });
        recycler_view.setAdapter(adapterjyjllist);
        smartrefresh.setOnRefreshLoadMoreListener(onRefreshLoadMoreListener);
        // autoRefresh starts the refresh animation and calls onRefresh, which loads the first
        // page.
        smartrefresh.autoRefresh();
    }

    OnRefreshLoadMoreListener onRefreshLoadMoreListener = new OnRefreshLoadMoreListener() {
        @Override
        public void onLoadMore(RefreshLayout refreshLayout) {
            // Load-more leaves page as the last successful reply left it, so it requests the next
            // page.
            handler.sendEmptyMessage(1);
        }

        @Override
        public void onRefresh(RefreshLayout refreshLayout) {
            // Resetting to 1 makes the next successful reply clear the list before adding rows, so
            // a refresh replaces rather than appends.
            page = 1;
            handler.sendEmptyMessage(1);
        }
    };

    //1分页获取交易列表  2获取交易详情
    private int page = 1;
    /**
     * Created on the main thread, so handleMessage and every Runnable posted to it run there; the
     * network callbacks post to it to change view visibility.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("pageNum", page);
                        // Pages are ten records each; pageNum comes from page, which starts at 1.
                        jsonObject.put("pageSize", 10);
                        RequstOkHttp.getInstance().Post(jsonObject.toString(), ServerApi.listAccountDetail, new okhttp3.Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                // A network failure ends both indicators and shows the error view
                                // with the list hidden, even when rows from earlier pages are
                                // still held.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        smartrefresh.finishRefresh();
                                        smartrefresh.finishLoadMore();
                                        rela_erro.setVisibility(View.VISIBLE);
                                        recycler_view.setVisibility(View.GONE);
                                        ToastUtils.showShort("请求失败");
                                    }
                                });
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                smartrefresh.finishRefresh();
                                smartrefresh.finishLoadMore();
                                String data = response.body().string();
                                LogUtils.e("========交易记录=====" + data);
                                try {
                                    JSONObject jsonObject1 = new JSONObject(data);
                                    int code = jsonObject1.getInt("code");
                                    if (code == 200) {
                                        //有数据
                                        JSONObject data_json = jsonObject1.getJSONObject("data");
                                        // eKey is RSA-decrypted with the stored private key to
                                        // give the AES key, which then decrypts eData into the
                                        // JSON that holds records.
                                        String e_key = data_json.getString("eKey");
                                        String pkey = SPUtils.getInstance().getString("privateKey");
                                        String ekey = AppRSAUtil.privateDecrypt(e_key, pkey);
                                        String edata_str = data_json.getString("eData");
                                        String edata = AppAESUtil.decrypt(edata_str, ekey);
                                        JSONObject orderjson = new JSONObject(edata);
                                        JSONArray records_jsonarray = orderjson.getJSONArray("records");
                                        if (records_jsonarray != null) {
                                            // Example: a refresh sets page to 1, the reply clears
                                            // the list, adds up to ten rows and leaves page at 2,
                                            // so the next load-more asks for pageNum 2. page
                                            // advances even when records is empty.
                                            if (page == 1) arrayList.clear();
                                            page++;
                                            for (int i = 0; i < records_jsonarray.length(); i++) {
                                                // Each record is parsed by fastjson from its JSON
                                                // text into JyjlBean, with fields matched by name
                                                // onto the bean.
                                                JyjlBean jyjlBean = JSON.parseObject(records_jsonarray.getString(i), JyjlBean.class);
                                                arrayList.add(jyjlBean);
                                            }

                                            // The adapter is updated on the main thread with the
                                            // same list object.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    //刷新
                                                    adapterjyjllist.UpData(arrayList);
                                                }
                                            });
                                        }
                                    }

                                    //切换到UI线程
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Runs for every reply that parses, including a code
                                            // other than 200; such a reply keeps earlier rows, so
                                            // the error view shows only when nothing is held.
                                            if (arrayList.size() > 0) {
                                                rela_erro.setVisibility(View.GONE);
                                                recycler_view.setVisibility(View.VISIBLE);
                                            } else {
                                                rela_erro.setVisibility(View.VISIBLE);
                                                recycler_view.setVisibility(View.GONE);
                                            }
                                        }
                                    });

                                } catch (Exception e) {
                                    e.printStackTrace();

                                    // Any parse or decryption failure shows the error view and
                                    // hides the list, whatever rows are already held.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            rela_erro.setVisibility(View.VISIBLE);
                                            recycler_view.setVisibility(View.GONE);
                                        }
                                    });
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    // The dialog stays up until one of the detail callbacks dismisses it.
                    ShowPregressDialog(ActivityJyJl.this);
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("orderNo", str_orderNo);
                        jsonObject.put("type", str_type);
                        // orderNo and type identify the record; type is the value from the list
                        // row and also picks the detail screen below.
                        RequstOkHttp.getInstance().Post(jsonObject.toString(), ServerApi.accountDetailInfo, new okhttp3.Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                DismissPregressDialog(ActivityJyJl.this);
                                ToastUtils.showShort("请求失败");
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                DismissPregressDialog(ActivityJyJl.this);
                                String result = response.body().string();
                                LogUtils.e("==========记录详情======" + result);
                                LogUtils.e("=======type========" + str_type);
                                try {
                                    JSONObject jsonObject1 = new JSONObject(result);
                                    // The detail is decrypted before code is read, so a reply
                                    // without data or eKey goes to the catch below and no msg
                                    // toast is shown.
                                    JSONObject data_json = jsonObject1.getJSONObject("data");
                                    String e_key = data_json.getString("eKey");
                                    String pkey = SPUtils.getInstance().getString("privateKey");
                                    String ekey = AppRSAUtil.privateDecrypt(e_key, pkey);
                                    String edata_str = data_json.getString("eData");
                                    String edata = AppAESUtil.decrypt(edata_str, ekey);
                                    LogUtils.e("==========记录详情==2====" + edata);
                                    int code = jsonObject1.getInt("code");
                                    // On 200 the decrypted JSON string is handed to the detail
                                    // screen as the "json_data" extra; any other code only shows
                                    // the server's msg.
                                    if (code == 200) {
                                        //按类型打开对应的详情页，其余类型默认显示提现详情
                                        if (str_type.equals("PAY")){
                                            Intent intent = new Intent(ActivityJyJl.this, ActivityZhiFuXiangqing.class);
                                            intent.putExtra("json_data", edata);
                                            startActivity(intent);
                                        } else if (str_type.equals("WITHDRAWAL")){
                                            Intent intent = new Intent(ActivityJyJl.this, ActivityTiXianXiangqing.class);
                                            intent.putExtra("json_data", edata);
                                            startActivity(intent);
                                        } else if (str_type.equals("PLATFORM_TRANSFER")){
                                            // Platform transfers and refunds both open
                                            // ActivityRuzhangXiangqing.
                                            Intent intent = new Intent(ActivityJyJl.this, ActivityRuzhangXiangqing.class);
                                            intent.putExtra("json_data", edata);
                                            startActivity(intent);
                                        } else if (str_type.equals("REFUND")){
                                            Intent intent = new Intent(ActivityJyJl.this, ActivityRuzhangXiangqing.class);
                                            intent.putExtra("json_data", edata);
                                            startActivity(intent);
                                        } else {
                                            Intent intent = new Intent(ActivityJyJl.this, ActivityTiXianXiangqing.class);
                                            intent.putExtra("json_data", edata);
                                            startActivity(intent);
                                        }
                                    } else {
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
            }
        }
    };

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Back is the only view this listener is attached to, so the check always matches it.
            if (v == rela_back) {
                finish();
            }
        }
    };
}
