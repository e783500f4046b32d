package com.teltatec.aiyoubao.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Red count badge over another view's top-right corner. setBindView puts it in the overlay of
 * that view's parent and keeps it on the corner as the view is laid out again; sizes are in dp.
 * A view carries one badge at a time: binding a new one takes off the one bound before.
 */
public class BadgeView extends View {
    // Weak both ways: a bound badge is kept alive by the overlay it sits in.
    private static final Map<View, WeakReference<BadgeView>> BOUND = new WeakHashMap<>();

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private String text = "";
    private int widthPx;
    private int heightPx;
    private View bindView;
    private ViewGroup host;

    /**
     * A field, so that the same listener instance can be removed in removebindView.
     */
    private final OnLayoutChangeListener relayout = new OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            place();
        }
    };

    public BadgeView(Context context) {
        super(context);
        backgroundPaint.setColor(Color.RED);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(dp(10));
        widthPx = dp(16);
        heightPx = dp(16);
    }

    /**
     * Shows count, or overflowText when count is above max.
     */
    public BadgeView setBadgeText(int count, int max, String overflowText) {
        // Only a count strictly above max is replaced. With max 99, a count of 99 shows "99" and
        // 100 shows overflowText.
        text = count > max ? overflowText : String.valueOf(count);
        place();
        return this;
    }

    public BadgeView setTextSize(int size) {
        textPaint.setTextSize(dp(size));
        place();
        return this;
    }

    public BadgeView setTextColor(int color) {
        textPaint.setColor(color);
        // A colour change does not alter the size, so a redraw is enough. The size setters call
        // place instead.
        invalidate();
        return this;
    }

    public BadgeView setWidth(int width) {
        widthPx = dp(width);
        place();
        return this;
    }

    public BadgeView setHeight(int height) {
        heightPx = dp(height);
        place();
        return this;
    }

    public BadgeView setBindView(View view) {
        // First the badge leaves its own earlier view, then any other badge is taken off the new
        // view. This keeps one badge per view.
        removebindView();
        WeakReference<BadgeView> ref = BOUND.get(view);
        BadgeView old = ref != null ? ref.get() : null;
        if (old != null) {
            old.removebindView();
        }
        // Without a ViewGroup parent there is no overlay to join. The badge stays unbound, and the
        // setters only store their values.
        if (!(view.getParent() instanceof ViewGroup)) {
            return this;
        }
        bindView = view;
        host = (ViewGroup) view.getParent();
        BOUND.put(view, new WeakReference<>(this));
        // Overlay coordinates are the host's, which is the frame that getRight and getTop of the
        // bound view use.
        host.getOverlay().add(this);
        view.addOnLayoutChangeListener(relayout);
        place();
        return this;
    }

    /**
     * Takes the badge off the view it was bound to; does nothing if it is not bound.
     */
    public void removebindView() {
        if (bindView == null) {
            return;
        }
        bindView.removeOnLayoutChangeListener(relayout);
        // host is set and cleared together with bindView, so it is non-null here.
        host.getOverlay().remove(this);
        WeakReference<BadgeView> ref = BOUND.get(bindView);
        // The entry is removed only if it still points to this badge, so another badge's binding
        // is never dropped.
        if (ref != null && ref.get() == this) {
            BOUND.remove(bindView);
        }
        bindView = null;
        host = null;
    }

    /**
     * Overlay children are not laid out by their parent, so the badge sets its own bounds: at the
     * bound view's top-right corner, widened to fit its text.
     */
    private void place() {
        if (bindView == null) {
            return;
        }
        // The badge is widened so the text gets a quarter of the height as margin on each side. At
        // 32 px height and width, "99+" measuring 40 px gives 40+16 = 56 px, while "8" measuring
        // 12 px gives 28 px and so stays 32 px wide.
        int w = Math.max(widthPx, (int) (textPaint.measureText(text) + heightPx / 2f));
        int right = bindView.getRight();
        int top = bindView.getTop();
        measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(heightPx, MeasureSpec.EXACTLY));
        // The right and top edges are aligned with the view's, so the badge covers the view's
        // top-right corner.
        layout(right - w, top, right, top + heightPx);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        // A radius of half the height rounds the ends fully. When the width equals the height the
        // badge is a circle.
        float radius = getHeight() / 2f;
        canvas.drawRoundRect(bounds, radius, radius, backgroundPaint);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // ascent is negative, so subtracting the mean of ascent and descent centres the glyphs
        // vertically on the middle line.
        float baseline = getHeight() / 2f - (metrics.ascent + metrics.descent) / 2;
        canvas.drawText(text, getWidth() / 2f, baseline, textPaint);
    }

    private int dp(float value) {
        // The cast truncates the pixel value toward zero.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
