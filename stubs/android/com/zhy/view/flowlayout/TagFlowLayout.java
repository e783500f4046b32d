package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Stand-in for TagFlowLayout of the hongyang FlowLayout library: a FlowLayout showing the views of
 * a TagAdapter as tags that are selected by tapping. Each tag view sits in a clickable frame (the
 * layout's direct child) that takes the taps. A tap on an unselected tag selects it; with a max
 * select count of 1 the previously selected tag is unselected; with a higher count a tap is ignored
 * once that many are selected; with no count set (-1) any number may be selected. A tap on a
 * selected tag unselects it. The OnTagClickListener is told after the selection changed.
 */
public class TagFlowLayout extends FlowLayout {
    private TagAdapter adapter;
    private int maxSelectCount = -1;
    private OnTagClickListener onTagClickListener;
    private final Set<Integer> selected = new HashSet<>();

    public TagFlowLayout(Context context) {
        this(context, null);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(TagAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.attach(null);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.attach(this);
        }
        render();
    }

    public void setMaxSelectCount(int count) {
        maxSelectCount = count;
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        onTagClickListener = listener;
    }

    /** Rebuilds the tags from the adapter's list and applies its selected positions. */
    @SuppressWarnings("unchecked")
    void render() {
        removeAllViews();
        selected.clear();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View tagView = adapter.getView(this, position, adapter.getItem(position));
            tagView.setClickable(false);
            tagView.setFocusable(false);
            FrameLayout frame = new FrameLayout(getContext());
            frame.addView(tagView);
            frame.setClickable(true);
            frame.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTagTapped(position);
                }
            });
            addView(frame);
            if (adapter.getSelectedList().contains(position)) {
                selected.add(position);
                adapter.onSelected(position, tagView);
            }
        }
    }

    private View tagViewAt(int position) {
        return ((FrameLayout) getChildAt(position)).getChildAt(0);
    }

    private void onTagTapped(int position) {
        View tagView = tagViewAt(position);
        if (selected.contains(position)) {
            selected.remove(position);
            adapter.unSelected(position, tagView);
        } else if (maxSelectCount == 1 && selected.size() == 1) {
            Iterator<Integer> iterator = selected.iterator();
            int previous = iterator.next();
            iterator.remove();
            adapter.unSelected(previous, tagViewAt(previous));
            selected.add(position);
            adapter.onSelected(position, tagView);
        } else if (maxSelectCount > 0 && selected.size() >= maxSelectCount) {
            // Full: the tap selects nothing more.
        } else {
            selected.add(position);
            adapter.onSelected(position, tagView);
        }
        if (onTagClickListener != null) {
            onTagClickListener.onTagClick(tagView, position, this);
        }
    }

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }
}
