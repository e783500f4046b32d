/*
 * Shows a list of strings on a non-cyclic wheel in a dialog and reports the chosen index back to
 * the caller. The constructor stores the list and builds the view at once, so the list must be
 * complete before construction. Confirm dismisses the dialog, then passes the wheel's current
 * index to the listener if one is set. Cancel only dismisses. onStart pins the window to the
 * screen bottom at full width.
 */
package com.teltatec.aiyoubao.util.pick;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.contrarywind.view.WheelView;
import com.teltatec.aiyoubao.R;

import java.util.List;

public class SelectTimeDialog extends Dialog {
    private Context context;
    private WheelView pic_time_view;
    private List<String> list;

    private OnSelectItemListener onSelectItemListener;

    public SelectTimeDialog(Context context, List<String> list) {
        super(context);
        this.context = context;
        this.list = list;
        init();
    }

    private void init() {
        View view = LayoutInflater.from(context).inflate(R.layout.select_time_layout, null);
        setContentView(view);
        pic_time_view = view.findViewById(R.id.pic_time_view);
        TextView time_cancle = view.findViewById(R.id.time_cancle);
        TextView time_ok = view.findViewById(R.id.time_ok);
        pic_time_view.setAdapter(new ArrayWheelAdapter(list));
        pic_time_view.setCyclic(false);
        // The wheel starts on the first entry, so confirming without scrolling reports index 0.
        pic_time_view.setCurrentItem(0);
        time_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        time_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (onSelectItemListener != null) {
                    // The callback gets a position in list, not the string; for example, index 2
                    // maps to list.get(2).
                    onSelectItemListener.selectItem(pic_time_view.getCurrentItem());
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        Window win = this.getWindow();
        // Clearing the decor padding lets the MATCH_PARENT width reach both screen edges.
        win.getDecorView().setPadding(0, 0, 0, 0);
        // 设置宽度为屏宽、靠近屏幕底部。
        final WindowManager.LayoutParams wlp = win.getAttributes();
        wlp.windowAnimations = R.style.dialogAnim; // 添加动画
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;

        wlp.gravity = Gravity.BOTTOM;
        win.setAttributes(wlp);
        win.getDecorView().setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * The listener is read when confirm is tapped, so setting it after construction still works.
     */
    public void setOnSelectItemListener(OnSelectItemListener onSelectItemListener) {
        this.onSelectItemListener = onSelectItemListener;
    }

    public interface OnSelectItemListener {
        void selectItem(int position);
    }
}
