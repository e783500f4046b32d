/*
 * Runs the launch screen: it loads a background image, makes sure the camera and storage
 * permissions are held, and 1.5 seconds after they are, stores icon font code points in shared
 * preferences. It then opens the login screen when no access token is stored, or the main screen
 * when one is. onCreate queues message 2 for the image and hands the permission check to
 * ActivityStartPermissionsDispatcher, which calls back into NeedCE on success or into RationaleCE,
 * DeniedCE or AgainCE otherwise. NeedCE is the only place that queues message 1, and the handler
 * then does the caching and navigation on the main thread. The pending message 1 is the state
 * these methods coordinate on: it is cleared before each re-queue and in onDestroy.
 */
package com.teltatec.aiyoubao.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.IntentUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.bumptech.glide.Glide;
import com.teltatec.aiyoubao.R;
import com.teltatec.aiyoubao.base.BaseActivity;
import com.teltatec.aiyoubao.net.OkHttp3Client;

import org.json.JSONArray;
import org.json.JSONObject;

import permissions.dispatcher.PermissionRequest;

/**
 * NeedCE, RationaleCE, DeniedCE and AgainCE are package-private rather than private because the
 * dispatcher class in this package calls them by name; renaming or hiding any of them breaks that
 * class.
 */
public class ActivityStart extends BaseActivity {


