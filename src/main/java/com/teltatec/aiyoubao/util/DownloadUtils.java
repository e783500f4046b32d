/*
 * Starts an asynchronous GET on the shared OkHttp client and streams the body to saveDir/fileName.
 * It reports each change in whole-percent progress, then either success with the file or failure
 * with the exception. The singleton holds no state, so overlapping downloads share only the
 * client, and every listener call runs on the client's callback thread.
 */
package com.teltatec.aiyoubao.util;

import com.teltatec.aiyoubao.net.OkHttp3Client;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a URL into saveDir/fileName. The listener is called on okhttp's thread, not the main
 * thread: progress in percent, then the saved file or the failure.
 */
public class DownloadUtils {
    private static final DownloadUtils instance = new DownloadUtils();

    public static DownloadUtils getInstance() {
        return instance;
    }

    public void download(String url, String saveDir, String fileName, OnDownloadListener listener) {
        Request request = new Request.Builder().url(url).build();
        OkHttp3Client.mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onDownloadFailed(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                File file = new File(saveDir, fileName);
                try (ResponseBody body = response.body()) {
                    // A non-2xx reply or a missing body becomes an IOException such as "HTTP 404",
                    // so it reaches onDownloadFailed through the same catch as stream errors.
                    if (!response.isSuccessful() || body == null) {
                        throw new IOException("HTTP " + response.code());
                    }
                    file.getParentFile().mkdirs();
                    // contentLength is -1 when the server sends no length; progress then stays 0
                    // and onDownloading fires only once.
                    long total = body.contentLength();
                    long sum = 0;
                    int last = -1;
                    byte[] buf = new byte[8192];
                    try (InputStream is = body.byteStream(); OutputStream os = new FileOutputStream(file)) {
                        int len;
                        while ((len = is.read(buf)) != -1) {
                            os.write(buf, 0, len);
                            sum += len;
                            // Example: with total 20000, the first 8192 bytes give 8192*100/20000
                            // = 40. Because the percent only grows and is reported only when it
                            // changes, each value is reported at most once.
                            int progress = total > 0 ? (int) (sum * 100 / total) : 0;
                            if (progress != last) {
                                last = progress;
                                listener.onDownloading(progress);
                            }
                        }
                    }
                } catch (Exception e) {
                    listener.onDownloadFailed(e);
                    // The return stops onDownloadSuccess from following a failure; success is
                    // reported only after both streams have been closed.
                    return;
                }
                listener.onDownloadSuccess(file);
            }
        });
    }

    public interface OnDownloadListener {
        void onDownloadSuccess(File file);

        void onDownloading(int progress);

        void onDownloadFailed(Exception e);
    }
}
