/*
 * Reports whether a permission is granted; a null context or an empty permission name counts as
 * not granted.
 */
package com.cyralin.eastfirst.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * 权限检查
 */
public class PermissionUtils {

    /**
     * 是否已授予 permission；没有指定权限时返回 false
     */
    public static boolean hasPermission(Context context, String permission) {
        if (context == null || TextUtils.isEmpty(permission)) {
            return false;
        }
        // checkCallingOrSelfPermission passes when either the calling process or this app holds
        // the permission.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
