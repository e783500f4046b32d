/*
 * Builds the whole picker in code in the constructor, with no layout file, and keeps the six
 * wheels in one array indexed like FIELDS, so that a change of year or month can reset the day
 * wheel's range and the confirm button can read all six wheels back into one Calendar.
 */
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

/**
 * Stand-in for TimePickerView of Android-PickerView: a dialog at the bottom of the screen with a
 * "取消" / "确定" bar over a row of wheels (Android NumberPickers) for the fields the builder's
 * type enables, in the order year, month, day, hour, minute, second. The wheels start at the
 * builder's date (now if none). "确定" calls onTimeSelect with the chosen date (a day past the
 * month's end becomes its last day; a date outside the builder's range becomes the nearest end of
 * it) and closes the dialog; the wheels keep their places for the next show().
 */
public class TimePickerView extends Dialog {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final NumberPicker[] wheels = new NumberPicker[FIELDS.length];
    private final Calendar startDate;
    private final Calendar endDate;
    private final OnTimeSelectListener listener;
    private final boolean cyclic;

    /** Made by TimePickerBuilder.build(). */
    public TimePickerView(Context context, OnTimeSelectListener listener, Calendar date, Calendar startDate,
                          Calendar endDate, boolean[] type, String[] labels, int dividerColor, boolean cyclic) {
        // Unlike the library's TimePickerView, which extends BasePickerView and is not itself a
        // Dialog, this stub is an Android Dialog, so show() and dismiss() here are Dialog's own.
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.startDate = startDate;
        this.endDate = endDate;
        this.listener = listener;
        this.cyclic = cyclic;
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (12 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(context);
        TextView cancel = new TextView(context);
        cancel.setText("取消");
        cancel.setTextColor(0xFF666666);
        cancel.setPadding(padding, padding, padding, padding);
        TextView confirm = new TextView(context);
        confirm.setText("确定");
        confirm.setTextColor(0xFF057DFF);
        confirm.setGravity(Gravity.END);
        confirm.setPadding(padding, padding, padding, padding);
        bar.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(confirm, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(bar);

        View divider = new View(context);
        divider.setBackgroundColor(dividerColor);
        root.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, (int) density)));

        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(padding, 0, padding, 0);
        Calendar initial = clamp(date != null ? (Calendar) date.clone() : Calendar.getInstance());
        for (int i = 0; i < FIELDS.length; i++) {
            NumberPicker wheel = new NumberPicker(context);
            wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            wheels[i] = wheel;
            TextView label = new TextView(context);
            label.setText(labels[i]);
            boolean shown = type[i];
            wheel.setVisibility(shown ? View.VISIBLE : View.GONE);
            label.setVisibility(shown && !TextUtils.isEmpty(labels[i]) ? View.VISIBLE : View.GONE);
            row.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            row.addView(label);
        }
        setRange(wheels[0], startDate != null ? startDate.get(Calendar.YEAR) : 1900,
                endDate != null ? endDate.get(Calendar.YEAR) : 2100);
        setRange(wheels[1], 1, 12);
        setRange(wheels[2], 1, 31);
        setRange(wheels[3], 0, 23);
        setRange(wheels[4], 0, 59);
        setRange(wheels[5], 0, 59);
        for (int i = 0; i < FIELDS.length; i++) {
            wheels[i].setValue(initial.get(FIELDS[i]) + (FIELDS[i] == Calendar.MONTH ? 1 : 0));
        }
        updateDayRange();
        NumberPicker.OnValueChangeListener monthChange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDayRange();
            }
        };
        wheels[0].setOnValueChangedListener(monthChange);
        wheels[1].setOnValueChangedListener(monthChange);
        root.addView(row);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTimeSelect(selectedDate().getTime(), v);
                }
                dismiss();
            }
        });

        setContentView(root);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void setRange(NumberPicker wheel, int min, int max) {
        wheel.setMinValue(min);
        wheel.setMaxValue(max);
        // NumberPicker turns wrapping back on whenever its range changes.
        wheel.setWrapSelectorWheel(cyclic);
    }

    /** Limits the day wheel to the days of the chosen month. */
    private void updateDayRange() {
        Calendar month = Calendar.getInstance();
        month.clear();
        month.set(wheels[0].getValue(), wheels[1].getValue() - 1, 1);
        setRange(wheels[2], 1, month.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    private Calendar selectedDate() {
        Calendar date = Calendar.getInstance();
        date.clear();
        date.set(wheels[0].getValue(), wheels[1].getValue() - 1, 1);
        int day = Math.min(wheels[2].getValue(), date.getActualMaximum(Calendar.DAY_OF_MONTH));
        date.set(Calendar.DAY_OF_MONTH, day);
        date.set(Calendar.HOUR_OF_DAY, wheels[3].getValue());
        date.set(Calendar.MINUTE, wheels[4].getValue());
        date.set(Calendar.SECOND, wheels[5].getValue());
        return clamp(date);
    }

    private Calendar clamp(Calendar date) {
        if (startDate != null && date.before(startDate)) {
            return (Calendar) startDate.clone();
        }
        if (endDate != null && date.after(endDate)) {
            return (Calendar) endDate.clone();
        }
        return date;
    }
}
