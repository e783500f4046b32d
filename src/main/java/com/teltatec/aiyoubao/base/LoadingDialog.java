/*
 * Dialog showing the loading layout, with closing by tapping outside turned off by default. The
 * three-argument constructor takes that setting and onCreate applies it.
 */
package com.teltatec.aiyoubao.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.teltatec.aiyoubao.R;

public class LoadingDialog extends Dialog {
    private Context mcontext;

    /**
     * Applied in onCreate rather than the constructor, so it takes effect when the dialog is first
     * shown.
     */
    private boolean mcanceledOnTouchOutside = false;
    public LoadingDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        mcontext = context;
    }
    public LoadingDialog(@NonNull Context context, int themeResId,boolean canceledOnTouchOutside) {
        super(context, themeResId);
        mcontext = context;
        mcanceledOnTouchOutside = canceledOnTouchOutside;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loadingdialog);
        setCanceledOnTouchOutside(mcanceledOnTouchOutside);
    }
}