    private ImageView img_bg;
    private TextView txt_ent;
    /**
     * Icon font descriptor whose "glyphs" array is read in message 1; only font_class and
     * unicode_decimal are used, and the other keys are ignored. In each glyph, unicode and
     * unicode_decimal hold the same code point in hex and in decimal, e.g. 0xe906 = 14·4096 +
     * 9·256 + 6 = 59654. The string is parsed again every time message 1 runs. A syntax error
     * skips all caching, and a glyph missing either key stops the loop there, leaving the earlier
     * glyphs stored.
     */
    private String str_json = "{\n" +
            "    \"id\":\"2004773\",\n" +
            "    \"name\":\"银行logo\",\n" +
            "    \"font_family\":\"iconfont\",\n" +
            "    \"css_prefix_text\":\"icon-\",\n" +
            "    \"description\":\"\",\n" +
            "    \"glyphs\":[\n" +
            "        {\n" +
            "            \"icon_id\":\"9905669\",\n" +
            "            \"name\":\"邮政\",\n" +
            "            \"font_class\":\"youzheng\",\n" +
            "            \"unicode\":\"e906\",\n" +
            "            \"unicode_decimal\":59654\n" +
            "        },\n" +
            "        {\n" +
            "            \"icon_id\":\"3016336\",\n" +
            "            \"name\":\"华夏银行\",\n" +
            "            \"font_class\":\"huaxiayinhang\",\n" +
            "            \"unicode\":\"e690\",\n" +
            "            \"unicode_decimal\":59024\n" +
            "        },\n" +
            "        {\n" +
            "            \"icon_id\":\"1715053\",\n" +
            "            \"name\":\"转账汇款\",\n" +
            "            \"font_class\":\"zhuanzhanghuikuan\",\n" +
            "            \"unicode\":\"e630\",\n" +
            "            \"unicode_decimal\":58928\n" +
            "        },\n" +
            "        {\n" +
            "            \"icon_id\":\"2953336\",\n" +
            "            \"name\":\"银行logo_温州银行\",\n" +
            "            \"font_class\":\"yinhanglogo_wenzhouyinhang\",\n" +
            "            \"unicode\":\"e666\",\n" +
            "            \"unicode_decimal\":58982\n" +
            "        },\n" +
            "        {\n" +
            "            \"icon_id\":\"4661749\",\n" +
            "            \"name\":\"广州银行logo\",\n" +
            "            \"font_class\":\"huaban\",\n" +
            "            \"unicode\":\"e63c\",\n" +
            "            \"unicode_decimal\":58940\n" +
            "        },\n" +
            "        {\n" +
            "            \"icon_id\":\"11960387\",\n" +
            "            \"name\":\"银行\",\n" +
            "            \"font_class\":\"yinhang\",\n" +
            "            \"unicode\":\"e6b1\",\n" +
            "            \"unicode_decimal\":59057\n" +
            "        },\n" +
            "        {\n" +
            "            \"icon_id\":\"14975005\",\n" +
            "            \"name\":\"渤海银行_logo\",\n" +
            "            \"font_class\":\"bohaiyinhang_logo\",\n" +
            "            \"unicode\":\"e631\",\n" +
            "            \"unicode_decimal\":58929\n" +
            "        },\n" +
            "        {\n" +
            "            \"icon_id\":\"14975007\",\n" +
            "            \"name\":\"成都银行_logo\",\n" +
            "            \"font_class\":\"chengduyinhang_logo\",\n" +
            "            \"unicode\":\"e632\",\n" +
            "            \"unicode_decimal\":58930\n" +
            "        },\n" +
            "        {\n" +
            "            \"icon_id\":\"14975010\",\n" +
            "            \"name\":\"汇丰银行_logo\",\n" +
            "            \"font_class\":\"huifengyinhang_logo\",\n" +
            "            \"unicode\":\"e633\",\n" +
            "            \"unicode_decimal\":58931\n" +
            "        },\n" +
            "        {\n" +
            "            \"icon_id\":\"14975013\",\n" +
            "            \"name\":\"东莞银行_logo\",\n" +
            "            \"font_class\":\"dongguanyinhang_logo\",\n" +
            "            \"unicode\":\"e634\",\n" +
            "            \"unicode_decimal\":58932\n" +
            "        },\n" +
            "        {\n" +
            "            \"icon_id\":\"15152025\",\n" +
            "            \"name\":\"北京银行logo\",\n" +
            "            \"font_class\":\"beijingyinhanglogo\",\n" +
            "            \"unicode\":\"e64b\",\n" +
            "            \"unicode_decimal\":58955\n" +
            "        },\n" +
            "        {\n" +
            "            \"icon_id\":\"15178158\",\n" +
            "            \"name\":\"鞍山银行logo\",\n" +
            "            \"font_class\":\"anshanyinhanglogo\",\n" +
            "            \"unicode\":\"e651\",\n" +
            "            \"unicode_decimal\":58961\n" +
            "        },\n" +
            "        {\n" +
            "            \"icon_id\":\"15742201\",\n" +
            "            \"name\":\"遂宁银行logo\",\n" +
            "            \"font_class\":\"suiningyinhanglogo\",\n" +
            "            \"unicode\":\"e6a8\",\n" +
            "            \"unicode_decimal\":59048\n" +
            "        },\n" +
            "        {\n" +
            "            \"icon_id\":\"15742464\",\n" +
            "            \"name\":\"湖北银行logo\",\n" +
            "            \"font_class\":\"hubeiyinhanglogo\",\n" +
            "            \"unicode\":\"e6bb\",\n" +
            "            \"unicode_decimal\":59067\n" +
            "        },\n" +
            "        {\n" +
            "            \"icon_id\":\"15742500\",\n" +
            "            \"name\":\"南阳银行logo\",\n" +
            "            \"font_class\":\"nanyangyinhanglogo\",\n" +
            "            \"unicode\":\"e6c2\",\n" +
            "            \"unicode_decimal\":59074\n" +
            "        },\n" +
            "        {\n" +
            "            \"icon_id\":\"4417960\",\n" +
            "            \"name\":\"中原银行\",\n" +
            "            \"font_class\":\"zhongyuanyinhang\",\n" +
            "            \"unicode\":\"e664\",\n" +
            "            \"unicode_decimal\":58980\n" +
            "        },\n" +
            "        {\n" +
            "            \"icon_id\":\"3334552\",\n" +
            "            \"name\":\"上海农商银行\",\n" +
            "            \"font_class\":\"yinhanglogo-13\",\n" +
            "            \"unicode\":\"e967\",\n" +
            "            \"unicode_decimal\":59751\n" +
            "        },\n" +
            "        {\n" +
            "            \"icon_id\":\"10867086\",\n" +
            "            \"name\":\"青海银行\",\n" +
            "            \"font_class\":\"qinghaiyinhang\",\n" +
            "            \"unicode\":\"e617\",\n" +
            "            \"unicode_decimal\":58903\n" +
            "        },\n" +
            "        {\n" +
            "            \"icon_id\":\"3334549\",\n" +
            "            \"name\":\"宁夏银行\",\n" +
            "            \"font_class\":\"yinhanglogo-12\",\n" +
            "            \"unicode\":\"e964\",\n" +
            "            \"unicode_decimal\":59748\n" +
            "        },\n" +
            "        {\n" +
            "            \"icon_id\":\"6360160\",\n" +
            "            \"name\":\"宁波银行\",\n" +
            "            \"font_class\":\"ningboyinhang\",\n" +
            "            \"unicode\":\"e61b\",\n" +
            "            \"unicode_decimal\":58907\n" +
            "        },\n" +
            "        {\n" +
            "            \"icon_id\":\"10867083\",\n" +
            "            \"name\":\"南京银行\",\n" +
            "            \"font_class\":\"nanjingyinhang\",\n" +
            "            \"unicode\":\"e616\",\n" +
            "            \"unicode_decimal\":58902\n" +
            "        },\n" +
            "        {\n" +
            "            \"icon_id\":\"3334516\",\n" +
            "            \"name\":\"兰州银行\",\n" +
            "            \"font_class\":\"yinhanglogo-11\",\n" +
            "            \"unicode\":\"e944\",\n" +
            "            \"unicode_decimal\":59716\n" +
            "        },\n" +
            "        {\n" +
            "            \"icon_id\":\"3334520\",\n" +
            "            \"name\":\"江西银行\",\n" +
            "            \"font_class\":\"yinhanglogo-10\",\n" +
            "            \"unicode\":\"e948\",\n" +
            "            \"unicode_decimal\":59720\n" +
            "        },\n" +
            "        {\n" +
            "            \"icon_id\":\"3334550\",\n" +
            "            \"name\":\"江苏银行\",\n" +
            "            \"font_class\":\"yinhanglogo-9\",\n" +
            "            \"unicode\":\"e965\",\n" +
            "            \"unicode_decimal\":59749\n" +
            "        },\n" +
            "        {\n" +
            "            \"icon_id\":\"10867072\",\n" +
            "            \"name\":\"徽商银行\",\n" +
            "            \"font_class\":\"huishangyinhang\",\n" +
            "            \"unicode\":\"e614\",\n" +
            "            \"unicode_decimal\":58900\n" +
            "        },\n" +
            "        {\n" +
            "            \"icon_id\":\"3336938\",\n" +
            "            \"name\":\"杭州银行\",\n" +
            "            \"font_class\":\"yinhanglogo-8\",\n" +
            "            \"unicode\":\"e973\",\n" +
            "            \"unicode_decimal\":59763\n" +
            "        },\n" +
            "        {\n" +
            "            \"icon_id\":\"3334525\",\n" +
            "            \"name\":\"哈尔滨银行\",\n" +
            "            \"font_class\":\"yinhanglogo-7\",\n" +
            "            \"unicode\":\"e94d\",\n" +
            "            \"unicode_decimal\":59725\n" +
            "        },\n" +
            "        {\n" +
            "            \"icon_id\":\"15742187\",\n" +
            "            \"name\":\"贵州银行logo\",\n" +
            "            \"font_class\":\"guizhouyinhanglogo\",\n" +
            "            \"unicode\":\"e6a2\",\n" +
            "            \"unicode_decimal\":59042\n" +
            "        },\n" +
            "        {\n" +
            "            \"icon_id\":\"10867060\",\n" +
            "            \"name\":\"广州银行\",\n" +
            "            \"font_class\":\"guangzhouyinhang\",\n" +
            "            \"unicode\":\"e610\",\n" +
            "            \"unicode_decimal\":58896\n" +
            "        },\n" +
            "        {\n" +
            "            \"icon_id\":\"15746240\",\n" +
            "            \"name\":\"东莞农商logo\",\n" +
            "            \"font_class\":\"dongguannongshanglogo\",\n" +
            "            \"unicode\":\"e6ec\",\n" +
            "            \"unicode_decimal\":59116\n" +
            "        },\n" +
            "        {\n" +
            "            \"icon_id\":\"6360143\",\n" +
            "            \"name\":\"大连银行\",\n" +
            "            \"font_class\":\"dalianyinhang\",\n" +
            "            \"unicode\":\"e615\",\n" +
            "            \"unicode_decimal\":58901\n" +
            "        },\n" +
            "        {\n" +
            "            \"icon_id\":\"3337107\",\n" +
            "            \"name\":\"成都农商银行\",\n" +
            "            \"font_class\":\"yinhanglogo-6\",\n" +
            "            \"unicode\":\"e974\",\n" +
            "            \"unicode_decimal\":59764\n" +
            "        },\n" +
            "        {\n" +
            "            \"icon_id\":\"3334524\",\n" +
            "            \"name\":\"北京农商银行\",\n" +
            "            \"font_class\":\"yinhanglogo-5\",\n" +
            "            \"unicode\":\"e94c\",\n" +
            "            \"unicode_decimal\":59724\n" +
            "        },\n" +
            "        {\n" +
            "            \"icon_id\":\"10867070\",\n" +
            "            \"name\":\"北京银行\",\n" +
            "            \"font_class\":\"beijingyinhang\",\n" +
            "            \"unicode\":\"e60e\",\n" +
            "            \"unicode_decimal\":58894\n" +
            "        },\n" +
            "        {\n" +
            "            \"icon_id\":\"3334551\",\n" +
            "            \"name\":\"上海银行\",\n" +
            "            \"font_class\":\"yinhanglogo-4\",\n" +
            "            \"unicode\":\"e966\",\n" +
            "            \"unicode_decimal\":59750\n" +
            "        },\n" +
            "        {\n" +
            "            \"icon_id\":\"10867053\",\n" +
            "            \"name\":\"渤海银行\",\n" +
            "            \"font_class\":\"bohaiyinhang\",\n" +
            "            \"unicode\":\"e60d\",\n" +
            "            \"unicode_decimal\":58893\n" +
            "        },\n" +
            "        {\n" +
            "            \"icon_id\":\"4417952\",\n" +
            "            \"name\":\"浙商银行\",\n" +
            "            \"font_class\":\"zheshangyinhang\",\n" +
            "            \"unicode\":\"e661\",\n" +
            "            \"unicode_decimal\":58977\n" +
            "        },\n" +
            "        {\n" +
            "            \"icon_id\":\"6359546\",\n" +
            "            \"name\":\"平安银行\",\n" +
            "            \"font_class\":\"pinganyinhang\",\n" +
            "            \"unicode\":\"e60c\",\n" +
            "            \"unicode_decimal\":58892\n" +
            "        },\n" +
            "        {\n" +
            "            \"icon_id\":\"3349135\",\n" +
            "            \"name\":\"中国民生银行\",\n" +
            "            \"font_class\":\"yinhanglogo-3\",\n" +
            "            \"unicode\":\"e984\",\n" +
            "            \"unicode_decimal\":59780\n" +
            "        },\n" +
            "        {\n" +
            "            \"icon_id\":\"3349101\",\n" +
            "            \"name\":\"中信银行\",\n" +
            "            \"font_class\":\"yinhanglogo-2\",\n" +
            "            \"unicode\":\"e982\",\n" +
            "            \"unicode_decimal\":59778\n" +
            "        },\n" +
            "        {\n" +
            "            \"icon_id\":\"10867074\",\n" +
            "            \"name\":\"交通银行\",\n" +
            "            \"font_class\":\"jiaotongyinhang\",\n" +
            "            \"unicode\":\"e612\",\n" +
            "            \"unicode_decimal\":58898\n" +
            "        },\n" +
            "        {\n" +
            "            \"icon_id\":\"3349093\",\n" +
            "            \"name\":\"中国建设银行\",\n" +
            "            \"font_class\":\"yinhanglogo-1\",\n" +
            "            \"unicode\":\"e97d\",\n" +
            "            \"unicode_decimal\":59773\n" +
            "        },\n" +
            "        {\n" +
            "            \"icon_id\":\"10867110\",\n" +
            "            \"name\":\"中国银行\",\n" +
            "            \"font_class\":\"zhongguoyinhang1\",\n" +
            "            \"unicode\":\"e61a\",\n" +
            "            \"unicode_decimal\":58906\n" +
            "        },\n" +
            "        {\n" +
            "            \"icon_id\":\"3349103\",\n" +
            "            \"name\":\"工商银行\",\n" +
            "            \"font_class\":\"yinhanglogo-\",\n" +
            "            \"unicode\":\"e981\",\n" +
            "            \"unicode_decimal\":59777\n" +
            "        },\n" +
            "        {\n" +
            "            \"icon_id\":\"6360164\",\n" +
            "            \"name\":\"邮政银行\",\n" +
            "            \"font_class\":\"youzhengyinhang\",\n" +
            "            \"unicode\":\"e61d\",\n" +
            "            \"unicode_decimal\":58909\n" +
            "        },\n" +
            "        {\n" +
            "            \"icon_id\":\"2634482\",\n" +
            "            \"name\":\"光大银行logo\",\n" +
            "            \"font_class\":\"guangdayinhanglogo\",\n" +
            "            \"unicode\":\"e792\",\n" +
            "            \"unicode_decimal\":59282\n" +
            "        },\n" +
            "        {\n" +
            "            \"icon_id\":\"5505890\",\n" +
            "            \"name\":\"华夏银行logo\",\n" +
            "            \"font_class\":\"huaxiayinhanglogo\",\n" +
            "            \"unicode\":\"e613\",\n" +
            "            \"unicode_decimal\":58899\n" +
            "        },\n" +
            "        {\n" +
            "            \"icon_id\":\"2953323\",\n" +
            "            \"name\":\"银行logo_恒丰银行\",\n" +
            "            \"font_class\":\"yinhanglogo_hengfengyinhang\",\n" +
            "            \"unicode\":\"e663\",\n" +
            "            \"unicode_decimal\":58979\n" +
            "        },\n" +
            "        {\n" +
            "            \"icon_id\":\"2953331\",\n" +
            "            \"name\":\"银行logo_农业银行\",\n" +
            "            \"font_class\":\"yinhanglogo_nongyeyinhang\",\n" +
            "            \"unicode\":\"e668\",\n" +
            "            \"unicode_decimal\":58984\n" +
            "        },\n" +
            "        {\n" +
            "            \"icon_id\":\"2953342\",\n" +
            "            \"name\":\"银行logo_招商银行\",\n" +
            "            \"font_class\":\"yinhanglogo_zhaoshangyinhang\",\n" +
            "            \"unicode\":\"e66e\",\n" +
            "            \"unicode_decimal\":58990\n" +
            "        },\n" +
            "        {\n" +
            "            \"icon_id\":\"5345219\",\n" +
            "            \"name\":\"银行logo_浦发银行\",\n" +
            "            \"font_class\":\"yinhang_104\",\n" +
            "            \"unicode\":\"e601\",\n" +
            "            \"unicode_decimal\":58881\n" +
            "        },\n" +
            "        {\n" +
            "            \"icon_id\":\"5345228\",\n" +
            "            \"name\":\"银行logo_兴业银行\",\n" +
            "            \"font_class\":\"yinhang_1013\",\n" +
            "            \"unicode\":\"e602\",\n" +
            "            \"unicode_decimal\":58882\n" +
            "        },\n" +
            "        {\n" +
            "            \"icon_id\":\"5345231\",\n" +
            "            \"name\":\"银行logo_中信银行\",\n" +
            "            \"font_class\":\"yinhang_1007\",\n" +
            "            \"unicode\":\"e603\",\n" +
            "            \"unicode_decimal\":58883\n" +
            "        },\n" +
            "        {\n" +
            "            \"icon_id\":\"5345234\",\n" +
            "            \"name\":\"银行logo_广发银行\",\n" +
            "            \"font_class\":\"yinhang_1017\",\n" +
            "            \"unicode\":\"e604\",\n" +
            "            \"unicode_decimal\":58884\n" +
            "        }\n" +
            "    ]\n" +
            "}";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run before setContentView, and setContentView before the
        // findViewById calls, or the lookups return null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        // OkHttp3Client.token is static, so the value set here stays visible to any code that
        // reads it after this point, on this screen or another. It is rebuilt on every launch from
        // the stored accessToken with an "OAuth " prefix, before and independently of the login
        // check in message 1.
        OkHttp3Client.token = "OAuth " + SPUtils.getInstance().getString("accessToken");
        // Both views are assigned before message 2 is handled, because a message sent from
        // onCreate is delivered only after onCreate returns to the main looper.
        img_bg = findViewById(R.id.img_bg);
        txt_ent = findViewById(R.id.txt_ent);
        // Tapping the text re-runs the permission check. If permissions are already held, the
        // delayed message 1 is queued again in place of the pending one.
        txt_ent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityStartPermissionsDispatcher.NeedCEWithCheck(ActivityStart.this);
            }
        });

        // Overwrites paySdkScan with an empty string on every launch; the third argument makes
        // SPUtils commit the write synchronously instead of applying it in the background, so the
        // value is stored before this method goes on.
        SPUtils.getInstance().put("paySdkScan", "", true);

        // Message 2 is sent with no delay and before the permission check, so the background loads
        // even while the system permission dialog is up or the permissions are refused.
        handler.sendEmptyMessage(2);

        // First permission check. With the permissions already held this goes straight to NeedCE;
        // otherwise the system request, or a dialog from DeniedCE or AgainCE after a refusal,
        // stands between this call and navigation.
        ActivityStartPermissionsDispatcher.NeedCEWithCheck(this);
    }

    /**
     * Called by the dispatcher whenever all three permissions are found held or newly granted,
     * including after a tap on the text. It only schedules navigation; the caching and screen
     * change happen in message 1 on the handler.
     */
    void NeedCE() {
        // Removing first keeps at most one message 1 queued. Example: a grant queues it at 0 ms,
        // then a tap at 1000 ms removes it and queues a new one, so navigation happens once, at
        // 2500 ms, instead of twice.
        handler.removeMessages(1);
        // The 1500 ms delay is how long the launch screen stays up after the permissions are
        // confirmed.
        handler.sendEmptyMessageDelayed(1, 1500);

    }

    /**
     * A pending message 1 is dropped when the screen is destroyed, e.g. by back during the splash
     * delay, so it opens no screen afterwards.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeMessages(1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // super is called first so the base classes still see the result before the dispatcher
        // acts on it.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The dispatcher matches requestCode against its own request code and ignores any other,
        // so results from other permission requests on this screen have no effect here.
        ActivityStartPermissionsDispatcher.onRequestPermissionsResult(ActivityStart.this, requestCode, grantResults);
    }

    /**
     * Called when the system says a rationale should be shown, i.e. the user refused before
     * without choosing not to be asked again. proceed() runs at once, so no explanation appears
     * and the system permission dialog is requested again straight away.
     */
    void RationaleCE(PermissionRequest request) {
        // The request holds the activity weakly; if the activity is already gone, proceed does
        // nothing.
        request.proceed();
    }

    /**
     * Shown when the permissions were refused but may still be asked for. The dialog has only a
     * positive button; if it is closed another way, e.g. with back, nothing is queued and the
     * screen stays until the text is tapped.
     */
    void DeniedCE() {
        new AlertDialog.Builder(ActivityStart.this)
                .setMessage("需要“存储和相机”权限，去设置一下吧")
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Re-runs the full check rather than requesting directly, so a permission
                        // granted in the meantime leads straight to NeedCE.
                        ActivityStartPermissionsDispatcher.NeedCEWithCheck(ActivityStart.this);
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Shown when a refusal leaves the system unwilling to show a rationale, as after the user
     * chose not to be asked again. Requesting again would return a refusal without any dialog, so
     * the user is sent to the app's settings page instead.
     */
    void AgainCE() {
        new AlertDialog.Builder(ActivityStart.this)
                .setMessage("需要“存储和相机”权限，去设置一下吧")
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Builds an intent for this app's details page in system settings, found
                        // by the app's own package name. A grant made there takes effect on the
                        // next check, which a tap on the text starts.
                        Intent appDetailSettingIntent = IntentUtils.getLaunchAppDetailsSettingsIntent(AppUtils.getAppPackageName());
                        // This screen is not finished here, so it is still showing when the user
                        // returns from settings.
                        startActivity(appDetailSettingIntent);
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel only closes the dialog. No message 1 is queued, so the screen stays until
                // the text is tapped and the check passes.
                dialog.dismiss();
            }
        }).show();
    }

    // 1: cache the icon font codes, then open login or main screen; 2: load the background image
    Handler handler = new Handler() {
        // Runs on the main thread, because the handler is created during activity construction
        // with that thread's looper; view work and startActivity here need no thread switch.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message codes other than 1 and 2 match no case and do nothing.
            switch (msg.what) {
                case 1:
                    try {
                        // Parsing is done here rather than at start, so the work happens only when
                        // navigation is about to follow.
                        JSONObject jsonObject = new JSONObject(str_json);
                        JSONArray jsonArray = jsonObject.getJSONArray("glyphs");
                        // Each glyph is written under its font_class key, so two glyphs with the
                        // same font_class would leave only the later one's value.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            // The stored value is an HTML numeric character reference. For
                            // example, font_class "youzheng" with unicode_decimal 59654 is stored
                            // as "&#59654;".
                            SPUtils.getInstance().put(object.getString("font_class"), "&#" + object.getString("unicode_decimal") + ";");
                        }
                        // The gg flag is written with a synchronous commit, and only after every
                        // glyph has been stored; an exception anywhere earlier in the try skips
                        // it.
                        SPUtils.getInstance().put("gg", "gg", true);
                    } catch (Exception e) {
                        // A failure while parsing or storing is logged and swallowed. The
                        // navigation below still runs, so a broken descriptor never keeps the user
                        // on this screen.
                        e.printStackTrace();
                        LogUtils.e("==============" + e.toString());
                    }
                    // Passing "" as the default means a missing accessToken and an empty one both
                    // count as signed out; TextUtils.isEmpty also treats null as empty.
                    if (TextUtils.isEmpty(SPUtils.getInstance().getString("accessToken", ""))) {
                        startActivity(new Intent(ActivityStart.this, LoginActivity.class));
                    } else {
                        startActivity(new Intent(ActivityStart.this, MainActivity.class));
                    }
                    // Finishing the activity removes the splash screen from the back stack. Message 1
                    // is queued once at a time (NeedCE) and dropped when the screen is destroyed.
                    finish();

                    // The break keeps case 1 from running into the image load of case 2 after
                    // finish().
                    break;
                case 2:

                    try {
                        // Any exception from starting the load, for example from Glide when the
                        // activity is already destroyed, is ignored. The image view stays empty
                        // and navigation is unaffected.
                        Glide.with(ActivityStart.this).load(R.drawable.start_bg).into(img_bg);
                    } catch (Exception e) {

                    }
                    break;
            }
        }
    };


}
