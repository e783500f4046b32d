package top.zibin.luban;

import java.io.File;

/**
 * Stand-in for Luban's OnCompressListener (image compression library): the callbacks of one
 * compression, all on the main thread.
 */
public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
