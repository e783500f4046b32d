/*
 * Shows the wallet balance and gates the withdrawal button on whether the user has a bank card.
 * Every resume triggers a pull-to-refresh, which makes the handler send two parallel requests: one
 * for the balance and one for the card list. Each response carries an RSA-wrapped AES key that is
 * unwrapped with the stored private key and then decrypts the payload. The balance goes to the
 * screen and to SPUtils. The card count becomes the "nobcard" flag that the click listener later
 * reads. Session codes 401 and 201 open a dialog that clears the stored credentials and returns to
 * login; code 202 opens ActivityWeiHu.
 */
package com.teltatec.aiyoubao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.teltatec.aiyoubao.R;
import com.teltatec.aiyoubao.RequstOkHttp;
import com.teltatec.aiyoubao.ServerApi;
import com.teltatec.aiyoubao.base.MsgDialog;
import com.teltatec.aiyoubao.m.AppAESUtil;
import com.teltatec.aiyoubao.m.AppRSAUtil;

import java.io.IOException;
import java.text.DecimalFormat;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_one extends Fragment {

    /**
     * txt_yu_e displays the formatted balance; txt_tixian starts either the withdrawal screen or
     * the add-card prompt, depending on the stored card flag.
     */
    private TextView txt_yu_e,txt_tixian;
    private SmartRefreshLayout smartrefresh;
    private View view_bar,fragment_view;
    private TextView txt_jyjl;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; attaching here as well would add it twice.
        fragment_view = inflater.inflate(R.layout.fragment_one, container, false);
        view_bar=fragment_view.findViewById(R.id.view_bar);
        // The cast assumes view_bar's parent is a LinearLayout, otherwise it throws
        // ClassCastException. Setting the height to the status bar height makes this spacer
        // reserve exactly the area under the system bar.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)view_bar.getLayoutParams();
        layoutParams.height= BarUtils.getStatusBarHeight();
        view_bar.setLayoutParams(layoutParams);

        txt_yu_e=fragment_view.findViewById(R.id.txt_yu_e);
        txt_tixian=fragment_view.findViewById(R.id.txt_tixian);
        txt_tixian.setOnClickListener(listener);
        smartrefresh=fragment_view.findViewById(R.id.smartrefresh);
        smartrefresh.setOnRefreshListener(onRefreshListener);
        // Only pull-down refresh is used; the page has no paged content to load more of.
        smartrefresh.setEnableLoadMore(false);

        txt_jyjl=fragment_view.findViewById(R.id.txt_jyjl);
        txt_jyjl.setOnClickListener(listener);

        return fragment_view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // autoRefresh runs the refresh animation and invokes onRefreshListener, so the balance and
        // card list are fetched again each time the fragment returns to the foreground, for
        // example after coming back from the withdrawal or add-card screens.
        smartrefresh.autoRefresh();
    }

    OnRefreshListener onRefreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh(@NonNull RefreshLayout refreshLayout) {
            // Delegates the work to the handler with what == 1, which is the only message code
            // handleMessage acts on.
            handler.sendEmptyMessage(1);
        }
    };

    View.OnClickListener listener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v==txt_tixian){
                // "nobcard" is "1" when the card list request last returned at least one card. The
                // default "0" means that until that request has succeeded once, tapping withdraw
                // shows the add-card prompt instead of ActivityTiXian.
                if(SPUtils.getInstance().getString("nobcard","0").equals("0")){//没有银行卡
                    MsgDialog msgDialog=new MsgDialog(getActivity(),R.style.dialog);
                    msgDialog.setCanceledOnTouchOutside(false);
                    msgDialog.show();
                    msgDialog.txt_msg.setText("使用提现功能需要添加一张支持提现的储蓄卡");
                    msgDialog.txt_cancler.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            msgDialog.dismiss();
                        }
                    });
                    msgDialog.txt_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The "atype" extra passes a mode string to ActivityAddBCard; the
                            // dialog is dismissed after the new activity has been started.
                            Intent intent=new Intent(getActivity(), ActivityAddBCard.class);
                            intent.putExtra("atype","添加银行卡到设置密码");
                            startActivity(intent);
                            msgDialog.dismiss();
                        }
                    });

                }else{
                    startActivity(new Intent(getActivity(), ActivityTiXian.class));
                }
            }else if (v==txt_jyjl){
                //交易记录
                startActivity(new Intent(getActivity(), ActivityJyJl.class));

            }


        }
    };

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the fragment, so
     * handleMessage and the Runnables posted to it run on that thread. One refresh sends both
     * requests without waiting for either, so their callbacks can arrive in any order.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==1){

                RequstOkHttp.getInstance().Get(ServerApi.getBalance, new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Both callbacks of both requests call finishRefresh whatever the result,
                        // so the refresh header closes even when a request fails. The first
                        // response to arrive ends the animation.
                        smartrefresh.finishRefresh();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        smartrefresh.finishRefresh();
                        // string() reads and closes the whole body and can be called only once, so
                        // the text is kept in json for logging and parsing.
                        String json=response.body().string();
                        LogUtils.e("==========获取金额======"+json);
                        try {
                            JSONObject jsonObject0=new JSONObject(json);
                            if(jsonObject0.getInt("code")==200){

                                // "data" holds eData, the AES ciphertext, and eKey, the AES key
                                // encrypted with RSA. The private key saved in SPUtils decrypts
                                // eKey, and the resulting key decrypts eData into a JSON object
                                // with balanceAmt.
                                String eData=jsonObject0.getJSONObject("data").getString("eData");
                                String eKey=jsonObject0.getJSONObject("data").getString("eKey");
                                String privateKey=SPUtils.getInstance().getString("privateKey");
                                String key= AppRSAUtil.privateDecrypt(eKey,privateKey);
                                String data= AppAESUtil.decrypt(eData,key);


                                JSONObject   json_data2=new JSONObject(data);
                                // okhttp3.Callback methods run on an OkHttp background thread, so
                                // the TextView is updated through runOnUiThread.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // The raw balanceAmt string is stored under "wodeyue"
                                            // with the commit flag true, so it is written
                                            // synchronously.
                                            SPUtils.getInstance().put("wodeyue",json_data2.getString("balanceAmt"),true);

                                            // "#0.00" always prints two decimals and at least one
                                            // integer digit. For example, "12.5" becomes "12.50",
                                            // "0.456" becomes "0.46", and ".5" becomes "0.50".
                                            DecimalFormat df=new DecimalFormat("#0.00");
                                            txt_yu_e.setText(df.format(Double.parseDouble(json_data2.getString("balanceAmt"))));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }else if(jsonObject0.getInt("code")==401){
                                // Posting to the handler moves dialog creation off the OkHttp
                                // thread onto the handler's thread.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        final MsgDialog msgDialog1=new MsgDialog(getActivity(),R.style.dialog);
                                        msgDialog1.show();
                                        msgDialog1.txt_msg.setText("登录权限到期");

                                        msgDialog1.txt_cancler.setText("退出");
                                        msgDialog1.txt_ok.setText("重新登录");
                                        msgDialog1.txt_ok.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Both buttons do the same thing: clear userdata,
                                                // accessToken and pushId, finish MainActivity and
                                                // open LoginActivity. "退出" therefore also ends at
                                                // the login screen.
                                                SPUtils.getInstance().put("userdata","",true);
                                                SPUtils.getInstance().put("accessToken","",true);
                                                SPUtils.getInstance().put("pushId","",true);
                                                ActivityUtils.finishActivity(MainActivity.class);
                                                startActivity(new Intent(getActivity(), LoginActivity.class));
                                                msgDialog1.dismiss();
                                            }
                                        });
                                        msgDialog1.txt_cancler.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                SPUtils.getInstance().put("userdata","",true);
                                                SPUtils.getInstance().put("accessToken","",true);
                                                SPUtils.getInstance().put("pushId","",true);
                                                ActivityUtils.finishActivity(MainActivity.class);
                                                startActivity(new Intent(getActivity(), LoginActivity.class));
                                                msgDialog1.dismiss();
                                            }
                                        });
                                    }
                                });
                            }else if(jsonObject0.getInt("code")==201){

                                // Code 201 follows the same credential-clearing flow as 401, with
                                // a different message.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        final MsgDialog msgDialog1=new MsgDialog(getActivity(),R.style.dialog);
                                        msgDialog1.show();
                                        msgDialog1.txt_msg.setText("您的帐号已在其它设备登陆，非本人操作，请及时修改密码");

                                        msgDialog1.txt_cancler.setText("退出");
                                        msgDialog1.txt_ok.setText("重新登录");
                                        msgDialog1.txt_ok.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                SPUtils.getInstance().put("userdata","",true);
                                                SPUtils.getInstance().put("accessToken","",true);
                                                SPUtils.getInstance().put("pushId","",true);
                                                ActivityUtils.finishActivity(MainActivity.class);
                                                startActivity(new Intent(getActivity(), LoginActivity.class));
                                                msgDialog1.dismiss();
                                            }
                                        });
                                        msgDialog1.txt_cancler.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                SPUtils.getInstance().put("userdata","",true);
                                                SPUtils.getInstance().put("accessToken","",true);
                                                SPUtils.getInstance().put("pushId","",true);
                                                ActivityUtils.finishActivity(MainActivity.class);
                                                startActivity(new Intent(getActivity(), LoginActivity.class));
                                                msgDialog1.dismiss();
                                            }
                                        });
                                    }
                                });

                            }else if(jsonObject0.getInt("code")==202){
                                // For code 202, ActivityWeiHu is started directly from the
                                // callback thread.
                                startActivity(new Intent(getActivity(), ActivityWeiHu.class));
                            }

                            // "paySdkScan" is cleared for every code except 401, including 200,
                            // 201, 202 and any other code. It is skipped when parsing or
                            // decryption throws, because the catch block is reached first.
                            if(jsonObject0.getInt("code")!=401){
                                SPUtils.getInstance().put("paySdkScan","",true);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });

                // The card-list request sends an empty JSON object ("{}") as the POST body to
                // ServerApi.select.
                RequstOkHttp.getInstance().Post(new JSONObject().toString(), ServerApi.select, new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        smartrefresh.finishRefresh();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        smartrefresh.finishRefresh();
                        String json=response.body().string();
                        LogUtils.e("=========获取银行卡列表======"+json);

                        try {
                            JSONObject jsonObject0=new JSONObject(json);
                            // Only code 200 updates the card flag; any other code leaves the
                            // previous "nobcard" value in place.
                            if (jsonObject0.getInt("code")==200){
                                String eData = jsonObject0.getJSONObject("data").getString("eData");
                                String eKey = jsonObject0.getJSONObject("data").getString("eKey");
                                String privateKey = SPUtils.getInstance().getString("privateKey");
                                String key = AppRSAUtil.privateDecrypt(eKey, privateKey);
                                String data = AppAESUtil.decrypt(eData, key);
                                // The decrypted payload is a JSON array of cards. An empty array
                                // stores "0" and one or more entries store "1", which the
                                // withdrawal click reads on the next tap.
                                JSONArray jsonArray=new JSONArray(data);
                                if(jsonArray.length()<1){
                                    SPUtils.getInstance().put("nobcard","0",true);
                                }else{
                                    SPUtils.getInstance().put("nobcard","1",true);
                                }
                            }
                        }catch (Exception e){
                            // Exceptions from parsing, RSA or AES decryption are only printed, and
                            // "nobcard" keeps its earlier value.
                            e.printStackTrace();
                        }

                    }
                });

            }
        }
    };
}
