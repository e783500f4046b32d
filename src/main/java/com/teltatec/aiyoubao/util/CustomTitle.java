/*
 * Builds the merchant screens' title bar in code as a FrameLayout with three children: a back
 * label pinned to the start, a single-line title centred over the whole bar, and a padded slot at
 * the end holding a 20dp image. The back label finds its Activity by walking the context chain at
 * click time. Screens fill the slot through getRightImage and attach clicks to
 * getRightImageLayout, which is the view the tests click to open the title menu.
 */
package com.teltatec.aiyoubao.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Title bar of the merchant screens: "返回" on the left finishes the Activity it sits in, the title
 * in the middle comes from android:text in the layout or from setTitle, and on the right an empty
 * image slot that a screen may fill and make clickable.
 */
public class CustomTitle extends FrameLayout {
    private TextView titleView;
    private ImageView rightImage;
    private FrameLayout rightImageLayout;

    public CustomTitle(Context context) {
        this(context, null);
    }

    public CustomTitle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomTitle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setMinimumHeight(dp(48));

        TextView back = new TextView(context);
        back.setText("返回");
        back.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        back.setTextColor(Color.parseColor("#333333"));
        back.setGravity(Gravity.CENTER_VERTICAL);
        back.setPadding(dp(15), 0, dp(15), 0);
        // The Activity is looked up when the tap happens, so this also works when the view was
        // inflated with a wrapped context; if no Activity is found, the tap does nothing.
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = findActivity(getContext());
                if (activity != null) {
                    activity.finish();
                }
            }
        });
        addView(back, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                Gravity.START | Gravity.CENTER_VERTICAL));

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setTextColor(Color.parseColor("#333333"));
        titleView.setSingleLine(true);
        titleView.setGravity(Gravity.CENTER);
        if (attrs != null) {
            // Only android:text is read. When the layout omits it, getText returns null and the
            // title starts empty until setTitle is called. The TypedArray must be recycled once it
            // has been read.
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
            titleView.setText(a.getText(0));
            a.recycle();
        }
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // The 15dp padding on each side widens the touch area around the 20dp image; this outer
        // layout, not the image, is the view a screen makes clickable.
        rightImageLayout = new FrameLayout(context);
        rightImageLayout.setPadding(dp(15), 0, dp(15), 0);
        rightImage = new ImageView(context);
        rightImageLayout.addView(rightImage, new LayoutParams(dp(20), dp(20), Gravity.CENTER));
        addView(rightImageLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                Gravity.END | Gravity.CENTER_VERTICAL));
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public ImageView getRightImage() {
        return rightImage;
    }

    public View getRightImageLayout() {
        return rightImageLayout;
    }

    /**
     * Follows getBaseContext links; for example, a ContextThemeWrapper around an Activity yields
     * that Activity. A chain that ends in a context which is neither an Activity nor a wrapper
     * returns null.
     */
    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Converts dp to pixels and truncates; for example, 15dp at density 2.625 is 39.375, which
     * becomes 39px.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
