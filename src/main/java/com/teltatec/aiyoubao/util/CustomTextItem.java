package com.teltatec.aiyoubao.util;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One row of a details list: a grey label on the left and its value on the right. Screens fill it
 * with setContent and may recolour the value through getrightView.
 */
public class CustomTextItem extends LinearLayout {
    private TextView leftView;
    private TextView rightView;

    public CustomTextItem(Context context) {
        this(context, null);
    }

    public CustomTextItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomTextItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        leftView = new TextView(context);
        leftView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        leftView.setTextColor(Color.parseColor("#999999"));
        addView(leftView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        rightView = new TextView(context);
        rightView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        rightView.setTextColor(Color.parseColor("#333333"));
        rightView.setGravity(Gravity.END);
        // Zero width with weight 1 gives the value all the room the label leaves, so END gravity
        // puts it at the row's right edge.
        addView(rightView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    /**
     * A null value shows as an empty value.
     */
    public void setContent(String label, String value) {
        // The label and value are set together; passing null to TextView.setText shows nothing, as
        // with an empty string.
        leftView.setText(label);
        rightView.setText(value);
    }

    /**
     * Returns the same TextView as getRightView, so a colour set through either name shows on the
     * value.
     */
    public TextView getrightView() {
        return rightView;
    }

    public TextView getRightView() {
        return rightView;
    }
}
