/*
 * Background service that downloads an APK from the URL in its start intent, shows the progress in
 * a notification and installs the file when done. onStartCommand reads the "url" extra and posts
 * message 1 to DownHander. Message 1 replaces the cached aiyoubao.apk, starts DownloadUtils and
 * posts the first notification, and progress callbacks at the listed percentages post message 2 to
 * refresh it. Success cancels the notification and installs the file; failure cancels it and shows
 * a toast, and both set AybApp.isdownload to false. The notification manager, builder and progress
 * are fields shared between the service and its handler.
 */
package com.teltatec.aiyoubao.base;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.teltatec.aiyoubao.AybApp;
import com.teltatec.aiyoubao.R;
import com.teltatec.aiyoubao.util.DownloadUtils;

import java.io.File;
import java.lang.ref.WeakReference;

public class DownloadService extends Service {
    /**
     * URL of the file to download; empty until onStartCommand receives a non-empty "url" extra.
     */
    private String domurl;
    private DownHander handler;
    public DownloadService() {
        domurl = "";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.e("========创建服务======");
        // Created here because onStartCommand posts to it, and onCreate runs before the first
        // start command.
        handler = new DownHander(this);
    }

    /**
     * Both are assigned only when message 1 runs; message 2 and the download callbacks check them
     * for null before use.
     */
    NotificationManager notifyManager;
    Notification.Builder mBuilder;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // A null intent throws and the catch ignores it, and a missing or empty extra fails
            // the isEmpty check, so in both cases no download starts.
            domurl = intent.getStringExtra("url");
            if (!TextUtils.isEmpty(domurl)){
                LogUtils.e("========服务开始 ======"+domurl);
                handler.sendEmptyMessage(1);
            }
        }catch (Exception e){

        }
        // Keeps the default restart mode chosen by Service.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Last reported download percentage, written by onDownloading and read by message 2 when it
     * redraws the notification.
     */
    int mprogress = 0;
    /**
     * Static nested class that reaches the service only through a WeakReference; the context field
     * is set again from it each time a message is handled.
     */
    private static class DownHander extends Handler {
        private DownloadService context;
        private final WeakReference<Context> weakReference;
        public DownHander(Context context) {
            weakReference = new WeakReference<Context>(context);
        }
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            context = (DownloadService) weakReference.get();
            switch (msg.what) {
                case 1:
                    // Target path is the external cache dir plus Apk/aiyoubao.apk; an existing
                    // file is deleted and an empty one created before the download, so it writes
                    // to a fresh file.
                    if (FileUtils.isFileExists(context.getExternalCacheDir().getAbsolutePath() + File.separator + "Apk" + File.separator + "aiyoubao.apk")) {
                        FileUtils.delete(context.getExternalCacheDir().getAbsolutePath() + File.separator + "Apk" + File.separator + "aiyoubao.apk");
                    }
                    FileUtils.createOrExistsFile(context.getExternalCacheDir().getAbsolutePath() + File.separator + "Apk" + File.separator + "aiyoubao.apk");
                    DownloadUtils.getInstance().download(
                            context.domurl,
                            context.getExternalCacheDir().getAbsolutePath() + File.separator + "Apk" + File.separator,"aiyoubao.apk", new DownloadUtils.OnDownloadListener() {
                                @Override
                                public void onDownloadSuccess(File file) {
                                    LogUtils.e("==========下载进度完毕======"+file.getPath());
                                    if (context.notifyManager != null) {
                                        context.notifyManager.cancel(1);
                                    }
                                    AybApp.isdownload = false;
                                    // Hands the downloaded file to AppUtils.installApp to start
                                    // installation.
                                    AppUtils.installApp(file);
                                }
                                @Override
                                public void onDownloading(int progress) {
                                    LogUtils.e("==========下载进度======"+progress);
                                    // Stored before the checks so message 2 reads the latest
                                    // value; at a progress such as 37 no message is posted and the
                                    // notification keeps its previous percentage.
                                    context.mprogress = progress;
                                    // Refresh the notification only at certain progress steps
                                    if (context.mprogress == 5) {
                                        context.handler.sendEmptyMessage(2);
                                    } else if (context.mprogress == 10) {
                                        context.handler.sendEmptyMessage(2);
                                    } else if (context.mprogress == 15) {
                                        context.handler.sendEmptyMessage(2);
                                    } else if (context.mprogress == 20) {
                                        context.handler.sendEmptyMessage(2);
                                    } else if (context.mprogress == 25) {
                                        context.handler.sendEmptyMessage(2);
                                    } else if (context.mprogress == 30) {
                                        context.handler.sendEmptyMessage(2);
                                    } else if (context.mprogress == 35) {
                                        context.handler.sendEmptyMessage(2);
                                    } else if (context.mprogress == 50) {
                                        context.handler.sendEmptyMessage(2);
                                    } else if (context.mprogress == 55) {
                                        context.handler.sendEmptyMessage(2);
                                    } else if (context.mprogress == 60) {
                                        context.handler.sendEmptyMessage(2);
                                    } else if (context.mprogress == 70) {
                                        context.handler.sendEmptyMessage(2);
                                    } else if (context.mprogress == 80) {
                                        context.handler.sendEmptyMessage(2);
                                    } else if (context.mprogress == 90) {
                                        context.handler.sendEmptyMessage(2);
                                    } else if (context.mprogress == 100) {
                                        context.handler.sendEmptyMessage(2);
                                    }
                                }

                                @Override
                                public void onDownloadFailed(Exception e) {
                                    LogUtils.e("=============下载进度失败======"+e.toString());
                                    if (context.notifyManager != null) {
                                        context.notifyManager.cancel(1);
                                    }
                                    ToastUtils.showShort("下载失败");
                                   AybApp.isdownload = false;
                                }
                            });

                    context.notifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    context.mBuilder = new Notification.Builder(context.getApplicationContext());
                    // Android 8.0 and later need a channel for notifications; channel "1" is made
                    // with low importance and vibration off, and the builder is tied to it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationChannel mNotificationChannel = new NotificationChannel("1", "name", NotificationManager.IMPORTANCE_LOW);
                        mNotificationChannel.enableVibration(false);
                        context.notifyManager.createNotificationChannel(mNotificationChannel);
                        context.mBuilder.setChannelId("1");
                    }
                    context.mBuilder.setDefaults(Notification.DEFAULT_LIGHTS);
                    // Starts at 0% with a determinate bar whose maximum is 100.
                    context.mBuilder.setContentTitle("正在下载").setContentText("0%").setWhen(System.currentTimeMillis()).setSmallIcon(R.mipmap.ic_launcher)
                            .setProgress(100, 0, false).setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher)).build();
                    // Notification id 1 is the one that message 2 later updates and the success or
                    // failure callback cancels.
                    context.notifyManager.notify(1, context.mBuilder.build());
                    break;
                case 2:
                    if (context.mBuilder != null) {
                        if (context.notifyManager != null) {
                            // Reposting under id 1 replaces the existing notification rather than
                            // adding one; for example mprogress 60 gives a bar at 60 of 100 and
                            // the text 60%.
                            context.mBuilder.setProgress(100, context.mprogress, false);
                            context.mBuilder.setContentText(context.mprogress + "%");
                            context.notifyManager.notify(1, context.mBuilder.build());
                        }
                    }
                    break;
            }
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only through start commands.
        return null;
    }
}
