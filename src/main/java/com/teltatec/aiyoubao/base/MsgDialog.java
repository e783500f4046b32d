/*
 * Dialog with a message view and cancel and OK views, exposed as public fields for the caller to
 * fill in and wire up. onCreate assigns them, so they exist only after show, and tapping outside
 * does not close it.
 */
package com.teltatec.aiyoubao.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.teltatec.aiyoubao.R;

public class MsgDialog extends Dialog {
    public MsgDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }
    public TextView txt_msg,txt_cancler,txt_ok;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_dialog);
            setCanceledOnTouchOutside(false);
        txt_msg = findViewById(R.id.txt_msg);
        txt_cancler = findViewById(R.id.txt_cancler);
        txt_ok = findViewById(R.id.txt_ok);
    }
}
