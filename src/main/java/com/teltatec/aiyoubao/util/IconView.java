package com.teltatec.aiyoubao.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView drawn with the "iconfont" typeface from assets/iconfont.ttf, so the glyph codes that
 * ActivityStart caches (set as "&#NNNNN;" text) show as icons.
 */
public class IconView extends TextView {
    private static Typeface iconfont;

    public IconView(Context context) {
        this(context, null);
    }

    public IconView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Loaded once and shared by every IconView.
        if (iconfont == null) {
            iconfont = Typeface.createFromAsset(context.getAssets(), "iconfont.ttf");
        }
        // Set after super, so it replaces any typeface given by textStyle or fontFamily in the
        // layout.
        setTypeface(iconfont);
    }
}
