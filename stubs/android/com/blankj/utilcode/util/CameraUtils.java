package com.blankj.utilcode.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the CameraUtils helper the app imports from com.blankj.utilcode.util (no usable
 * published utilcode has it): the intent that picks an image, and the picked image as a file path.
 * The image behind the Uri (content:// or file://) is copied into the cache directory, so the path
 * is always a readable file; the copy keeps the image's extension (".jpg" if none is known).
 */
public final class CameraUtils {

    private CameraUtils() {
    }

    public static Intent getImagePickerIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        return intent;
    }

    /** Returns the path of a copy of the picked image, or null if it cannot be read. */
    public static String getChoosedImagePath(Activity activity, Uri uri) {
        if (uri == null) {
            return null;
        }
        ContentResolver resolver = activity.getContentResolver();
        String extension = null;
        String type = resolver.getType(uri);
        if (type != null) {
            extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
        }
        if (extension == null) {
            extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        }
        if (extension == null || extension.isEmpty()) {
            extension = "jpg";
        }
        File target = new File(activity.getCacheDir(), "picked_" + System.currentTimeMillis() + "." + extension.toLowerCase());
        try {
            InputStream in = resolver.openInputStream(uri);
            if (in == null) {
                return null;
            }
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                in.close();
                out.close();
            }
            return target.getAbsolutePath();
        } catch (IOException | SecurityException e) {
            target.delete();
            return null;
        }
    }
}
