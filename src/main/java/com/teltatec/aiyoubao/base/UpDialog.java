/*
 * Shows an update prompt whose cancel button depends on the isqz flag. With "0" the prompt is
 * optional; any other value makes cancelling end the whole process. Confirming clears the flag,
 * starts DownloadService with the URL given through setDomurl, sets AybApp.isdownload and shows a
 * short toast. Callers set isqz and domurl before the buttons are tapped, and can fill txt_des
 * after onCreate.
 */
package com.teltatec.aiyoubao.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.teltatec.aiyoubao.AybApp;
import com.teltatec.aiyoubao.R;

public class UpDialog extends Dialog
{
    private Context mcontext;
    TextView txt_quxiao, txt_ok;

    public TextView txt_des;
    /**
     * Any value other than "0" marks the update as forced; storing null would make the equals
     * checks below throw NullPointerException.
     */
    private String isqz = "0";

    public String getIsqz()
    {
        return isqz;
    }

    public void setIsqz(String isqz)
    {
        this.isqz = isqz;
    }

    private String domurl;
    public String getDomurl()
    {
        return domurl;
    }

    public void setDomurl(String domurl)
    {
        this.domurl = domurl;
    }

    public UpDialog(Context context, int themeResId) {
        super(context, themeResId);
        mcontext = context;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.up_dialog);


        txt_quxiao = findViewById(R.id.txt_quxiao);
        txt_ok = findViewById(R.id.txt_ok);
        txt_des = findViewById(R.id.txt_des);

        setCanceledOnTouchOutside(false);

        txt_quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // On a forced update, System.exit does not return, so dismiss is only reached for
                // an optional prompt.
                if(!isqz.equals("0")){
                    System.exit(0);
                }
                dismiss();
            }
        });

        txt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Clearing the flag first means a later cancel tap or listener registration no
                // longer exits the process.
                isqz = "0";
                doupdate();
                dismiss();
            }
        });

    }


    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(listener);
        // The check runs when a listener is registered, not when the dialog is dismissed, so
        // registering while isqz is not "0" exits at once.
        if(!isqz.equals("0")){
            System.exit(0);
        }
    }

    /**
     * 执行更新
     */
    private void doupdate()
    {
        Intent intent = new Intent(mcontext, DownloadService.class);
        // domurl is passed as-is; if setDomurl was never called, the service receives a null url.
        intent.putExtra("url", domurl);
        mcontext.startService(intent);
        AybApp.isdownload= true;
        ToastUtils.showShort("正在后台下载...");
    }
}
