/*
 * Caches install-level identifiers in static fields: the channel qid, read once from the manifest
 * meta-data, and the user id, taken from DeviceInfo's device id. refresh reloads both. The
 * first-open flag is a volatile value that setFirstOpen writes and isFirstOpen reads.
 */
package com.cyralin.eastfirst.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.cyralin.eastfirst.config.AppConfig;

/**
 * 安装信息：渠道号 qid、用户标识、是否首次打开
 */
public class DeviceInfoUtils {

    private static volatile boolean firstOpen;
    private static String qidInfo;
    private static String userId;

    public static void setFirstOpen(boolean isFirstOpen) {
        firstOpen = isFirstOpen;
    }

    public static boolean isFirstOpen() {
        return firstOpen;
    }

    /**
     * 渠道号：清单 meta-data "qid"，没有时为应用类型
     */
    public static synchronized String getQidInfo(Context context) {
        // Null means not read yet. readQid never returns null, so the manifest is read only once
        // until refresh.
        if (qidInfo == null) {
            qidInfo = readQid(context);
        }
        return qidInfo;
    }

    private static String readQid(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta != null && meta.get("qid") != null) {
                // get plus String.valueOf also accepts a numeric qid: a manifest value 12345 is
                // stored as an Integer and becomes "12345".
                return String.valueOf(meta.get("qid"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // 使用默认值
        }
        return AppConfig.appTypeId == null ? "" : AppConfig.appTypeId;
    }

    /**
     * 用户标识：设备标识
     */
    public static synchronized String getUserId(Context context) {
        // Checking for empty rather than null means an empty device id is looked up again on the
        // next call.
        if (TextUtils.isEmpty(userId)) {
            userId = DeviceInfo.getDeviceId();
        }
        return userId;
    }

    /**
     * 重新读取缓存的安装信息
     */
    public static synchronized void refresh(Context context) {
        qidInfo = readQid(context);
        userId = DeviceInfo.getDeviceId();
    }
}
