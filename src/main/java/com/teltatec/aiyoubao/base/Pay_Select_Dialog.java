/*
 * Builds a payment-selection dialog from a fixed layout and stretches its background panel to the
 * screen size stored in AybApp. It wires two controls: one opens the add-card screen and one only
 * closes the dialog. The list view gets a vertical linear layout manager here, but no adapter;
 * callers supply that through the public fields. They must do so after onCreate has run, because
 * recycler_view is null until then.
 */
package com.teltatec.aiyoubao.base;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltatec.aiyoubao.AybApp;
import com.teltatec.aiyoubao.R;
import com.teltatec.aiyoubao.adapter.Adapter_Select_Pay;
import com.teltatec.aiyoubao.ui.ActivityAddBCard;

public class Pay_Select_Dialog extends Dialog {
    public RecyclerView recycler_view;
    private RelativeLayout rela_select_bg,rela_bind_card;
    public Adapter_Select_Pay adapter_select_pay;
    private Context mcontext;
    private ImageView img_pay_close;
    public Pay_Select_Dialog(Context context, int themeResId) {
        super(context, themeResId);
        mcontext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_select_c);

        // Taps outside the panel do not close the dialog, so the two controls below are the only
        // ways out.
        setCanceledOnTouchOutside(false);
        rela_select_bg = findViewById(R.id.rela_select_bg);

        // The cast assumes the panel's parent is a FrameLayout; any other parent type would throw
        // ClassCastException here.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rela_select_bg.getLayoutParams();
        layoutParams.height = AybApp.pmheight;
        layoutParams.width = AybApp.pmwidth;
        rela_select_bg.setLayoutParams(layoutParams);

        recycler_view = findViewById(R.id.recycler_view);
        recycler_view.setLayoutManager(new LinearLayoutManager(mcontext));

        rela_bind_card = findViewById(R.id.rela_bind_card);
        rela_bind_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // The dialog is dismissed right after the launch, so it is no longer showing when
                // the user comes back from the add-card screen.
                mcontext.startActivity(new Intent(mcontext, ActivityAddBCard.class));
                dismiss();
            }
        });

        img_pay_close = findViewById(R.id.img_pay_close);
        img_pay_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                dismiss();
            }
        });
    }
}
