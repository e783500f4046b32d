/*
 * Measures itself to the content's size plus padding, so the menu laid out past the right edge
 * sits outside the view's bounds and shows only as scrollX grows from 0 to the menu's width. A
 * gesture is tracked from ACTION_DOWN. onInterceptTouchEvent takes it from the children once
 * startDrag sees a horizontal move beyond the touch slop, and onTouchEvent then moves scrollX with
 * the finger. On release, the final position goes to a Scroller that computeScroll advances each
 * frame.
 */
package com.teltatec.aiyoubao.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Row that slides left to show a menu: the first child is the content and fills the row, the second
 * child is the menu laid out just past the right edge, as tall as the content. A swipe past half the
 * menu's width leaves it open; a shorter one, or a tap on the content while open, closes it.
 */
public class SwipeMenuLayout extends ViewGroup {
    private final int touchSlop;
    private final Scroller scroller;
    private boolean swipeEnable = true;
    /**
     * True once the current gesture has been judged a horizontal swipe; it is cleared on every
     * down and on release.
     */
    private boolean dragging;
    /**
     * downX and downY come from ACTION_DOWN and decide whether a move is horizontal; lastX is the
     * finger x last applied to the scroll.
     */
    private float downX;
    private float downY;
    private float lastX;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = new Scroller(context);
    }

    /**
     * The adapters call this on every bind, so a reused row also starts closed here.
     */
    public void setSwipeEnable(boolean swipeEnable) {
        this.swipeEnable = swipeEnable;
        // Aborting first stops a running open or close animation from scrolling the row again on
        // the next computeScroll after it has been reset.
        scroller.abortAnimation();
        scrollTo(0, 0);
    }

    public boolean isSwipeEnable() {
        return swipeEnable;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        if (getChildCount() > 0) {
            View content = getChildAt(0);
            measureChild(content, widthMeasureSpec, heightMeasureSpec);
            width = content.getMeasuredWidth();
            height = content.getMeasuredHeight();
        }
        if (getChildCount() > 1) {
            View menu = getChildAt(1);
            // The menu's width spec is built from an UNSPECIFIED parent spec, so the menu's own
            // layout width decides: a fixed dp width is taken exactly, and WRAP_CONTENT gives its
            // natural width. Its height is forced to the content's height.
            int menuWidthSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0,
                    menu.getLayoutParams().width);
            menu.measure(menuWidthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        // Only the content's size counts here, which is what keeps the menu outside the measured
        // bounds.
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        if (getChildCount() > 0) {
            View content = getChildAt(0);
            content.layout(left, top, left + content.getMeasuredWidth(), top + content.getMeasuredHeight());
            left += content.getMeasuredWidth();
        }
        if (getChildCount() > 1) {
            View menu = getChildAt(1);
            // The menu's left edge is the content's right edge; for example, content 400px wide
            // with no padding puts the menu at x 400, where it starts to show once scrollX is
            // above 0.
            menu.layout(left, top, left + menu.getMeasuredWidth(), top + menu.getMeasuredHeight());
        }
    }

    private int menuWidth() {
        return getChildCount() > 1 ? getChildAt(1).getMeasuredWidth() : 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                lastX = downX;
                dragging = false;
                // Stopping the animation lets a finger catch a row while it is still sliding.
                scroller.abortAnimation();
                // While open, a touch on the visible part of the content belongs to the row, which
                // closes on release.
                return getScrollX() > 0 && downX < getWidth() - getScrollX();
            case MotionEvent.ACTION_MOVE:
                return startDrag(ev);
            default:
                return false;
        }
    }

    private boolean startDrag(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        // A drag starts only when horizontal travel exceeds the slop and is larger than vertical
        // travel, so vertical scrolls stay with the parent list. lastX is reset to the current x
        // so the slop distance is not applied as a jump. Disallowing interception keeps the parent
        // from taking the rest of the gesture.
        if (!dragging && swipeEnable && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
            dragging = true;
            lastX = ev.getX();
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                lastX = downX;
                dragging = false;
                // Returning true on down keeps the later moves and the release of this gesture
                // coming to this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging || startDrag(ev)) {
                    // Moving the finger left raises scrollX: with scrollX 0, lastX 300 and event x
                    // 250, the result is 50. The value is then clamped to the range 0 to the menu
                    // width.
                    int x = (int) (getScrollX() + lastX - ev.getX());
                    scrollTo(Math.max(0, Math.min(x, menuWidth())), 0);
                    lastX = ev.getX();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Example with a 200px menu: a release at scrollX 150 opens fully to 200, and a
                // release at 80 closes to 0. A tap without a drag always closes the row.
                smoothScrollTo(dragging && getScrollX() > menuWidth() / 2 ? menuWidth() : 0);
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    private void smoothScrollTo(int x) {
        // Starts a 250 ms animation from the current position; invalidate triggers the draw that
        // calls computeScroll.
        scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, 250);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Each frame applies the Scroller's current x and invalidates again until the animation
        // ends.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            invalidate();
        }
    }
}
