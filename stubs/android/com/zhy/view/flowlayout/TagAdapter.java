package com.zhy.view.flowlayout;

import android.view.View;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for TagAdapter of the hongyang FlowLayout library: supplies a TagFlowLayout with one
 * view per item of the list it was given (kept by reference, so later changes to the list show at
 * the next re-render) and with the positions to show selected. onSelected/unSelected are told when
 * a tag's view becomes selected or unselected.
 */
public abstract class TagAdapter<T> {
    private final List<T> data;
    private final Set<Integer> selectedList = new HashSet<>();
    private TagFlowLayout layout;

    public TagAdapter(List<T> data) {
        this.data = data;
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    public void onSelected(int position, View view) {
    }

    public void unSelected(int position, View view) {
    }

    /** Selects these positions (and no others) and re-renders the layout showing this adapter. */
    public void setSelectedList(int... positions) {
        Set<Integer> set = new HashSet<>();
        for (int position : positions) {
            set.add(position);
        }
        setSelectedList(set);
    }

    /** Selects these positions (and no others) and re-renders the layout showing this adapter. */
    public void setSelectedList(Set<Integer> positions) {
        selectedList.clear();
        if (positions != null) {
            selectedList.addAll(positions);
        }
        if (layout != null) {
            layout.render();
        }
    }

    int getCount() {
        return data == null ? 0 : data.size();
    }

    T getItem(int position) {
        return data.get(position);
    }

    Set<Integer> getSelectedList() {
        return selectedList;
    }

    void attach(TagFlowLayout layout) {
        this.layout = layout;
    }
}
