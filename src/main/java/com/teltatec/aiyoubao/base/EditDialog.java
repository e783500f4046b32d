/*
 * Text-input dialog whose input, cancel and OK views are public fields for the caller to read and
 * wire up. They are assigned in onCreate, so they stay null until the dialog has first been shown.
 */
package com.teltatec.aiyoubao.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.teltatec.aiyoubao.R;

public class EditDialog extends Dialog {


    public EditText edit_input;
    public TextView txt_cancler,txt_ok;
    public EditDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_dialog);
        edit_input = findViewById(R.id.edit_input);
        txt_cancler = findViewById(R.id.txt_cancler);
        txt_ok = findViewById(R.id.txt_ok);
    }
}
