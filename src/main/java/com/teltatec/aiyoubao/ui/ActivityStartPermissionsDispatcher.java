/*
 * Routes ActivityStart's camera and storage permission check to its callbacks. NeedCEWithCheck
 * calls NeedCE when all three permissions are held; otherwise it goes through RationaleCE or a
 * system request with code 0, and onRequestPermissionsResult turns that request's outcome into
 * NeedCE, DeniedCE or AgainCE.
 */
package com.teltatec.aiyoubao.ui;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class ActivityStartPermissionsDispatcher {
  private static final int REQUEST_NEEDCE = 0;

  private static final String[] PERMISSION_NEEDCE = new String[] {"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

  private ActivityStartPermissionsDispatcher() {
  }

  static void NeedCEWithCheck(ActivityStart target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_NEEDCE)) {
      target.NeedCE();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDCE)) {
        target.RationaleCE(new NeedCEPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_NEEDCE, REQUEST_NEEDCE);
      }
    }
  }

  static void onRequestPermissionsResult(ActivityStart target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_NEEDCE:
      // verifyPermissions requires every entry to be granted, so one refusal among the three takes
      // the denial branch; an empty result also counts as a refusal.
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.NeedCE();
      } else {
        if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDCE)) {
          target.AgainCE();
        } else {
          target.DeniedCE();
        }
      }
      break;
      default:
      break;
    }
  }

  private static final class NeedCEPermissionRequest implements PermissionRequest {
    /**
     * Held weakly so that a pending request does not keep a destroyed activity in memory; proceed
     * and cancel then return without acting.
     */
    private final WeakReference<ActivityStart> weakTarget;

    private NeedCEPermissionRequest(ActivityStart target) {
      this.weakTarget = new WeakReference<ActivityStart>(target);
    }

    @Override
    public void proceed() {
      ActivityStart target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_NEEDCE, REQUEST_NEEDCE);
    }

    @Override
    public void cancel() {
      ActivityStart target = weakTarget.get();
      if (target == null) return;
      target.DeniedCE();
    }
  }
}
