/*
 * Lets the user pull the content down to refresh or up to load more, calling the listener when the
 * pull is released past the header height. In this stub the content jumps straight to each offset
 * with no animation, and the header and footer are only a line of drawn text. The real
 * SmartRefreshLayout animates its header and footer views in and out.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

/**
 * Stand-in for SmartRefreshLayout (pull-to-refresh / load-more container of the SmartRefreshLayout
 * library). It holds exactly one content child. Pulling down while the content is at its top and
 * letting go past the header height calls onRefresh; pulling up while the content is at its end
 * calls onLoadMore, if load-more is enabled and an OnRefreshLoadMoreListener is set. The header
 * and footer are a line of text drawn in the gap the pull opens. autoRefresh() refreshes on the
 * main thread's next turn; the finish calls may come from any thread and are run on the main one.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {
    private static final int STATE_IDLE = 0;
    private static final int STATE_PULLING = 1;
    private static final int STATE_REFRESHING = 2;
    private static final int STATE_LOADING = 3;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private final int headerHeight;
    private OnRefreshListener refreshListener;
    private OnRefreshLoadMoreListener loadMoreListener;
    private boolean enableLoadMore = true;
    private int state = STATE_IDLE;
    // Positive while the header shows, negative while the footer shows.
    private float offset;
    private float downY;
    private boolean pullDown;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float density = getResources().getDisplayMetrics().density;
        headerHeight = (int) (60 * density);
        textPaint.setTextSize(14 * density);
        textPaint.setColor(0xFF666666);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        refreshListener = listener;
        loadMoreListener = listener;
    }

    public void setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
    }

    /**
     * In this stub, autoRefresh makes no pull-down animation. On the next turn of the main thread
     * it sets the full header offset and calls onRefresh right away. With no refresh listener it
     * does nothing but reset.
     */
    public void autoRefresh() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (state == STATE_IDLE) {
                    startRefresh();
                }
            }
        });
    }

    public void finishRefresh() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (state == STATE_REFRESHING) {
                    reset();
                }
            }
        });
    }

    public void finishLoadMore() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (state == STATE_LOADING) {
                    reset();
                }
            }
        });
    }

    public void closeHeaderOrFooter() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (state == STATE_REFRESHING || state == STATE_LOADING) {
                    reset();
                }
            }
        });
    }

    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    private void startRefresh() {
        if (refreshListener == null) {
            reset();
            return;
        }
        state = STATE_REFRESHING;
        setOffset(headerHeight);
        refreshListener.onRefresh(this);
    }

    private void startLoadMore() {
        state = STATE_LOADING;
        setOffset(-headerHeight);
        loadMoreListener.onLoadMore(this);
    }

    private void reset() {
        state = STATE_IDLE;
        setOffset(0);
    }

    private void setOffset(float value) {
        offset = value;
        View content = getChildAt(0);
        if (content != null) {
            content.setTranslationY(value);
        }
        invalidate();
    }

    private boolean canLoadMore() {
        return enableLoadMore && loadMoreListener != null;
    }

    /** Whether a drag of dy from the touch-down point starts a pull, and in which direction. */
    private boolean startsPull(float dy) {
        View content = getChildAt(0);
        if (content == null) {
            return false;
        }
        if (dy > touchSlop && !content.canScrollVertically(-1)) {
            pullDown = true;
            return true;
        }
        if (dy < -touchSlop && canLoadMore() && !content.canScrollVertically(1)) {
            pullDown = false;
            return true;
        }
        return false;
    }

    private void pull(float dy) {
        // The content follows the finger at half speed.
        setOffset(pullDown ? Math.max(0, dy / 2) : Math.min(0, dy / 2));
    }

    private void release() {
        if (pullDown && offset >= headerHeight) {
            startRefresh();
        } else if (!pullDown && -offset >= headerHeight) {
            startLoadMore();
        } else {
            reset();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (state == STATE_REFRESHING || state == STATE_LOADING) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                state = STATE_IDLE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (state == STATE_IDLE && startsPull(ev.getY() - downY)) {
                    state = STATE_PULLING;
                }
                break;
        }
        return state == STATE_PULLING;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (state == STATE_REFRESHING || state == STATE_LOADING) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                state = STATE_IDLE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (state == STATE_IDLE && startsPull(ev.getY() - downY)) {
                    state = STATE_PULLING;
                }
                if (state == STATE_PULLING) {
                    pull(ev.getY() - downY);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (state == STATE_PULLING) {
                    pull(ev.getY() - downY);
                    release();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (state == STATE_PULLING) {
                    reset();
                }
                break;
        }
        return true;
    }

    /**
     * In this stub the header and footer are only this centred text, painted in the gap that the
     * translated content leaves. No header or footer view is ever added, so the content stays the
     * only child.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (offset == 0) {
            return;
        }
        String text;
        float centerY;
        if (offset > 0) {
            text = state == STATE_REFRESHING ? "正在刷新..." : offset >= headerHeight ? "释放立即刷新" : "下拉刷新";
            centerY = getPaddingTop() + offset / 2;
        } else {
            text = state == STATE_LOADING ? "正在加载..." : -offset >= headerHeight ? "释放立即加载" : "上拉加载更多";
            centerY = getHeight() - getPaddingBottom() + offset / 2;
        }
        canvas.drawText(text, getWidth() / 2f, centerY - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        View content = getChildAt(0);
        if (content != null) {
            measureChildWithMargins(content, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) content.getLayoutParams();
            width = content.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            height = content.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
        }
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View content = getChildAt(0);
        if (content == null) {
            return;
        }
        MarginLayoutParams lp = (MarginLayoutParams) content.getLayoutParams();
        int left = getPaddingLeft() + lp.leftMargin;
        int top = getPaddingTop() + lp.topMargin;
        content.layout(left, top, left + content.getMeasuredWidth(), top + content.getMeasuredHeight());
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}
