package com.blankj.utilcode.constant;

import android.content.Context;

import com.blankj.utilcode.util.ToastUtils;

/**
 * Stand-in for the ToastUtil helper the app imports from com.blankj.utilcode.constant (no
 * published utilcode has it): shows a short toast through utilcode's ToastUtils, which holds the
 * application context, so the given context may be null.
 */
public final class ToastUtil {
    private static final ToastUtil INSTANCE = new ToastUtil();

    private ToastUtil() {
    }

    public static ToastUtil getInstance() {
        return INSTANCE;
    }

    public void showToast(Context context, String msg) {
        ToastUtils.showShort(msg);
    }
}
