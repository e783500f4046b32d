/*
 * Shows a payment-success screen with the title and amount taken from the intent. When OK is
 * tapped with no sdkPackage, the screen just closes. When sdkPackage is given, backSDK checks that
 * the package is installed, launches its .ayb.AYBPayEntryActivity with the intentFrom and
 * payStatus extras, and ends the process.
 */
package com.teltatec.aiyoubao.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.BarUtils;
import com.teltatec.aiyoubao.R;
import com.teltatec.aiyoubao.base.BaseActivity;

public class PaySaoOK extends BaseActivity {
    private View view_bar;
    private TextView txt_title;
    private TextView txt_jine;
    private String title = "";
    private String jine = "";
    ///////返回第三方的
    /**
     * 来源
     */
    private int FROM_AYB = 2;
    private TextView txt_ok;
    private String sdkPackage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activitysaopayok);
        view_bar = findViewById(R.id.view_bar);
        // Sizes the top spacer to the status bar height; the cast requires its parent to be a
        // LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view_bar.getLayoutParams();
        params.height = BarUtils.getStatusBarHeight();
        view_bar.setLayoutParams(params);

        txt_title=findViewById(R.id.txt_title);
        txt_jine=findViewById(R.id.txt_jine);


        title=getIntent().getStringExtra("title");
        jine=getIntent().getStringExtra("jine");
        sdkPackage = getIntent().getStringExtra("sdkPackage");

        txt_title.setText(title);
        // For example, a jine of "12.50" is shown as "¥  -12.50".
        txt_jine.setText("¥  -"+jine);

        txt_ok=findViewById(R.id.txt_ok);
        txt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no sdkPackage there is no calling app to return to, so the screen only
                // closes.
                if (TextUtils.isEmpty(sdkPackage)) {
                    finish();
                    return;
                }

                backSDK();
            }
        });
    }

    /**
     * 组装信息，返回第三方SDK
     */
    private void backSDK() {
        // If the package is not installed, the screen closes without launching anything.
        if (!checkPackInfo(this, sdkPackage)) {
            finish();
            return;
        }
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String entryActivitySuffix = ".ayb.AYBPayEntryActivity";
        // The target is named from the package plus the suffix, so package a.b gives
        // a.b.ayb.AYBPayEntryActivity.
        ComponentName component = new ComponentName(sdkPackage, sdkPackage + entryActivitySuffix);
        try {
            intent.setComponent(component);
            intent.putExtra("intentFrom", FROM_AYB);
            intent.putExtra("payStatus", 1);
            startActivity(intent);
            // The process exits right after the launch request. If startActivity throws, for
            // example because the activity does not exist, the catch only finishes this screen.
            System.exit(0);
        } catch (Exception e) {
            finish();
        }

    }
    /**
     * Returns true when PackageManager knows the package. A NameNotFoundException leaves
     * packageInfo null and gives false.
     */
    private boolean checkPackInfo(Context context, String packname) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packname, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo != null;
    }
}
