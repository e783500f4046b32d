package com.teltatec.aiyoubao.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * Opens the system page where the user turns this app's notifications on.
 */
public class NotificationPageHelpe {

    public static void open(Context context) {
        Intent details = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        // Kept apart from intent as the fallback page when the notification page cannot be
        // started.
        Intent intent = details;
        // The notification page exists from Android 8; before that, and where no app handles it,
        // the app details page is opened instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        }
        // Starting an Activity from a context that is not an Activity needs NEW_TASK. Both intents
        // get the flag because either one may be started.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            details.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // If the details page also has no handler, this ActivityNotFoundException reaches the
            // caller.
            context.startActivity(details);
        }
    }
}
