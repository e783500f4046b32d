/*
 * Dialog with two text inputs, a title view and a label view that the caller fills in and reads
 * through public fields. The fields are assigned in onCreate, so they are null until the dialog is
 * first shown. The cancel view is the only one given a listener here, and it dismisses the dialog;
 * the OK view is left for the caller to handle.
 */
package com.teltatec.aiyoubao.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.teltatec.aiyoubao.R;

public class EditGameInfoDialog extends Dialog {
    public LinearLayout group_item_2;
    public EditText edit_gamename_input,edit_gamedec_input;
    public TextView dialog_item_1_text,dialog_title;
    public TextView txt_cancler,txt_ok;
    public EditGameInfoDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_game_dialog);
        edit_gamename_input = findViewById(R.id.edit_gamename_input);
        edit_gamedec_input = findViewById(R.id.edit_gamedec_input);
        group_item_2 = findViewById(R.id.group_item_2);
        dialog_item_1_text = findViewById(R.id.dialog_item_1_text);
        dialog_title = findViewById(R.id.dialog_title);
        txt_cancler = findViewById(R.id.txt_cancler);
        txt_ok = findViewById(R.id.txt_ok);
        txt_cancler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditGameInfoDialog.this.dismiss();
            }
        });
    }
}
