package com.hjq.permissions;

import android.Manifest;

/**
 * Stand-in for XXPermissions' Permission constants (runtime permission library): the permission
 * names the app asks for.
 */
public final class Permission {
    public static final String CALL_PHONE = Manifest.permission.CALL_PHONE;

    private Permission() {
    }
}
