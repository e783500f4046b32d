/*
 * Notice dialog that tapping outside cannot close; its single OK view dismisses it. The layout and
 * the listener are set up in onCreate, so txt_ok exists only once the dialog has been shown.
 */
package com.teltatec.aiyoubao.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.teltatec.aiyoubao.R;

public class Aqm_Dialog_Ts extends Dialog {
    private TextView txt_ok;
    public Aqm_Dialog_Ts(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_aqm_ts);
        txt_ok = findViewById(R.id.txt_ok);
        txt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Aqm_Dialog_Ts.this.dismiss();
            }
        });
    }
}
