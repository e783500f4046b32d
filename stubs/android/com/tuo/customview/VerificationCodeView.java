/*
 * Collects up to six digits typed into a hidden EditText and shows each one as a masked box. In
 * this stub the XML attributes are never read: the box count, size, colours and masked display are
 * fixed. The library's view takes these settings from its own styled attributes.
 */
package com.tuo.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for VerificationCodeView of the tuo customview library: a row of six boxes taking one
 * digit each. The typing goes into an EditText (child 0, spread under the boxes, its own text kept
 * empty): every digit typed fills the next box and calls inputComplete(); the delete key empties
 * the last filled box and calls deleteContent(). The boxes show "●" for a digit, as every use in
 * the app is a pay password; the box to fill next has a darker border.
 */
public class VerificationCodeView extends FrameLayout {
    private static final int COUNT = 6;
    private static final int COLOR_BORDER = 0xFFCCCCCC;
    private static final int COLOR_BORDER_NEXT = 0xFF333333;

    private final EditText input;
    private final TextView[] boxes = new TextView[COUNT];
    private final StringBuilder content = new StringBuilder();
    private InputCompleteListener inputCompleteListener;

    public VerificationCodeView(Context context) {
        this(context, null);
    }

    public VerificationCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        input.setBackground(null);
        input.setTextColor(Color.TRANSPARENT);
        input.setCursorVisible(false);
        addView(input, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        int margin = (int) (4 * density);
        for (int i = 0; i < COUNT; i++) {
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setTextColor(Color.BLACK);
            box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, (int) (44 * density), 1);
            lp.setMargins(margin, 0, margin, 0);
            row.addView(box, lp);
            boxes[i] = box;
        }
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
        showContent();

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    return;
                }
                String typed = s.toString();
                s.clear();
                for (int i = 0; i < typed.length(); i++) {
                    char c = typed.charAt(i);
                    if (Character.isDigit(c) && content.length() < COUNT) {
                        content.append(c);
                        showContent();
                        if (inputCompleteListener != null) {
                            inputCompleteListener.inputComplete();
                        }
                    }
                }
            }
        });
        input.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode != KeyEvent.KEYCODE_DEL) {
                    return false;
                }
                if (event.getAction() == KeyEvent.ACTION_DOWN && content.length() > 0) {
                    content.deleteCharAt(content.length() - 1);
                    showContent();
                    if (inputCompleteListener != null) {
                        inputCompleteListener.deleteContent();
                    }
                }
                return true;
            }
        });
    }

    private void showContent() {
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < COUNT; i++) {
            boxes[i].setText(i < content.length() ? "●" : "");
            GradientDrawable border = new GradientDrawable();
            border.setColor(Color.WHITE);
            border.setCornerRadius(4 * density);
            border.setStroke((int) Math.max(1, density), i == content.length() ? COLOR_BORDER_NEXT : COLOR_BORDER);
            boxes[i].setBackground(border);
        }
    }

    public void setInputCompleteListener(InputCompleteListener inputCompleteListener) {
        this.inputCompleteListener = inputCompleteListener;
    }

    public String getInputContent() {
        return content.toString();
    }

    public void clearInputContent() {
        content.setLength(0);
        showContent();
    }

    public interface InputCompleteListener {
        void inputComplete();

        void deleteContent();
    }
}
