package com.teltatec.aiyoubao.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Image loading for the message and platform lists.
 */
public class GlideUtils {

    /**
     * Loads url into imageView; a null or failed url leaves the view empty.
     */
    public static void loadMessageIcon(Context context, ImageView imageView, String url) {
        // Glide ties the load to the lifecycle of context, so the load stops when that host is
        // destroyed.
        Glide.with(context).load(url).into(imageView);
    }
}
