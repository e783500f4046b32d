/*
 * Base activity that removes the title bar, makes the status bar transparent and keeps one shared
 * loading dialog. ShowPregressDialog creates the dialog lazily, only while the given activity is
 * in the activity stack, and shows it if it is hidden. DismissPregressDialog closes it and always
 * drops the reference, so the next show builds a new one.
 */
package com.teltatec.aiyoubao.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.BarUtils;
import com.teltatec.aiyoubao.R;

public class BaseActivity extends FragmentActivity {
    private  LoadingDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before any content view is set, so it sits in onCreate
        // ahead of whatever the subclass sets up.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
          BarUtils.transparentStatusBar(this);
    }
    /**
     * Any exception thrown here is caught and ignored, so a call that cannot create or show the
     * dialog simply shows nothing.
     */
    public void ShowPregressDialog(Activity activity) {
        try {
            if (progressDialog == null) {
                if (ActivityUtils.isActivityExistsInStack(activity)) {
                    progressDialog = new LoadingDialog(activity, R.style.dialog);
                }
            }
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }

        } catch (Exception e) {
        }
    }
    /**
     * Same as the one-argument form, but the flag becomes LoadingDialog's cancel-on-touch-outside
     * setting; it only matters when the dialog is newly created here.
     */
    public void ShowPregressDialog(Activity activity,boolean show) {
        try {
            if (progressDialog == null) {
                if (ActivityUtils.isActivityExistsInStack(activity)) {
                    progressDialog = new LoadingDialog(activity, R.style.dialog,show);
                }
            }
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }

        } catch (Exception e) {
        }
    }
    public void DismissPregressDialog(Activity activity) {
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    if (ActivityUtils.isActivityExistsInStack(activity)) {
                        progressDialog.dismiss();
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            // Cleared in finally, so the reference is dropped even when the dialog was not
            // showing, the activity was gone or dismiss threw.
            progressDialog = null;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
    }
}
