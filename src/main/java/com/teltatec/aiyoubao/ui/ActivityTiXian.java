/*
 * Withdrawal screen: it loads the user's bank cards and balance, asks the server for the fee of
 * each amount typed, and after a six-digit payment password submits the cash-out and opens the
 * progress screen. All work runs through handler messages: 1 fetches cards and balance on each
 * pull-to-refresh (which onResume starts), 2 shows the selected debit card and records its id, 3
 * posts the withdrawal, and 4 fetches the fee. The fields all_money, str_bankid, txxian_msg and
 * fuwufei carry server results between these steps and gate the withdraw button, so a withdrawal
 * needs a loaded balance, a selected debit card and a fee reply for the current amount.
 */
package com.teltatec.aiyoubao.ui;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.teltatec.aiyoubao.R;
import com.teltatec.aiyoubao.RequstOkHttp;
import com.teltatec.aiyoubao.ServerApi;
import com.teltatec.aiyoubao.adapter.Adapter_Pop_Card;
import com.teltatec.aiyoubao.base.BaseActivity;
import com.teltatec.aiyoubao.base.PayPwdDialog;
import com.teltatec.aiyoubao.bean.BCardBean;
import com.teltatec.aiyoubao.m.AppAESUtil;
import com.teltatec.aiyoubao.m.AppRSAUtil;
import com.teltatec.aiyoubao.util.AdapterClick;
import com.tuo.customview.VerificationCodeView;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

//提现
public class ActivityTiXian extends BaseActivity{

