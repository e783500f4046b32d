package com.bigkoo.pickerview.adapter;

import java.util.AbstractList;
import java.util.List;

/**
 * Stand-in for ArrayWheelAdapter of Android-PickerView: the items a WheelView shows, as a read-only
 * view of the list it was given. Being a List, it is what WheelView.setAdapter takes, so the wheel
 * does not depend on this package.
 */
public class ArrayWheelAdapter<T> extends AbstractList<T> {
    private final List<T> items;

    public ArrayWheelAdapter(List<T> items) {
        this.items = items;
    }

    @Override
    public T get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items == null ? 0 : items.size();
    }
}
