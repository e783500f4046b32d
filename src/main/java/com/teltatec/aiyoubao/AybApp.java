package com.teltatec.aiyoubao;

import android.app.Application;
import android.util.DisplayMetrics;

import com.blankj.utilcode.util.Utils;

/**
 * The application: sets up the utilcode helpers (SPUtils, ToastUtils, ...) and keeps the
 * app-wide screen size and download flag.
 */
public class AybApp extends Application {
    /** True while DownloadService is downloading an update. */
    public static boolean isdownload = false;
    /** Screen height and width in pixels. */
    public static int pmheight;
    public static int pmwidth;

    @Override
    public void onCreate() {
        super.onCreate();
        // Utils.init has to run before any SPUtils or ToastUtils call, since RequstOkHttp reads
        // the accessToken through SPUtils.
        Utils.init(this);
        // The size is read only once, at start, and is not updated after a rotation.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        pmheight = metrics.heightPixels;
        pmwidth = metrics.widthPixels;
    }
}