    /**
     * Spacer sized to the status bar height in onCreate; the bank-card popup is also anchored
     * below it.
     */
    private View view_bar;
    private TextView txt_msg;//提现费率提示
    private RelativeLayout rela_back;
    private EditText edit_jine;
    private TextView txt_yexianshi;//余额显示
    private TextView txt_oallin;//全部
    private TextView txt_tixian;//提现
    private SmartRefreshLayout smartrefresh;
    private View view_ts;//列表显示
    private PopupWindow popupWindow_ts;
    /**
     * Cards from the last successful load, followed by one extra bean with setCard(false); the
     * same list is handed to the popup adapter, and its select flags decide what case 2 shows.
     */
    private ArrayList<BCardBean> arrayList = new ArrayList<>();
    /**
     * Not read or written by the code in this class.
     */
    private String str_ye="";//余额
    /**
     * Set from balanceAmt when the balance reply arrives; until then it stays 0.0, so the all
     * button refuses and any positive amount fails the "余额不足" check.
     */
    private double all_money=0.0;//可提金额
    /**
     * Built on the first tap of the withdraw button that passes every check, then reused for later
     * taps.
     */
    private PayPwdDialog payPwdDialog = null;
    private RelativeLayout rela_select_b;//选择银行卡
    private TextView txt_dzyh;//到账银行
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activitytixian);
        view_bar = findViewById(R.id.view_bar);
        // The cast needs view_bar's parent in the layout to be a LinearLayout, or it throws here.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view_bar.getLayoutParams();
        layoutParams.height = BarUtils.getStatusBarHeight();
        view_bar.setLayoutParams(layoutParams);
        rela_back = findViewById(R.id.rela_back);
        rela_back.setOnClickListener(listener);
        rela_select_b = findViewById(R.id.rela_select_b);
        rela_select_b.setOnClickListener(listener);

        txt_msg = findViewById(R.id.txt_msg);
        txt_dzyh = findViewById(R.id.txt_dzyh);

        edit_jine = findViewById(R.id.edit_jine);
        edit_jine.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, including the setText done by the all button, asks for the fee of
                // the new text and clears the previous fee.
                handler.sendEmptyMessage(4);
            }
        });
        txt_yexianshi = findViewById(R.id.txt_yexianshi);
        txt_oallin = findViewById(R.id.txt_oallin);
        txt_oallin.setOnClickListener(listener);
        txt_tixian = findViewById(R.id.txt_tixian);
        txt_tixian.setOnClickListener(listener);

        smartrefresh = findViewById(R.id.smartrefresh);
        // Only pull-to-refresh is used; it reloads cards and balance together through message 1.
        smartrefresh.setEnableLoadMore(false);
        smartrefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                handler.sendEmptyMessage(1);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to this screen reloads cards and balance, for example after adding a card in
        // ActivityAddBCard.
        smartrefresh.autoRefresh();
    }

    //选择银行卡弹窗
    private void ShowPopSelect(){
        // A new view, adapter and PopupWindow are built on every call, so the list shown is the
        // current arrayList.
        view_ts = LayoutInflater.from(ActivityTiXian.this).inflate(R.layout.pop_selectbcard,null);
        RelativeLayout rela_pop_bg = view_ts.findViewById(R.id.rela_pop_bg);
        // An alpha of 160 out of 255 leaves the popup background partly see-through.
        rela_pop_bg.getBackground().setAlpha(160);
        RecyclerView recycler_view = view_ts.findViewById(R.id.recycler_view);
        recycler_view.setLayoutManager(new LinearLayoutManager(ActivityTiXian.this));
        ImageView img_guanbi = view_ts.findViewById(R.id.img_guanbi);
        img_guanbi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only this close button and the item clicks dismiss the popup, since outside
                // touches are turned off below.
                popupWindow_ts.dismiss();
            }
        });
        Adapter_Pop_Card adapter_pop_card = new Adapter_Pop_Card(ActivityTiXian.this, new AdapterClick() {
            @Override
            public void onitemclick(int position, String type) {
                // An item whose type is "add" opens the add-card screen instead of selecting a
                // card.
                if(type.equals("add")){//添加银行卡
                    Intent intent = new Intent(ActivityTiXian.this,ActivityAddBCard.class);
                    intent.putExtra("atype","添加银行卡到设置密码");
                    startActivity(intent);
                    popupWindow_ts.dismiss();
                }else{
                    // A credit card is refused with a toast and the popup stays open with the
                    // selection unchanged.
                    if(arrayList.get(position).getBankType().equals("CREDIT")){
                        ToastUtils.showShort("不可以提现至信用卡");
                    }else{
                        // All flags are cleared first so exactly one card is selected when case 2
                        // redraws the bank line.
                        for (int i = 0; i <arrayList.size() ; i++) {
                            arrayList.get(i).setSelect(false);
                        }
                        arrayList.get(position).setSelect(true);
                        handler.sendEmptyMessage(2);
                        popupWindow_ts.dismiss();
                    }


                }
            }
        });
        recycler_view.setAdapter(adapter_pop_card);
        adapter_pop_card.UpData(arrayList);

        // Full-screen and focusable so it covers the activity; the empty BitmapDrawable background
        // is what lets a PopupWindow react to back presses.
        popupWindow_ts = new PopupWindow(view_ts, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow_ts.setFocusable(true);
        popupWindow_ts.setBackgroundDrawable(new BitmapDrawable());
        popupWindow_ts.setOutsideTouchable(false);
        popupWindow_ts.setTouchable(true);
        // Drops down from the status-bar spacer, so the popup starts just below the status bar.
        popupWindow_ts.showAsDropDown(view_bar);
    }

    /**
     * One listener serves the back, all, withdraw and bank-select views, told apart by comparing
     * the clicked view.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(view==rela_back){
                finish();
            }else if(view==txt_oallin){
                if(all_money==0.0){
                    ToastUtils.showShort("当前余额为0");
                }else{
                    // For example all_money 88.5 fills in "88.5"; the text change then triggers a
                    // fee request for that amount.
                    edit_jine.setText(""+all_money);
                }
            }else if(view==txt_tixian){
                // A lone decimal point is no amount yet, so it is refused like an empty field.
                if(TextUtils.isEmpty(edit_jine.getText().toString().replace(".",""))){
                    ToastUtils.showShort("请输入金额");
                }else if(Double.parseDouble(edit_jine.getText().toString())<=0){
                    ToastUtils.showShort("提现金额不能小于或等于0");
                }else if(Double.parseDouble(edit_jine.getText().toString())>all_money){
                    ToastUtils.showShort("余额不足");
                }else if(txt_dzyh.getText().toString().indexOf("暂无")!=-1){
                    ToastUtils.showShort("仅支持提现至储蓄卡");
                }else if(!TextUtils.isEmpty(txxian_msg)){
                    ToastUtils.showShort(txxian_msg);
                }else if(TextUtils.isEmpty(fuwufei)){
                    // The amount's fee is not known yet (its reply is pending or failed): it is
                    // asked for again and the user taps once more.
                    handler.sendEmptyMessage(4);
                    ToastUtils.showShort("请稍后再试");
                }else{
                    //弹窗输入密码
                    if (payPwdDialog==null){
                        payPwdDialog  = new PayPwdDialog(ActivityTiXian.this,R.style.dialog);
                    }
                    // "#0.00" always shows two decimals, e.g. 0.5 becomes "0.50" and 12 becomes
                    // "12.00".
                    DecimalFormat df = new DecimalFormat("#0.00");
                    payPwdDialog.setCanceledOnTouchOutside(false);
                    payPwdDialog.show();
                    payPwdDialog.txt_show_pay_m.setText(df.format(Double.parseDouble(edit_jine.getText().toString())));
                    // fuwufei holds the fee of a code-200 response for the amount typed; the check
                    // above keeps an empty one from reaching here.
                    payPwdDialog.txt_fuwufei.setText("¥"+df.format(Double.parseDouble(fuwufei)));
                    // The listener is replaced on every show; once six digits are entered the
                    // password is stored, message 3 sends the withdrawal, and the boxes are
                    // cleared for a retry.
                    payPwdDialog.icv_1.setInputCompleteListener(new VerificationCodeView.InputCompleteListener() {
                        @Override public void inputComplete() {
                            if(payPwdDialog.icv_1.getInputContent().length()==6){
                                str_pay_pwd = payPwdDialog.icv_1.getInputContent();
                                handler.sendEmptyMessage(3);
                                payPwdDialog.icv_1.clearInputContent();
                            }
                        }
                        @Override public void deleteContent() {
                        }
                    });
                    }
            }else if(view==rela_select_b){
                //点击选择银行
                KeyboardUtils.hideSoftInput(ActivityTiXian.this);
                // With no cards loaded yet, a refresh is started instead and the user is asked to
                // try again.
                if(arrayList==null||arrayList.size()==0){
                    smartrefresh.autoRefresh();
                    ToastUtils.showShort("请稍后再试");
                }else{
                    // The popup is opened 150 ms after the keyboard-hiding call, and any
                    // half-typed payment password is wiped first.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (payPwdDialog!=null){
                                payPwdDialog.icv_1.clearInputContent();
                            }
                            ShowPopSelect();
                        }
                    },150);

                }
            }
        }
    };
   private String str_pay_pwd = "";//交易密码
    /**
     * Created with the activity, so its messages are handled on the main thread; network replies
     * come back in OkHttp callbacks, which use runOnUiThread to reach views.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1://获取银行卡列表
                      // The card list request sends an empty JSON object as its body.
                      JSONObject jsonObject = new JSONObject();
                    RequstOkHttp.getInstance().Post(jsonObject.toString(), ServerApi.select, new okhttp3.Callback() {
                        @Override
                        public void onFailure(@NonNull Call call, @NonNull IOException e) {
                            // The refresh spinner is stopped on failure as well, or it would keep
                            // spinning.
                            smartrefresh.finishRefresh();
                        }
                        @Override
                        public void onResponse(@NonNull Call call, @NonNull final Response response) throws IOException {
                            smartrefresh.finishRefresh();
                            String data = response.body().string();
                            LogUtils.e("=========获取银行卡列表======"+data);
                            try {
                                JSONObject object = new JSONObject(data);
                                if(object.getInt("code")==200){
                                    JSONObject json_data = object.getJSONObject("data");
                                    // Replies are decrypted in two steps: the RSA private key
                                    // saved under "privateKey" opens eKey into an AES key, and
                                    // that key opens eData; the balance and fee replies use the
                                    // same steps.
                                    String AESkey = AppRSAUtil.privateDecrypt(json_data.getString("eKey"), SPUtils.getInstance().getString("privateKey"));
                                    String aesData = AppAESUtil.decrypt(json_data.getString("eData"),AESkey);
                                    JSONArray jsonArray = new JSONArray(aesData);
                                    // Cleared before refilling so repeated refreshes do not
                                    // duplicate cards.
                                    arrayList.clear();
                                    for (int i = 0; i <jsonArray.length() ; i++) {
                                        BCardBean bCardBean = JSON.parseObject(jsonArray.getString(i),BCardBean.class);
                                        // The first card is preselected; if it is a credit card,
                                        // case 2 skips it and the bank line stays "暂无".
                                        if(i==0){
                                            bCardBean.setSelect(true);//默认选择第一张卡
                                        }
                                        arrayList.add(bCardBean);
                                    }
                                    // This extra bean, marked setCard(false), is always appended
                                    // after the real cards, even when the server returns none.
                                    BCardBean bCardBean = new BCardBean();
                                    bCardBean.setCard(false);
                                    arrayList.add(bCardBean);
                                    // Redraws the bank line from the new selection and updates
                                    // str_bankid.
                                    handler.sendEmptyMessage(2);
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }
                    });
                    //获取我的余额
                    RequstOkHttp.getInstance().Get(ServerApi.getBalance, new okhttp3.Callback() {
                        @Override
                        public void onFailure(@NonNull Call call, @NonNull IOException e) {

                        }

                        @Override
                        public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                            String data = response.body().string();
                            LogUtils.e("==========获取金额======"+data);
                            try {
                                JSONObject object3 = new JSONObject(data);
                                if(object3.getInt("code")==200){
                                    JSONObject json_data = object3.getJSONObject("data");
                                    String AESkey = AppRSAUtil.privateDecrypt(json_data.getString("eKey"), SPUtils.getInstance().getString("privateKey"));
                                    String aesData = AppAESUtil.decrypt(json_data.getString("eData"),AESkey);
                                    JSONObject json_data2 = new JSONObject(aesData);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                DecimalFormat df = new DecimalFormat("#0.00");
                                                // Stored unrounded for the balance check, while the
                                                // label shows it rounded to two decimals.
                                                all_money = Double.parseDouble(json_data2.getString("balanceAmt"));
                                                // For example a balanceAmt of "1234.5" shows
                                                // "余额￥1234.50，".
                                                txt_yexianshi.setText("余额￥"+df.format(Double.parseDouble(json_data2.getString("balanceAmt")))
                                                        +"，"
                                                );
                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }
                                        }
                                    });

                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });

                    break;
                case 2:
                    // The default text is set first and replaced only if a selected debit card is
                    // found below.
                    txt_dzyh.setText("到账银行：暂无可用提现银行卡");
                    for (int i = 0; i <arrayList.size() ; i++) {
                        BCardBean bcbean = arrayList.get(i);
                        if(bcbean.isSelect()){
                            // Selected credit cards are skipped, leaving the default text and the
                            // previous str_bankid.
                            if(bcbean.getBankType().equals("CREDIT")){
                                continue;
                            }
                            // Shows the bank name and the last four digits, e.g. card number
                            // 6222000011112222 shows "(2222)".
                            txt_dzyh.setText("到账银行："+bcbean.getBankName()+"   ("+bcbean.getBankCardNo().substring(bcbean.getBankCardNo().length()-4,bcbean.getBankCardNo().length())+")");
                            // This id is what message 3 sends as bankId.
                            str_bankid = bcbean.getId();
                        }
                    }
                    break;
                case 3://提现
                    // The progress dialog is closed in both the failure and the response
                    // callbacks.
                    ShowPregressDialog(ActivityTiXian.this,false);
                     JSONObject jsonObject3 = new JSONObject();
                    try {
                        jsonObject3.put("payPassword",str_pay_pwd);
                        jsonObject3.put("bankId",str_bankid);
                        // The amount is sent exactly as typed, not in the two-decimal form shown
                        // in the dialog.
                        jsonObject3.put("amount",edit_jine.getText().toString());
                        RequstOkHttp.getInstance().Post(jsonObject3.toString(), ServerApi.cashOut, new okhttp3.Callback() {
                            @Override
                            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                                DismissPregressDialog(ActivityTiXian.this);
                                ToastUtils.showShort("请求失败");
                            }

                            @Override
                            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                                DismissPregressDialog(ActivityTiXian.this);
                                String json_ty = response.body().string();
                                LogUtils.e("===============提现结果======"+json_ty);
                                try{
                                    JSONObject object1 = new JSONObject(json_ty);
                                    // The server's msg is shown for every code; only code 200
                                    // leaves this screen.
                                    ToastUtils.showShort(object1.getString("msg"));
                                    if(object1.getInt("code")==200){
                                         if (payPwdDialog!=null){
                                            payPwdDialog.dismiss();
                                        }
                                        Intent intent = new Intent(ActivityTiXian.this,ActivityTixianJinDu.class);
                                        // Strips the "到账银行：" prefix so the progress screen gets
                                        // just the bank name and last digits.
                                        intent.putExtra("zhanghu", txt_dzyh.getText().toString().replace("到账银行：",""));
                                        intent.putExtra("tixianjiner", edit_jine.getText().toString());
                                        startActivity(intent);
                                        // The withdrawal screen is closed so going back from the
                                        // progress screen does not return to it.
                                        finish();
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        });

                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    break;
                case 4:

                    // 获取费率
                    String str_jine = edit_jine.getText().toString();
                    // The fee of an earlier amount no longer holds.
                    fuwufei = "";
                    // The amount is appended to the query string as typed, with no encoding.
                    RequstOkHttp.getInstance().Get(ServerApi.SERVER_HOST+"/p1/player/getCashOutFee?amount="+str_jine, new okhttp3.Callback() {
                        @Override
                        public void onFailure(@NonNull Call call, @NonNull IOException e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Only the hint is hidden on failure; txxian_msg keeps its
                                    // earlier value and fuwufei stays empty.
                                    txt_msg.setVisibility(View.INVISIBLE);
                                }
                            });
                        }

                        @Override
                        public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                            String data = response.body().string();
                            LogUtils.e("========获取费率======="+data);
                            try {
                                JSONObject jsonObject1 = new JSONObject(data);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Code -1 means the server refused this amount; its
                                            // msg is shown under the field and stored so the
                                            // withdraw button repeats it.
                                            if(jsonObject1.getInt("code")==-1){
                                                txt_msg.setVisibility(View.VISIBLE);
                                                txt_msg.setText(jsonObject1.getString("msg"));
                                                txxian_msg = jsonObject1.getString("msg");
                                            }else if(jsonObject1.getInt("code")==200){
                                                JSONObject jsonObject = jsonObject1.getJSONObject("data");
                                                String AESkey = AppRSAUtil.privateDecrypt(jsonObject.getString("eKey"), SPUtils.getInstance().getString("privateKey"));
                                                String aesData = AppAESUtil.decrypt(jsonObject.getString("eData"),AESkey);
                                                LogUtils.e("========获取费率==2====="+aesData);
                                                // The decrypted text is kept as the fee; the
                                                // withdraw button later parses it as a number and
                                                // shows it with two decimals.
                                                fuwufei = aesData;
                                                txxian_msg = "";
                                                txt_msg.setVisibility(View.INVISIBLE);
                                            }else{
                                                txxian_msg = "";
                                                txt_msg.setVisibility(View.INVISIBLE);
                                            }
                                        }catch (Exception e){
                                            e.printStackTrace();
                                            // A reply that cannot be read or decrypted only hides
                                            // the hint; fuwufei stays empty.
                                            txt_msg.setVisibility(View.INVISIBLE);
                                        }

                                    }
                                });
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
                    break;

            }
        }
    };
    /**
     * Refusal text from the last code -1 fee reply; while it is not empty the withdraw button
     * shows it instead of proceeding.
     */
    private   String txxian_msg="";//提现描述
    /**
     * Fee text for the current amount from a code-200 fee reply; emptied each time a new fee is
     * requested, and an empty value keeps the password dialog from opening.
     */
    private   String fuwufei="";
    /**
     * Set by case 2 from the selected debit card and sent as bankId by message 3.
     */
    private   String str_bankid = "";//提现银行卡id
}
