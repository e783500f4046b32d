package com.hjq.permissions;

import java.util.List;

/**
 * Stand-in for XXPermissions' OnPermissionCallback (runtime permission library): told which of the
 * requested permissions were granted (all = every one of them) and which were denied
 * (never = the user chose not to be asked again).
 */
public interface OnPermissionCallback {
    void onGranted(List<String> permissions, boolean all);

    void onDenied(List<String> permissions, boolean never);
}
