/*
 * Shows a web page under a title. The title comes from the intent extra "str_title" and the
 * address from "str_url". A spacer view is sized to the status bar height so the header sits below
 * it. The WebView has JavaScript, DOM storage and zoom turned on, and it gets an empty script
 * bridge plus client subclasses that override nothing. The back row finishes the activity.
 */
package com.teltatec.aiyoubao.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.BarUtils;
import com.teltatec.aiyoubao.R;
import com.teltatec.aiyoubao.base.BaseActivity;

public class ActivityXyWeb extends BaseActivity {
    private RelativeLayout rela_back;
    private TextView txt_xieyi;
    private WebView webview;
    private WebSettings webSettings;
    private View view_bar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activityxyweb);
        view_bar=findViewById(R.id.view_bar);
        // The cast requires view_bar's parent in the layout to be a LinearLayout; any other parent
        // throws ClassCastException here.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view_bar.getLayoutParams();

        //获取当前控件的布局对象

        layoutParams.height = BarUtils.getStatusBarHeight();
        //设置当前控件布局的高度

        view_bar.setLayoutParams(layoutParams);
        rela_back=findViewById(R.id.rela_back);
        rela_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        txt_xieyi=findViewById(R.id.txt_xieyi);
        // A missing title extra gives null, which a TextView shows as empty text.
        txt_xieyi.setText(getIntent().getStringExtra("str_title"));
        webview=findViewById(R.id.webview);
        //获取WebView设置对象
        webSettings = webview.getSettings();
        //设置属性
        //----如果需要和JavaScript交互请设置支持
        webSettings.setJavaScriptEnabled(true);
        //----设置可以缩放网页
        webSettings.setSupportZoom(true);
        //----设置显示缩放按钮
        webSettings.setBuiltInZoomControls(true);
        //----设置文本编码
        webSettings.setDefaultTextEncodingName("utf-8");
        //----设置本地存储
        webSettings.setDomStorageEnabled(true);

        //增加自己的JavaScript接口                   作为 Javascript 调用名称，与被调用类或对象的映射。
        webview.addJavascriptInterface(new JavaScriptinterface(), "android");
        webview.setWebChromeClient(new MWebviewChromeClient());
        //当打开新的网页时，使用自定义 WebViewClient 仍然在当前 WebView 中显示，而不会打开系统自带浏览器或第三方浏览器。
        webview.setWebViewClient(new MWebViewClient());

        // The address comes only from the "str_url" extra, so the caller must put the full URL
        // there.
        webview.loadUrl(getIntent().getStringExtra("str_url"));

        webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);  // 屏幕适配
        webview.getSettings().setLoadWithOverviewMode(true);
        //设置WebView是否支持多窗口
        // Off: nothing here creates a new window, so a link or script asking for one loads in
        // this WebView instead.
        webview.getSettings().setSupportMultipleWindows(false);
        //设置WebView是否允许通过JavaScript打开新窗口
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Together with overview mode above, pages are laid out at their own viewport width and
        // then zoomed out to fit the screen.
        webview.getSettings().setUseWideViewPort(true);

    }
    /**
     * This declares no members, so the object registered under the name "android" gives page
     * scripts nothing to call.
     */
    public class JavaScriptinterface {

    }
    /**
     * There are no overrides, so progress, titles and dialogs behave as in WebChromeClient.
     */
    public class MWebviewChromeClient extends WebChromeClient {

    }
    /**
     * There are no overrides; setting this client is enough to change navigation, and every
     * callback keeps its base behavior.
     */
    public class MWebViewClient extends WebViewClient {

    }
}
