package com.contrarywind.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.List;

/**
 * Stand-in for WheelView of Android-PickerView: a vertical wheel of strings built on Android's
 * NumberPicker. Dragging or flinging the wheel, or tapping the item above or below the middle,
 * moves that item to the middle and makes it the current item. setAdapter takes the items as a
 * List (the app passes an ArrayWheelAdapter, which is one); an empty one shows one blank item at
 * index 0.
 */
public class WheelView extends NumberPicker {

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The items are chosen on the wheel only, never typed.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    public void setAdapter(List<?> adapter) {
        int count = adapter.size();
        String[] values = new String[Math.max(1, count)];
        values[0] = "";
        for (int i = 0; i < count; i++) {
            values[i] = String.valueOf(adapter.get(i));
        }
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(values.length - 1);
        setDisplayedValues(values);
    }

    public void setCyclic(boolean cyclic) {
        setWrapSelectorWheel(cyclic);
    }

    public void setCurrentItem(int index) {
        setValue(index);
    }

    public int getCurrentItem() {
        return getValue();
    }
}
