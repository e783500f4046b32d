package com.teltatec.aiyoubao.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Checkable;

/**
 * On/off switch: a blue track with the thumb on the right when on, a grey track with the thumb on
 * the left when off. A click toggles it and tells the listener; setChecked only changes what it
 * shows, so binding a value to a reused row does not reach the listener of the row bound before.
 */
public class SwitchButton extends View implements Checkable {
    private static final int ON_COLOR = Color.parseColor("#0096FF");
    private static final int OFF_COLOR = Color.parseColor("#DDDDDD");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean checked;
    private OnCheckedChangeListener onCheckedChangeListener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        // The starting state may be given as android:checked in the layout.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.checked});
            // Off unless android:checked is set in the layout.
            checked = a.getBoolean(0, false);
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 44x24dp is the size used when the parent does not fix one. A fixed size from the parent
        // overrides it.
        setMeasuredDimension(resolveSize(dp(44), widthMeasureSpec), resolveSize(dp(24), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        track.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        paint.setColor(checked ? ON_COLOR : OFF_COLOR);
        // A radius of half the height gives fully round ends.
        canvas.drawRoundRect(track, height / 2, height / 2, paint);

        // Leaves a 2dp ring of track around the thumb. For example, a 24dp track gives a 10dp
        // thumb radius.
        float thumbRadius = height / 2 - dp(2);
        // The thumb's centre sits half the height in from the end, which is the centre of the
        // round end.
        float thumbX = checked ? track.right - height / 2 : track.left + height / 2;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(thumbX, track.centerY(), thumbRadius, paint);
    }

    @Override
    public boolean performClick() {
        // Toggled before super, so an OnClickListener sees the new state.
        toggle();
        return super.performClick();
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the state it already has causes no redraw.
        if (this.checked != checked) {
            this.checked = checked;
            invalidate();
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
        // Only toggle reaches the listener, so only a click or a direct toggle call notifies it.
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(this, checked);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton view, boolean isChecked);
    }
}
