/*
 * Gathers common request parameters as strings by delegating to DeviceInfo, DeviceInfoUtils,
 * AppConfig and AccountManager. The AppConfig getters turn null into "", and the account getter
 * turns null or empty into "0", so callers can put them straight into a request.
 */
package com.cyralin.eastfirst.utils;

import android.text.TextUtils;

import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.config.AppConfig;

/**
 * 视频接口公共参数（渠道、用户、软件、版本、系统、账号、设备）
 */
public class AppInfoUtils {

    public static String getQid() {
        return DeviceInfo.getQidInfo();
    }

    /** 用户标识（未登录时为设备标识） */
    public static String getUid() {
        // Comes from DeviceInfoUtils, which caches the DeviceInfo device id on its first call.
        return DeviceInfoUtils.getUserId(AppUtils.getContext());
    }

    /** 软件类型 */
    public static String getSoftType() {
        // Reads the same AppConfig.appTypeId field that getAppTypeId reaches through DeviceInfo,
        // so the two return equal values.
        return AppConfig.appTypeId == null ? "" : AppConfig.appTypeId;
    }

    public static String getSoftName() {
        return AppConfig.softName == null ? "" : AppConfig.softName;
    }

    /** 系统版本 */
    public static String getOsVersion() {
        return DeviceInfo.getOsVersion();
    }

    public static String getOsType() {
        return DeviceInfo.getPlatformType();
    }

    /** 应用版本 */
    public static String getAppVersion() {
        return DeviceInfo.getVersionName();
    }

    public static String getAppTypeId() {
        return DeviceInfo.getAppTypeId();
    }

    /** 登录账号，未登录为 "0" */
    public static String getAccountId() {
        String accid = AccountManager.getInstance(AppUtils.getContext()).getAccid();
        return TextUtils.isEmpty(accid) ? "0" : accid;
    }

    public static String getDeviceId() {
        return DeviceInfo.getDeviceId();
    }
}
